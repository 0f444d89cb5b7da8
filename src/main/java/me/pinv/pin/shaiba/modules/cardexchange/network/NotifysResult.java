/*
 * Holds the notification list returned by the notify-list request and read by the card-exchange
 * adapter. Each Notify pairs a sender (userId, nick, phone, headImage) with a recipient (toUserId,
 * toNick, toPhone) plus optional product details and timestamps. Both classes are Serializable so
 * they can be stored or passed as a whole, and their toString methods exist for log output.
 */
package me.pinv.pin.shaiba.modules.cardexchange.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotifysResult implements Serializable {
    /**
     * Handed directly to RemoteCardExchangeAdapter, so its order is the display order.
     */
    public ArrayList<Notify> notifys;

    public static class Notify implements Serializable {
        public String content;
        public long createTime;
        public int id;
        public String notifyId;
        public String userId;
        public String nick;
        public String phone;
        public String headImage;
        public String toPhone;
        public String toUserId;
        public String toNick;
        public String productDesc;
        public String productId;
        public String productImage;
        public String productName;
        public String tips;
        public List<String> headImageList;
        public String type;
        public long updateTime;

        @Override
        public String toString() {
            // Leaves out headImageList and updateTime and prints productName under the label
            // goodsName, so log lines differ from the field names.
            return "Notify{" +
                    "content='" + content + '\'' +
                    ", createTime=" + createTime +
                    ", id=" + id +
                    ", notifyId='" + notifyId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", nick='" + nick + '\'' +
                    ", phone='" + phone + '\'' +
                    ", headImage='" + headImage + '\'' +
                    ", toPhone='" + toPhone + '\'' +
                    ", toUserId='" + toUserId + '\'' +
                    ", toNick='" + toNick + '\'' +
                    ", productDesc='" + productDesc + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productImage='" + productImage + '\'' +
                    ", goodsName='" + productName + '\'' +
                    ", tips='" + tips + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints the list through ArrayList's toString, which calls each Notify's toString in
        // turn.
        return "NotifysWrapper{" +
                "notifys=" + notifys +
                '}';
    }
}
