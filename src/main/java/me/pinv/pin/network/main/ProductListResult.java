/*
 * Binds the shared result wrapper to a Products payload holding a product list.
 */
package me.pinv.pin.network.main;

import me.pinv.pin.network.base.BaseHttpResult;

public class ProductListResult extends BaseHttpResult<Products> {

}
