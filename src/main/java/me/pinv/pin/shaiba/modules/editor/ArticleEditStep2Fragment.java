/*
 * Second step of editing an existing article: it shows the article's tags and goods name, and lets
 * the user replace either through another activity. On publish it sends the edited content to the
 * server. onCreate reads the arguments: the title, the article and the ordered list of cells.
 * onActivityResult overwrites the tag text and stores a purchase record, which later decides which
 * goods fields are sent. Publishing runs in an AsyncTask: local image paths are zipped into a
 * temporary cache file, then one multipart request carries the goods fields, numbered text parts,
 * a JSON order list, ids, tags and the zip. A returned product is written to the timeline store,
 * and the zip is deleted whatever the outcome.
 */
package me.pinv.pin.shaiba.modules.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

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
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.purchase.AddPurchaseInfoActivity;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tags.AddTagsActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.utils.TagUtils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleEditStep2Fragment extends BaseUIFragment implements View.OnClickListener {

    /**
     * Request codes only tell onActivityResult which child activity answered, so the two values
     * just need to differ.
     */
    private static final int REQUEST_CODE_INPUT_TAGS = 1;
    private static final int REQUEST_CODE_ADD_GOOD_PURCHASE = 2;

    private View mPublishView;
    private TextView mTagTextView;
    private TextView mTaobaoLinkTextView;

    /**
     * Stays null until the purchase screen returns OK; while it is null, buildMultipartEntity
     * sends the goods fields of mArgsArticle instead.
     */
    private PurchaseInputRecord mPurchaseInputRecord;

    private String mArgsTitle;
    private Product mArgsArticle;
    /**
     * The order of this list drives the text part numbering, the order JSON and the order of
     * images in the zip.
     */
    private ArrayList<ICellItem> mArgsCellItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, since getArguments returns null for a fragment created
        // without them and the next line would then throw.
        Bundle args = getArguments();
        mArgsTitle = args.getString("extra_title");
        mArgsArticle = (Product) args.getSerializable("extra_article");
        mArgsCellItems = (ArrayList<ICellItem>) args.getSerializable("extra_cell_items");
        Logger.v(TAG + " onCreate " + mArgsCellItems);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creation_step2, container, false);

        mPublishView = view.findViewById(R.id.btn_publish);
        mTagTextView = (TextView) view.findViewById(R.id.text_tags);
        mTaobaoLinkTextView = (TextView) view.findViewById(R.id.text_taobao_link);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_tag_item).setOnClickListener(this);
        view.findViewById(R.id.layout_taobao_item).setOnClickListener(this);
        mPublishView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text views it fills already exist.
        fillViewsData();
    }

    /**
     * Each view is filled only when a value exists, so the layout's default text stays for missing
     * tags or an empty name; the link row shows the article's name, not a link.
     */
    private void fillViewsData() {
        List<Tag> tags = mArgsArticle.simpleTags;
        if (tags != null && tags.size() > 0) {
            mTagTextView.setText(TagUtils.toTagString(tags));
        }

        if (!TextUtils.isEmpty(mArgsArticle.name)) {
            mTaobaoLinkTextView.setText(mArgsArticle.name);
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d(TAG + " onClick ");
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;

            case R.id.btn_publish:
                doPublishClick(v);
                break;

            case R.id.layout_tag_item: {
                Intent intent = new Intent(mContext, AddTagsActivity.class);
                // The current trimmed tag text is handed over so the tag screen starts from what
                // is shown; its "tags" result later replaces this text.
                intent.putExtra("extra_tags", mTagTextView.getText().toString().trim());
                startActivityForResult(intent, REQUEST_CODE_INPUT_TAGS);
                break;
            }

            case R.id.layout_taobao_item:
                doOpenGoodPurchase(v);
                break;

            default:
                break;
        }
    }

    private void doOpenGoodPurchase(View view) {
        Intent intent = new Intent(mContext, AddPurchaseInfoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_GOOD_PURCHASE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, keeping the previous tags and purchase record.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INPUT_TAGS:
                    String tag = data.getStringExtra("tags");
                    mTagTextView.setText(tag);
                    break;

                case REQUEST_CODE_ADD_GOOD_PURCHASE:
                    // Kept for buildMultipartEntity; only the goods name is shown here.
                    mPurchaseInputRecord = (PurchaseInputRecord) data.getSerializableExtra("activity_result_extra_purchase");
                    mTaobaoLinkTextView.setText(mPurchaseInputRecord.goodsName);
                    break;
            }
        }
    }

    private void doPublishClick(final View view) {
        // Tags are the only checked input: text that is empty after trimming stops publishing with
        // a toast before any work starts.
        final String tags = mTagTextView.getText().toString().trim();
        Logger.d(TAG + " doPublishClick tags:" + tags);
        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(mContext, "至少添加一个标签", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button keeps repeated taps from starting a second upload while one runs;
        // onPostExecute enables it again.
        view.setEnabled(false);
        new AsyncTask<Object, Integer, Boolean>() {

            SbProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new SbProgressDialog(mContext);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                File tempfile = null;
                try {
                    // Only local image paths are gathered; images whose url starts with "http" are
                    // not zipped and appear in the order list by their full url.
                    List<String> filePaths = readLocalImages(mArgsCellItems);
                    Logger.d(TAG + " doPublishClick " + filePaths);

                    // With no local images no zip is made and null is passed on, so the request
                    // carries no file part.
                    if (filePaths != null && filePaths.size() > 0) {
                        tempfile = FileUtils.getRandomImageCache();
                        compressFiles(tempfile, filePaths);
                    }

                    // A null product, from a failed or empty server reply, makes the task report
                    // false, as does an IOException while zipping.
                    Product product = doResourceHttpUpload(tags, tempfile == null ? null : tempfile.getAbsolutePath());
                    if (product != null) {
                        updateProductIfExist(product);
                        return true;
                    }
                } catch (IOException e) {
                    Logger.w(TAG + " doPublishResourceTask ", e);
                } finally {
                    if (tempfile != null) {
                        tempfile.delete();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                view.setEnabled(true);
                // A dialog whose activity is gone is no longer attached, and dismissing it throws.
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                if (success != null && success) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(mContext, ShaibaActivity.class);
                    // CLEAR_TOP brings an existing ShaibaActivity forward and finishes activities
                    // above it; this activity then finishes too.
                    intent.putExtra("extra_tab_index", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void updateProductIfExist(Product product) {
        TimelineDao.updateProduct(product);
    }

    /**
     * @return 修改后的Product结构。
     */
    private Product doResourceHttpUpload(String tags, String zippedFile) {
        Logger.v(TAG + " doResourceHttpUpload zippedFile:" + zippedFile);
        Logger.v(TAG + " doResourceHttpUpload tags:" + tags);

        MultipartEntity multipartEntity = buildMultipartEntity(tags, zippedFile);
        String url = String.format("https://api.example/ypw/product/advancedShare.json?phone=%s", getCurrentOptAccount());
        ResouceUploadResult.ResouceUploadHttpResult result = HttpClientUtil.httpRequest(url, multipartEntity, ResouceUploadResult.ResouceUploadHttpResult.class);
        Logger.v(TAG + " doResourceHttpUpload " + result);

        Product retProduct = null;
        if (result == null || result.isFailed() || result.data == null) {
        } else {
            Logger.v(TAG + " doResourceHttpUpload " + result.data.product);
            retProduct = result.data.product;
        }

        return retProduct;
    }

    /**
     * @param zippedFilepath 允许为null
     */
    private MultipartEntity buildMultipartEntity(String tags, String zippedFilepath) {
        MultipartEntity multipartEntity = null;
        try {
            multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset cs = Charset.forName("utf-8");

            if (mPurchaseInputRecord != null) {
                if (mPurchaseInputRecord.purchaseObj == null) {
                    multipartEntity.addPart("price", new StringBody(mPurchaseInputRecord.goodsPrice, cs));
                    multipartEntity.addPart("name", new StringBody(mPurchaseInputRecord.goodsName, cs));
                    multipartEntity.addPart("buyLink", new StringBody(mPurchaseInputRecord.purchaseStr, cs));
                } else {
                    Purchase purchase = mPurchaseInputRecord.purchaseObj;
                    multipartEntity.addPart("billId", new StringBody(purchase.orderId, cs));
                    multipartEntity.addPart("itemId", new StringBody(purchase.itemId, cs));
                    multipartEntity.addPart("price", new StringBody(purchase.price, cs));
                    multipartEntity.addPart("originalPic", new StringBody(purchase.pic, cs));
                    multipartEntity.addPart("name", new StringBody(purchase.title, cs));
                }
                // String concatenation turns the source value into text for StringBody.
                multipartEntity.addPart("source", new StringBody(mPurchaseInputRecord.goodsSource + "", cs));
            } else {
                multipartEntity.addPart("billId", new StringBody(mArgsArticle.billId, cs));
                multipartEntity.addPart("itemId", new StringBody(mArgsArticle.itemId, cs));
                multipartEntity.addPart("price", new StringBody(mArgsArticle.price, cs));
                multipartEntity.addPart("originalPic", new StringBody(mArgsArticle.originalPic, cs));
                multipartEntity.addPart("name", new StringBody(mArgsArticle.name, cs));
                multipartEntity.addPart("source", new StringBody(mArgsArticle.source, cs));
            }

            // Text parts are named text0, text1 and so on, counting only text cells in list order;
            // buildOrderParams counts the same way, so its keys match these part names. For cells
            // [text, image, text] the parts are text0 and text1.
            int textPos = 0;
            for (ICellItem cell : mArgsCellItems) {
                if (cell instanceof TextCellItem) {
                    multipartEntity.addPart(
                            "text" + (textPos++),
                            new StringBody(((TextCellItem) cell).text, cs));
                }
            }

            String order = buildOrderParams(mArgsCellItems);
            Logger.v(TAG + " buildMultipartEntity " + order);
            // The order string is null only after a JSONException; an empty cell list gives "[]",
            // which is still sent.
            if (!TextUtils.isEmpty(order)) {
                multipartEntity.addPart("order", new StringBody(order, cs));
            }
            multipartEntity.addPart("userId", new StringBody(C.getUserId(), cs));
            multipartEntity.addPart("productId", new StringBody(mArgsArticle.productId, cs));
            multipartEntity.addPart("tags", new StringBody(tags, cs));
            // The file part and its "zip" type are added only together, when a zip was built.
            if (zippedFilepath != null) {
                multipartEntity.addPart("file", new FileBody(new File(zippedFilepath)));
                multipartEntity.addPart("fileType", new StringBody("zip", cs));
            }
        } catch (UnsupportedEncodingException e) {
            multipartEntity = null;
        }

        return multipartEntity;
    }

    /**
     * Lists every text or image cell as a JSON object in cell order: type "0" with key textN for
     * text, type "1" with a file key for images. For cells [text, local image /sdcard/a/p.jpg] the
     * result is [{"type":"0","key":"text0"},{"type":"1","key":"p.jpg"}]. Other cell types are
     * logged and left out; a JSONException gives null.
     */
    private String buildOrderParams(List<ICellItem> cellItems) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj;
            int textPos = 0;
            for (int i = 0; i < cellItems.size(); i++) {
                jsonObj = new JSONObject();

                ICellItem cellItem = cellItems.get(i);
                if (cellItem instanceof TextCellItem) {
                    jsonObj.put("type", "0");
                    jsonObj.put("key", "text" + (textPos++));
                    jsonArray.put(jsonObj);
                } else if (cellItem instanceof ImageCellItem) {
                    jsonObj.put("type", "1");
                    // A local image is keyed by its bare file name, the same name compressFiles
                    // gives its zip entry, so the server can pair order entries with zipped files.
                    jsonObj.put("key", getFileName(((ImageCellItem) cellItem).url));
                    jsonArray.put(jsonObj);
                } else {
                    Logger.w(TAG + " buildOrderParams has unknown Cell " + cellItem);
                }
            }

            result = jsonArray.toString();
        } catch (JSONException e) {
            Logger.w(TAG + " buildOrderParams ", e);
        }
        return result;
    }

    /**
     * Strings starting with "http" come back whole; others are cut after the last slash, so
     * "/a/b/c.jpg" gives "c.jpg", and a path without a slash gives lastIndexOf -1 and substring(0)
     * returns it unchanged.
     */
    private String getFileName(String filePath) {
        return !filePath.startsWith("http") ? filePath.substring(filePath.lastIndexOf("/") + 1) : filePath;
    }

    /**
     * Writes each path as one zip entry named by its file name alone. Two images with the same
     * name in different folders make putNextEntry throw a ZipException, an IOException that
     * doInBackground turns into a failed publish.
     */
    private String compressFiles(File outputFile, List<String> filePaths) throws IOException {
        Logger.d("PublishHelp zipFile filesize:" + (filePaths != null ? filePaths.size() : ""));
        String zipFilePath = null;
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile));
        // One 4 KB buffer is reused for every file.
        byte[] buffer = new byte[1024 * 4];
        for (String file : filePaths) {
            File f = new File(file);

            ZipEntry zipEntry = new ZipEntry(f.getName());
            zipEntry.setSize(f.length());
            zos.putNextEntry(zipEntry);
            InputStream is = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));

            int len;
            // read returns -1 at end of file, which ends the copy for this entry.
            while ((len = is.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            is.close();
        }
        // Closing writes the zip's central directory; the file is not a valid zip before this, so
        // it must happen before the upload reads it.
        zos.close();
        return zipFilePath;
    }

    /**
     * 遍历读取本地图片文件列表
     */
    private List<String> readLocalImages(List<ICellItem> cellItems) {
        List<String> images = new ArrayList<>();
        for (ICellItem icell : cellItems) {
            if (icell instanceof ImageCellItem) {
                String image = ((ImageCellItem) icell).url;
                if (!image.startsWith("http")) {
                    images.add(image);
                }
            }
        }

        return images;
    }

}
