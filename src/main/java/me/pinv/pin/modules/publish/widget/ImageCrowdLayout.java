/*
 * Arranges image paths as a grid of square thumbnails, followed by an add tile while fewer images
 * than the maximum are held. Every list change made through its methods rebuilds all children.
 * Each image view gets its list index as view id, and the add tile gets an id equal to the list
 * size, so clicks are routed by id alone. A long press on an image offers a dialog that removes
 * that path. Height is derived from the child count, and layout fills rows left to right.
 */
package me.pinv.pin.modules.publish.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

public class ImageCrowdLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {

	public static interface OnItemClickListener {
		void onItemClick(int position, View view, ViewGroup parent);
	}

	private final String TAG = getClass().getSimpleName();

	private final int DEFAULT_COLUMN_COUNT = 4;

	private final int DEFAULT_SPACE_DP = 5;
	private int mColumnSpace;
	private int mRowSpace;

	private int mColumnCount;
	private List<String> mImages;

	private OnClickListener mAddIconListener;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Starts at 0, so no add tile is shown until setMaxImageCount sets a positive limit and a
	 * later change to the images rebuilds the children.
	 */
	private int mMaxImageCount;
	private Context mContext;

	public ImageCrowdLayout(Context context) {
		super(context);
		init(context);
	}

	public ImageCrowdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageCrowdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mColumnSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
		mRowSpace = CoordinateUtils.dp2px(mContext, DEFAULT_SPACE_DP);
		mColumnCount = DEFAULT_COLUMN_COUNT;
		mImages = Lists.newArrayList();
	}

	/**
	 * Changes only the field; neither this nor the spacing setters rebuild or request layout, so
	 * they take effect on the next measure and layout pass.
	 */
	public void setColumnCount(int count) {
		this.mColumnCount = count;
	}

	public void setColumnSpace(int dp) {
		this.mColumnSpace = CoordinateUtils.dp2px(mContext, dp);
	}

	public void setRowSpace(int dp) {
		this.mRowSpace = CoordinateUtils.dp2px(mContext, dp);
	}

	public void setMaxImageCount(int count) {
		this.mMaxImageCount = count;
	}

	public void setImage(String image) {
		mImages.clear();
		mImages.add(image);
		generateViews();
	}

	public void setImages(List<String> images) {
		mImages.clear();
		mImages.addAll(images);
		generateViews();
	}

	public void appendImage(String image) {
		mImages.add(image);
		generateViews();
	}

	/**
	 * Removes only the first entry equal to the path. Breaking right after the removal keeps the
	 * for-each iterator from advancing over the changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public void removeImage(String image) {
		for (String str : mImages) {
			if (str.equals(image)) {
				mImages.remove(str);
				break;
			}
		}
		generateViews();
	}

	/**
	 * Returns the internal list itself, so edits made through it do not rebuild the children.
	 */
	public List<String> getImages() {
		return mImages;
	}

	private void generateViews() {
		removeAllViews();
		for (int i = 0; i < mImages.size(); i++) {
			addView(buildImageView(i, mImages.get(i)));
		}

		// the add icon takes the id right after the last image
		if (mImages.size() < mMaxImageCount) {
			addView(buildAddImageView(mImages.size()));
		} else {
			Logger.d(TAG + " generateViews not add add_icon");
		}
	}

	private ImageView buildImageView(int id, final String filePath) {
		ImageView imageView = new ImageView(mContext);
		imageView.setId(id);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Loading is asynchronous through the shared image loader, after the path is converted by
		// transferUri.
		ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(filePath), imageView,
				ImageLoaderContants.getDefaultPicImageOption(),
				ImageLoaderContants.getAnimateFirstListener());
		imageView.setBackgroundColor(0x0f000000);
		imageView.setOnLongClickListener(this);
		imageView.setOnClickListener(this);
		return imageView;
	}

	/**
	 * The add tile gets a click listener but no long-click one, so it cannot open the delete
	 * dialog.
	 */
	private ImageView buildAddImageView(int id) {
		ImageView imageView = new ImageView(mContext);
		imageView.setId(id);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.s_btn_publish_add);
		imageView.setBackgroundResource(R.drawable.s_btn_publish_add_bg);
		imageView.setOnClickListener(this);
		return imageView;
	}

	public void setAddedIconListener(OnClickListener listener) {
		this.mAddIconListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Ceiling division: 5 children in 4 columns give 1 + 1 = 2 rows, and no children give 0
		// rows and a height of 0.
		int rows = getChildCount() / mColumnCount + (getChildCount() % mColumnCount == 0 ? 0 : 1);
		// mColumnCount cells and one gap fewer: a width of 330 with 4 columns and a space of 10 gives (330 - 30) / 4 = 75.
		int cellWidth = (width - (mColumnSpace * (mColumnCount - 1))) / mColumnCount;
		int cellHeight = cellWidth;
		// Cells are square, so 2 rows of 75 with a row space of 10 give 2 * 75 + 10 = 160.
		int height = rows == 0 ? 0 : rows * cellHeight + (rows - 1) * mRowSpace;
		Logger.d(TAG + " onMeasure height:" + height);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int cellWidth = (width - (mColumnSpace * (mColumnCount - 1))) / mColumnCount;
		int cellHeight = cellWidth;
		int curX = 0;
		int curY = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.layout(curX, curY, curX + cellWidth, curY + cellHeight);
			// With 4 columns, child 3 ends the first row, so child 4 starts at x 0 and y
			// cellHeight plus the row space.
			if (i % mColumnCount != (mColumnCount - 1)) {
				curX += cellWidth + mColumnSpace;
			} else {
				curX = 0;
				curY += cellHeight + mRowSpace;
			}
		}
		Logger.d(TAG + " onLayout height:" + (b - t) + " ");
	}

	@Override
	public void onClick(View view) {
		int position = view.getId();
		// Ids are list indexes fixed at the last rebuild, and every list change through this class
		// rebuilds, so only the add tile has an id equal to the size.
		if (position == mImages.size()) {
			if (mAddIconListener != null) {
				mAddIconListener.onClick(view);
			}
		} else {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(position, view, this);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int position = view.getId();
		if (position < mImages.size()) {
			final String filePath = mImages.get(position);
			showImageDeleteDialog(filePath);
		}
		// Returning true consumes the long press, so on release the click handler does not
		// run.
		return true;
	}

	private void showImageDeleteDialog(final String filePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Picking the single item dismisses the dialog and then removes the path by value, so with
		// duplicate paths the first equal entry is dropped, not necessarily the pressed one.
		builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				removeImage(filePath);
			}
		});
		builder.create().show();
	}

}
