package me.pinv.pin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.modules.publish.PublishHelper;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.friends.DraftItem;
import me.pinv.pin.shaiba.modules.friends.FriendsFragment;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

/**
 * Uploads a post of the editor to advancedShare.json, one at a time on the service's worker
 * thread, with the parts the editors send: text0..N, order, userId, tags, the zip of the local
 * images (file, fileType "zip"), productId when editing, and the purchase of a vendorType 1 draft.
 * A new post has a tb_drafts row in state 3 (doing) that ends as 1 (success, data1 = the product
 * id) or 2 (failed). An edited article has no row: its timeline rows take the returned product.
 */
public class CreationPublishService extends IntentService {
    private static final String TAG = "CreationPublishService";

    private static final String EXTRA_DRAFT = "me.pinv.pin.service.extra.draft";
    private static final String EXTRA_ARTICLE = "me.pinv.pin.service.extra.article";

    public CreationPublishService() {
        super(TAG);
    }

    /**
     * @param article the published article being edited, or null for a new post, whose row
     *                (state 3) already exists with the id draftItem.id
     */
    public static void publishResources(Context context, DraftItem draftItem, Product article) {
        Intent intent = new Intent(context, CreationPublishService.class);
        intent.putExtra(EXTRA_DRAFT, draftItem);
        intent.putExtra(EXTRA_ARTICLE, article);
        context.startService(intent);
    }

    /**
     * Sends a failed draft again: its row goes back to state 3 (doing).
     */
    public static void retryPublishRecource(Context context, DraftItem draftItem) {
        DraftDao.updateDraftState(draftItem.id, DraftTable.STATE_DOING);
        publishResources(context, draftItem, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DraftItem draftItem = (DraftItem) intent.getSerializableExtra(EXTRA_DRAFT);
        Product article = (Product) intent.getSerializableExtra(EXTRA_ARTICLE);
        Product upload = null;
        File zip = null;
        try {
            List<ICellItem> cells = CellItemHelp.analyse(draftItem.mixedContent);
            // Only images not yet on the server are packed; the others go by url in "order".
            List<File> images = new ArrayList<File>();
            for (ICellItem cell : cells) {
                if (cell instanceof ImageCellItem && !((ImageCellItem) cell).url.startsWith("http")) {
                    images.add(new File(((ImageCellItem) cell).url));
                }
            }
            if (images.size() > 0) {
                zip = FileUtils.getRandomImageCache();
                PublishHelper.zipFile(zip, images);
            }
            upload = doResourceHttpUpload(draftItem, article, cells, zip);
        } catch (Exception e) {
            Logger.w(TAG + " onHandleIntent ", e);
        } finally {
            if (zip != null) {
                zip.delete();
            }
        }
        Logger.d(TAG + " onHandleIntent draft:" + draftItem.id + " upload:" + upload);

        if (article == null && upload != null) {
            DraftDao.updateDraftWithSuccess(draftItem.id, upload.productId);
        } else if (article == null) {
            DraftDao.updateDraftState(draftItem.id, DraftTable.STATE_FAILED);
        } else {
            if (upload != null) {
                TimelineDao.updateProduct(upload);
            }
            showToast(upload != null ? "修改成功" : "修改失败");
        }
        if (upload != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FriendsFragment.ACTION_LIST_DATA_CHNAGED));
        }
    }

    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(C.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The product the server answers with, or null when it refuses the post.
     */
    private Product doResourceHttpUpload(DraftItem draftItem, Product article, List<ICellItem> cells, File zip)
            throws Exception {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (draftItem.vendorType == 1) {
            PurchaseInputRecord record = draftItem.getVendor(PurchaseInputRecord.class);
            if (record.purchaseObj == null) {
                addPart(entity, "price", record.goodsPrice);
                addPart(entity, "name", record.goodsName);
                addPart(entity, "buyLink", record.purchaseStr);
            } else {
                addPart(entity, "billId", record.purchaseObj.orderId);
                addPart(entity, "itemId", record.purchaseObj.itemId);
                addPart(entity, "price", record.purchaseObj.price);
                addPart(entity, "originalPic", record.purchaseObj.pic);
                addPart(entity, "name", record.purchaseObj.title);
            }
            addPart(entity, "source", String.valueOf(record.goodsSource));
        }
        // For example [text, image "/sd/a.jpg", text] gives the parts text0 and text1 and the order
        // [{"type":"0","key":"text0"},{"type":"1","key":"a.jpg"},{"type":"0","key":"text1"}].
        JSONArray order = new JSONArray();
        int textIndex = 0;
        for (ICellItem cell : cells) {
            if (cell instanceof TextCellItem) {
                addPart(entity, "text" + textIndex, ((TextCellItem) cell).text);
                order.put(new JSONObject().put("type", "0").put("key", "text" + textIndex++));
            } else if (cell instanceof ImageCellItem) {
                String url = ((ImageCellItem) cell).url;
                order.put(new JSONObject().put("type", "1").put("key", url.startsWith("http") ? url : new File(url).getName()));
            }
        }
        addPart(entity, "order", order.toString());
        addPart(entity, "userId", C.getUserId());
        addPart(entity, "productId", article != null ? article.productId : null);
        addPart(entity, "tags", draftItem.tags);
        if (zip != null) {
            entity.addPart("file", new FileBody(zip));
            addPart(entity, "fileType", "zip");
        }

        String url = String.format(Urls.ADVANCE_SHARE, C.getPhone());
        ResouceUploadResult.ResouceUploadHttpResult res =
                HttpClientUtil.httpRequest(url, entity, ResouceUploadResult.ResouceUploadHttpResult.class);
        return res != null && !res.isFailed() && res.data != null ? res.data.product : null;
    }

    private static void addPart(MultipartEntity entity, String name, String value) throws Exception {
        if (value != null) {
            entity.addPart(name, new StringBody(value, Charset.forName("utf-8")));
        }
    }
}
