/*
 * Shows a swipeable pager of image paths taken from the arguments, with a dot indicator that
 * follows the current page and, when editing is enabled, a delete button that asks for
 * confirmation before removing the current image. The paging adapter, deletions and the activity
 * result returned on back all use the same list that was read in onCreate. mCurrentPagerPosition
 * is updated by the page-change listener and by deletions, and it drives both the indicator and
 * which image is removed. The lifecycle order matters: onCreate reads the arguments, onCreateView
 * binds the views, and only then does onActivityCreated build the adapter over the list. Tapping
 * an image finishes the activity.
 */
package me.pinv.pin.modules.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.modules.detail.widget.IndicatorView;
import me.pinv.pin.support.log.Logger;

public class PreviewImagesFragment extends BaseUIFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private IndicatorView mIndicatorView;
    private ImageView mGarbageImageView;

    private ImageAdapter mImageAdapter;
    /**
     * Holds the list from the arguments; deleteCurrentImage shrinks this same list in place, and
     * onBackPressed returns it.
     */
    private ArrayList<String> mExtraSrcImages;
    private int mExtraInitPosition;
    /**
     * Starts at 0, changes only in onPageSelected and deleteCurrentImage, and indexes
     * mExtraSrcImages.
     */
    private int mCurrentPagerPosition;
    private boolean mExtraEnableEdit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mExtraSrcImages = args.getStringArrayList(PreviewImagesActivity.EXTRA_IMAGES);
        // Falls back to the first page when the caller gives no start position.
        mExtraInitPosition = args.getInt(PreviewImagesActivity.EXTRA_INIT_POSITION, 0);
        // Defaults to false, so the delete button stays hidden unless the caller opts in.
        mExtraEnableEdit = args.getBoolean(PreviewImagesActivity.EXTRA_ENABLE_EDIT, false);
        Logger.d(TAG + " onCreate mExtraSrcImages:" + mExtraSrcImages);
        Logger.d(TAG + " onCreate mExtraInitPosition:" + mExtraInitPosition);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_images, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mIndicatorView = (IndicatorView) view.findViewById(R.id.view_indicator);
        mGarbageImageView = (ImageView) view.findViewById(R.id.image_garbage);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG + " onPageSelected position:" + position);
                // Saves the page so a later delete removes the image the user is looking at.
                mCurrentPagerPosition = position;
                mIndicatorView.setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mGarbageImageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageAdapter = new ImageAdapter(mExtraSrcImages);
        mViewPager.setAdapter(mImageAdapter);
        // Opens the pager on the page the caller asked for, after the adapter has been attached.
        mViewPager.setCurrentItem(mExtraInitPosition);
        if (!mExtraEnableEdit) {
            // INVISIBLE rather than GONE keeps the button's space in the layout while it cannot be
            // tapped.
            mGarbageImageView.setVisibility(View.INVISIBLE);
        }
        updateIndicator();
    }

    @Override
    public boolean onBackPressed() {
        // The result carries the list with any deletions applied; returning false lets the
        // activity go on with its normal back handling.
        Intent result = new Intent();
        result.putStringArrayListExtra(PreviewImagesActivity.ACTIVITY_RESULT_EXTRA_IMAGES, mExtraSrcImages);
        getActivity().setResult(Activity.RESULT_OK, result);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The only view that registers this listener is the garbage button.
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setMessage("确定删除?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCurrentImage();
            }
        });
        builder.create().show();
    }

    private void deleteCurrentImage() {
        // Does nothing when the position is past the end, for example when position is 0 and every
        // image has already been deleted (size 0).
        if (mCurrentPagerPosition >= mExtraSrcImages.size()) {
            return;
        }
        //do remove
        mExtraSrcImages.remove(mCurrentPagerPosition);
        // Moves to the page before the deleted one: deleting index 2 of 4 leaves 3 images and
        // shows index 1, while deleting index 0 stays at 0, which now holds the former second
        // image.
        if (mCurrentPagerPosition > 0) {
            mCurrentPagerPosition--;
        } else {
            mCurrentPagerPosition = 0;
        }
        // Setting a new adapter over the same list makes the pager rebuild every page, so no view
        // keeps showing a removed path.
        mImageAdapter = new ImageAdapter(mExtraSrcImages);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(mCurrentPagerPosition);
        updateIndicator();
    }


    /**
     * Sets the indicator's current dot and its dot count from the shared list and position.
     */
    private void updateIndicator() {
        mIndicatorView.setCurrentDot(mCurrentPagerPosition);
        mIndicatorView.setDotCount(mExtraSrcImages.size());
    }

    /**
     * Builds one ImageView per page when the pager asks for it, reading paths from the list it was
     * given without copying it.
     */
    class ImageAdapter extends PagerAdapter {
        List<String> imagePathts;

        /**
         * A null list becomes an empty one, so getCount returns 0 instead of failing.
         */
        public ImageAdapter(List<String> appEntrys) {
            if (appEntrys == null) {
                imagePathts = new ArrayList<>();
            } else {
                imagePathts = appEntrys;
            }
        }

        public void updatImageList(List<String> appEntrys) {
            imagePathts = appEntrys;
        }

        public int getCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return imagePathts != null && imagePathts.size() > 0 ? imagePathts.size() : 0;
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        public void destroyItem(ViewGroup userGuideAdapters, int i, Object object) {
            if (object != null && object instanceof View) {
                userGuideAdapters.removeView((View) object);
            }
        }

        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View view = getView(position);
            viewGroup.addView(view);
            return view;
        }

        /**
         * POSITION_NONE tells the pager that every existing page is stale whenever it checks, so
         * it recreates them all.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Converts the path with transferUri and loads it asynchronously into a new ImageView, and
         * sets a tap on the image to finish the activity.
         */
        private View getView(final int position) {
            Logger.d(TAG + " getView position:" + position);
            ImageView imageView = new ImageView(mContext);
            String path = imagePathts.get(position);
            ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(path), imageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            return imageView;
        }
    }
}
