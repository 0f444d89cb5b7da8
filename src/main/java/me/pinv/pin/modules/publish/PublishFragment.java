/*
 * Compose screen for a new post: a description, up to five images, a tag string and, when a
 * purchased product is supplied, that product's title and price. Images are added through a
 * camera-then-watermark chain or edited in a preview screen; tags are edited in AddTagsActivity.
 * Each returned result updates the views and triggers a draft save. Publishing validates the
 * input, then on an AsyncTask stores the recent tags, hands everything to PublishService and
 * deletes the draft. It then opens ShaibaActivity and finishes the host. A Timer started in
 * onActivityCreated runs the draft save periodically and is cancelled in onDestroyView or when the
 * draft is deleted.
 */
package me.pinv.pin.modules.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.modules.camera.CameraActivity;
import me.pinv.pin.modules.preview.PreviewImagesActivity;
import me.pinv.pin.modules.publish.widget.ImageCrowdLayout;
import me.pinv.pin.modules.take.loader.LocalImageLoader;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.service.PublishService;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tags.AddTagsActivity;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.FeedDraftStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TagUtils;

public class PublishFragment extends BaseUIFragment implements View.OnClickListener {

    /**
     * Request codes for the screens launched from here; the watermark step uses the literal 40000
     * instead.
     */
    private static final int REQUEST_CODE_CAMERA = 9;

    private static final int REQUEST_CODE_IMAGES = 8;

    private static final int REQUEST_CODE_INPUT_TAGS = 7;

    /**
     * The source value sent with a post: "0" when no purchase is attached, "1" when the post is
     * tied to a purchased product.
     */
    private static final String SOURCE_NULL = "0";
    private static final String SOURCE_TAOBAO = "1";

    private EditText mDescriptionEdit;

    private View mPublishBtn;

    private ImageCrowdLayout mImageCrowdLayout;

    private LocalImageLoader mLocalImageLoader;

    private TextView mTagInputTextView;

    /**
     * Initial image paths from the arguments; they may be null.
     */
    private List<String> mArgumentPaths;

    private List<String> mArgumentTags;

    /**
     * When non-null, this shows the product panel and switches publishing to the product fields
     * with SOURCE_TAOBAO.
     */
    private Purchase mArgumentPurchase;

    private String mArgumentText;

    /**
     * Null whenever no autosave is scheduled.
     */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An arguments bundle is required; PublishActivity supplies its intent extras.
        Bundle args = getArguments();

        mArgumentPurchase = (Purchase) args.getSerializable(PublishActivity.EXTRA_GOOD);

        mArgumentPaths = args.getStringArrayList(PublishActivity.EXTRA_PATHS);

        mArgumentTags = args.getStringArrayList(PublishActivity.EXTRA_TAGS);

        mArgumentText = args.getString(PublishActivity.EXTRA_TEXT);

        mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_publish, container, false);

        mTagInputTextView = (TextView) view.findViewById(R.id.text_input_tags);

        TextView description = (TextView) view.findViewById(R.id.text_description);
        TextView price = (TextView) view.findViewById(R.id.text_price);
        if (mArgumentPurchase != null) {
            view.findViewById(R.id.layout_product_info).setVisibility(View.VISIBLE);
            // Formats the price with a yuan sign, for example "12.5" becomes "¥12.5".
            price.setText(String.format("¥%s", mArgumentPurchase.price));
            description.setText(mArgumentPurchase.title);
        } else {
            view.findViewById(R.id.layout_product_info).setVisibility(View.GONE);
        }

        if (mArgumentTags != null && mArgumentTags.size() > 0) {
            // The tag text view is the only place tags live: publish, draft save and
            // AddTagsActivity all read it back from here.
            mTagInputTextView.setText(TagUtils.toTagStr(mArgumentTags));
        }

        mImageCrowdLayout = (ImageCrowdLayout) view.findViewById(R.id.layout_imagecrowd);
        // Caps the grid at five images and seeds it with the argument paths.
        mImageCrowdLayout.setMaxImageCount(5);
        mImageCrowdLayout.setImages(mArgumentPaths);
        mImageCrowdLayout.setColumnSpace(8);
        mImageCrowdLayout.setRowSpace(8);
        // The add icon starts the camera. The photo reaches the grid only after the watermark step
        // returns (request 40000).
        mImageCrowdLayout.setAddedIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CameraActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });
        mImageCrowdLayout.setOnItemClickListener(new ImageCrowdLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, ViewGroup container){
                // Opens the preview with editing enabled at the tapped image. Its edited list
                // comes back under REQUEST_CODE_IMAGES and replaces the grid's images.
                Intent intent = new Intent(mContext, PreviewImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", (ArrayList<String>) mImageCrowdLayout.getImages());
                intent.putExtra("extra_enable_edit", true);
                intent.putExtra("extra_init_position", position);
                startActivityForResult(intent, REQUEST_CODE_IMAGES);
            }
        });

        mDescriptionEdit = (EditText) view.findViewById(R.id.edit_description);
        if (!TextUtils.isEmpty(mArgumentText)) {
            mDescriptionEdit.setText(mArgumentText);
            // Places the cursor after the prefilled text.
            mDescriptionEdit.setSelection(mArgumentText.length());
        }

        mPublishBtn = view.findViewById(R.id.btn_publish);

        view.findViewById(R.id.layout_input_tags).setOnClickListener(this);
        mPublishBtn.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts periodic draft saving once the host activity exists.
        startAutoSaveDraftTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAutoSaveDraftTask();
        // Stops autosave and drops the image loader's cache together with the view.
        mLocalImageLoader.clearCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                showDiscardFeed();
                break;
            case R.id.btn_publish:
                onPublish();
                break;
            case R.id.layout_input_tags: {
                Intent intent = new Intent(mContext, AddTagsActivity.class);
                // Passes the current tag string so the tag editor starts from it. The edited
                // string returns under "tags".
                intent.putExtra("extra_tags", mTagInputTextView.getText().toString().trim());
                startActivityForResult(intent, REQUEST_CODE_INPUT_TAGS);
            }
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the trimmed description must
     * have at least 15 characters, at least one image is needed, and the tag text must be
     * non-empty. For example, "  hello  " trims to 5 characters and is rejected.
     */
    private void onPublish() {
        final String description = mDescriptionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(description) || description.length() < 15) {
            Toast.makeText(mContext, "再说几句，至少得15字以上吧", Toast.LENGTH_SHORT).show();
            return;
        }

        final List<String> images = mImageCrowdLayout.getImages();
        if (images == null || images.size() == 0) {
            Toast.makeText(mContext, "至少添加一张照片", Toast.LENGTH_SHORT).show();
            return;
        }

        final String tags = mTagInputTextView.getText().toString().trim();
        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(mContext, "至少添加一个标签", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled until the task finishes, so a second tap cannot start a second publish.
        mPublishBtn.setEnabled(false);

        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                saveRecentlyUseTag(tags);
                if (mArgumentPurchase == null) {
                    PublishService.publishResources(mContext, null, null, null, description, null, null, SOURCE_NULL, tags, images);
                } else {
                    PublishService.publishResources(mContext, mArgumentPurchase.orderId, mArgumentPurchase.itemId, mArgumentPurchase.title, description,
                            mArgumentPurchase.price, mArgumentPurchase.pic, SOURCE_TAOBAO, tags, images);
                }

                deleteDraftInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                mDescriptionEdit.setText("");
                mPublishBtn.setEnabled(true);

                Intent intent = new Intent(mContext, ShaibaActivity.class);
                intent.putExtra("extra_tab_index", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }.execute();
    }

    /**
     * Merges the newly used tags into the stored "recently_used_tags" string through TagUtils and
     * writes the merged value back.
     */
    private void saveRecentlyUseTag(String tags) {
        String oldTags = ConfigSet.getString("recently_used_tags");
        String newTags = TagUtils.buildRecentlyTags(oldTags, tags);
        Logger.v(TAG + " saveRecentlyUseTag newTags:" + newTags);
        ConfigSet.setString("recently_used_tags", newTags);
    }

    @Override
    public boolean onBackPressed() {
        showDiscardFeed();
        return true;
    }

    /**
     * Confirming deletes the draft, stops autosave, reports RESULT_CANCELED and finishes the host.
     * Cancelling only closes the dialog.
     */
    private void showDiscardFeed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要放弃发布吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteDraftInfo();
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results change anything; a cancelled camera, watermark, tag or preview
        // screen leaves the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INPUT_TAGS: {
                    String tag = data.getStringExtra("tags");
                    mTagInputTextView.setText(tag);
                    saveDraftInfo();
                }
                break;
                case REQUEST_CODE_CAMERA: {
                    // The photo is not added yet: it first goes through the watermark screen under
                    // request 40000.
                    String path = data.getStringExtra("path");
                    Intent imageFilterIntent = new Intent(mContext, WatermarkActivity.class);
                    imageFilterIntent.putExtra("path", path);
                    imageFilterIntent.putExtra("uri", Uri.fromFile(new File(path)));
                    startActivityForResult(imageFilterIntent, 40000);
                }
                break;
                case 40000: {
                    String filePath = data.getStringExtra("path");
                    Log.d("demo", "onActivityResult filePath:" + filePath + " ");
                    // Appends the watermarked image to the grid and then saves the draft.
                    mImageCrowdLayout.appendImage(filePath);
                    saveDraftInfo();
                }
                break;
                case REQUEST_CODE_IMAGES:
                    List<String> images = data.getStringArrayListExtra("activity_result_extra_images");
                    mImageCrowdLayout.setImages(images);
                    saveDraftInfo();
                    break;
            }
        }
    }

    private void saveDraftInfo() {
        String description = mDescriptionEdit.getText().toString().trim();
        List<String> imagePaths = mImageCrowdLayout.getImages();
        String tags = mTagInputTextView.getText().toString().trim();
        List<String> tagList = TagUtils.transferToList(tags);
    }

    /**
     * The timer is cancelled first so that autosave is not scheduled again after the draft has
     * been removed.
     */
    private void deleteDraftInfo() {
        cancelAutoSaveDraftTask();
        FeedDraftStorage.deleteDraft();
    }

    private void startAutoSaveDraftTask() {
        mTimer = new Timer();
        TimerTask task = new AutoSaveTimerTask();
        // First run after 15 seconds, then every 60 seconds, on the Timer's own background thread.
        mTimer.schedule(task, 15 * 1000, 60 * 1000);
    }

    private void cancelAutoSaveDraftTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Clearing the field makes repeated cancels harmless. A cancelled Timer cannot take new
        // tasks, so the next start must create a fresh one.
        mTimer = null;
    }

    /** 自动保存发布草稿任务 */
    private final class AutoSaveTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger.d(TAG + " AutoSaveTimerTask run " + System.currentTimeMillis());
            saveDraftInfo();
        }
    }

}
