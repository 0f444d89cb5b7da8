/*
 * Caches the child views of one timeline row so bindView can fill them without repeated lookups.
 * buildHolder picks the article or tag lookup from the view type and records that type. Only the
 * fields of the chosen kind are filled; the others stay null. The adapter's newView builds a
 * holder and stores it as the view's tag, and bindView reads viewType to decide which fields to
 * use.
 */
package me.pinv.pin.shaiba.modules.square;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.shaiba.modules.timeline.widget.TagTextView;
import me.pinv.pin.widget.font.FontTextView;

public class SquareTimelineHolder {
    
    public int viewType; //标识content的类型 文章||推荐
    
    // **Article**
    public ImageView portraitImageView; //用户头像
    public TextView nicknameTextView; //用户昵称
    public ImageView imageCrowdLayout; // Product图片
    public TextView textContent; //产品描述
    
    public TextView textPinCount;
    
    public TagTextView tagTextView;
    public ImageView likeCountImageView;
    public TextView likeCountTextView;
    public TextView textCommentCount;
    public TextView price; //产品价格
    /**
     * recommandTagLayout is shown or hidden as a whole. The two text views inside it hold the
     * recommending user name and the tag name, and the adapter makes the tag name tappable.
     */
    public FontTextView recUserNameView;
    public FontTextView expTagNameView;
    public LinearLayout recommandTagLayout;
    
    /**
     * The adapter binds comment and like taps to these containers, and it toggles likeLayout's
     * enabled state to block repeated likes.
     */
    public View commentLayout;
    public View likeLayout;
    
    // **Tag**
    public ImageView product1ImageView;
    public ImageView product2ImageView;
    public ImageView product3ImageView;
    public ImageView product4ImageView;
    public TextView product2TextView;
    public TextView product3TextView;
    public TextView product4TextView;
    public TextView tagNameTextView;
    
    /**
     * Any viewType other than VIEWTYPE_ARTICLE builds the tag holder, matching the adapter, where
     * every non-zero row type is a tag.
     */
    public static SquareTimelineHolder buildHolder(View view, int viewType) {
        SquareTimelineHolder holder;
        if(viewType == SquareTimelineAdapter.VIEWTYPE_ARTICLE) {
            holder = buildArticleHolder(view);
        } else {
            holder = buildTagContentHolder(view);
        }
        holder.viewType = viewType;
        return holder;
    }
    
    /**
     * Each cast assumes the id exists in the inflated layout with that class; an id the layout
     * lacks leaves its field null.
     */
    public static SquareTimelineHolder buildArticleHolder(View view) {
        // Article holder
        SquareTimelineHolder wrapper = new SquareTimelineHolder();
        wrapper.portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
        wrapper.imageCrowdLayout = (ImageView) view.findViewById(R.id.image_content);
        wrapper.nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
        wrapper.textContent = (TextView) view.findViewById(R.id.text_content);
        wrapper.tagTextView = (TagTextView) view.findViewById(R.id.text_product_tags);
        wrapper.likeCountImageView = (ImageView) view.findViewById(R.id.image_like_count);
        wrapper.likeCountTextView = (TextView) view.findViewById(R.id.text_like_count);
        wrapper.textPinCount = (TextView) view.findViewById(R.id.text_pin_count);
        wrapper.textCommentCount = (TextView) view.findViewById(R.id.text_product_comment_count);
        wrapper.likeLayout = view.findViewById(R.id.layout_like);
        wrapper.commentLayout = view.findViewById(R.id.layout_comment);
        wrapper.recUserNameView = (FontTextView) view.findViewById(R.id.text_recommand_user_name);
        wrapper.expTagNameView = (FontTextView) view.findViewById(R.id.exp_tag);
        wrapper.recommandTagLayout = (LinearLayout)view.findViewById(R.id.layout_recommand_to_tag);
        return wrapper;
    }
    
    /**
     * Fills only the tag-row fields, so this holder must be used with list_item_timeline_tag
     * views.
     */
    public static SquareTimelineHolder buildTagContentHolder(View view) {
        SquareTimelineHolder wrapper = new SquareTimelineHolder();
        wrapper.tagNameTextView = (TextView) view.findViewById(R.id.text_tag_name);
        wrapper.product1ImageView = (ImageView) view.findViewById(R.id.image_tag_product_1);
        wrapper.product2ImageView = (ImageView) view.findViewById(R.id.image_tag_product_2);
        wrapper.product3ImageView = (ImageView) view.findViewById(R.id.image_tag_product_3);
        wrapper.product4ImageView = (ImageView) view.findViewById(R.id.image_tag_product_4);
        wrapper.product2TextView = (TextView) view.findViewById(R.id.text_tag_product_2);
        wrapper.product3TextView = (TextView) view.findViewById(R.id.text_tag_product_3);
        wrapper.product4TextView = (TextView) view.findViewById(R.id.text_tag_product_4);
        return wrapper;
    }
}
