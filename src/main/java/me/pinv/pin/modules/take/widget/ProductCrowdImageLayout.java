/*
 * Shows a list of image URLs as a grid and reports taps on images that are already on disk.
 * setProducts wraps the list in a fresh MyAdapter, whose getView loads each URL into a recycled
 * cell through the shared ImageLoader singleton, with memory and disk caching on. A tap maps the
 * URL to its disk cache file and hands that file's absolute path, with the tapped position, to the
 * registered ICrowdImageListener. Taps on images not yet on disk, or made with no listener set,
 * are dropped.
 */
package me.pinv.pin.modules.take.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prilatia.wuyue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.imageloader.DiskCacheUtils;
import me.pinv.pin.imageloader.AnimateFirstDisplayListener;
import me.pinv.pin.support.log.Logger;

public class ProductCrowdImageLayout extends MyGridView implements AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    private ICrowdImageListener mICrowdImageListener;

    public ProductCrowdImageLayout(Context context) {
        super(context);
        init();
    }

    public ProductCrowdImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductCrowdImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors route here, so the view listens to its own item clicks however it is
     * created.
     */
    private void init() {
        setOnItemClickListener(this);
    }

    public void setCrowdImageListener(ICrowdImageListener crowdImageListener) {
        mICrowdImageListener = crowdImageListener;
    }

    /**
     * Builds a new adapter on each call, and that adapter keeps this same list object rather than
     * a copy.
     */
    public void setProducts(ArrayList<String> products) {
        setAdapter(new MyAdapter(getContext(), products));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's getItem, which here is the URL string at that
        // position.
        String url = (String) parent.getItemAtPosition(position);
        Logger.d(TAG 
                + " onItemClick url:" + url);
        // The URL is mapped to a disk cache file; a null result or a file that does not exist yet
        // means nothing is reported.
        File file = DiskCacheUtils.getCachePath(url);
        if (file != null && file.exists() && mICrowdImageListener != null) {
            mICrowdImageListener.onCrowdImageClick(position, file.getAbsolutePath());
        }
    }

    /**
     * Implemented by the host to receive the tapped position and a local file path that existed at
     * the time of the click.
     */
    public interface ICrowdImageListener {
        void onCrowdImageClick(int index, String imagePath);
    }

    static class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mProducts;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private DisplayImageOptions picsOptions;

        public MyAdapter(Context context, List<String> products) {
            this.mContext = context;
            this.mProducts = products;
            initImageOptions();
        }

        /**
         * One default drawable covers loading, an empty URI and failure, so a recycled cell shows
         * it instead of its old image while the new one loads. considerExifParams lets the loader
         * apply the EXIF orientation when decoding.
         */
        private void initImageOptions() {
            picsOptions = new DisplayImageOptions.Builder()
                    // 设置图片下载期间显示的图片
                    .showImageOnLoading(R.drawable.product_image_default_selector)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.product_image_default_selector)
                    // 设置图片加载或解码过程中发生错误显示的图片
                    .showImageOnFail(R.drawable.product_image_default_selector)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        /**
         * Only swaps the list reference; the grid is not told of the change.
         */
        public void setDataList(List<String> products) {
            this.mProducts = products;
        }

        @Override
        public int getCount() {
            return this.mProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final String path = mProducts.get(position);

            // Only a cell that is not being reused is inflated. It is inflated with no parent, so
            // the layout root's own layout parameters are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_image, null,
                        false);
            }

            ImageView photo = (ImageView) convertView.findViewById(R.id.imageview);
            // ImageLoader ties the request to this ImageView, so when a recycled cell is rebound,
            // its earlier request is replaced by this one.
            ImageLoader.getInstance().displayImage(path, photo, picsOptions, animateFirstListener);

            return convertView;
        }
    }

}
