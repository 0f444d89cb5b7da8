/*
 * Binds the shared result wrapper to a Tags payload of tag lists.
 */
package me.pinv.pin.network.tag;

import me.pinv.pin.network.base.BaseHttpResult;

public class TagListResult extends BaseHttpResult<Tags> {

}
