/*
 * Binds the shared HTTP result wrapper to a friend-list payload type.
 */
package me.pinv.pin.shaiba.modules.myfriend.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class MyFriendHttpResult extends BaseHttpResult<MyFriendResult> {
}
