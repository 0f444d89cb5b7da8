/*
 * Models a product as shown in lists, built either field by field through the no-argument
 * constructor or from a local database row through the Cursor constructor. The Cursor path reads
 * each column by name, decodes text columns into lists, tags, like users, one comment and a system
 * comment, and maps 0/1 integers to booleans. transferLikeUsers writes JSON in the same shape that
 * getLikeUser parses, so the two must keep the same keys. compareTo orders products newest first.
 */
package me.pinv.pin.network.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.network.main.Comment;
import me.pinv.pin.network.main.SystemComment;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.StringUtils;
import me.pinv.pin.utils.TagUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class Product implements Serializable, Comparable<Product> {
    /**
     * A fixed serial version means Java serialization does not derive one from the class shape, so
     * adding fields does not by itself stop older streams from being read.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String optUser;
    public boolean addWishList;
    public int wishcount;
    public int degree;
    public String billId;
    public String itemId;
    public String buyLink;
    public long createTime;
    public String description;
    public String nick;
    public String headImage;
    public String extraId;
    public String name;
    public String title;
    public String originalPic;
    /**
     * 真实/实拍照
     */
    public List<String> realShotPics;
    public int pincount;
    public String price;
    public String productId;

    /**
     * 分享数据
     */
    public String shareData; 
    public String source;

    /**
     * tag列表
     */
    public List<Tag> simpleTags; 

    /**
     * 是否查询购买信息
     */
    public boolean queryBuyInfo; 
    public ArrayList<UserInfo> queryUsers;
    /**
     * Raw show_content text from the Cursor path; showContent is not filled from it in this class.
     */
    public String contentStr; 
    public List<CellContent> showContent;
    public int state;
    public long updateTime;
    public String userId;
    public boolean pin;
    public int relation;
    public String whoseFriendNick;
    public String whoseFriendPhone;
    public List<LikeUser> pinUsers;//喜欢该商品的人
    public int commentCount;
    public ArrayList<Comment> comments;//评论
    public SystemComment systemComment;
    public String recommandUserName;
    public boolean experience;
    //记录显示的tag
    public Tag expTag;

    public Product() {
    }

    /**
     * Expects the cursor to be on a row that has every named column, because getColumnIndex
     * returns -1 for a missing column and reading index -1 fails.
     */
    public Product(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.optUser = cursor.getString(cursor.getColumnIndex("opt_user"));
        // Booleans are stored as integers, and only the value 1 reads as true, so both 0 and 2
        // give false.
        this.addWishList = cursor.getInt(cursor.getColumnIndex("add_wish")) == 1;
        this.wishcount = cursor.getInt(cursor.getColumnIndex("wish_count"));
        this.experience = cursor.getInt(cursor.getColumnIndex("experience")) == 1;
        this.degree = cursor.getInt(cursor.getColumnIndex("degree"));
        this.productId = cursor.getString(cursor.getColumnIndex("product_id"));
        this.billId = cursor.getString(cursor.getColumnIndex("bill_id"));
        this.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
        this.buyLink = cursor.getString(cursor.getColumnIndex("buy_link"));
        this.nick = cursor.getString(cursor.getColumnIndex("nick"));
        this.headImage = cursor.getString(cursor.getColumnIndex("head_image"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.originalPic = cursor.getString(cursor.getColumnIndex("original_pic"));
        // real_shot_pics and simple_tags are each stored as a single text value and decoded into
        // lists here.
        this.realShotPics = StringUtils.transString2List(cursor.getString(cursor.getColumnIndex("real_shot_pics")));
        this.simpleTags = TagUtils.transferTags(cursor.getString(cursor.getColumnIndex("simple_tags")));
        this.contentStr = cursor.getString(cursor.getColumnIndex("show_content"));
        // like_count and like map to pincount and pin.
        this.pincount = cursor.getInt(cursor.getColumnIndex("like_count"));
        this.pin = cursor.getInt(cursor.getColumnIndex("like")) == 1;
        this.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        this.price = cursor.getString(cursor.getColumnIndex("price"));
        this.commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        this.extraId = cursor.getString(cursor.getColumnIndex("extra_id"));
        this.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        this.state = cursor.getInt(cursor.getColumnIndex("state"));
        this.relation = cursor.getInt(cursor.getColumnIndex("relation"));
        this.whoseFriendNick = cursor.getString(cursor.getColumnIndex("whose_friend_nick"));
        this.whoseFriendPhone = cursor.getString(cursor.getColumnIndex("whose_friend_phone"));
        this.pinUsers = getLikeUser(cursor);
        // commentCount must already be set at this point, since it decides whether the stored
        // comment columns are read at all.
        this.comments = getComments(cursor, commentCount);
        this.recommandUserName = cursor.getString(cursor.getColumnIndex("recommand_user_name"));
        this.expTag = TagUtils.transferString2Tag(cursor.getString(cursor.getColumnIndex("exp_tag")));
        // The system comment is built from the same cursor row by SystemComment's own constructor.
        this.systemComment = getSystemComment(cursor);
    }

    private SystemComment getSystemComment(Cursor cursor) {
        return new SystemComment(cursor);
    }

    /**
     * Returns null when the column is null or empty, but an empty list for the text [].
     */
    private ArrayList<LikeUser> getLikeUser(Cursor cursor) {
        String likeDataString = cursor.getString(cursor.getColumnIndex("like_data_string"));
        if (TextUtils.isEmpty(likeDataString)) {
            return null;
        }
        ArrayList<LikeUser> list = new ArrayList<LikeUser>();
        try {
            JSONArray jsonArray = new JSONArray(likeDataString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element missing any of the four keys becomes a null entry in the list,
                // because newLikeUser returns null on failure.
                list.add(LikeUser.newLikeUser(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * Serializes like users into JSON array text with the same four keys that the LikeUser JSON
     * constructor reads, so getLikeUser can rebuild them. Returns null if any entry fails to
     * convert, and an empty list gives [].
     */
    public static String transferLikeUsers(List<LikeUser> likeUsers) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (LikeUser user : likeUsers) {
                jsonArray.put(user.toJsonObject());
            }
            result = jsonArray.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * A row holds only one comment, in the comment1_* columns, so the result has at most one entry
     * however large commentCount is. A zero or negative count returns an empty list without
     * reading those columns.
     */
    private ArrayList<Comment> getComments(Cursor cursor, int commentCount) {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        if (commentCount <= 0) {
            return comments;
        }
        Comment comment = new Comment();
        comment.extraId = cursor.getString(cursor.getColumnIndex("comment1_sdid"));
        comment.id = cursor.getInt(cursor.getColumnIndex("comment1_id"));
        comment.comment = cursor.getString(cursor.getColumnIndex("comment1_content"));
        comment.createTime = cursor.getLong(cursor.getColumnIndex("comment1_date"));
        comment.nick = cursor.getString(cursor.getColumnIndex("comment1_user_name"));
        comment.headImage = cursor.getString(cursor.getColumnIndex("comment1_user_photo_url"));
        comment.receiverPhone = cursor.getString(cursor.getColumnIndex("comment1_to_sdid"));
        comment.receiverNick = cursor.getString(cursor.getColumnIndex("comment1_to_user_name"));
        // A row whose comment extra id is null or empty counts as having no stored comment, so
        // nothing is added even when commentCount is above zero.
        if (!TextUtils.isEmpty(comment.extraId)) {
            comments.add(comment);
        }
        return comments;
    }

    @Override
    public String toString() {
        // expTag prints only its name, or null when absent.
        return "Product{" + "id=" + id + ", optUser='" + optUser + '\'' + ", addWishList=" + addWishList + ", wishcount=" + wishcount + ", degree=" + degree + ", billId='" + billId + '\'' + ", itemId='" + itemId + '\'' + ", buyLink='" + buyLink + '\'' + ", createTime=" + createTime + ", description='" + description + '\'' + ", nick='"
                + nick + '\'' + ", headImage='" + headImage + '\'' + ", extraId='" + extraId + '\'' + ", name='" + name + '\'' + ", title='" + title + '\'' + ", originalPic='" + originalPic + '\'' + ", realShotPics=" + realShotPics + ", pincount=" + pincount + ", price='" + price + '\'' + ", productId='" + productId
                + '\'' + ", shareData='" + shareData + '\'' + ", source='" + source + '\'' + ", simpleTags=" + simpleTags + ", queryBuyInfo=" + queryBuyInfo + ", queryUsers=" + queryUsers + ", contentStr='" + contentStr + '\'' + ", showContent=" + showContent + ", state=" + state + ", updateTime=" + updateTime + ", userId='"
                + userId + '\'' + ", pin=" + pin + ", relation=" + relation + ", whoseFriendNick='" + whoseFriendNick + '\'' + ", whoseFriendPhone='" + whoseFriendPhone + '\'' + ", pinUsers=" + pinUsers + ", commentCount=" + commentCount + ", comments=" + comments + ", systemComment=" + systemComment + ", experience="
                + experience + ", recommandUserName" + recommandUserName + ", expTag" + (expTag == null ? null : expTag.name) + '}';
    }

    /**
     * 根据时间倒叙
     */
    @Override
    public int compareTo(Product another) {
        // Newest createTime first. If this is 100 and another is 200, the result is 1, so this one
        // sorts after. Equal times give 0.
        return createTime < another.createTime ? 1 : (createTime == another.createTime ? 0 : -1);
    }

    /**
     * Summary of a user who liked the product, stored as a JSON object in the product row; its
     * JSON constructor and toJsonObject use the same keys.
     */
    public static class LikeUser implements Serializable {
        public String userId;
        public String extraId;
        public String nick;
        public String headImage;

        public LikeUser() {
        }

        /**
         * Each of the four keys must be present, since getString throws JSONException on a missing
         * key.
         */
        public LikeUser(JSONObject jsonObject) throws JSONException {
            this.userId = jsonObject.getString("userId");
            this.extraId = jsonObject.getString("extraId");
            this.nick = jsonObject.getString("nick");
            this.headImage = jsonObject.getString("headImage");
        }

        public JSONObject toJsonObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("extraId", extraId);
            json.put("nick", nick);
            json.put("headImage", headImage);
            json.put("userId", userId);
            return json;
        }

        /**
         * Wraps the JSON constructor so that callers get null instead of an exception; the failure
         * is only logged through Logger.d.
         */
        public static LikeUser newLikeUser(JSONObject jsonObject) {
            LikeUser result = null;
            try {
                result = new LikeUser(jsonObject);
            } catch (JSONException e) {
                Logger.d("LikeUser newLikeUser error:" + e.toString());
            }
            return result;
        }

        @Override
        public String toString() {
            return "LikeUser{" + "userId='" + userId + '\'' + ", extraId='" + extraId + '\'' + ", nick='" + nick + '\'' + ", headImage='" + headImage + '\'' + '}';
        }
    }
}
