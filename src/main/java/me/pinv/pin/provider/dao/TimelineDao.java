/*
 * Caches feed products in the table at TimelineTable.COLUMNS.CONTENT_URI. Rows are grouped by
 * tag_key and mime_type, and each is stamped with the C.getPhone() value as opt_user. Inserts are
 * built as ContentProviderOperation lists and sent in one applyBatch call, sometimes after a
 * delete that first clears the group. Updates rewrite fields of existing rows matched by
 * product_id. A tag-content row shares the table with products and is marked by expand_data_type
 * 1. Batch failures are printed and swallowed, so callers get no signal.
 */
package me.pinv.pin.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.utils.ShowContentUtil;
import me.pinv.pin.utils.StringUtils;
import me.pinv.pin.utils.TagUtils;

public class TimelineDao {

    public static Product queryProductById(String resourceId) {
        Cursor cursor = null;
        try {
            // The filter is both product_id and opt_user, and only the first matching row becomes
            // a Product. Null is returned when nothing matches or the cursor is null. Exceptions
            // are not caught here, but finally still closes the cursor.
            String wheres = "product_id=? and opt_user=?";
            String[] whereArgs = new String[]{String.valueOf(resourceId), String.valueOf(C.getPhone())};
            cursor = C.get().getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI, TimelineTable.ALL_COLUMNS, wheres, whereArgs, null);
            if (cursor == null) return null;
            if (cursor.moveToNext()){
                return new Product(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    public static void updateProduct(String productId, boolean like, int likecount, List<Product.LikeUser> likeUsers) {
        ContentValues cv = new ContentValues();
        cv.put("like", like ? 1 : 0);
        cv.put("like_count", likecount);
        // like_data_string is only written for a non-empty list, so passing null or an empty list
        // leaves the stored value unchanged.
        if (likeUsers != null && likeUsers.size() > 0) {
            cv.put("like_data_string", Product.transferLikeUsers(likeUsers));
        }
        // The match is on product_id only, so every cached copy of the product gets the new like
        // state, whatever its tag_key, mime_type or opt_user.
        String wheres = "product_id=?";
        String[] whereArgs = new String[]{productId};
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, cv, wheres, whereArgs);
    }

    /**
     * This uses the same product_id-only match as the like overload, but changes only the wish
     * flag and count.
     */
    public static void updateProduct(String productId, boolean addWish, int wishCount) {
        ContentValues cv = new ContentValues();
        cv.put("add_wish", addWish ? 1 : 0);
        cv.put("wish_count", wishCount);
        String wheres = "product_id=?";
        String[] whereArgs = new String[]{productId};
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, cv, wheres, whereArgs);
    }

    public static void updateProduct(Product product) {
        // Rewrites content fields in every row with this product_id. tag_key, mime_type and
        // opt_user are not among the values, so each row stays in its group.
        ContentValues values = buildUpdateContentValues(product);
        String wheres = "product_id=?";
        String[] whereArgs = new String[]{product.productId};
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, values, wheres, whereArgs);
    }


    /**
     * Mirrors buildBatchInsertDataOperation column for column, except for opt_user, tag_key and
     * mime_type. Keeping the two in step means an update writes the same columns an insert did.
     * Product.pin and pincount map to the like and like_count columns.
     */
    private static ContentValues buildUpdateContentValues(Product product) {
        ContentValues cv = new ContentValues();
        cv.put("nick", product.nick);
        cv.put("degree", product.degree);
        cv.put("experience", product.experience ? 1 : 0);
        cv.put("add_wish", product.addWishList ? 1 : 0);
        cv.put("wish_count", product.wishcount);
        cv.put("buy_link", product.buyLink);
        cv.put("head_image", product.headImage);
        cv.put("create_time", product.createTime);
        cv.put("update_time", product.updateTime);

        cv.put("like", product.pin ? 1 : 0);
        cv.put("like_count", product.pincount);

        cv.put("product_id", product.productId);
        cv.put("name", product.name);
        cv.put("title", product.title);
        cv.put("description", product.description);

        cv.put("original_pic", product.originalPic);
        // List and tag fields are flattened to single strings by StringUtils, TagUtils and
        // ShowContentUtil before storage.
        cv.put("real_shot_pics", StringUtils.transList2String(product.realShotPics));
        cv.put("simple_tags", TagUtils.transList2String(product.simpleTags));
        cv.put("show_content", ShowContentUtil.listToString(product.showContent));
        cv.put("comment_count", product.commentCount);
        cv.put("extra_id", product.extraId);

        cv.put("user_id", product.userId);
        cv.put("state", product.state);

        cv.put("relation", product.relation);
        cv.put("whose_friend_nick", product.whoseFriendNick);
        cv.put("whose_friend_phone", product.whoseFriendPhone);

        cv.put("price", product.price);
        cv.put("recommand_user_name", product.recommandUserName);
        //标签
        cv.put("exp_tag", TagUtils.transTag2String(product.expTag));

        List<Product.LikeUser> likeUsers = product.pinUsers;
        if (likeUsers != null && likeUsers.size() > 0) {
            cv.put("like_data_string", Product.transferLikeUsers(likeUsers));
        }
        return cv;
    }


