package me.pinv.pin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pinv.pin.app.C;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.friends.DraftItem;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

/**
 * Uploads a post written in the editor to advancedShare.json, one draft at a time on a worker
 * thread. A new post has a tb_drafts row (state 3 doing), which ends as state 1 (success, data1 =
 * the server's productId) or 2 (failed). An edit of a published article has no row: on success
 * its timeline rows are updated with the product the server returns.
 */
public class CreationPublishService extends IntentService {
    private static final String TAG = "CreationPublishService";

    private static final String ACTION_PUBLISH = "me.pinv.pin.service.action.creation_publish";

    private static final String EXTRA_DRAFT = "me.pinv.pin.service.extra.draft";
    private static final String EXTRA_ARTICLE = "me.pinv.pin.service.extra.article";

    /**
     * Same action FriendsFragment and SquareFragment listen for.
     */
    public static final String ACTION_LIST_DATA_CHNAGED = "me.pinv.pin.action.list_data_changed";

    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_DOING = 3;

    private Handler mMainHandler;

    public CreationPublishService() {
        super(TAG);
    }

    /**
     * @param draftItem the draft to upload; for a new post its row (state 3) already exists and
     *                  draftItem.id is that row's id
     * @param article   the published article being edited, or null for a new post
     */
    public static void publishResources(Context context, DraftItem draftItem, Product article) {
        Logger.v(TAG + " publishResources " + draftItem + " article:" + (article != null ? article.productId : null));
        Intent intent = new Intent(context, CreationPublishService.class);
        intent.setAction(ACTION_PUBLISH);
        intent.putExtra(EXTRA_DRAFT, draftItem);
        if (article != null) {
            intent.putExtra(EXTRA_ARTICLE, article);
        }
        context.startService(intent);
    }

    /**
     * Sends a failed draft again: the row goes back to state 3 (doing) and is queued.
     */
    public static void retryPublishRecource(Context context, DraftItem draftItem) {
        Logger.d(TAG + " retryPublishRecource " + draftItem);
        DraftDao.updateDraftState(draftItem.id, STATE_DOING);
        draftItem.state = STATE_DOING;
        publishResources(context, draftItem, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(TAG + " onCreate ");
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG + " onDestroy ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_PUBLISH.equals(intent.getAction())) {
            return;
        }
        DraftItem draftItem = (DraftItem) intent.getSerializableExtra(EXTRA_DRAFT);
        Product article = (Product) intent.getSerializableExtra(EXTRA_ARTICLE);
        if (draftItem == null) {
            return;
        }
        doPublishResourceTask(draftItem, article);
    }

    private void doPublishResourceTask(DraftItem draftItem, Product article) {
        Logger.v(TAG + " doPublishResourceTask " + draftItem);
        File tempfile = null;
        Product upload = null;
        try {
            List<ICellItem> cells = CellItemHelp.analyse(draftItem.mixedContent);
            if (cells != null && !cells.isEmpty()) {
                // Only images not yet on the server are packed; the others go by url in "order".
                List<String> files = readLocalImages(cells);
                if (files.size() > 0) {
                    tempfile = FileUtils.getRandomImageCache();
                    compressFiles(tempfile, files);
                }
                upload = doResourceHttpUpload(draftItem, article, cells,
                        tempfile == null ? null : tempfile.getAbsolutePath());
            } else {
                Logger.w(TAG + " doPublishResourceTask no cells in " + draftItem.mixedContent);
            }
        } catch (Exception e) {
            Logger.w(TAG + " doPublishResourceTask ", e);
            upload = null;
        } finally {
            if (tempfile != null) {
                tempfile.delete();
            }
        }

        if (upload != null) {
            notifyResourcePostSuccess(draftItem, article, upload);
        } else {
            notifyResourcePostFailed(draftItem, article);
        }
    }

