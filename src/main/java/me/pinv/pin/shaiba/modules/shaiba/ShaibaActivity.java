/*
 * Hosts the main tabbed screen for a logged-in user: the tab bar picks which fragment FragmentHost
 * shows, and a camera button and several startup checks sit around it. onCreate either sends a
 * logged-out user to a landing or splash screen and finishes, or sets up layout, fragments, push
 * service and a local broadcast receiver, then starts background work for version update, timeline
 * news, saved drafts and init configs. mTabIndex is the shared tab position: it is read from
 * intents and reset from the host's last shown index after each tab change. Two badge ImageViews
 * hold the only record of whether the timeline and Mine tabs have something new.
 */
package me.pinv.pin.shaiba.modules.shaiba;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.baidu.android.pushservice.PushManager;
import com.prilatia.wuyue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.modules.products.ProductsActivity;
import me.pinv.pin.modules.profile.ProfileActivity;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.push.Utils;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.discover.DiscoverFragment;
import me.pinv.pin.shaiba.modules.friends.FriendsFragment;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.invitecode.InviteCodeActivity;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.mine.MineFragment;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigHttpResult;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigResult;
import me.pinv.pin.shaiba.modules.shaiba.network.TimelineNewCount;
import me.pinv.pin.shaiba.modules.shaiba.network.TimelineNewCountHttpResult;
import me.pinv.pin.shaiba.modules.shaiba.network.UpgradeInfo;
import me.pinv.pin.shaiba.modules.shaiba.network.UpgradeInfoHttpResult;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;
import me.pinv.pin.shaiba.modules.splash.SplashActivity;
import me.pinv.pin.shaiba.modules.square.SquareFragment;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.FeedDraftStorage;
import me.pinv.pin.storage.NewsSpStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class ShaibaActivity extends BaseActivity
        implements TabContainer.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Local broadcast action that turns on the timeline badge in mReceiver.
     */
    public static final String ACTION_NEW_PUBLISH = "me.pinv.pin.action.new_publish";

    /**
     * Intent extra naming the tab to show; an intent without it selects 0, the square tab.
     */
    public static final String EXTRA_TAB_INDEX = "extra_tab_index";
    public static final int TAB_INDEX_SQUARE = 0;
    public static final int TAB_INDEX_DISCOVER = 1;
    public static final int TAB_INDEX_TIMELINE = 3;
    public static final int TAB_INDEX_MIME = 4;

    /**
     * Positions match the TAB_INDEX constants; index 2 holds null and no TAB_INDEX constant names
     * it.
     */
    private static final Class<?>[] FRAGMENT_CLASS =
            new Class<?>[]{SquareFragment.class, DiscoverFragment.class, null,
            FriendsFragment.class, MineFragment.class};

    /**
     * Static, so it counts every instance created but not yet destroyed, including one that
     * finishes at once for a logged-out user.
     */
    private static int mInstanceCount = 0;
    private static final int REQUEST_CODE_CAMERA = 1;

    private final int LOAD_ID_NEWS = 2;


    private FragmentHost mFragmentHost;

    private View mCameraView;
    private TabContainer mTabRadioGroup;

    // 是否有新的故事
    private ImageView mTimelineHasNewsImageView, mMimeHasNewsImageView;
    /**
     * Used both as a child index into the tab bar and as a fragment index, so the tab bar's
     * children must be in the same order as FRAGMENT_CLASS.
     */
    private int mTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted before the login check, and onDestroy decrements on both paths, so the count
        // stays balanced.
        mInstanceCount++;

        if (!isLogin()) {
            Logger.v(TAG + " onCreate to profile setting page");
            // Users without the "is_showed" flag go to the splash screen, others to the landing
            // screen.
            startActivity(new Intent(this, ConfigSet.getBoolean("is_showed", false) ? LandingActivity.class : SplashActivity.class));
            finish();
        } else {

            setContentView(R.layout.activity_shaiba);
            // Must run before initFragmentHost and initUI, which both read mTabIndex.
            obtainArgsFromIntent(getIntent());

            initFragmentHost();
            initUI();
            initBaiduPushProperty();
            registerRecv();

            // 版本更新
            checkVersionUpdateIfNeed();
            // doFetchNewsTask checks login again itself before starting its task.
            doFetchNewsTask();
            doCheckDraftTask();
            // 获取初始化配置
            getInitConfigsInBackground();
        }
    }

    @SuppressWarnings("deprecation")
    private void readDataFromClipboard() {
        // Called from onResume on every resume.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null && cmb.getText() != null) {
            String text = cmb.getText().toString().trim();
            Logger.d(TAG + " readDataFromClipboard text:" + text);

            // Needs a current account and trimmed text starting with "s_b_"; the whole text is
            // passed on as the invite code, e.g. " s_b_42 " becomes "s_b_42".
            if (!TextUtils.isEmpty(getCurrentOptAccount())
                    && !TextUtils.isEmpty(text) && text.startsWith("s_b_")) {
                Intent intent = new Intent(this, InviteCodeActivity.class);
                intent.putExtra("extra_invite_code", text);
                startActivity(intent);
            }
        }
    }

    private boolean checkRegStep() {
        boolean verifyPhone = ConfigSet.getBoolean("verify_phone", false);
        boolean fillInfo = ConfigSet.getBoolean("fill_info", false);
        return verifyPhone && !fillInfo;
    }

    private void gotoProfilePage() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("extra_user_first_set", true);
        startActivity(intent);
    }

    private void obtainArgsFromIntent(Intent intent) {
        if (intent != null) {
            mTabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, 0);
        }
    }

    private void initUI() {
        mCameraView = findViewById(R.id.image_tab_camera);
        mCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at click time, not only at creation.
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    doOpenCameraOption();
                }
            }
        });

        mTabRadioGroup = (TabContainer) findViewById(R.id.main_tab);
        // The initial tab is checked before the listener is set, so onCheckedChanged is not called
        // for it; initFragmentHost has already shown the matching fragment.
        mTabRadioGroup.check(mTabRadioGroup.getChildAt(mTabIndex).getId());
        mTabRadioGroup.setOnCheckedChangeListener(this);

        mTimelineHasNewsImageView = (ImageView) findViewById(R.id.image_timeline_has_news);
        mMimeHasNewsImageView = (ImageView) findViewById(R.id.image_mime_has_news);
    }

    private void initFragmentHost() {
        // The host swaps fragments inside R.id.layout_content, and its mLastIndex is read back as
        // the current tab.
        mFragmentHost = new FragmentHost(getFragmentManager(), R.id.layout_content, FRAGMENT_CLASS);
        mFragmentHost.showFragment(mTabIndex);
    }

    private void initBaiduPushProperty() {
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));
        Logger.d(TAG + " userid #####" + ConfigSet.getString("bind_baidu_push_userid", ""));
        Logger.d(TAG + " channelid ##### " + ConfigSet.getString("bind_baidu_push_channelId", ""));
    }

    private void registerRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEW_PUBLISH);
        intentFilter.addAction("action_profile_changed");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // mReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // doTabSelect does nothing when this tab is already current.
            int tabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, 0);
            Logger.d(TAG + " onNewIntent tabIndex:" + tabIndex + " mTabIndex:" + mTabIndex);
            doTabSelect(tabIndex);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the Mine badge follows the stored summary each time the screen
        // returns.
        readDataFromClipboard();
        initTabItemNews();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstanceCount--;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {

        // The current fragment gets the first chance to consume Back; the activity acts only when
        // it declines.
        if (mFragmentHost == null
                || !mFragmentHost.getCurrentFragment().onBackPressed()) {

            // From any other tab, Back returns to the square tab; checking the child fires
            // onCheckedChanged, which shows that fragment.
            if (mFragmentHost != null && mFragmentHost.mLastIndex != TAB_INDEX_SQUARE) {
                mTabRadioGroup.check(mTabRadioGroup.getChildAt(0).getId());

            } else if (isMemoryLow()) {
                Logger.w(TAG + " onBackPressed in memory lower");
                super.onBackPressed();

            } else if (mFragmentHost != null) {
                mFragmentHost.detachUnusedFragment();
                moveTaskToBack(true);
            }
        }
    }

    private void initTabItemNews() {
        NewsSpStorage.CardExchangeSummary cardExchangeSummary = NewsSpStorage.getCardExchangeSummary();
        // Any stored card exchange summary shows the Mine badge; null hides it.
        if (cardExchangeSummary != null) {
            mMimeHasNewsImageView.setVisibility(View.VISIBLE);
        } else {
            mMimeHasNewsImageView.setVisibility(View.GONE);
        }
    }

    private boolean isMemoryLow() {
        // True when allocated heap (totalMemory) is over 60% of maxMemory or over 100 MiB. E.g.
        // max 256 MiB, total 120 MiB: ratio is about 0.47, but 120 MiB is over 100 MiB, so true.
        return (1.0f * Runtime.getRuntime().totalMemory()) / Runtime.getRuntime().maxMemory() > 0.6
                || Runtime.getRuntime().totalMemory() > 100 * 1024 * 1024;
    }

    /**
     * Tells other code whether any ShaibaActivity exists that has not yet been destroyed.
     */
    public static boolean isInstanceActive() {
        return mInstanceCount > 0;
    }

    private void doTabSelect(int tabIndex) {
        if (tabIndex != mTabIndex) {
            mTabIndex = tabIndex;
            // Checking the child fires onCheckedChanged, which shows the fragment and resets
            // mTabIndex from the host.
            mTabRadioGroup.check(mTabRadioGroup.getChildAt(mTabIndex).getId());
        }
    }

    @Override
    public void onCheckedChanged(TabContainer group, int checkedId) {
        Logger.d(TAG + " onCheckedChanged checkedId:" + checkedId);

        switch (checkedId) {
            case R.id.tab_square:
                mFragmentHost.showFragment(TAB_INDEX_SQUARE);
                break;
            case R.id.tab_discover:
                mFragmentHost.showFragment(TAB_INDEX_DISCOVER);
                break;
            case R.id.tab_timeline:
                mFragmentHost.showFragment(TAB_INDEX_TIMELINE);
                break;
            case R.id.tab_mine:
                mFragmentHost.showFragment(TAB_INDEX_MIME);
                break;
            default:
                break;
        }
        // Taken from the host, not from the switch, so an unknown id leaves mTabIndex at whatever
        // the host last showed.
        mTabIndex = mFragmentHost.mLastIndex;
    }

    @Override
    public void onTabDoubleClick(TabContainer group, int checkedId) {
        Logger.d(TAG + " onTabDoubleClick checkedId:" + checkedId);
        // A repeat tap on the current tab is forwarded to the visible fragment.
        mFragmentHost.getCurrentFragment().onTabDoubleClick(group);
    }

    public void closeCameraBoostIfOpened() {
    }

    private void doOpenCameraOption() {
        Intent openCameraIntent = new Intent(this, GalleryActivity.class);
        startActivity(openCameraIntent);
    }

    private void doOpenTaobaoOption() {
        Intent intent = new Intent(this, ProductsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two-step chain: a request code 1 result opens WatermarkActivity with the path as a
        // string and as a file Uri, and its result under code 40000 opens CreationActivity with
        // cell items built from the returned path. Both steps read a "path" extra from data.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Logger.d(TAG + " onActivityResult path:" + path);
            Intent imageFilterIntent = new Intent(this, WatermarkActivity.class);
            imageFilterIntent.putExtra("path", path);
            imageFilterIntent.putExtra("uri", Uri.fromFile(new File(path)));
            startActivityForResult(imageFilterIntent, 40000);
        } else if (requestCode == 40000 && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent(this, CreationActivity.class);
            intent.putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(filePath));
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        cursorLoader.getId();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void checkVersionUpdateIfNeed() {
        long lastCheckTime = ConfigSet.getLong("last_check_update_time", 0L);
        // 86400000 ms is 24 hours; with no stored time (0) the check always runs. The time is
        // saved only after a successful response, so a failed check runs again on the next
        // onCreate.
        if (System.currentTimeMillis() - lastCheckTime > 86400000L) {
            new VersionCheckTask().execute();
        }
    }

    private void doFetchNewsTask() {
        if (isLogin()) {
            new QueryNewsTask().execute();
        }
    }

    private void doCheckDraftTask() {
        // The draft is read off the UI thread; the dialog appears only if the activity is not
        // finishing and a draft exists.
        new PoolAsyncTask<Object, Integer, FeedDraftStorage.FeedDraft>() {
            @Override
            protected FeedDraftStorage.FeedDraft doInBackground(Object... params) {
                return FeedDraftStorage.getRecentlyDraft();
            }

            @Override
            protected void onPostExecute(FeedDraftStorage.FeedDraft feedDraft) {
                if (!isFinishing() && feedDraft != null) {
                    showFeedDraftDialog(feedDraft);
                }
            }
        }.execute();
    }

    /**
     * Offers to reopen the saved draft in CreationActivity with its title, cell items, and any
     * tags and purchase.
     */
    private void showFeedDraftDialog(final FeedDraftStorage.FeedDraft feedDraft) {
        SbDialog.Builder builder = new SbDialog.Builder(this);
        builder.setTitle("草稿箱");
        builder.setMessage("是否载入上次保存的草稿?");
        builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Discarding deletes the stored draft; loading leaves it in storage.
                FeedDraftStorage.deleteDraft();
            }
        });
        builder.setPositiveButton("载入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(ShaibaActivity.this, CreationActivity.class);
                intent.putExtra("extra_title", feedDraft.title);
                intent.putExtra("extra_cell_items", feedDraft.cellItems);
                if (feedDraft.tags != null) {
                    // The cast requires the stored tags to be an ArrayList at run time.
                    intent.putStringArrayListExtra("extra_tags", (ArrayList<String>) feedDraft.tags);
                }
                if (feedDraft.purchase != null) {
                    intent.putExtra("extra_purchase", feedDraft.purchase);
                }
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * The dialog text is the server's upgrade description; confirming hands the upgrade URL to
     * downloadApk.
     */
    private void showNewVersionApkHintDialog(final UpgradeInfo upgradeInfo) {
        SbDialog.Builder builder = new SbDialog.Builder(this);
        builder.setTitle("有新的版本啦");
        builder.setMessage(upgradeInfo.description);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadApk(upgradeInfo.url);
            }
        });
        builder.create().show();
    }

    private void downloadApk(String url) {
        // The trimmed URL goes to whatever app handles ACTION_VIEW; NEW_TASK starts it in its own
        // task.
        Uri uri = Uri.parse(url.trim());
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
        openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openBrowserIntent);
    }

    /**
     * Asks the server for upgrade info and shows the upgrade dialog only for a newer version code
     * with a download URL.
     */
    private class VersionCheckTask extends PoolAsyncTask<Void, Integer, UpgradeInfoHttpResult> {

        /**
         * Read on the UI thread in onPreExecute, then used by the form parameters and by
         * isNewerVersion.
         */
        String versionCode;

        @Override
        protected void onPreExecute() {
            versionCode = String.valueOf(AppUtil.getVersionCode(ShaibaActivity.this));
        }

        @Override
        protected UpgradeInfoHttpResult doInBackground(Void... params) {

            RequestFuture<UpgradeInfoHttpResult> future = RequestFuture.newFuture();
            // POST with the account in the query and the current version code as form field
            // "vcode".
            GsonRequest<UpgradeInfoHttpResult> request = new GsonRequest<UpgradeInfoHttpResult>(
                    Request.Method.POST, String.format("https://api.example/ypw/config/getUpgradeInfo.json?phone=%s",
                    getCurrentOptAccount()),
                    future, future, UpgradeInfoHttpResult.class) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = Maps.newHashMap();
                    params.put("vcode", versionCode);
                    return params;
                }
            };

            // This worker thread then blocks on the future for up to 30 seconds; a timeout, error
            // or interrupt all leave result null.
            exeRequest(request);
            UpgradeInfoHttpResult result = null;
            try {
                result = future.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(UpgradeInfoHttpResult httpResult) {
            Logger.d(TAG + " VersionCheckTask versionCode:" + versionCode + " " + httpResult);
            // A null or failed response, or a finishing activity, ends here without saving the
            // check time.
            if (httpResult == null || httpResult.isFailed() || isFinishing()) {
                return;
            }

            ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());

            UpgradeInfo upgradeInfo = httpResult.data;
            if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.url) && isNewerVersion(upgradeInfo.vcode)) {
                showNewVersionApkHintDialog(upgradeInfo);
            } else {
                Logger.d(TAG + " VersionCheckTask no need to update");
            }
        }

        // Version codes are numbers in text form, so a longer code is the larger one
        private boolean isNewerVersion(String vcode) {
            // E.g. "10" against "9" is newer by length; "105" against "104" has equal length and
            // compares greater as a string.
            if (vcode.length() != versionCode.length()) {
                return vcode.length() > versionCode.length();
            }
            return vcode.compareTo(versionCode) > 0;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.v(TAG + " mNewPublishReceiver onReceive action:" + action + " " + Thread.currentThread().getName());

            // Only ACTION_NEW_PUBLISH changes anything here.
            if (action.equals(ACTION_NEW_PUBLISH)) {
                mTimelineHasNewsImageView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * isHasNewPublish reads this same visibility, so hiding the badge also clears the
     * has-new-publish state.
     */
    public void notifyTimelineUpdate() {
        mTimelineHasNewsImageView.setVisibility(View.GONE);
    }

    public boolean isHasNewPublish() {
        return mTimelineHasNewsImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks the server how many timeline items are new since the stored time and shows the timeline
     * badge when there are any.
     */
    private class QueryNewsTask extends PoolAsyncTask<Long, Integer, TimelineNewCountHttpResult> {
        @Override
        protected TimelineNewCountHttpResult doInBackground(Long... longs) {

            // Time of the newest timeline item seen, 0 if never stored; it is sent as updateTime.
            final long updateTime = ConfigSet.getLong("latest_timeline_item_time", 0L);
            Logger.v(TAG + " QueryNewsTask updateTime:" + updateTime);

            RequestFuture<TimelineNewCountHttpResult> future = RequestFuture.newFuture();
            GsonRequest<TimelineNewCountHttpResult> request = new GsonRequest<TimelineNewCountHttpResult>(
                    Request.Method.POST, String.format("http://api.example/ypw/notify/getTimelineNewCount.json?phone=%s",
                    getCurrentOptAccount()),
                    future, future, TimelineNewCountHttpResult.class) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = Maps.newHashMap();
                    params.put("updateTime", String.valueOf(updateTime));
                    params.put("userId", ConfigSet.getString("userid"));
                    return params;
                }
            };
            exeRequest(request);

            TimelineNewCountHttpResult result = null;
            try {
                // Blocks this worker thread for up to 30 seconds; any exception leaves result
                // null.
                result = future.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(TimelineNewCountHttpResult httpResult) {
            Logger.v(TAG + " QueryNewsTask onPostExecute " + httpResult);
            // A missing or failed result leaves the badge unchanged.
            if (httpResult == null || httpResult.isFailed()) {
                return;
            }
            // The cast assumes the response data is a TimelineNewCount.
            int newTimelineCount = ((TimelineNewCount) httpResult.data).newTimelineCount;
            // This task only turns the badge on; notifyTimelineUpdate turns it off.
            if (newTimelineCount > 0) {
                mTimelineHasNewsImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取微信等初始化配置
     */
    private void getInitConfigsInBackground() {
        final String account = getCurrentOptAccount();
        // Without an account no request is made.
        if (TextUtils.isEmpty(account)) return;

        String url = String.format("http://api.example/ypw/config/getInitConfigs.json?phone=%s", account);
        HashMap<String, String> params = Maps.newHashMap();
        params.put("userId", ConfigSet.getString("userid"));

        // On success the listener gets the parsed InitConfigResult; pre-request and failure
        // callbacks do nothing.
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                InitConfigResult result = (InitConfigResult) obj;
                // Values are stored in order; if one throws, those before it stay saved and the
                // rest are skipped silently.
                try {
                    ConfigSet.setString("sms_share_configs", result.smsShare);
                    // The WeChat share config is written only when present, so any earlier stored
                    // value stays otherwise.
                    if (result.wxShare != null) {
                        ConfigSet.setString("wx_share_configs", result.wxShare.toJsonString());
                    }
                    ConfigSet.setListString("publish_text_hint", result.publishTextHints);
                    ConfigSet.setString("show_discovery", result.showDiscovery);
                } catch (Exception e) {
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
            }
        }, InitConfigHttpResult.class);
    }
}
