/*
 * Binds BaseHttpResult to BannerInfo, giving the banner response its concrete type.
 */
package me.pinv.pin.modules.square.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class BannerHttpResult extends BaseHttpResult<BannerInfo>{
	

}
