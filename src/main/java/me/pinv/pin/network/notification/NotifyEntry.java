/*
 * Holds one notification: its sender and the receiving phone, the product it concerns with that
 * product's image, its content, tips, type and time. The nested class wraps a list of entries as
 * the payload of a list response.
 */
package me.pinv.pin.network.notification;

import java.util.ArrayList;

public class NotifyEntry {
	
	public String content;
	public long createTime;
	public String headImage;
	public int id;
	public String nick;
	public String notifyId;
	public String phone;
	public String productId;
	public String productImage;
	public String tips;
	public String toPhone;
	public String type;

	/**
	 * Being static and nested, it can be created without an outer NotifyEntry instance.
	 */
	public static final class NotifyEntrys {
	    public ArrayList<NotifyEntry> notifys;
	}

    @Override
    public String toString() {
        return "NotifyEntry{" +
            "content=\'" + content + '\'' +
            ", createTime=" + createTime +
            ", headImage=\'" + headImage + '\'' +
            ", id=" + id +
            ", nick=\'" + nick + '\'' +
            ", notifyId=\'" + notifyId + '\'' +
            ", phone=\'" + phone + '\'' +
            ", productId=\'" + productId + '\'' +
            ", productImage=\'" + productImage + '\'' +
            ", tips=\'" + tips + '\'' +
            ", toPhone=\'" + toPhone + '\'' +
            ", type=\'" + type + '\'' +
            '}';
    }
}
