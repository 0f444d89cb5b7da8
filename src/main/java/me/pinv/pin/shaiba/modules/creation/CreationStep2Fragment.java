/*
 * Second creation screen that collects tags and an optional purchase record for the title and
 * cells it receives as arguments, then publishes them. Tags come back from a tag screen, and each
 * time they do, the fragment saves a local draft; the purchase record comes from a purchase
 * screen. Publishing writes a draft row to the database and hands it to the publish service on a
 * background thread. It then clears the local draft and opens ShaibaActivity.
 */
package me.pinv.pin.shaiba.modules.creation;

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

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.friends.DraftItem;
import me.pinv.pin.shaiba.modules.purchase.AddPurchaseInfoActivity;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tags.AddTagsActivity;
import me.pinv.pin.storage.FeedDraftStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TagUtils;

/**
 * 发布第二步：
 * 点击标签，进入标签页面进行添加
 * <p/>
 * 点击添加商品链接，进入添加页面
 * <p/>
 * 点击发布，保存为草稿
 */
@Deprecated
public class CreationStep2Fragment extends BaseUIFragment implements View.OnClickListener {


    /**
     * Request codes tell apart the two results handled in onActivityResult.
     */
    private static final int REQUEST_CODE_INPUT_TAGS = 1;
    private static final int REQUEST_CODE_ADD_GOOD_PURCHASE = 2;
    private View mPublishView;
    private TextView mTagTextView;
    private TextView mTaobaoLinkTextView;
    /**
     * The purchase record that will be published; it starts from the argument and is replaced by
     * any result from the purchase screen.
     */
    private PurchaseInputRecord mPurchaseInputRecord;

    private ArrayList<String> mArgsTags;
    private String mArgsTitle;
    private PurchaseInputRecord mArgsPurchase;
    private ArrayList<ICellItem> mArgsCellItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this runs; the cell list arrives as a Serializable
        // ArrayList and is cast unchecked.
        Bundle args = getArguments();
        mArgsTags = args.getStringArrayList(CreationStep2Activity.EXTRA_TAGS);
        mArgsTitle = args.getString(CreationStep2Activity.EXTRA_TITLE);
        mArgsPurchase = (PurchaseInputRecord) args.getSerializable(CreationStep2Activity.EXTRA_PURCHASE);
        mArgsCellItems = (ArrayList<ICellItem>) args.getSerializable(CreationStep2Activity.EXTRA_CELL_ITEMS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //发布编辑页面
        View view = inflater.inflate(R.layout.fragment_creation_step2, container, false);
        //发布按钮
        mPublishView = view.findViewById(R.id.btn_publish);
        //标签列表
        mTagTextView = (TextView) view.findViewById(R.id.text_tags);
        //淘宝链接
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
        fillViewsData();
    }

    private void fillViewsData() {
        if (mArgsTags != null) {
            // TagUtils turns the tag list into one display string; the publish and draft paths
            // later read tags back from this text view, not from the arguments.
            mTagTextView.setText(TagUtils.toTagStr(mArgsTags));
        }
        if (mArgsPurchase != null) {
            mPurchaseInputRecord = mArgsPurchase;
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
            case R.id.layout_tag_item:

                Intent intent = new Intent(mContext, AddTagsActivity.class);
                // The current tag text is handed to the tag screen under the literal key
                // "extra_tags".
                intent.putExtra("extra_tags", mTagTextView.getText().toString().trim());
                startActivityForResult(intent, REQUEST_CODE_INPUT_TAGS);
                break;
            case R.id.layout_taobao_item:
                doOpenGoodPurchase(v);
                break;
        }

    }

    private void doOpenGoodPurchase(View view) {
        Intent intent = new Intent(mContext, AddPurchaseInfoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_GOOD_PURCHASE);
    }

