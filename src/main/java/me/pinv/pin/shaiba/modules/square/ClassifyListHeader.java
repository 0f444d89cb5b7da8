/*
 * Builds the header shown above a list: it inflates a layout holding a GalleryLayout, fills that
 * gallery from a list of hot tags through an inner BaseAdapter, and opens TagTimelineActivity for
 * the tapped tag. setHottags must run before any gallery click, because the click handler reads
 * the list that setHottags stores. Each call to setHottags replaces both the list and the adapter.
 * Each item's image width is scaled from the tag's thumbnail size, keeping the thumbnail's ratio
 * against a 100 dp reference.
 */
package me.pinv.pin.shaiba.modules.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.shaiba.modules.square.network.HotTagsResult;
import me.pinv.pin.shaiba.modules.square.widget.GalleryLayout;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class ClassifyListHeader extends LinearLayout{

	private static final String TAG = ClassifyListHeader.class.getSimpleName();
	private Context mContext;
	private GalleryLayout mGalleryLayout;
	private List<HotTagsResult.HotTag> mHottags;
	private TagItemAdapter mTagItemAdapter;
	private Bundle mArguments;

	public ClassifyListHeader(Context context) {
		super(context);
		init(context);
	}

	public ClassifyListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ClassifyListHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	/**
	 * All three constructors route here, so the inflated children exist before initUI looks them
	 * up. Inflating with this view as root attaches list_header_square's views directly under this
	 * vertical LinearLayout.
	 */
	private void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.list_header_square, this);
		initUI();
	}
	
	@Deprecated
	public void setArguments(Bundle args) {
		mArguments = args;
	}

	private Bundle getArguments() {
		return mArguments;
		
	}
	
	private void initUI() {
		mGalleryLayout = (GalleryLayout) findViewById(R.id.gallery_layout);
		// The gallery's position indexes mHottags directly, so it must follow the same order the
		// adapter was built from.
		mGalleryLayout.setOnItemClickListener(new GalleryLayout.OnItemClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				HotTagsResult.HotTag hotTag = mHottags.get(position);
				Intent intent = new Intent(mContext, TagTimelineActivity.class);
				intent.putExtra("extra_tag", hotTag.name);
				mContext.startActivity(intent);
			}
		});
	}
	
	public void setHottags(List<HotTagsResult.HotTag> hottags) {
		// hottags must not be null here, since its size is read for the log line.
		Logger.d(TAG + " setHottags hottags.size:" + hottags.size());
		this.mHottags = hottags;
		// A new adapter is built for every call, so the gallery is rebuilt from the new list
		// rather than updating the old one.
		mTagItemAdapter = new TagItemAdapter(getContext(), hottags);
		mGalleryLayout.setAdapter(mTagItemAdapter);
	}
	
	class TagItemAdapter extends BaseAdapter {

		List<HotTagsResult.HotTag> hotTags;
		LayoutInflater mInflater;

		public TagItemAdapter(Context context, List<HotTagsResult.HotTag> hotTags) {
			this.hotTags = hotTags;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return hotTags.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The cast below takes the image's layout params as a RelativeLayout's, so in
			// list_item_square_classify the image's parent must be a RelativeLayout.
			View view = mInflater.inflate(R.layout.list_item_square_classify, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image_tag_introduce);
			TextView textView = (TextView) view.findViewById(R.id.text_tag_introduce);
			HotTagsResult.HotTag hotTag = hotTags.get(position);
			textView.setText(hotTag.name);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

			// Only the width is changed; the height stays as the item layout defines it.
			layoutParams.width = calcImageWidth(hotTag);
			imageView.setLayoutParams(layoutParams);
			ImageLoader.getInstance().displayImage(hotTag.thumbnailsUrl, imageView, ImageLoaderContants.getDefaultPicImageOption(),
					ImageLoaderContants.getAnimateFirstListener());
			return view;
		}

		/**
		 * Missing dimensions default to 200 by 300. The result is 100 dp in pixels, times width,
		 * divided by height; multiplying first keeps precision in integer math. Example: if 100 dp
		 * is 300 px, a 400 by 600 thumbnail gives 300 * 400 / 600 = 200 px. Integer.parseInt
		 * throws NumberFormatException on non-numeric text.
		 */
		private int calcImageWidth(HotTagsResult.HotTag hotTag) {
			int width = 200;
			if (!TextUtils.isEmpty(hotTag.thumbnailsWidth)) {
				width = Integer.parseInt(hotTag.thumbnailsWidth);
			}
			int height = 300;
			if (!TextUtils.isEmpty(hotTag.thumbnailsHeight)) {
				height = Integer.parseInt(hotTag.thumbnailsHeight);
			}
			return AppUtil.dp2px(mContext, 100.0F) * width / height;
		}

	}
}
