/*
 * Supplies AddWishResult as BaseHttpResult's type argument for parsing in NetApi.doHttpAddWishApi.
 */
package me.pinv.pin.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class AddWishHttpResult extends BaseHttpResult<AddWishResult>{
}
