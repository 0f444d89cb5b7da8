/*
 * Serializable model of one banner: whether it shows, its width and height as text, link and
 * picture addresses, a request id, the update time as a number and as text, and a tag; toString
 * prints every field.
 */
package me.pinv.pin.modules.square.network;

import java.io.Serializable;

public class Banner implements Serializable{
	
	public boolean display;
	public String width;
	public String height;
	public String gotoUrl;
	public String picUrl;
	public String requestId;
	public long updateTime;
	public String updateTimeString;
	public String tag;
	
	@Override
	public String toString() {
		return "Banner{" +
				"display=" + display +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", gotoUrl='" + gotoUrl + '\'' +
				", picUrl='" + picUrl + '\'' +
				", requestId='" + requestId + '\'' +
				", updateTime=" + updateTime +
				", updateTimeString='" + updateTimeString + '\'' +
				", tag='" + tag + '\'' +
				'}';
	}
}
