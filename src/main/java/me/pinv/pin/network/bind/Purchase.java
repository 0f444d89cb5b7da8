/*
 * Record of one bought item, with order, seller, price and time fields, plus a nested Purchases
 * holder that pairs a list of such records with a saved count. toJsonString turns a record back
 * into JSON whose keys are the field names as written here.
 */
package me.pinv.pin.network.bind;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物清单
 */
public class Purchase implements Serializable {
    public String billTime;
    public String buyerNick;
    public long createTime;
    public String description;
    public String extraId;
    public String id;
    public String itemId;
    public String orderId;
    public String payPrice;
    public String pic;
    public String price;
    public String purchaseId;
    public String quantity;
    public String seazon;
    public String sellerId;
    public String sellerNick;
    public String shopName;
    public int source;
    public int state;
    public String title;
    public long updateTime;
    public String userId;

    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        // A fresh default Gson is built on each call, so null fields are left out of the output
        // and no naming policy changes the keys.
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "Purchase{" +
                "billTime='" + billTime + '\'' +
                ", buyerNick='" + buyerNick + '\'' +
                ", createTime=" + createTime +
                ", description='" + description + '\'' +
                ", extraId='" + extraId + '\'' +
                ", id=" + id +
                ", itemId='" + itemId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payPrice=" + payPrice +
                ", pic='" + pic + '\'' +
                ", price=" + price +
                ", purchaseId='" + purchaseId + '\'' +
                ", quantity='" + quantity + '\'' +
                ", seazon='" + seazon + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", sellerNick='" + sellerNick + '\'' +
                ", shopName='" + shopName + '\'' +
                ", source=" + source +
                ", state=" + state +
                ", title='" + title + '\'' +
                ", updateTime=" + updateTime +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * Payload shared by PurchaseListResult and UploadPurchaseResult; Gson fills purchases from a
     * JSON array, and the field stays null if that key is absent.
     */
    public final static class Purchases {
        public String saveCount;
        public ArrayList<Purchase> purchases;

        @Override
        public String toString() {
            return "Purchases{" +
                    "saveCount='" + saveCount + '\'' +
                    ", purchases=" + purchases +
                    '}';
        }
    }
}
