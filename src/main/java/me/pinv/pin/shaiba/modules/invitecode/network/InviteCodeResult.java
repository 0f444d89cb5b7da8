/*
 * Serializable invite-code payload holding the friend list, the inviter and a tips string.
 */
package me.pinv.pin.shaiba.modules.invitecode.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class InviteCodeResult implements Serializable {
   public List<UserInfo> friendList;
   public UserInfo inviter;
   public String tips;

   @Override
   public String toString() {
      // The list and the inviter print through their own toString, and a null field prints as the
      // text null.
      return "InviteCodeResult{" +
            "friendList=" + friendList +
            ", inviter=" + inviter +
            ", tips='" + tips + '\'' +
            '}';
   }
}
