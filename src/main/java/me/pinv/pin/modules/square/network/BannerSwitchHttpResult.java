/*
 * Binds BaseHttpResult to BannerSwitchResult as the banner switch response type.
 */
package me.pinv.pin.modules.square.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class BannerSwitchHttpResult extends BaseHttpResult<BannerSwitchResult> {
}
