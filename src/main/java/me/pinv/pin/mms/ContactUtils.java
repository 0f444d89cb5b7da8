/*
 * Chooses the name shown for a comment author, a reply target, a product poster and a poster's
 * referring friend. It compares normalized phone numbers and prefers names from the local contacts
 * cache. Every comparison and cache lookup goes through filterPhoneNum, which strips separators,
 * certain leading prefixes and then one of a list of dialing prefixes, so numbers written
 * differently meet on one key. "未知" is the fallback label when no number is present.
 */
package me.pinv.pin.mms;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import me.pinv.pin.app.C;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Comment;

public class ContactUtils {

    /**
     * 评论者是楼主时显示"楼主"，否则优先显示通讯录名字，再显示评论昵称
     */
    public static String getDisplayName(Comment comment, Product product) {

        String displayName = "未知";

        // Without the author's number nothing can be matched, so the default label is returned
        // even if a nick exists.
        if (TextUtils.isEmpty(comment.extraId)) {
            return displayName;
        }

        // With no product there is no poster to compare against. The contact name wins, then the
        // nick, then "未知".
        if (product == null) {

            if (TextUtils.isEmpty(comment.nick)) {
                displayName = "未知";
            } else {
                displayName = comment.nick;
            }

            return getDisplayName(comment.extraId, displayName);
        }

        // Both sides are normalized before equals, so "+8613800000000" on the comment and
        // "13800000000" on the product count as the same poster. A null product number never
        // matches, because productPhone is not null here.
        String productPhone = filterPhoneNum(comment.extraId);
        String replyPhone = product.extraId == null ? null : filterPhoneNum(product.extraId);

        if (productPhone.equals(replyPhone)) {
            displayName = "楼主";
        } else {
            // Here a missing nick is passed through unchanged, so the result can be null or empty
            // when the number is not in contacts.
            displayName = getDisplayName(comment.extraId, comment.nick);
        }

        return displayName;
    }

    /**
     * Returns the contact name for the number if the cache has a non-empty one, otherwise
     * defaultName, which may be null.
     */
    public static String getDisplayName(String phone, String defaultName) {

        if (!TextUtils.isEmpty(phone)) {
            String localNick = readNameFromLocalContact(phone);
            if (!TextUtils.isEmpty(localNick)) {
                return localNick;
            }
        }

        return defaultName;
    }

    /**
     * Normalizes before the lookup because the cache keys are normalized numbers. Returns null for
     * an empty phone and "" for an unknown one.
     */
    private static String readNameFromLocalContact(String phone) {
        String name = null;
        if (!TextUtils.isEmpty(phone)) {
            String matchPhone = filterPhoneNum(phone);
            name = ContactInfoCache.getIntance().getContactName(matchPhone);
        }
        return name;
    }

    public static String getReplyName(Comment comment, Product product) {

        String displayName = "未知";

        // Both the receiver's number and the author's number must be present, though only the
        // receiver's number is used below.
        if (TextUtils.isEmpty(comment.receiverPhone)) {
            return displayName;
        }

        if (TextUtils.isEmpty(comment.extraId)) {
            return displayName;
        }

        if (product == null) {

            if (TextUtils.isEmpty(comment.receiverNick)) {
                displayName = "未知";
            } else {
                displayName = comment.receiverNick;
            }

            return getDisplayName(comment.receiverPhone, displayName);

        }


        // Applies the same poster test as getDisplayName to the receiver's number.
        String productPhone = filterPhoneNum(comment.receiverPhone);
        String replyPhone = product.extraId == null ? null : filterPhoneNum(product.extraId);

        if (productPhone.equals(replyPhone)) {
            displayName = "楼主";
        } else {
            displayName = getDisplayName(comment.receiverPhone, comment.receiverNick);

        }

        return displayName;

    }

    /**
     * 优先显示whoseFriendPhone的通讯录名字，其次whoseFriendNick，都没有则返回null
     */
    public static String getRelationName(Product product) {

        String relationName = null;

        // Also returns null when neither a contact name nor whoseFriendNick is available.
        if (TextUtils.isEmpty(product.whoseFriendPhone)) {
            return relationName;
        }

        // 查找通讯录
        relationName = readNameFromLocalContact(product.whoseFriendPhone);
        if (TextUtils.isEmpty(relationName)) {

            if (!TextUtils.isEmpty(product.whoseFriendNick)) {
                relationName = product.whoseFriendNick;
            } else {
                relationName = null;
            }
        }

        return relationName;
    }

