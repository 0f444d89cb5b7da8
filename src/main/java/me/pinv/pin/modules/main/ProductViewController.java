/*
 * Binds a Product's data into a product row view and wires its up and comment buttons. Child views
 * are found once and kept in a ViewHolder stored as the row view's tag; getViewHolder returns that
 * tag or creates the holder on first use, and bindProductView and both listener setters go through
 * it. bindPinAndCommentCount reads the tag directly without creating a holder, so one of the other
 * methods must run on the same view first. The relation label comes from getDisplayName, which
 * resolves a phone number against the signed-in user's phone and the contact cache.
 */
package me.pinv.pin.modules.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.mms.ContactInfoCache;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.modules.main.widget.ColorTextView;
import me.pinv.pin.modules.main.widget.IrregularImageView;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.timeline.widget.TagTextView;
import me.pinv.pin.support.log.Logger;

public class ProductViewController {

    private static String TAG="ProductViewController";

    //设置Product
    public static void bindProductView(View productView,Product product) {
        // Creates and attaches the holder if this view has none yet, so this method can be the
        // first call on a fresh row view.
        ViewHolder holder = getViewHolder(productView);
        holder.price.setText(product.price);
        holder.relationTextView.setText(getDisplayName(product.extraId));

        // The pin flag picks the "on" image; any other value resets it to the default selector,
        // which matters when a reused row previously showed a pinned product.
        if (product.pin){
            holder.btnUp.setImageResource(R.drawable.btn_up_on);
        }else{
            holder.btnUp.setImageResource(R.drawable.s_btn_up);
        }
    }

    /**
     * Joins entries as "#a #b": each item gets a leading "#" and a space only between items, so
     * ["a","b"] gives "#a #b", while a null or empty list gives "".
     */
    private static String toTagString(List<String> data) {
        StringBuilder sb = new StringBuilder();
        for (int i=0;data != null && i< data.size();i++) {
            sb.append("#");
            sb.append(data.get(i));
            if (i != data.size()-1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Resolves a display label in three steps: an empty id gives the fallback label, a number
     * equal to the user's own phone gives the self label, otherwise the cached contact name,
     * falling back to the same label when no name is found.
     */
    private static String getDisplayName(String extraId) {
        Logger.d(TAG+" getDisplayName phoneNumber:" + extraId);
        String disPlayName = "";

        if (TextUtils.isEmpty(extraId)) {
            disPlayName =  "朋友的朋友";
        } else {
            // The number is normalized before both the self comparison and the cache lookup, so
            // formatting differences in extraId do not cause a mismatch.
            String normalizedNumber = ContactUtils.filterPhoneNum(extraId);
            String phoneNumber = C.getPhone();

            if (normalizedNumber.equals(phoneNumber)) {
                disPlayName = "我";
            } else {
                disPlayName = ContactInfoCache.getIntance().getContactName(normalizedNumber);
                if (TextUtils.isEmpty(disPlayName)) {
                    disPlayName = "朋友的朋友";
                }
            }
        }

        return disPlayName;
    }

    public static void bindPinAndCommentCount(View productView,Product product) {
        // Reads the tag without creating a holder, so it expects the holder already attached by
        // bindProductView or a listener setter on this view.
        ViewHolder holder = (ViewHolder) productView.getTag();
        holder.textPinCount.setText(String.format(C.get().getString(R.string.text_pin_count),product.pincount));
        holder.textCommentCount.setText(String.format(C.get().getString(R.string.text_comment_count_short),product.commentCount));
    }

    static class ViewHolder {
        IrregularImageView contentImageView;
        ColorTextView relationTextView;
        TagTextView textContent;
        TextView price;
        ImageView btnUp;
        ImageView btnComment;
        TextView textPinCount;
        TextView textCommentCount;

        public ViewHolder(View v) {
            // Stores itself as the tag first, so later getTag calls on this view return this
            // holder instead of searching again.
            v.setTag(this);

            // The casts assume the row layout provides these ids with these widget types; a
            // missing id leaves the field null.
            contentImageView = (IrregularImageView)v.findViewById(R.id.image_content);
            relationTextView = (ColorTextView)v.findViewById(R.id.text_relation);
            textContent = (TagTextView)v.findViewById(R.id.text_content);
            price = (TextView)v.findViewById(R.id.text_price);
            btnUp = (ImageView)v.findViewById(R.id.btn_up);
            btnComment = (ImageView)v.findViewById(R.id.btn_comment);
            textPinCount= (TextView)v.findViewById(R.id.text_pin_count);
            textCommentCount = (TextView)v.findViewById(R.id.text_comment_count);
        }
    }

    static ViewHolder getViewHolder(View productView) {
        ViewHolder holder = (ViewHolder)productView.getTag();
        if (holder == null) {
            holder = new ViewHolder(productView);
        }
        return holder;
    }

    public static void setOnUpClickListener(View productView,View.OnClickListener onUpClickListener) {
        ViewHolder holder = getViewHolder(productView);
        holder.btnUp.setOnClickListener(onUpClickListener);
    }

    public static void setOnCommentClickListener(View productView,View.OnClickListener commentClickListener) {
        ViewHolder holder = getViewHolder(productView);
        holder.btnComment.setOnClickListener(commentClickListener);
    }
}
