/*
 * Serializable payload holding one user, a subscribeTags number and a list of users, with a
 * toString for logging.
 */
package me.pinv.pin.shaiba.modules.login.network;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoResult implements Serializable{
    public UserInfo user;
    public int subscribeTags;
    public ArrayList<UserInfo> userList;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserInfoResult{");
        sb.append("user=").append(user);
        sb.append(", subscribeTags=").append(subscribeTags);
        // ArrayList's toString calls UserInfo.toString on each element; a null list prints as
        // "null".
        sb.append(", userList=").append(userList);
        sb.append('}');
        return sb.toString();
    }
}
