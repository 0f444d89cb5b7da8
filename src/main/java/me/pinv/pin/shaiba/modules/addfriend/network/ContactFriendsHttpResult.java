/*
 * Binds BaseHttpResult to ContactFriendsResult; the verify fragment passes it as response class.
 */
package me.pinv.pin.shaiba.modules.addfriend.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class ContactFriendsHttpResult extends BaseHttpResult<ContactFriendsResult> {
}