    private void notifyResourcePostSuccess(DraftItem draftItem, Product article, Product upload) {
        Logger.d(TAG + " notifyResourcePostSuccess " + upload.productId);
        MobclickAgent.onEvent(this, "share_event");
        if (article == null) {
            DraftDao.updateDraftWithSuccess(draftItem.id, upload.productId);
        } else {
            // keeps the local timeline copies of the edited article in step
            TimelineDao.updateProduct(upload);
            showToast("修改成功");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LIST_DATA_CHNAGED));
    }

    private void notifyResourcePostFailed(DraftItem draftItem, Product article) {
        Logger.d(TAG + " notifyResourcePostFailed " + draftItem.id);
        if (article == null) {
            DraftDao.updateDraftState(draftItem.id, STATE_FAILED);
        } else {
            showToast("修改失败");
        }
    }

    private void showToast(final String text) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(C.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private List<String> readLocalImages(List<ICellItem> items) {
        List<String> files = new ArrayList<String>();
        for (ICellItem item : items) {
            if (item instanceof ImageCellItem) {
                String path = ((ImageCellItem) item).url;
                if (path != null && !path.startsWith("http")) {
                    files.add(path);
                }
            }
        }
        return files;
    }

    private String compressFiles(File output, List<String> files) throws IOException {
        Logger.d(TAG + " compressFiles filesize:" + (files != null ? files.size() : ""));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output));
        byte[] bytes = new byte[4096];
        try {
            for (String path : files) {
                File file = new File(path);
                // named by the base name, the key buildOrderParams puts in the order list
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipEntry.setSize(file.length());
                zos.putNextEntry(zipEntry);

                InputStream is = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                try {
                    int li;
                    while ((li = is.read(bytes)) > 0) {
                        zos.write(bytes, 0, li);
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            zos.close();
        }
        return null;
    }

    private Product doResourceHttpUpload(DraftItem draftItem, Product article, List<ICellItem> cells, String filepath) {
        Logger.v(TAG + " doResourceHttpUpload zippedFile:" + filepath + " tags:" + draftItem.tags);
        MultipartEntity multipartEntity = buildMultipartEntity(draftItem, article, cells, filepath);
        if (multipartEntity == null) {
            return null;
        }
        String url = String.format(Urls.ADVANCE_SHARE, C.getPhone());
        ResouceUploadResult.ResouceUploadHttpResult res =
                HttpClientUtil.httpRequest(url, multipartEntity, ResouceUploadResult.ResouceUploadHttpResult.class);
        Logger.v(TAG + " doResourceHttpUpload " + res);

        Product upload = null;
        if (res != null && !res.isFailed() && res.data != null && res.data.product != null) {
            upload = res.data.product;
            if (TextUtils.isEmpty(upload.productId)) {
                upload.productId = !TextUtils.isEmpty(res.data.pid) ? res.data.pid
                        : (article != null ? article.productId : null);
            }
        }
        return upload;
    }

    /**
     * Same parts as the editors send: text0..N (text cells in order), order, userId, tags, the zip
     * as file + fileType "zip", productId when editing, and the purchase parts when the draft
     * carries a purchase record (vendorType 1). Null values are left out.
     */
    private MultipartEntity buildMultipartEntity(DraftItem draftItem, Product article, List<ICellItem> cells,
                                                 String compressedfilepath) {
        MultipartEntity multipartEntity;
        try {
            multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset charset = Charset.forName("utf-8");

            if (draftItem.vendorType == 1 && !TextUtils.isEmpty(draftItem.vendorInfo)) {
                addPurchaseParts(multipartEntity, draftItem.getVendor(PurchaseInputRecord.class), charset);
            }

            int i = 0;
            for (ICellItem item : cells) {
                if (item instanceof TextCellItem) {
                    addStringPart(multipartEntity, "text" + i, ((TextCellItem) item).text, charset);
                    i++;
                }
            }

            String order = buildOrderParams(cells);
            Logger.v(TAG + " buildMultipartEntity " + order);
            if (!TextUtils.isEmpty(order)) {
                multipartEntity.addPart("order", new StringBody(order, charset));
            }
            addStringPart(multipartEntity, "userId", C.getUserId(), charset);
            if (article != null) {
                addStringPart(multipartEntity, "productId", article.productId, charset);
            }
            addStringPart(multipartEntity, "tags", draftItem.tags, charset);
            if (compressedfilepath != null) {
                multipartEntity.addPart("file", new FileBody(new File(compressedfilepath)));
                multipartEntity.addPart("fileType", new StringBody("zip", charset));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG + " buildMultipartEntity ", e);
            multipartEntity = null;
        }
        return multipartEntity;
    }

    private void addPurchaseParts(MultipartEntity entity, PurchaseInputRecord record, Charset charset)
            throws UnsupportedEncodingException {
        if (record == null) {
            return;
        }
        if (record.purchaseObj == null) {
            addStringPart(entity, "price", record.goodsPrice, charset);
            addStringPart(entity, "name", record.goodsName, charset);
            addStringPart(entity, "buyLink", record.purchaseStr, charset);
        } else {
            Purchase purchase = record.purchaseObj;
            addStringPart(entity, "billId", purchase.orderId, charset);
            addStringPart(entity, "itemId", purchase.itemId, charset);
            addStringPart(entity, "price", purchase.price, charset);
            addStringPart(entity, "originalPic", purchase.pic, charset);
            addStringPart(entity, "name", purchase.title, charset);
        }
        addStringPart(entity, "source", String.valueOf(record.goodsSource), charset);
    }

    private void addStringPart(MultipartEntity entity, String name, String value, Charset charset)
            throws UnsupportedEncodingException {
        if (value != null) {
            entity.addPart(name, new StringBody(value, charset));
        }
    }

    /**
     * For example, [text, image "/sd/a.jpg", text] gives
     * [{"type":"0","key":"text0"},{"type":"1","key":"a.jpg"},{"type":"0","key":"text1"}].
     */
    private String buildOrderParams(List<ICellItem> items) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            int index = 0;
            for (ICellItem item : items) {
                JSONObject jsonObject = new JSONObject();
                if (item instanceof TextCellItem) {
                    jsonObject.put("type", "0");
                    jsonObject.put("key", "text" + index);
                    index++;
                    jsonArray.put(jsonObject);
                } else if (item instanceof ImageCellItem) {
                    jsonObject.put("type", "1");
                    jsonObject.put("key", getFileName(((ImageCellItem) item).url));
                    jsonArray.put(jsonObject);
                } else {
                    Logger.w(TAG + " buildOrderParams has unknown Cell " + item);
                }
            }
            result = jsonArray.toString();
        } catch (JSONException ex) {
            Logger.w(TAG + " buildOrderParams ", ex);
        }
        return result;
    }

    private String getFileName(String path) {
        if (!path.startsWith("http")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return path;
    }
}
