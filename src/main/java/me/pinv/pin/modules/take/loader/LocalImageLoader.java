package me.pinv.pin.modules.take.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import me.pinv.pin.app.imageloader.DiskBitmapLoadHelper;

/**
 * Loads local image files into ImageViews on background tasks. All instances share one static
 * weak-reference cache, and each instance clears it 10 s after its last loadImage call.
 */
public class LocalImageLoader {
    private static final String TAG = "ImageDownloader";

    private final int CALC_WIDTH = 100;
    private final int CALC_HEIGHT = 100;

    private static final int HARD_CACHE_CAPACITY = 10;
    /**
     * 10 * 1000 = 10 000 ms. Every loadImage call with a non-empty path restarts this countdown.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

    private Context mContext;

    // Weak-reference cache of decoded bitmaps
    private final static ConcurrentHashMap<String, WeakReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, WeakReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

    /**
     * The Handler binds to the Looper of the thread that constructs the loader, so that thread
     * must have one, and purges run on it.
     */
    private final Handler purgeHandler = new Handler();

    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    private LocalImageLoader(Context context) {
        mContext = context;
    }

    public static LocalImageLoader newLocalImageLoader(Context context) {
        return new LocalImageLoader(context);
    }

    /**
     * Loads the image at the specified local path and binds it to the provided ImageView. The
     * binding is immediate if the image is found in the cache and will be done asynchronously
     * otherwise. A null bitmap will be associated to the ImageView if an error occurs.
     *
     * @param url The path of the image to load.
     * @param imageView The ImageView to bind the loaded image to.
     */
    public void loadImage(String url, ImageView imageView) {
        // An empty or null path shows the launcher icon and returns before the purge timer is
        // reset or any pending task on the view is cancelled.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_launcher);
            return;
        }

        resetPurgeTimer();
        //先从缓存中拿
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            forceDownload(url, imageView);
        } else {
            // A task for a different path may still be bound to this view, so it is cancelled
            // before the cached bitmap replaces its placeholder.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same as loadImage but the image is always loaded and the cache is not used.
     */
    private void forceDownload(String url, ImageView imageView) {
        // State sanity: url is guaranteed to never be null in DownloadedDrawable and cache keys.
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }

        //判断线程索引与 当前view中的线程索引 是否相符
        //第一次时当前下载索引为空
        if (cancelPotentialDownload(url, imageView)) {
            // The placeholder holds a weak link to the task so later calls can find and cancel it.
            // It is set before execute so that onPostExecute's identity check sees it.
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
            BitmapsDrawable downloadedDrawable = new BitmapsDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            // setMinimumHeight takes pixels, so this is 156 px, not dp.
            imageView.setMinimumHeight(156);
            task.execute(url);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view. Returns false if the download in progress deals with the same url.
     * The download is not stopped in that case.
     */
    //如果当前url与线程索引 相同就交给线程处理
    //否则取消现在线程的 正在进行的任务
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        //每个item获取一个线程  进行加载
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // url is only assigned in doInBackground. A task that has not started yet therefore
            // has a null url and is cancelled even when it was queued for the same path.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only this loader's own placeholder marks a pending task. Any other drawable means
            // there is none.
            if (drawable instanceof BitmapsDrawable) {
                BitmapsDrawable downloadedDrawable = (BitmapsDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    class BitmapsDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public BitmapsDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            // A solid light-gray fill is shown while the file decodes.
            super(Color.rgb(0xf5, 0xf5, 0xf5));
            bitmapDownloaderTaskReference =
                    new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            // This may return null once the task is collected, and callers then treat the view as
            // having no download.
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * The actual AsyncTask that will asynchronously load the image.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private final WeakReference<ImageView> imageViewReference;

        //建立 下载 任务和 控件 的连接
        public BitmapDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * Actual load method.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // This is set on the worker thread. Until then cancelPotentialDownload sees null for
            // this task.
            url = params[0];
            return downloadBitmap(url);
        }

        /**
         * Once the image is loaded, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // Null bitmaps are skipped by addBitmapToCache, so a failed decode is retried on the
            // next request.
            addBitmapToCache(url, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // A collected view yields null here, which never equals this, and a view rebound
                // to another task also fails the check. In both cases nothing is set.
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapDownloaderTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    // 加载图片
    Bitmap downloadBitmap(String url) {
        //calc w/h
        Bitmap bitmap = DiskBitmapLoadHelper
                .decodeSampledBitmapFromFile(url, CALC_WIDTH, CALC_HEIGHT);
        // CALC_WIDTH and CALC_HEIGHT (100 x 100) are passed as the target size to the sampling
        // decoder.
        return bitmap;
    }

    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // Values are weak, so an entry lasts only while something else holds the bitmap
            // strongly, such as an ImageView showing it.
            sSoftBitmapCache.put(url, new WeakReference<Bitmap>(bitmap));
        }
    }

    private Bitmap getBitmapFromCache(String url) {
        WeakReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            // Entries whose bitmap was collected are removed here, on lookup.
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(url);
            }
        }

        return null;
    }

    /**
     * Clears the image cache used internally to improve performance. Note that for memory efficiency
     * reasons, the cache will automatically be cleared after a certain inactivity delay.
     */
    public void clearCache() {
        // The map is static, so this empties the cache for every loader instance.
        sSoftBitmapCache.clear();
    }

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Removing first leaves at most one pending purge per loader.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
}
