/*
 * Shows the posts for one tag in two tabs, backed by the local timeline table. Network fetches
 * write products into that table through TimelineDao, and a CursorLoader reading the table feeds
 * the list adapter. On start, doLoadTagTimelineInfo fetches the default list with tag details for
 * the header and subscribe button. The NEW list is fetched on tab clicks until one such fetch
 * succeeds. Pull-to-refresh and load-more repeat the fetch for the current tab after a two second
 * delay. mCurrentTabIndex is the state these paths share: it picks the query's mime_type and the
 * tagType sent to the server.
 */
package me.pinv.pin.shaiba.modules.tagtimeline;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineHttpResult;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineResult;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.listview.SbListView;

/**
 * 标签时间线
 */
public class TagTimelineFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor>
        , SbListView.IXListViewListener
        , View.OnClickListener {

    /**
     * Tab values. They are sent as tagType to the server, and they choose the stored mime_type in
     * both persistantTimeline and onCreateLoader: NEW maps to 3 and any other value maps to 4.
     */
    private static final int LIST_TYPE_NEW = 0;//最新
    private static final int LIST_TYPE_FINE = 1;//精华
    /**
     * Request code matched in onActivityResult; an OK result carrying it starts the watermark
     * step.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Single loader id, used to init, restart and destroy the timeline cursor loader.
     */
    private final int LOAD_ID_LOAD_TIMELINE = 1;


    /**
     * Tag text taken from the arguments and cleaned in onCreate. It is the query's tag_key and the
     * tag parameter of every request.
     */
    protected String mArgsTag;//标签


    private TimelineAdapter mTimelineAdapter;
    private TextView mTitleTextView;
    private SbListView mListView;
    private View mLoadingLayout;
    private View mBodyLayout;
    private ImageView mFollowUnfollowView;
    private TextView mTitleBarAttentionTextView;
    private TagTimelineListHeader mTagTimelineListHeader;
    private View mPartInLayout;
    /**
     * Sent unchanged as the type parameter of each list request; it defaults to 0 when the
     * argument is missing.
     */
    private int mArgsType;
    /**
     * True while the first load runs, so onLoadFinished leaves the loading view in place until
     * that load ends.
     */
    private boolean mIsLoadingTimeline;
    /**
     * Set only after a successful NEW-list fetch; until then each tab click fetches that list
     * again.
     */
    private boolean mTabNewsLoadDone;//是否已经加载完成

    /**
     * Created at field initialisation, so it posts to the thread that builds the fragment; it
     * delays refresh and load-more by 2000 ms.
     */
    protected Handler mHandler = new Handler();
    /**
     * Starts at FINE. The first fetch may replace it with the server's tagType, and tab clicks set
     * it too.
     */
    private int mCurrentTabIndex = LIST_TYPE_FINE;//0：最新 1：精华
    /**
     * Taken from tags.subscribe after the first load, then flipped locally after each successful
     * subscribe or unsubscribe.
     */
    private int mSubscribeTemp = 0;//是否订阅：0:未订阅 1:已经订阅


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra_tag argument must be present, since the replace calls run on it directly.
        // Newlines and every "_|_" are stripped before a single leading '#' is removed. For
        // example, "#travel\n" becomes "travel", and "##a" becomes "#a".
        mArgsTag = getArguments().getString("extra_tag");
        mArgsTag = mArgsTag.replace("\n", "").replace("_|_", "");
        mArgsType = getArguments().getInt("extra_type", 0);
        if (mArgsTag.startsWith("#"))
            mArgsTag = mArgsTag.substring(1);

        Logger.d(TAG + " onCreate mArgsTag:" + mArgsTag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners and the adapter are attached in onActivityCreated,
        // once the adapter exists.
        View view = inflater.inflate(R.layout.fragment_tag_timeline, container, false);

        mTitleBarAttentionTextView = (TextView) view.findViewById(R.id.text_attention);
        mListView = (SbListView) view.findViewById(R.id.list);
        mTitleTextView = (TextView) view.findViewById(R.id.btn_title);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mBodyLayout = view.findViewById(R.id.layout_body);
        mPartInLayout = view.findViewById(R.id.layout_part_in);
        mFollowUnfollowView = (ImageView) view.findViewById(R.id.view_follow_unfollow);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before initUI attaches it to the list and before the loader
        // delivers a cursor.
        mTimelineAdapter = new TimelineAdapter(this);

        initUI();

        // Starts the local query at once, so rows already stored for this tag reach the adapter
        // even while the loading view still covers the body. doLoadTagTimelineInfo restarts this
        // loader when its fetch succeeds.
        getLoaderManager().initLoader(LOAD_ID_LOAD_TIMELINE, null, this);

        doLoadTagTimelineInfo();
    }

    private void initUI() {

        mTitleTextView.setText(mArgsTag);

        // A subscribed user gets a confirm dialog before unsubscribing with op 0; anyone else
        // subscribes directly with op 1.
        mTitleBarAttentionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubscribeTemp == 1) {
                    showCancelSubscribeDialog(v);
                } else
                    doTagAttentionTask(v, 1);
            }
        });

        mTagTimelineListHeader = new TagTimelineListHeader(this);
        mTagTimelineListHeader.setTabItemClickListener(new TagTimelineListHeader.onTabItemClickListener() {
            @Override
            public void onTabItemClick(int pos) {
                Logger.d(TAG + " onTabItemClick pos:" + pos);
                // Header position 0 maps to FINE and every other position maps to NEW.
                mCurrentTabIndex = pos == 0 ? LIST_TYPE_FINE : LIST_TYPE_NEW;
                // Only the NEW list is fetched lazily, because the FINE list is fetched at start.
                // The restart below does not wait for this fetch, so the loader first shows what
                // the table already holds for the new mime_type.
                if (!mTabNewsLoadDone)
                    doLoadTagNewTimelineInfo();
                getLoaderManager().restartLoader(LOAD_ID_LOAD_TIMELINE, null, TagTimelineFragment.this);
                // Ends any pull-refresh or load-more animation, since it belonged to the previous
                // tab.
                onLoad();

            }
        });
        mListView.addHeaderView(mTagTimelineListHeader);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mTimelineAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions include the header rows. Subtracting them gives the adapter index, and
                // a negative index means a header was tapped. For example, with two header views,
                // position 3 opens adapter item 1.
                int itemIndex = position - mListView.getHeaderViewsCount();
                if (itemIndex >= 0) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("extra_product_id", mTimelineAdapter.getItem(itemIndex).productId);
                    startActivity(intent);
                }
            }
        });

        // btn_cancel closes the hosting activity and the join layout opens the gallery, both
        // handled in onClick below.
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        mPartInLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Destroys the loader along with the view. This triggers onLoaderReset, which clears the
        // adapter's cursor.
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_TIMELINE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;
            case R.id.layout_part_in:
                startActivity(new Intent(mContext, GalleryActivity.class));
                break;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (mCurrentTabIndex == LIST_TYPE_NEW) {
            String selection = "tag_key=? and opt_user=? and mime_type=?";
            String[] selectionArgs = {mArgsTag, getCurrentOptAccount(), "3"};
            String order = "update_time desc";
            loader = new CursorLoader(getActivity(),
                    TimelineTable.COLUMNS.CONTENT_URI, TimelineTable.ALL_COLUMNS,
                    selection,
                    selectionArgs,
                    order);
        } else {
            String selection = "tag_key=? and opt_user=? and mime_type=?";
            String[] selectionArgs = {mArgsTag, getCurrentOptAccount(), "4"};
            String order = "update_time desc";
            loader = new CursorLoader(getActivity(),
                    TimelineTable.COLUMNS.CONTENT_URI, TimelineTable.ALL_COLUMNS,
                    selection,
                    selectionArgs,
                    order);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor != null) {
            Logger.d(TAG + " onLoadFinished count:" + cursor.getCount());
            // The body is revealed here only when the initial network load is not running and the
            // body is still hidden. Otherwise the first load's onPostExecute reveals it.
            if (!mIsLoadingTimeline && mBodyLayout.getVisibility() == View.GONE) {
                mBodyLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
            }
            mTimelineAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears the adapter's cursor when the loader is reset, such as by destroyLoader in
        // onDestroyView.
        mTimelineAdapter.changeCursor(null);
    }

    private void doLoadTagTimelineInfo() {
        new PoolAsyncTask<Object, Integer, TagTimelineHttpResult>() {
            @Override
            protected void onPreExecute() {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mBodyLayout.setVisibility(View.GONE);
                // This flag keeps onLoadFinished from revealing the body while the load is
                // running.
                mIsLoadingTimeline = true;

            }

            @Override
            protected TagTimelineHttpResult doInBackground(Object... params) {
                // Fetches the FINE list together with the tag details. The server's tagType then
                // replaces mCurrentTabIndex, so the products are stored, replacing earlier rows,
                // under the mime_type of whichever tab the server chose.
                TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(0, true, LIST_TYPE_FINE);
                if (httpResult != null && !httpResult.isFailed()) {
                    mCurrentTabIndex = httpResult.data.tagType;
                    List<Product> products = httpResult.data.products;
                    if (products != null && products.size() > 0) {
                        persistantTimeline(mCurrentTabIndex, products, true);
                    }
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(TagTimelineHttpResult httpResult) {
                Logger.d(TAG + " doLoadTagTimelineInfo " + httpResult);
                // Cleared before the detach check, so it never stays set after the task ends.
                mIsLoadingTimeline = false;
                // The screen was left while loading; a detached fragment has no loader manager.
                if (getActivity() == null) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mBodyLayout.setVisibility(View.VISIBLE);
                if (httpResult != null && !httpResult.isFailed()) {
                    // Restarts the loader so the query uses the mCurrentTabIndex just set from the
                    // server's tagType.
                    getLoaderManager().restartLoader(LOAD_ID_LOAD_TIMELINE, null, TagTimelineFragment.this);
                    TagTimelineResult.Tags tags = httpResult.data.tag;
                    if (tags != null) {
                        List<TagTimelineResult.RelevantTag> relevantTags = tags.relevantTags;
                        mTagTimelineListHeader.setTagInfo(httpResult.data.idolList, tags, httpResult.data.tagType);
                        mSubscribeTemp = tags.subscribe;
                    }
                    // Also runs when tags is null. In that case mSubscribeTemp keeps its start
                    // value of 0 and the button shows the unsubscribed state.
                    updateAttentionWidget();
                    // The join layout is shown only when tags.showPhoto is true; a missing tag
                    // block hides it.
                    if (tags != null && tags.showPhoto)
                        mPartInLayout.setVisibility(View.VISIBLE);
                    else
                        mPartInLayout.setVisibility(View.GONE);

                }
            }
        }.execute();
    }

    private void doLoadTagNewTimelineInfo() {
        new AsyncTask<Object, Integer, TagTimelineHttpResult>() {
            @Override
            protected void onPreExecute() {
                mLoadingLayout.setVisibility(View.VISIBLE);
                // The list stays disabled during the fetch, and onPostExecute re-enables it
                // whatever the outcome.
                mListView.setEnabled(false);
            }

            @Override
            protected TagTimelineHttpResult doInBackground(Object... params) {
                // Always requests the NEW list, whichever tab was clicked, and replaces the stored
                // rows for mime_type 3.
                TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(0, true, LIST_TYPE_NEW);
                if (httpResult != null && !httpResult.isFailed()) {
                    List<Product> products = httpResult.data.products;
                    if (products != null && products.size() > 0) {
                        persistantTimeline(LIST_TYPE_NEW, products, true);
                    }
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(TagTimelineHttpResult httpResult) {
                Logger.d(TAG + " doLoadTagNewTimelineInfo " + httpResult);
                mListView.setEnabled(true);
                mLoadingLayout.setVisibility(View.GONE);
                if (httpResult != null && !httpResult.isFailed()) {
                    // Only success marks the list as done, so a failed fetch is retried on the
                    // next tab click.
                    mTabNewsLoadDone = true;
                }
            }
        }.execute();
    }

    /**
     * Builds a request for a page of 15 items. With pulldown, the timestamp goes into
     * startTimestamp and endTimestamp is empty. Otherwise the timestamp goes into endTimestamp.
     * For example, load-more with a last item time of 1700 sends an empty startTimestamp and an
     * endTimestamp of "1700". Callers treat a null result as a failure.
     */
    protected TagTimelineHttpResult fetchTimelineFeedFromNetwork(long timestamp, boolean pulldown, int listType) {
        Map<String, String> params = new HashMap<>();
        params.put("size", "15");
        params.put("tagType", listType + "");
        if (pulldown) {
            params.put("startTimestamp", timestamp + "");
            params.put("endTimestamp", "");
        } else {
            params.put("startTimestamp", "");
            params.put("endTimestamp", timestamp + "");
        }
        params.put("tag", mArgsTag);
        params.put("type", mArgsType + "");

        return SbHttpClient.execute(String.format("https://app.example/ypw/product/list.json?phone=%s", getCurrentOptAccount()),
                params,
                TagTimelineHttpResult.class);
    }

    /**
     * Stops both the refresh and load-more indicators and sets the refresh-time label to the "just
     * now" text.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The tab is captured now, so switching tabs during the 2 s delay or the fetch cannot send
        // the rows to the other tab's mime_type.
        final int tabIndex = mCurrentTabIndex;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PoolAsyncTask<Void, Integer, List<Product>>() {
                    @Override
                    protected List<Product> doInBackground(Void... voids) {
                        TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(0, true, tabIndex);
                        if (httpResult != null && !httpResult.isFailed()) {
                            List<Product> products = httpResult.data.products;
                            if (products != null && products.size() > 0) {
                                persistantTimeline(tabIndex, products, true);
                            }
                        }
                        // The result is ignored and only onLoad runs. This task never touches the
                        // adapter; the list shows stored rows only through the loader.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> products) {
                        onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        final int tabIndex = mCurrentTabIndex;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the update time of the last adapter item, which is the oldest one because
                // the query sorts by update_time descending. The value is 0 when the list is
                // empty. It is read on the handler thread before the background task starts.
                long lastTimestamp = 0;
                if (mTimelineAdapter.getCount() > 0) {
                    Product product = mTimelineAdapter.getItem(mTimelineAdapter.getCount() - 1);
                    lastTimestamp = product.updateTime;
                }
                final long timestamp = lastTimestamp;
                new PoolAsyncTask<Void, Integer, List<Product>>() {
                    @Override
                    protected List<Product> doInBackground(Void... voids) {
                        TagTimelineHttpResult httpResult = fetchTimelineFeedFromNetwork(timestamp, false, tabIndex);
                        if (httpResult != null && !httpResult.isFailed()) {
                            List<Product> products = httpResult.data.products;
                            if (products != null && products.size() > 0) {
                                // Passing false inserts without deleting, so older pages
                                // accumulate under the first page.
                                persistantTimeline(tabIndex, products, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Product> products) {
                        onLoad();
                    }
                }.execute();
            }
        }, 2000);
    }


    private void persistantTimeline(int tabIndex, List<Product> products, boolean deletePreData) {
        Logger.d(TAG + " persistantTimeline ");
        // Must match onCreateLoader: NEW maps to 3 and any other value to 4. deletePreData true
        // goes through TimelineDao's delete-then-insert call, and false goes through a plain batch
        // insert.
        int mimeType = tabIndex == LIST_TYPE_NEW ? 3 : 4;
        if (deletePreData) {
            TimelineDao.batchInsertDataAfterDeleteEarlierData(products, mimeType, mArgsTag);
        } else {
            TimelineDao.batchInsertData(products, mimeType, mArgsTag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step chain. A camera result opens the watermark screen with request code 40000. An
        // OK result from that screen opens the creation screen, with cell items built from the
        // returned path. Both steps need a non-null data intent carrying a path extra.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            Logger.d(TAG + " onActivityResult path:" + path);

            Intent imageFilterIntent = new Intent(mContext, WatermarkActivity.class);
            imageFilterIntent.putExtra("path", path);
            // The same path is passed both as a string and as a file Uri.
            Uri uri = Uri.fromFile(new File(path));
            imageFilterIntent.putExtra("uri", uri);
            startActivityForResult(imageFilterIntent, 40000);
        } else if (requestCode == 40000 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent(mContext, CreationActivity.class);
            intent.putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(filePath));
            startActivity(intent);
        }
    }

    private void doTagAttentionTask(final View view, final int subscribe) {
        // mContext must be a BaseActivity, because the request and its callbacks run through that
        // activity.
        final BaseActivity activity = (BaseActivity) mContext;
        String url = String.format("https://app.example/ypw/product/subscribeTag.json?phone=%s", activity.getCurrentOptAccount());
        HashMap<String, String> params = Maps.newHashMap();
        params.put("tag", mArgsTag);
        // op is 1 to subscribe and 0 to unsubscribe. mSubscribeTemp is not sent; it only picks the
        // messages and is toggled on success.
        params.put("op", "" + subscribe);
        params.put("userId", ConfigSet.getString("userid"));

        activity.uiAsyncHttpPostRequest(url, params
                , new HttpRequestListener() {
                    SbProgressDialog dialog;

                    @Override
                    public void onPreHttpRequest(GsonRequest request) {
                        view.setEnabled(false);
                        dialog = new SbProgressDialog(mContext);
                        // The message follows the current state, which still holds its value from
                        // before the request.
                        dialog.setMessage(mSubscribeTemp == 0 ? "正在订阅，请稍候" : "正在取消订阅，请稍候");
                        dialog.show();
                    }

                    @Override
                    public void onHttpRequestSuccess(Object obj) {
                        dialog.dismiss();
                        view.setEnabled(true);
                        String msg = mSubscribeTemp == 0 ? "订阅成功" : "取消订阅成功";
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        // Toggles the state rather than reading op. The state stays right only
                        // while op is the opposite of the current state, which both call sites
                        // arrange.
                        mSubscribeTemp = mSubscribeTemp == 0 ? 1 : 0;
                        updateAttentionWidget();
                    }

                    @Override
                    public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                        dialog.dismiss();
                        view.setEnabled(true);
                        // On failure the subscription state is left unchanged and only the view is
                        // re-enabled.
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_LONG).show();

                    }
                }, BaseHttpResult.class);
    }

    private void showCancelSubscribeDialog(final View view) {
        // Only the positive button sends the unsubscribe request; the negative button's handler is
        // empty.
        new SbDialog.Builder(mContext)
                .setTitle("取消订阅")
                .setMessage("确定要取消订阅该标签吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTagAttentionTask(view, 0);
                    }
                })
                .create().show();


    }

    private void updateAttentionWidget() {
        mTitleBarAttentionTextView.setVisibility(View.VISIBLE);
        // The label text is the same in both states, and the remove or add icon shows the state.
        // Only the unsubscribed branch may show the first-time guide.
        if (mSubscribeTemp == 1) {
            mTitleBarAttentionTextView.setText("订阅");
            mFollowUnfollowView.setImageResource(R.drawable.ic_remove);
        } else {
            String text = "订阅";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            showTitlebarAttentionGuideIfNeeded();
            mFollowUnfollowView.setImageResource(R.drawable.ic_add);
        }
    }

    private void showTitlebarAttentionGuideIfNeeded() {
        // The flag defaults to true and is written false after the guide is shown, so the guide
        // appears at most once for the stored config.
        if (ConfigSet.getBoolean("tag_titlebar_attention", true)) {
            showTitlebarAttentionNewbieGuideView();
            ConfigSet.setBoolean("tag_titlebar_attention", false);
        }

    }

    private void showTitlebarAttentionNewbieGuideView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View convertView = layoutInflater.inflate(R.layout.layout_newbie_titlebar_guide, null);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText("点击订阅标签");
        final PopupWindow popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored under the attention text and shifted up by 10 dp converted to pixels. Tapping
        // the popup dismisses it, and outside touches are turned off.
        popupWindow.showAsDropDown(mTitleBarAttentionTextView, 0, -AppUtil.dp2px(mContext, 10));
    }
}
