/*
 * Plain serializable holder for one user's profile fields and counters. Its toString prints only
 * extraId, headImage, nick, sex, userId, degree, points and relation; friendCount, location and
 * the count fields after it are left out of the text.
 */
package me.pinv.pin.shaiba.modules.login.network;

import java.io.Serializable;

public class UserInfo implements Serializable{
    public String userId;
    public String extraId;
    public String headImage;
    public String nick;
    public int sex;
    public int degree;
    public int points;
    public int relation;
    public int friendCount;

    public String location;
    public int orzIndex;
    public int addWishCount;
    public int addWishedTotalCount;
    public int pinedTotalCount;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserInfo{");
        sb.append("extraId='").append(extraId).append('\'');
        sb.append(", headImage='").append(headImage).append('\'');
        sb.append(", nick='").append(nick).append('\'');
        sb.append(", sex=").append(sex);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", degree=").append(degree);
        sb.append(", points=").append(points);
        sb.append(", relation=").append(relation);
        sb.append('}');
        return sb.toString();
    }
}
