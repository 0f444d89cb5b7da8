/*
 * Serializable payload carrying a list of UserInfo entries in its public friendList field.
 */
package me.pinv.pin.shaiba.modules.addfriend.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class ContactFriendsResult implements Serializable {

    public List<UserInfo> friendList;
}