    /**
     * 保存草稿
     */
    private void saveDraftInfo() {
        String text = mTagTextView.getText().toString().trim();
        List<String> tagList = TagUtils.transferToList(text);

        FeedDraftStorage.FeedDraft feedDraft = new FeedDraftStorage.FeedDraft(
                mArgsTitle, mArgsCellItems, tagList, mPurchaseInputRecord);

        FeedDraftStorage.saveDraft(feedDraft);
    }

    /**
     * 删除草稿
     */
    private void deleteDraftInfo() {
        FeedDraftStorage.deleteDraft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the tags and the purchase record as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INPUT_TAGS:
                    // The returned tags string replaces the shown tags and triggers a local draft
                    // save with the title, cells, tags and current purchase record.
                    String tags = data.getStringExtra("tags");
                    mTagTextView.setText(tags);
                    saveDraftInfo();
                    break;
                case REQUEST_CODE_ADD_GOOD_PURCHASE:
                    // The purchase record replaces any earlier one and its goods name is shown; no
                    // draft save happens on this path.
                    mPurchaseInputRecord = (PurchaseInputRecord) data.getSerializableExtra("activity_result_extra_purchase");
                    mTaobaoLinkTextView.setText(mPurchaseInputRecord.goodsName);
                    break;
                default:
                    break;
            }
        }
    }

    private void doPublishClick(final View view) {
        final String tags = mTagTextView.getText().toString().trim();
        Logger.d(TAG + " doPublishClick tags:" + tags);

        // Tag text that is blank or only whitespace blocks publishing with a toast, since trim
        // runs before the check.
        if (TextUtils.isEmpty(tags)) {
            Toast.makeText(mContext, "至少添加一个标签", Toast.LENGTH_SHORT).show();
        }else {
            // The publish button stays disabled until the background work ends, so repeated taps
            // cannot start a second publish.
            view.setEnabled(false);
            new AsyncTask<Object, Integer, Boolean>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    DraftItem draftItem = new DraftItem();
                    draftItem.title = mArgsTitle;
                    draftItem.mixedContent = CellItemHelp.parse(mArgsCellItems);

                    draftItem.tags = tags;
                    // vendorType records whether a purchase record exists: 0 with null vendor
                    // info, or 1 with the record's JSON string.
                    if (mPurchaseInputRecord == null) {
                        draftItem.vendorType = 0; //0：未添加淘宝链接 1 已录入
                        draftItem.vendorInfo = null;
                    } else {
                        draftItem.vendorType = 1; //0：未添加淘宝链接 1 已录入
                        draftItem.vendorInfo = mPurchaseInputRecord.toJsonString();
                    }
                    draftItem.coverName = mArgsTitle;
                    // The cover is the url of the first image cell: for cells text, image a, image
                    // b it is a, and it is null when there are no images.
                    draftItem.coverImage = getCoverImage();
                    draftItem.createTime = System.currentTimeMillis();
                    draftItem.updateTime = System.currentTimeMillis();

                    // The draft row is inserted first so its database id can be set on the item
                    // before the item goes to the publish service.
                    int draftId = DraftDao.insertResourceDraft(draftItem, DraftTable.STATE_DOING);
                    draftItem.id = draftId;
                    CreationPublishService.publishResources(C.get(), draftItem, null);
                    // The result carries no meaning; onPostExecute runs the same steps either way.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    view.setEnabled(true);
                    // The local draft is deleted before the activity check, so it is cleared even
                    // if the fragment has been detached.
                    deleteDraftInfo();
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, ShaibaActivity.class);
                    // Opens ShaibaActivity at tab index 3, clearing the activities above it, and
                    // reports success to the caller of this screen.
                    intent.putExtra("extra_tab_index", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭其他Activity
                    startActivity(intent);

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }.execute();
        }
    }

    private String getCoverImage() {
        for (ICellItem iCellItem : mArgsCellItems) {
            if (iCellItem instanceof ImageCellItem) {
                return ((ImageCellItem) iCellItem).url;
            }
        }
        return null;
    }
}
