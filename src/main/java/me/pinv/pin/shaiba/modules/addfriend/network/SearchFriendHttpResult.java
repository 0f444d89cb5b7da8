/*
 * Binds BaseHttpResult to SearchFriendResult; the search fragment passes it as response class.
 */
package me.pinv.pin.shaiba.modules.addfriend.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class SearchFriendHttpResult extends BaseHttpResult<SearchFriendResult> {

}
