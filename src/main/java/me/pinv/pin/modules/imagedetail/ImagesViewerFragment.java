/*
 * Shows a swipeable gallery of ImageMedia entries taken from its arguments: a serialized list
 * under "data" and a start position under "index". Each page's thumbnail URL is loaded through
 * Universal Image Loader. The inner adapter builds one ScaleableImageView per page and sends its
 * taps and long-presses back to the fragment; a tap closes the activity. Load callbacks drive one
 * shared progress view, but only for the page currently shown. Each page change moves the dot
 * indicator, records the current URL and is passed on to an optional lifecycle listener. The
 * Handler made in onCreate is used by onResume and onDestroy, which the lifecycle calls after it.
 */
package me.pinv.pin.modules.imagedetail;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilatia.wuyue.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.modules.detail.widget.IndicatorView;
import me.pinv.pin.modules.imagedetail.widget.ProgressIndicator;
import me.pinv.pin.modules.imagedetail.widget.ScaleableImageView;
import me.pinv.pin.modules.imagedetail.widget.WineViewPager;
import me.pinv.pin.support.log.Logger;

public class ImagesViewerFragment extends BaseUIFragment implements
        ViewPager.OnPageChangeListener, View.OnLongClickListener, View.OnClickListener{
    /**
     * Created in onCreate. onResume posts mUpdateProgressRunnable on it and onDestroy cancels it.
     */
    private Handler mHandler;
    /**
     * Delay in milliseconds before mUpdateProgressRunnable runs after each resume.
     */
    private static final int UPDATE_PROGRESS_INTERVAL = 100;
    private ProgressIndicator mProgress;
    private WineViewPager mWineViewPager;
    private IndicatorView mIndicatorView;
    /**
     * Starts as the argument index and is overwritten on every page selection, so onResume returns
     * to the last page viewed rather than the first.
     */
    private int mInitIndex = 0;
    /**
     * Full-size URL of the page shown; set when the view is built and again on every page
     * selection.
     */
    private String mCurrentURL;
    private View.OnClickListener mOnClickLisnter;
    private static final String TAG = "WineImageGalleryFragment";
    /**
     * Optional. Every call to it is null-checked, so it may be set late or never.
     */
    private WinePreviewFragmentLifeCycleListener mLifeCycleListener;
    private WineGalleryPagerAdapter mWineGalleryPagerAdapter;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public void setLifeCycleListener(WinePreviewFragmentLifeCycleListener l) {
        mLifeCycleListener = l;
    }

    private Runnable mUpdateProgressRunnable = new Runnable() {

        @Override
        public void run() {
            if (mContext == null) {

            }
        }

    };
    
    /**
     * Writes the same two keys, "data" and "index", that onCreateView reads back. The list goes in
     * as Serializable, which works because ImageMedia implements Serializable.
     */
    public static ImagesViewerFragment newWineImageGalleryFragment(ArrayList<ImageMedia> data ,int currentIndex) {
        ImagesViewerFragment fr = new ImagesViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("index", currentIndex);

        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any pending run before posting, so repeated resumes leave at most one run
        // queued.
        mHandler.removeCallbacks(mUpdateProgressRunnable);
        mHandler.postDelayed(mUpdateProgressRunnable, UPDATE_PROGRESS_INTERVAL);
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onResume();
        }
        // Reselects mInitIndex, which after any swipe holds the last selected page rather than the
        // start index.
        mWineViewPager.setCurrentItem(mInitIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so the handler holds no work for a destroyed fragment.
        mHandler.removeCallbacks(mUpdateProgressRunnable);
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onDestroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_viewer, container,
                false);

        // getInt returns 0 when "index" is absent, so the gallery then opens on the first page.
        int currentItem = getArguments().getInt("index");
        mWineGalleryPagerAdapter = new WineGalleryPagerAdapter(this, currentItem);
        @SuppressWarnings("unchecked")
		ArrayList<ImageMedia> data = (ArrayList<ImageMedia>) getArguments().getSerializable("data");
        mWineGalleryPagerAdapter.setupData(data);
        WineViewPager wineViewPager = (WineViewPager) view.findViewById(R.id.pager);
        wineViewPager.setAdapter(mWineGalleryPagerAdapter);
        // Converts 20 dp to pixels, rounded to the nearest pixel. At density 1.5 this is 20 * 1.5
        // + 0.5 = 30.5, which the cast truncates to 30.
        wineViewPager.setPageMargin((int) (20 * getResources().getDisplayMetrics().density + 0.5f));
        // The gap between pages is painted opaque black.
        wineViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));
        wineViewPager.setCurrentItem(currentItem);
        // The pager item and mInitIndex both start at the argument index; onResume later sets the
        // item again from mInitIndex.
        mInitIndex = currentItem;
        mWineViewPager = wineViewPager;
        // The page listener and the indicator are set up only when the start index
        // lies inside the data.
        if (currentItem < data.size()) {
            mCurrentURL = data.get(currentItem).getContentResourceUrl();
            wineViewPager.setOnPageChangeListener(this);
            // The dot indicator is wired only for two or more images; with a single image
            // mIndicatorView stays null.
            if (data.size() > 1) {
                IndicatorView indicator = (IndicatorView) view
                        .findViewById(R.id.indicator);
                indicator.setDotCount(data.size());
                indicator.setCurrentDot(currentItem);
                mIndicatorView = indicator;
            }
        }
        // One progress view is shared by all pages. Only the current page's load callbacks show,
        // update or hide it.
        mProgress = (ProgressIndicator) view.findViewById(R.id.progress);
        return view;

    }

    @Override
    public void onClick(View v) {
        Logger.d("WineImageGalleryFragment onClick ");
        // The adapter registers this fragment as each page's click listener, so a tap on any image
        // closes the hosting activity.
        getActivity().finish();
    }

    @Override
    public boolean onLongClick(View v) {
      // Returning false leaves the long-press unconsumed.
      return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.d("WineImageGalleryFragment onPageSelected index:" + position);
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPageSelected(position);
        }
        mInitIndex = position;
        mIndicatorView.setCurrentDot(position);
        mCurrentURL = mWineGalleryPagerAdapter.getResourceURL(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // Any drag or settle hides the progress view, since it belongs to the page being left. It
        // reappears only if a load starts while the new page is current.
        if (mProgress != null && state != ViewPager.SCROLL_STATE_IDLE) {
            mProgress.clearFocus();
            mProgress.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Keeps its own copy of the media list. It holds the fragment through a WeakReference so
     * pending image loads do not keep the fragment reachable; each load callback re-reads the
     * reference and does nothing once it is cleared.
     */
    private static final class WineGalleryPagerAdapter extends PagerAdapter {
        /**
         * Start page, fixed at construction and not updated on swipes.
         */
        private int mInitIndex;
        ArrayList<ImageMedia> mMedias = new ArrayList<ImageMedia>();
        WeakReference<ImagesViewerFragment> mFragment;

        public WineGalleryPagerAdapter(ImagesViewerFragment wineImageGalleryFragment,
                int index) {
            mFragment = new WeakReference<ImagesViewerFragment>(wineImageGalleryFragment);
            mInitIndex = index;
        }

        public void setupData(ArrayList<ImageMedia> data) {
            // Clears before copying, so a second call replaces the list instead of appending.
            // Later changes to the caller's list do not reach the adapter.
            mMedias.clear();
            mMedias.addAll(data);
        }

        public String getResourceURL(int index) {
            return mMedias.get(index).getContentResourceUrl();
        }

        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return instantiateScaleImageViewItem(container, position);
        }

        private Object instantiateScaleImageViewItem(ViewGroup container, final int position) {
            ScaleableImageView scaleImageView = new ScaleableImageView(mFragment.get().getActivity());
            // Gives each page a distinct positive id: position 0 gets 1000 and position 2 gets
            // 3000.
            scaleImageView.setId((position + 1) * 1000);
            // The second argument is true only for the page at the adapter's start index.
            scaleImageView.setImageData(mMedias.get(position), mInitIndex == position, null);
            scaleImageView.setOnImageLongClickListener(mFragment.get());
            scaleImageView.setOnImageClickListener(mFragment.get());
            // Loads the thumbnail URL, not the resource URL, into the page's inner image view,
            // using the large-picture display options.
            ImageLoader.getInstance().displayImage(mMedias.get(position).getContentThumbnailUrl(),
                    scaleImageView.getImageView(), ImageLoaderContants.getLargePicImageOption(),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ImagesViewerFragment wineImageGalleryFragment = mFragment.get();
                            if (wineImageGalleryFragment != null) {
                                // The pager also builds neighbouring pages, so their loads run
                                // too. Each callback compares its captured position with the
                                // current item and touches the shared progress view only for the
                                // page shown.
                                if (wineImageGalleryFragment.mWineViewPager.getCurrentItem() == position) {
                                    wineImageGalleryFragment.mProgress.setProgress(0f);
                                    wineImageGalleryFragment.mProgress
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            ImagesViewerFragment wineImageGalleryFragment = mFragment.get();
                            if (wineImageGalleryFragment != null) {
                                if (wineImageGalleryFragment.mWineViewPager.getCurrentItem() == position) {
                                    wineImageGalleryFragment.mProgress
                                            .setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            ImagesViewerFragment wineImageGalleryFragment = mFragment.get();
                            if (wineImageGalleryFragment != null) {
                                if (wineImageGalleryFragment.mWineViewPager.getCurrentItem() == position) {
                                    wineImageGalleryFragment.mProgress
                                            .setVisibility(View.GONE);
                                }
                            }
                        }

                    }, new ImageLoadingProgressListener() {

                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                int total) {
                            ImagesViewerFragment wineImageGalleryFragment = mFragment.get();
                            if (wineImageGalleryFragment != null) {
                                if (wineImageGalleryFragment.mWineViewPager.getCurrentItem() == position) {
                                    // Percent downloaded. For 512 of 2048 this is 100 * 512 / 2048
                                    // = 25.0, rounded to 25. Multiplying by 100f first keeps the
                                    // division in floating point.
                                    float progress = 100f * current / total;
                                    wineImageGalleryFragment.mProgress
                                            .setProgress(Math.round(progress));
                                }
                            }
                        }

                    });

            // The page is sized to fill the pager and added to the container before it is
            // returned, as PagerAdapter requires.
            container.addView(scaleImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return scaleImageView;
        }

    }

}
