/*
 * A square pager of images with a dot indicator. setImageList builds a fresh ImageAdapter over the
 * given paths, updates the indicator and attaches the adapter. Each page is an ImageView loaded
 * through the shared ImageLoader. Page changes move the indicator's current dot, and a tap on a
 * page reports that page's path to the OnImageClickListener.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.modules.detail.widget.IndicatorView;
import me.pinv.pin.modules.imagedetail.ImageMedia;
import me.pinv.pin.shaiba.modules.timeline.widget.viewpager.OutlineContainer;

/**
 * 多图拼接
 * 
 */
public class ImageCrowdLayout extends RelativeLayout {
	private ViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private ImageAdapter mImageAdapter;
	/**
	 * Holds the list as last passed in, which may be null; the adapter keeps its own reference and
	 * uses an empty list in place of null.
	 */
	private List<String> imagePathts;
	private OnImageClickListener mOnImageClickListener;
	private Context mContext;
	
	private static final String TAG = ImageCrowdLayout.class.getSimpleName();
	
	public ImageCrowdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageCrowdLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_image_crowd, this);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mIndicatorView = (IndicatorView)findViewById(R.id.view_indicator);
		// Only selection matters here: the dot follows the page that becomes current.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mIndicatorView.setCurrentDot(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		});
		// 去掉viewpager的点击事件
		mViewPager.setClickable(false);
	}
	
	public void setImageList(List<String> imageList){
		imagePathts = imageList;
		// A new adapter per call drops the old pages, and the indicator is reset to dot 0 before
		// the adapter is attached.
		mImageAdapter = null;
		mImageAdapter = new ImageAdapter(imageList);
		updateIndicatorView();
		mViewPager.setAdapter(mImageAdapter);
	}
	
	public List<String> getImageList(){
		return imagePathts;
	}
	
	private void updateIndicatorView(){
		// Dots are hidden for null or exactly one image. An empty list goes to the other branch,
		// which shows the indicator with a dot count of 0. For three images, three dots are drawn
		// and dot 0 is selected.
		if (imagePathts == null || imagePathts.size() == 1){
			mIndicatorView.setVisibility(View.INVISIBLE);
			
		}else{
			mIndicatorView.setVisibility(View.VISIBLE);
			mIndicatorView.setCurrentDot(0);
			mIndicatorView.setDotCount(imagePathts.size());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度与宽度一致
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	public interface OnImageClickListener{
		public void onImageClick(String path, View v);
	}
	
	public void setOnImageClickListener(OnImageClickListener listener){
		mOnImageClickListener = listener;
	}

	class ImageAdapter extends PagerAdapter {
		List<String> imagePathts;

		public ImageAdapter(List<String> appEntrys) {
			if (appEntrys == null) {
				imagePathts = new ArrayList<String>();
			} else {
				imagePathts = appEntrys;
			}
		}

		@Override
		public int getCount() {
			return imagePathts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page may sit inside an OutlineContainer. In that case the page object is the
			// container's first child, not the container itself.
			if (view instanceof OutlineContainer)
				return ((OutlineContainer)view).getChildAt(0) == object;
			else
				return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is both added to the pager and returned as the page key that
			// isViewFromObject and destroyItem later receive.
			View convertView = getView(position);
			container.addView(convertView);
			return convertView;
		}
			
		private View getView(final int position) {
			ImageView imageView = new ImageView(mContext);
			// ViewPager only requests positions below getCount(), which keeps this get() in range.
			String path = imagePathts.get(position);
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(path), imageView,
					ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnImageClickListener != null){
						// position is captured per page, so each tap reports the path that page
						// shows, read from the adapter's list at tap time.
						mOnImageClickListener.onImageClick(imagePathts.get(position), v);
					}
					
				}
			});

			return imageView;
		}
		
		private ArrayList<ImageMedia> buildArrayList(List<String> paths){
			ArrayList<ImageMedia> medias = new ArrayList<ImageMedia>();
			if (paths != null){
				for (String p : paths){
					medias.add(ImageMedia.newImageMedia(p));
				}
			}
			return medias;
		}
	}
}
