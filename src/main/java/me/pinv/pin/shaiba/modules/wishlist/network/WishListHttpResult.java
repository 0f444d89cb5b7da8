/*
 * Binds the generic base HTTP result to WishListResult as its payload type.
 */
package me.pinv.pin.shaiba.modules.wishlist.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class WishListHttpResult extends BaseHttpResult<WishListResult> {

}
