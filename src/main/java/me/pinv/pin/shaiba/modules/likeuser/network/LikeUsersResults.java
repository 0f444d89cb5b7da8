/*
 * Serializable wrapper holding the userList array from the like-users response.
 */
package me.pinv.pin.shaiba.modules.likeuser.network;

import java.io.Serializable;
import java.util.ArrayList;

public class LikeUsersResults implements Serializable {
   public ArrayList<LikeUsersResult> userList;
}
