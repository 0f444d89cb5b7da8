/*
 * Binds the shared result wrapper to a Detail payload for detail responses.
 */
package me.pinv.pin.network.main;

import me.pinv.pin.network.base.BaseHttpResult;

public class DetailResult extends BaseHttpResult<Detail> {

}
