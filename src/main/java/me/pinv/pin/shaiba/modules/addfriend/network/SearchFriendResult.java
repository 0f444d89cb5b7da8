/*
 * Serializable payload of a nickname search; toString shows the userList contents inside braces.
 */
package me.pinv.pin.shaiba.modules.addfriend.network;

import java.io.Serializable;
import java.util.ArrayList;

import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class SearchFriendResult implements Serializable {

    /**
     * May be null or empty; the search fragment treats both cases as no matches.
     */
    public ArrayList<UserInfo> userList;

    @Override
    public String toString() {
        return "SearchFriendResult{" +
                "userList=" + userList +
                '}';
    }
}
