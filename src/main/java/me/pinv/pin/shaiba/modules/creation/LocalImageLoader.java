/*
 * Shows local image files in ImageViews by key, which is a file path. Decoded bitmaps are served
 * from a static map that all loader instances share, and misses are decoded by a
 * BitmapDownloaderTask. While a decode is pending, the view holds a BitmapsDrawable placeholder
 * that points back to its task, so a later request on that view can find and cancel it. A finished
 * task sets its bitmap only if the view still shows that task's placeholder. Each load reschedules
 * a purge that empties the map 10 seconds after the last call.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import me.pinv.pin.app.imageloader.DiskBitmapLoadHelper;
import me.pinv.pin.modules.take.loader.AsyncTask;

public class LocalImageLoader {
    private static final String TAG = "ImageDownloader";

    private Context mContext;

    private final int CALC_WIDTH = 100;
    private final int CALC_HEIGHT = 80;
    private static final int DELAY_BEFORE_PURGE = 10 * 1000;

    /**
     * Holds strong references keyed by path, and entries leave only through clearCache, which the
     * purge timer calls.
     */
    private static final ConcurrentHashMap<String, Bitmap> sSoftBitmapCache = new ConcurrentHashMap<>();

    private final Handler purgeHandler = new Handler();

    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    public static LocalImageLoader newLocalImageLoader(Context context) {
        return new LocalImageLoader(context);
    }

    private LocalImageLoader(Context context) {
        mContext = context;
    }

    /**
     * An empty or null key shows the launcher icon and leaves the purge timer alone. On a cache
     * hit, a pending task for another key is cancelled, and replacing the placeholder means no
     * task tied to this view can overwrite the bitmap later.
     */
    public void loadImage(String key, ImageView imageView) {
        if (TextUtils.isEmpty(key)) {
            imageView.setImageResource(R.drawable.ic_launcher);
            return;
        }
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(key);

        if (null == bitmap) {
            forceDownload(key, imageView);
        } else {
            cancelPotentialDownload(key, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void forceDownload(String key, ImageView imageView) {
        if (key == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // A false result means a task for this same key is already pending on the view, so no
        // second decode starts.
        if (cancelPotentialDownload(key, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
            BitmapsDrawable downloadedDrawable = new BitmapsDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            imageView.setMinimumHeight(156);
            task.execute(key);
        }
    }

    /**
     * Light gray placeholder whose weak reference lets the view find its pending task without
     * keeping that task alive.
     */
    class BitmapsDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public BitmapsDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.rgb(245, 245, 245));
            bitmapDownloaderTaskReference =
                    new WeakReference<>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns true when the view has no pending task or when its task had another key and was
     * cancelled; for example, a task for a.jpg is cancelled when b.jpg is requested. A task's key
     * is set only in doInBackground, so a task that has not reached it yet has a null key and is
     * always cancelled.
     */
    private static boolean cancelPotentialDownload(String key, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapKey = bitmapDownloaderTask.key;
            if ((bitmapKey == null) || (!bitmapKey.equals(key))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapsDrawable) {
                BitmapsDrawable downloadedDrawable = (BitmapsDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    Bitmap downloadBitmap(String key) {
        return DiskBitmapLoadHelper.decodeSampledBitmapFromFile(key, CALC_WIDTH, CALC_HEIGHT);
    }

    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String key;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            key = params[0];
            return downloadBitmap(key);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled result is dropped, so it is neither cached nor shown.
            if (isCancelled()) {
                bitmap = null;
            }

            addBitmapToCache(key, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Only the task that the view's placeholder still points to may set the bitmap. A
                // view reused for another key, or a reclaimed view whose lookup returns null, is
                // left alone.
                if (this == bitmapDownloaderTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }


    private void addBitmapToCache(final String key, final Bitmap bitmap) {
        if (bitmap != null) {
            sSoftBitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromCache(String key) {
        final Bitmap bitmap = sSoftBitmapCache.get(key);

        if (bitmap == null) {
            sSoftBitmapCache.remove(key);
            return null;
        }

        return bitmap;
    }

    public void clearCache() {
            sSoftBitmapCache.clear();
    }

    /**
     * Removing before posting keeps one pending purge, so the map clears 10 seconds after the most
     * recent load.
     */
    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
}