    public static String getDisplayName(Product product) {

        String displayName = "未知";

        if (TextUtils.isEmpty(product.extraId)) {
            return displayName;
        }

        // Compared against C.getPhone() as returned, so that value must already be normalized to
        // match.
        String productPhone = filterPhoneNum(product.extraId);
        String myPhone = C.getPhone();

        if (productPhone.equals(myPhone)) { //是自己的样本
            if (TextUtils.isEmpty(product.nick)) {
                displayName = "我";
            } else {
                displayName = product.nick;
            }
        } else if (product.relation == 0) {
            // Relation 0 shows the poster's own nick with no fallback, so the result can be null.
            displayName = product.nick;
        } else if (product.relation == 1) {

            // Relation 1 looks up the poster's number, already normalized above, in contacts.
            displayName = ContactInfoCache.getIntance().getContactName(productPhone);

            if (TextUtils.isEmpty(displayName)) {
                displayName = "朋友的朋友";
            }
        } else {
            // Any other relation names the friend through whom the poster is known. A contact name
            // becomes "Name的朋友", while the friend's nick is shown bare, and an empty
            // whoseFriendPhone yields null here.
            displayName = readNameFromLocalContact(product.whoseFriendPhone);
            if (TextUtils.isEmpty(displayName)) {
                if (TextUtils.isEmpty(product.whoseFriendNick)) {
                    displayName = "朋友的朋友";
                } else {
                    displayName = product.whoseFriendNick;
                }
            } else {
                displayName += "的朋友";
            }
        }
        return displayName;
    }

    /**
     * For example, "+86 138-0000-0000" loses its separators to give "+8613800000000". The first
     * '6' is at index 2, so the result is "13800000000" before the special-number pass.
     */
    public static String filterPhoneNum(String mPhoneNum) {
        String filteredPhone = mPhoneNum;
        filteredPhone = PhoneNumberUtils.stripSeparators(filteredPhone);
        if (filteredPhone.startsWith("+86") || filteredPhone.startsWith("0086")
                || filteredPhone.startsWith("86")) {
            // indexOf finds the '6' of 86 in each of the three forms (index 2, 3 or 1), so
            // substring drops exactly that prefix.
            int index_ = filteredPhone.indexOf("6");
            filteredPhone = filteredPhone.substring(index_ + 1);
        } else if (filteredPhone.startsWith("+852") || filteredPhone.startsWith("+853")
                || filteredPhone.startsWith("+886")) {
            // These prefixes are four characters long, and the next two are three.
            filteredPhone = filteredPhone.substring(4);
        } else if (filteredPhone.startsWith("+28") || filteredPhone.startsWith("+65")) {
            filteredPhone = filteredPhone.substring(3);
        }
        return filterChinaSpecialNumber(filteredPhone);
    }

    /**
     * Strips at most one prefix, the first in the chain that matches, which is why longer prefixes
     * come before their shorter forms. For example, "1795113800000000" fails "1795100" and
     * "179510", matches "17951" and becomes "13800000000".
     */
    public static String filterChinaSpecialNumber(String phone) {
        String retPhone = phone;
        if (retPhone.startsWith("12520026")) {
            retPhone = retPhone.substring("12520026".length());
        } else if (retPhone.startsWith("1795100")) {
            retPhone = retPhone.substring("1795100".length());
        } else if (retPhone.startsWith("179510")) {
            retPhone = retPhone.substring("179510".length());
        } else if (retPhone.startsWith("179110")) {
            retPhone = retPhone.substring("179110".length());
        } else if (retPhone.startsWith("179090")) {
            retPhone = retPhone.substring("179090".length());
        } else if (retPhone.startsWith("125930")) {
            retPhone = retPhone.substring("125930".length());
        } else if (retPhone.startsWith("118080")) {
            retPhone = retPhone.substring("118080".length());
        } else if (retPhone.startsWith("101931")) {
            retPhone = retPhone.substring("101931".length());
        } else if (retPhone.startsWith("101931")) {
            retPhone = retPhone.substring("101931".length());
        } else if (retPhone.startsWith("96688")) {
            retPhone = retPhone.substring("96688".length());
        } else if (retPhone.startsWith("96616")) {
            retPhone = retPhone.substring("96616".length());
        } else if (retPhone.startsWith("96139")) {
            retPhone = retPhone.substring("96139".length());
        } else if (retPhone.startsWith("95013")) {
            retPhone = retPhone.substring("95013".length());
        } else if (retPhone.startsWith("17951")) {
            retPhone = retPhone.substring("17951".length());
        } else if (retPhone.startsWith("17911")) {
            retPhone = retPhone.substring("17911".length());
        } else if (retPhone.startsWith("17909")) {
            retPhone = retPhone.substring("17909".length());
        } else if (retPhone.startsWith("17901")) {
            retPhone = retPhone.substring("17901".length());
        } else if (retPhone.startsWith("12593")) {
            retPhone = retPhone.substring("12593".length());
        } else if (retPhone.startsWith("12589")) {
            retPhone = retPhone.substring("12589".length());
        } else if (retPhone.startsWith("12583")) {
            retPhone = retPhone.substring("12583".length());
        } else if (retPhone.startsWith("12520")) {
            retPhone = retPhone.substring("12520".length());
        } else if (retPhone.startsWith("11808")) {
            retPhone = retPhone.substring("11808".length());
        } else if (retPhone.startsWith("10193")) {
            retPhone = retPhone.substring("10193".length());
        } else if (retPhone.length() > 8 && retPhone.startsWith("600")) {
            retPhone = retPhone.substring("600".length());
        }
        return retPhone;
    }
}
