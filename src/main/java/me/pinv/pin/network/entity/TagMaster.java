/*
 * Plain serializable record of a user, holding a nick, avatar, count and index.
 */
package me.pinv.pin.network.entity;

import java.io.Serializable;

public class TagMaster implements Serializable {

    public String nick;
    public String userId;
    public String headImage;
    public int count;
    public int index;

}
