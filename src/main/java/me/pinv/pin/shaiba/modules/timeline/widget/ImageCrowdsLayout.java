/*
 * Lays out up to nine image thumbnails as a grid of equal squares. setImageList checks the list,
 * then buildViews sets the column and row counts in calcCrowsPro and adds one clickable ImageView
 * per path, tagged with its index. onMeasure sizes the height from the row count, onLayout places
 * each child by index through getCoorFromIndex, and a tap sends the tagged index's path to the
 * OnImageClickListener.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.utils.AppUtil;

/**
 * 多图片拼接布局
 * 
 * 
 */
public class ImageCrowdsLayout extends ViewGroup implements View.OnClickListener {

    public interface OnImageClickListener {
        public void onImageClick(String imagePath, View view);
    }

	private float childRatio = (float) 0.9;

	private List<String> dataSet;
	private Context context;
	private int childSize;// 小图大小
	private int padding = 0;
	private int colCount;
	private int rowCount;
    private OnImageClickListener listener;
    private ImageLoader imageDownloader;
    private float dpi;

	public ImageCrowdsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        // onLayout uses this as the side of every child, in pixels. It is fixed here from
        // AppUtil.dp2px and is not derived from the view's width.
        childSize = AppUtil.dp2px(context, 35);
        init(context);
	}

    private void init(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Float division: 480 dpi gives 3, 240 dpi gives 1.5.
        dpi = dm.densityDpi/160f;
        printDebug("init dpi:"+dpi);
    }

    /**
	 * 确定布局尺寸
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The height spec is ignored, and the height follows the row count. For example, 5 images
		// give 2 rows, so the height is 2 × (childSize + the 1 px gap that onLayout uses).
		int innerHeight = (childSize + 1) * rowCount;
		printDebug("onMeasure width:" + width + " height:" + innerHeight);
		setMeasuredDimension(width, innerHeight);
	}

	/**
	 * 确定子View位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A 1 px gap goes between cells and before the first row and column.
		padding = 1;
		printDebug("onLayout childSize:" + childSize + " padding:" + padding);
        View childView;
        Point p = null;
		for (int i=0;i<getChildCount();i++) {
            childView = getChildAt(i);
            p = getCoorFromIndex(i);
            childView.layout(p.x, p.y, p.x + childSize, p.y + childSize);
        }
	}

	public void setImageList(List<String> dataSet) {
		// null is rejected with NullPointerException, and more than nine paths with
		// IllegalArgumentException, since the grid holds at most three rows of three.
		if (dataSet == null) {
			throw new NullPointerException("ImageCrowsLayout setDataSet dataSet null!");
		}
        if (dataSet.size() > 9) {
            throw new IllegalArgumentException("ImageCrowsLayout setDataSet dataSet size large 9!");
        }
		this.dataSet = dataSet;
		printDebug("setDataSet size:" + dataSet.size());
		buildViews();
	}

	/**
	 * Four images form a 2×2 grid. One to three form a single row with three columns. Five to nine
	 * use three columns over two or three rows; for example, 7 gives 3 rows. An empty list ends
	 * with three columns and zero rows, which gives zero height.
	 */
	private void calcCrowsPro() {
		int dataCount = dataSet.size();
		if (dataCount == 0) {
			colCount = 1;
		}
		if (dataCount > 0 && dataCount <= 3) {
			colCount = 3;

		} else if (dataCount == 4) {
			colCount = 2;

		} else {
			colCount = 3;
		}

		if (dataCount == 0) {
			rowCount = 0;
		} else if (dataCount > 0 && dataCount <= 3) {
			rowCount = 1;
		} else if (dataCount >= 4 && dataCount <= 6) {
			rowCount = 2;
		} else {
			rowCount = 3;
		}

	}

	private Point getCoorFromIndex(int index) {
		// colCount is nonzero here because children exist only after buildViews has run
		// calcCrowsPro. Example with colCount 3 and padding 1: index 4 lands in column 1, row 1,
		// at x = y = 1 + (childSize + 1).
		int col = index % colCount;
		int row = index / colCount;
		return new Point(padding + (childSize + padding) * col, padding
				+ (childSize + padding) * row);
	}

	private void buildViews() {
        removeAllViews();
		// The counts must be set before children are added, because measuring and layout both read
		// them.
		calcCrowsPro();
		// 可通过col数判断是几列
		printDebug("buildViews colCount:" + colCount);
		ImageView iv = null;
		for (int i = 0; i < dataSet.size(); i++) {
			iv = createImageView(i, dataSet.get(i));
			addView(iv);
		}
        invalidate();
	}

	private ImageView createImageView(int tag, String url) {
		ImageView iv = new ImageView(context);
		LayoutParams lp = new LayoutParams(((int)(95*dpi)), ((int)(95*dpi)));
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setClickable(true);
		// The tag is the list index that onClick reads back to find the path.
		iv.setTag(tag);
		iv.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(url), iv,
				ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
		return iv;
	}

	public void setOnTapListener() {

	}

    @Override
    public void onClick(View v) {
        int i = (Integer) v.getTag();
        printDebug("onClick i:"+i);
        if(listener!=null){
            listener.onImageClick(dataSet.get(i), v);
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    private void printDebug(String message) {
    }

}
