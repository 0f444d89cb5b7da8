/*
 * Serializable payload carrying a list of user records; toString renders it as
 * MyFriendResult{friendList=...} using the list's own toString.
 */
package me.pinv.pin.shaiba.modules.myfriend.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class MyFriendResult implements Serializable{
    public List<UserInfo> friendList;

    @Override
    public String toString() {
        return "MyFriendResult{" +
                "friendList=" + friendList +
                '}';
    }
}
