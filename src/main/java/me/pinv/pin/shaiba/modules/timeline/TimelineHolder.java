/*
 * Holds references to one timeline row's child views so the adapter looks them up once per
 * inflated view rather than on every bind. buildHolder finds each child by its layout id and
 * returns the filled holder.
 */
package me.pinv.pin.shaiba.modules.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.shaiba.modules.timeline.widget.AutoFeedTagsLayout;
import me.pinv.pin.shaiba.modules.timeline.widget.TagTextView;

public class TimelineHolder {

	/**
	 * Views are public and filled only by buildHolder; any id the layout lacks leaves its field
	 * null.
	 */
	public ImageView portraitImageView;
	public ImageView imageCrowdLayout;
	public TextView nicknameTextView;
	public TextView textContent;
	public TagTextView tagTextView;

	public TextView likeCountTextView;
	public TextView textPinCount;
	public ImageView likeCountImageView;
	public TextView textCommentCount;
	public TextView price;
	public View likeLayout;
	public View commentLayout;
	
	// tags display
	public AutoFeedTagsLayout mTagsLayout;
	public LinearLayout mTagsWithIconLayout;

	public static TimelineHolder buildHolder(View view) {
		// Passes flag 0; the two-argument form does not read the flag, so both forms build the
		// same holder.
		return buildHolder(view, 0);
	}

	public static TimelineHolder buildHolder(View view, int flag) {
		// Each call creates a new holder.
		TimelineHolder holder = new TimelineHolder();
		holder.portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
		holder.imageCrowdLayout = (ImageView) view.findViewById(R.id.image_content);
		holder.nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
		holder.textContent = (TextView) view.findViewById(R.id.text_content);
		holder.tagTextView = (TagTextView) view.findViewById(R.id.text_product_tags);

		holder.likeCountImageView = (ImageView) view.findViewById(R.id.image_like_count);
		holder.likeCountTextView = (TextView) view.findViewById(R.id.text_like_count);
		holder.textPinCount = (TextView) view.findViewById(R.id.text_pin_count);
		holder.textCommentCount = (TextView) view.findViewById(R.id.text_product_comment_count);
		holder.likeLayout = view.findViewById(R.id.layout_like);
		holder.commentLayout = view.findViewById(R.id.layout_comment);
		
		holder.mTagsLayout = (AutoFeedTagsLayout) view.findViewById(R.id.layout_tags_chosen);
		holder.mTagsWithIconLayout = (LinearLayout) view.findViewById(R.id.layout_tas_chosen_with_icon);
		return holder;
	}
}