    public static void insertOneData(Product product, int mimeType, String tagKey) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        try {
            // Even a single insert goes through applyBatch. Any exception, including one raised
            // while building the operation, is printed, and the product is not stored.
            ops.add(buildBatchInsertDataOperation(product, mimeType, tagKey));
            // applyBatch routes operations by this authority, so it must be the one that serves
            // TimelineTable's URI.
            C.get().getContentResolver().applyBatch("me.pinv.pin.provider", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing here removes earlier rows of the group, so the new products are added alongside
     * whatever the tag_key and mime_type group already holds.
     */
    public static void batchInsertData(List<Product> productList, int mimeType, String tagKey) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        // The operations are built outside the try, so an exception while building, e.g. a
        // NullPointerException from a null productList, reaches the caller, unlike failures in
        // applyBatch.
        for (Product product : productList) {
            ops.add(buildBatchInsertDataOperation(product, mimeType, tagKey));
        }
        try {
            C.get().getContentResolver().applyBatch("me.pinv.pin.provider", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有主题信息时先删除该标签下已有的主题信息，再插入数据
     */
    public static void batchInsertDataInSquare(List<Product> productList, TagContent tagContent, int mimeType, String tagKey) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        ContentProviderOperation.Builder deleteOperationBuilder = ContentProviderOperation.newDelete(TimelineTable.COLUMNS.CONTENT_URI);
        // With no tagContent, nothing is deleted and the products are just added. With tagContent,
        // only the old tag-content row (expand_data_type 1) of this tag_key and mime_type is
        // removed before the new one goes in, so earlier product rows stay.
        if (tagContent != null) {
            ops.add(deleteOperationBuilder
                    .withSelection("tag_key=?" + " and " + "mime_type=?"
                                    + " and " + "expand_data_type=?",
                            new String[]{tagKey, String.valueOf(mimeType), String.valueOf(1)})
                    .build());
            ops.add(buildTagContentOperation(tagContent, mimeType, tagKey));
        }
        for (Product product : productList) {
            ops.add(buildBatchInsertDataOperation(product, mimeType, tagKey));
        }
        try {
            C.get().getContentResolver().applyBatch("me.pinv.pin.provider", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void batchInsertDataAfterDeleteEarlierData(List<Product> productList, int mimeType, String tagKey) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        // The delete is first in the list, so it clears the whole tag_key/mime_type group,
        // tag-content rows included, before the new products are inserted. Placed after the
        // inserts, it would also wipe the fresh rows.
        ops.add(ContentProviderOperation.newDelete(TimelineTable.COLUMNS.CONTENT_URI)
                .withSelection("tag_key=?" + " and " + "mime_type=?",
                        new String[]{tagKey, String.valueOf(mimeType)})
                .build());
        for (Product product : productList) {
            ops.add(buildBatchInsertDataOperation(product, mimeType, tagKey));
        }
        try {
            C.get().getContentResolver().applyBatch("me.pinv.pin.provider", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void batchInsertDataInSquareAfterDeleteEarlierData(List<Product> productList, TagContent tagContent,
                                                                     int mimeType, String tagKey) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
        ContentProviderOperation.Builder deleteOperationBuilder = ContentProviderOperation.newDelete(TimelineTable.COLUMNS.CONTENT_URI);
        //删除该标签下的全部数据
        deleteOperationBuilder = deleteOperationBuilder.withSelection("tag_key=?" + " and " + "mime_type=?",
                new String[]{tagKey, String.valueOf(mimeType)});

        ops.add(deleteOperationBuilder.build());
        for (Product product : productList) {
            ops.add(buildBatchInsertDataOperation(product, mimeType, tagKey));
        }
        // The tag-content row is appended after the products. For example, 20 products and a
        // tagContent give 22 operations: one delete, 20 product inserts and one tag insert. With a
        // null tagContent, the group ends up holding products only.
        if (tagContent != null) {
            ops.add(buildTagContentOperation(tagContent, mimeType, tagKey));
        }
        try {
            C.get().getContentResolver().applyBatch("me.pinv.pin.provider", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContentProviderOperation buildTagContentOperation(TagContent tagContent, int mimeType, String tagKey) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TimelineTable.COLUMNS.CONTENT_URI);
        // expand_data_type 1 marks this as the tag-content row that batchInsertDataInSquare's
        // delete targets. The tag name, the article-brief JSON and the color go into expand_data1,
        // 2 and 4, and expand_data3 repeats mimeType.
        builder.withValue("update_time", tagContent.updateTime)
                .withValue("opt_user", C.getPhone())
                .withValue("tag_key", tagKey)
                .withValue("mime_type", mimeType)
                .withValue("expand_data_type", 1)
                .withValue("expand_data1", tagContent.tagName)
                .withValue("expand_data2", tagContent.getArticleBriefJsonString())
                .withValue("expand_data3", mimeType)
                .withValue("expand_data4", tagContent.color);
        return builder.build();
    }

    private static ContentProviderOperation buildBatchInsertDataOperation(Product product, int mimeType, String tagKey) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TimelineTable.COLUMNS.CONTENT_URI);
        // opt_user is taken from C.getPhone() at build time. tag_key and mime_type put the row
        // into the group that the delete selections match on.
        builder.withValue("opt_user", C.getPhone())
                .withValue("nick", product.nick)
                .withValue("degree", product.degree)
                .withValue("add_wish", product.addWishList ? 1 : 0)
                .withValue("wish_count", product.wishcount)
                .withValue("experience", product.experience ? 1 : 0)
                .withValue("buy_link", product.buyLink)
                .withValue("head_image", product.headImage)
                .withValue("create_time", product.createTime)
                .withValue("update_time", product.updateTime)
                .withValue("like", product.pin ? 1 : 0)
                .withValue("like_count", product.pincount)
                .withValue("product_id", product.productId)
                .withValue("name", product.name)
                .withValue("title", product.title)
                .withValue("description", product.description)
                .withValue("original_pic", product.originalPic)
                .withValue("real_shot_pics", StringUtils.transList2String(product.realShotPics))
                .withValue("simple_tags", TagUtils.transList2String(product.simpleTags))
                .withValue("show_content", ShowContentUtil.listToString(product.showContent))
                .withValue("comment_count", product.commentCount)
                .withValue("extra_id", product.extraId)
                .withValue("user_id", product.userId)
                .withValue("state", product.state)
                .withValue("tag_key", tagKey)
                .withValue("relation", product.relation)
                .withValue("whose_friend_nick", product.whoseFriendNick)
                .withValue("whose_friend_phone", product.whoseFriendPhone)
                .withValue("mime_type", mimeType)
                .withValue("price", product.price)
                .withValue("recommand_user_name", product.recommandUserName)
                .withValue("exp_tag", TagUtils.transTag2String(product.expTag));
        // like_data_string is left out of the insert for a null or empty pinUsers list, so that
        // column is not set by this operation.
        List<Product.LikeUser> likeUsers = product.pinUsers;
        if (likeUsers != null && likeUsers.size() > 0) {
            builder.withValue("like_data_string", Product.transferLikeUsers(likeUsers));
        }
        return builder.build();
    }

}
