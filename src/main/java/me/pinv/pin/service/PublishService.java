/*
 * Saves a new product post to the timeline content provider in the "posting" state (publish_state
 * 2), then uploads it on a background thread and rewrites that row as published (0) or failed (1).
 * The static publishResources method inserts the row and starts the service with the Product, now
 * carrying the row id, as a serialized intent extra. onStartCommand puts that Product on
 * PublishThread's queue. The worker zips the local images, sends a multipart request and updates
 * the row by its id. A Handler check that repeats every 30 seconds stops the service once the
 * worker is waiting on an empty queue.
 */
package me.pinv.pin.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pinv.pin.app.C;
import me.pinv.pin.modules.publish.PublishHelper;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.utils.StringUtils;
import me.pinv.pin.utils.TagUtils;

public class PublishService extends Service {
    private static String TAG = "PublishService";

    private static final String ACTION_PUBLISH = "me.pinv.pin.service.action.publish";
    private static final String ACTION_REPUBLISH = "me.pinv.pin.service.action.republish";

    private static final String EXTRA_PUBLISH_ENTITY = "me.pinv.pin.service.extra.publish_entity";

    /**
     * Message code for the idle check; each scheduling removes the pending one first, so at most
     * one check is queued.
     */
    final private int WHAT_TASK = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread. Thirty seconds after scheduling, it stops the service if the worker is
     * waiting for work; otherwise it schedules itself again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mPublishThread.isWorkIdle()) {
                Logger.d(TAG + " handleMessage stopself");
                stopSelf();
            } else {
                startWorkCheck();
            }
        }
    };

    private PublishThread mPublishThread;

    /**
     * Runs on the caller's thread, including the provider insert. The comma-style tag string is
     * split by TagUtils into Tag objects with id 0. User fields come from C and ConfigSet. The row
     * is inserted before the service starts, so its id travels inside the serialized Product and
     * later success or failure updates can find the row.
     */
    public static void publishResources(Context context, String billId, String itemId, String name, String description,
            String price, String originalPic,
            String source, String tags, List<String> filepaths) {
        Product resource = new Product();
        resource.billId = billId;
        resource.itemId = itemId;
        resource.name = name;
        resource.description = description;
        resource.price = price;
        resource.originalPic = originalPic;
        resource.source = source;
        resource.realShotPics = filepaths;
        resource.simpleTags = new ArrayList<Tag>();
        for (String tag : TagUtils.transfer2List(tags, true)) {
            resource.simpleTags.add(new Tag(0, tag, ""));
        }

        resource.optUser = C.getPhone();
        resource.nick = ConfigSet.getString("nickname");
        resource.headImage = ConfigSet.getString("head_image");
        resource.extraId = getCurrentOptAccount();
        resource.createTime = System.currentTimeMillis();
        resource.updateTime = System.currentTimeMillis();

        // Becomes -1 when the insert returns no parsable id; later updates with "_id=-1" then
        // match no row.
        int id = insertResourceWithPosting(resource);

        resource.id = id;

        Logger.v(TAG + " publishResources " + resource);
        Intent intent = new Intent(context, PublishService.class);
        intent.setAction(ACTION_PUBLISH);
        intent.putExtra(EXTRA_PUBLISH_ENTITY, resource);
        context.startService(intent);
    }

    /**
     * Sets an existing row back to posting (2) by resouce.id and sends the Product with the
     * republish action.
     */
    public static void rePublishRecource(Context context, Product resouce) {
        Logger.d(TAG + " rePublishRecource " + resouce);
        notifyResourcePosting(resouce);
        Intent intent = new Intent(context, PublishService.class);
        intent.setAction(ACTION_REPUBLISH);
        intent.putExtra(EXTRA_PUBLISH_ENTITY, resouce);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(TAG + " onCreate ");
        // The worker is started here, so it exists before the first onStartCommand queues
        // anything.
        mPublishThread = new PublishThread();
        mPublishThread.starWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG + " onDestroy ");
        // The pending idle check is removed before stopping the worker, so the Handler does not
        // query a stopped thread; stopWork interrupts a worker that is waiting.
        stopWorkCheck();
        mPublishThread.stopWork();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG + " onStartCommand flags:" + flags + " startId:" + startId);
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PUBLISH.equals(action)) {
                // Each publish restarts the 30-second timer, which delays the idle check until
                // after the new item is queued.
                startWorkCheck();
                final Product entity = (Product) intent.getSerializableExtra(EXTRA_PUBLISH_ENTITY);
                mPublishThread.offerMessage(entity);
            } else if (ACTION_REPUBLISH.equals(action)) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startWorkCheck() {
        Logger.d(TAG + " startWorkCheck  ");
        mHandler.removeMessages(WHAT_TASK);
        mHandler.sendEmptyMessageDelayed(WHAT_TASK, 30 * 1000);
    }

    private void stopWorkCheck() {
        Logger.d(TAG + " stopWorkCheck  ");
        mHandler.removeMessages(WHAT_TASK);
    }

    /**
     * Runs on the worker thread. Paths without an "http" prefix are zipped into a random cache
     * file, while "http" paths are sent as a comma list. With no local paths, the zip path is
     * null. For example, one local file plus one remote URL gives a one-entry zip plus a single
     * remote string. A null result or any exception marks the row failed, and the zip file is
     * deleted in every case.
     */
    private void doPublishResourceTask(Product product) {
        Logger.v(TAG + " doPublishResourceTask  " + product);
        File tempfile = null;
        try {
            List<String> localPictures = readLocalImages(product.realShotPics);
            if (localPictures != null && localPictures.size() > 0) {
                tempfile = FileUtils.getRandomImageCache();
                compressFiles(tempfile, localPictures);
            }
            String zipFilePath = null;
            if (tempfile == null) {
                zipFilePath = null;
            } else {
                zipFilePath = tempfile.getAbsolutePath();
            }
            Product resouce = doResourceHttpUpload(zipFilePath, product);
            if (resouce != null) {
                notifyResourcePostSuccess(product, resouce);
            } else {
                notifyResourcePostFailed(product);
            }

        } catch (Exception e) {
            Logger.w(TAG + " doPublishResourceTask ", e);
            notifyResourcePostFailed(product);
        } finally {
            if (tempfile != null) {
                tempfile.delete();
            }
        }
    }

    /**
     * Matches by prefix only, so "https" paths also count as remote; a null list throws, and that
     * lands in the caller's catch as a failure.
     */
    private List<String> readLocalImages(List<String> originPaths) {
        List<String> imgList = new ArrayList<String>();
        for (String path : originPaths) {
            if (!path.startsWith("http")) {
                imgList.add(path);
            }
        }
        return imgList;
    }

    private List<String> readHttpImages(List<String> originPaths) {
        List<String> imgList = new ArrayList<String>();
        for (String path : originPaths) {
            if (path.startsWith("http")) {
                imgList.add(path);
            }
        }
        return imgList;
    }

    /**
     * Adds publish_state 2 and mime_type 1 to the mapped columns. The row id is parsed from the
     * last path segment of the returned URI; a null URI or a non-numeric segment leaves -1.
     */
    private static int insertResourceWithPosting(Product p) {
        ContentValues cv = buildContentValues(p);
        cv.put("publish_state", Integer.valueOf(2));
        cv.put("mime_type", Integer.valueOf(1));
        Uri ret = C.get().getContentResolver().insert(TimelineTable.COLUMNS.CONTENT_URI, cv);
        int messageId = -1;
        try {
            messageId = Integer.parseInt(ret.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageId;
    }

    /**
     * Reports the analytics event "share_event", then overwrites the local row with the server's
     * Product fields while keeping the local optUser. The update matches the local row id p.id,
     * not any id from the server.
     */
    private void notifyResourcePostSuccess(Product p, Product r) {
        Logger.d(TAG + " notifyResourcePostSuccess ");
        MobclickAgent.onEvent(this, "share_event");
        r.optUser = p.optUser;
        ContentValues cv = buildContentValues(r);
        cv.put("publish_state", Integer.valueOf(0));
        String WHERE_CLAUSE = "_id=?";
        String whereValues[] = new String[] {
            String.valueOf(p.id)
        };
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, cv, WHERE_CLAUSE, whereValues);

    }

    /**
     * Only publish_state changes to 1, so the stored content stays in place for a later republish.
     */
    private void notifyResourcePostFailed(Product resouce) {
        Logger.d(TAG + " notifyResourcePostFailed ");
        ContentValues cv = new ContentValues();
        cv.put("publish_state", Integer.valueOf(1));
        String WHERE_CLAUSE = "_id=?";
        String whereValues[] = new String[] {
            String.valueOf(resouce.id)
        };
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, cv, WHERE_CLAUSE, whereValues);
    }

    private static void notifyResourcePosting(Product resouce) {
        Logger.d(TAG + " notifyResourcePosting ");
        ContentValues cv = new ContentValues();
        cv.put("publish_state", Integer.valueOf(2));
        String WHERE_CLAUSE = "_id=?";
        String whereValues[] = new String[] {
            String.valueOf(resouce.id)
        };
        C.get().getContentResolver().update(TimelineTable.COLUMNS.CONTENT_URI, cv, WHERE_CLAUSE, whereValues);
    }

    /**
     * Maps Product fields to timeline column names: pin becomes like 1 or 0, realShotPics is
     * joined by StringUtils, and tag_key is always empty. publish_state and mime_type are not set
     * here; callers add them.
     */
    private static ContentValues buildContentValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("opt_user", product.optUser);
        values.put("nick", product.nick);
        values.put("buy_link", product.buyLink);
        values.put("head_image", product.headImage);
        values.put("create_time", Long.valueOf(product.createTime));
        values.put("update_time", Long.valueOf(product.updateTime));
        values.put("like", Integer.valueOf(product.pin ? 1 : 0));
        values.put("like_count", Integer.valueOf(product.pincount));
        values.put("product_id", product.productId);
        values.put("name", product.name);

        values.put("description", product.description);
        values.put("original_pic", product.originalPic);
        values.put("real_shot_pics", StringUtils.transList2String(product.realShotPics));

        values.put("comment_count", Integer.valueOf(product.commentCount));
        values.put("extra_id", product.extraId);
        values.put("user_id", product.userId);
        values.put("state", Integer.valueOf(product.state));
        values.put("price", product.price);
        values.put("tag_key", "");

        return values;
    }

    /**
     * Joins the "http" paths with commas and no trailing separator, so three remote paths give
     * "a,b,c"; it returns null when there are none.
     */
    private String zipRemoteImagePaths(Product p) {
        String originPicPaths = null;
        List<String> httpPicList = readHttpImages(p.realShotPics);
        if (httpPicList != null && httpPicList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < httpPicList.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(httpPicList.get(i));
            }
            originPicPaths = builder.toString();
        }
        return originPicPaths;
    }

    /**
     * The zip path may be null when every image is remote. The URL is formatted with the current
     * phone account. A null response, a failed flag or missing data returns null, while exceptions
     * from the request pass up to doPublishResourceTask.
     */
    private Product doResourceHttpUpload(String zipFile, Product product) throws Exception {
        MultipartEntity entity = PublishHelper.buildPublishMultipartEntity(product.billId, product.itemId, product.name,
                product.description, product.price, product.originalPic, product.source,
                TagUtils.toTagString(product.simpleTags), zipFile, zipRemoteImagePaths(product));
        ResouceUploadResult.ResouceUploadHttpResult res = HttpClientUtil.httpRequest(
                String.format(Urls.PUBLISH, getCurrentOptAccount()), entity, ResouceUploadResult.ResouceUploadHttpResult.class);
        Logger.v(TAG + " doResourceHttpUpload " + res);
        if (res == null || res.isFailed() || res.data == null) {
            return null;
        }
        return res.data.product;
    }

    /**
     * Each entry is named by the file's base name only, so two files with the same name in
     * different folders make putNextEntry throw ZipException and the publish fails. Contents are
     * copied in 4 KB chunks.
     */
    private String compressFiles(File zipFile, List<String> imageFiles) throws IOException {
        Logger.d("PublishHelp zipFile filesize:" + (imageFiles != null ? imageFiles.size() : ""));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        byte data[] = new byte[1024 * 4];
        for (String filepath : imageFiles) {
            File file = new File(filepath);
            ZipEntry entry = new ZipEntry(file.getName());
            entry.setSize(file.length());
            zos.putNextEntry(entry);

            InputStream is = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
            int read = 0;
            while ((read = is.read(data)) > 0) {
                zos.write(data, 0, read);
            }
            is.close();
        }
        zos.close();

        return null;
    }

    private static String getCurrentOptAccount() {
        return C.getPhone();
    }

    /**
     * Single consumer thread for queued products; onStartCommand on the main thread is the
     * producer.
     */
    class PublishThread extends Thread {
        /**
         * Volatile because the main-thread Handler reads isIdle through isWorkIdle.
         */
        private volatile boolean isIdle;
        private volatile boolean isStop;
        private boolean isPause;

        private Queue<Product> mQueue = new ConcurrentLinkedQueue<Product>();

        private Object mLocker = new Object();

        public PublishThread() {

        }

        @Override
        public void run() {
            try {
                while (!isStop) {
                    if (isPause) {
                        synchronized (mLocker) {
                            isIdle = true;
                            mLocker.wait();
                        }
                    }

                    // Waits only while the queue is empty; offerMessage's notify wakes it.
                    synchronized (mLocker) {
                        if (mQueue.size() == 0) {
                            isIdle = true;
                            mLocker.wait();
                        }
                    }

                    // Cleared before the upload, so the idle check keeps the service alive during
                    // a long upload.
                    isIdle = false;
                    Product task = mQueue.poll();
                    doPublishResourceTask(task);
                }
            } catch (InterruptedException e) {
            }
        }

        public boolean isWorkIdle() {
            return this.isIdle;
        }

        public void starWork() {
            start();
        }

        /**
         * Queued products that were never sent are dropped and their rows stay in state 2. The
         * interrupt ends a wait through InterruptedException, while an upload in progress finishes
         * before the loop sees isStop.
         */
        public void stopWork() {
            isStop = true;
            mQueue.clear();
            interrupt();
        }

        /**
         * Notifies only on the move from empty to one item, because the worker waits only when the
         * queue is empty.
         */
        public void offerMessage(Product msg) {
            mQueue.add(msg);
            if (mQueue.size() == 1) {
                synchronized (mLocker) {
                    mLocker.notify();
                }
            }
        }
    }
}
