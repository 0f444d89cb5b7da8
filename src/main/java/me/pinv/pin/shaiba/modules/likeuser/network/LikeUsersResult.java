/*
 * One liking user as parsed from the like-users response, including update time and degree.
 */
package me.pinv.pin.shaiba.modules.likeuser.network;

public class LikeUsersResult {
   public String userId;
   public String nick;
   public int sex;
   public String extraId;
   public String headImage;
   public long opUpdateTime;
   public int degree;
}
