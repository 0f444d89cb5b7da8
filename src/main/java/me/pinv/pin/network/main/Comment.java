/*
 * Carries one comment on a product, with its author, the product, the receiver, a state and its
 * timestamps, as a serializable value object with a debug string.
 */
package me.pinv.pin.network.main;

import java.io.Serializable;

public class Comment implements Serializable{

	/**
	 * A fixed version keeps previously serialized instances readable after compatible field
	 * changes; without it the runtime derives one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	public String comment;
	public String commentId;
	public long createTime;
	public String extraId;
	public int id;
	public String nick;
	public String headImage;
	public String productId;
	public int state;
	public long updateTime;
	public String userId;
	public String receiverNick;
    public String receiverPhone;
    
    @Override
    public String toString() {
        return "Comment{" +
                "comment=\'" + comment + '\'' +
                ", commentId=\'" + commentId + '\'' +
                ", createTime=" + createTime +
                ", extraId=\'" + extraId + '\'' +
                ", id=" + id +
                ", nick=\'" + nick + '\'' +
                ", headImage=\'" + headImage + '\'' +
                ", productId=\'" + productId + '\'' +
                ", state=" + state +
                ", updateTime=" + updateTime +
                ", userId=\'" + userId + '\'' +
                '}';
    }
}
