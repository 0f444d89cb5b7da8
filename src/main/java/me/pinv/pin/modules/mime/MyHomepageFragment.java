/*
 * Shows the signed-in user's own page as one scrolling list: a profile header, a block of
 * navigation rows, and a paged list of the user's products, all joined in a single MergeAdapter on
 * an SbListView. onActivityCreated builds the adapter sections first and then starts the first
 * fetch. Pull-to-refresh and load-more reuse doHttpFetchPersonalInfo, which blocks a background
 * thread on a Volley RequestFuture. Each fetch result switches which sections are active (the
 * product header plus IssueAdapter, or the empty view) and whether load-more stays on. A
 * CursorLoader on the card-exchange table shows or hides the friend-news badge, and signed-out
 * users get a join prompt instead of the profile header.
 */
package me.pinv.pin.modules.mime;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.RequestFuture;
import com.commonsware.cwac.merge.MergeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.table.CardExchangeTable;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.myfriend.MyFriendActivity;
import me.pinv.pin.shaiba.modules.news.NewsActivity;
import me.pinv.pin.shaiba.modules.personal.IssueAdapter;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfo;
import me.pinv.pin.shaiba.modules.personal.network.PersonalInfoHttpResult;
import me.pinv.pin.shaiba.modules.personal.widget.GradeView;
import me.pinv.pin.shaiba.modules.settings.SettingsActivity;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;
import me.pinv.pin.widget.listview.SbListView;

public class MyHomepageFragment extends BaseTabFragment implements View.OnClickListener, SbListView.IXListViewListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sent as the request's size parameter and used to decide whether more pages may exist. A page
     * with at least this many products keeps load-more on, and a shorter page ends the list: 20
     * items turns load-more on, while 7 items shows the end footer.
     */
    private static final int MAX_PAGE_SIZE = 20;
    /**
     * Request code for ProfileSettingActivity; onActivityResult checks it together with RESULT_OK
     * before refreshing the header from ConfigSet.
     */
    private static final int REQUEST_CODE_PROFILE = 1;

    private View mProgressLayout;
    private SbListView mListView;

    private ImageView mPortraitImageView;
    private ImageView mSexImageView;
    private TextView mUsernameTextView;
    private TextView  mLikeCountTextView;
    private GradeView mGradeView;
    /**
     * Shown in place of the product header and issue list when a fetch returns no products.
     */
    View mProductEmptyView;
    private TextView mProductSummaryTextView;

    private ImageView mFriendNewsImageView;


    /**
     * Read from the fragment arguments under extra_user_id; stays null when no arguments are
     * given.
     */
    private String mArgumentUserId;

    private MergeAdapter mMergeAdapter;
    private IssueAdapter mIssueAdapter;

    /**
     * The same instance is given to IssueAdapter and later changed in place (cleared, refilled,
     * appended) rather than reassigned.
     */
    private List<Product> mProducts;

    View mProductHeaderView;

    /**
     * Footer marking the end of the list, inflated once by notifyListDataEnd and reused after
     * that.
     */
    private View mEndView;



    /**
     * Loader id for unread card exchanges; it is initialised in onActivityCreated and destroyed in
     * onDestroyView.
     */
    private final int LOAD_ID_CARD_EXCHANGED = 1;
    private final int LOAD_ID_NEWS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgumentUserId = bundle.getString("extra_user_id");
        }

        // Created here, before onActivityCreated, so setupListviewAdapter has a list to pass to
        // IssueAdapter.
        mProducts = Lists.newArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_homepage, container, false);
        mListView = (SbListView) view.findViewById(R.id.list);
        // Pull-to-refresh is offered only to signed-in users, because onRefresh fetches for the
        // current account without checking login itself.
        if (isLogin()) {
            mListView.setPullRefreshEnable(true);
        } else {
            mListView.setPullRefreshEnable(false);
        }
        // Load-more starts off and is turned on only after a fetch returns a full page.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        // Keeps images loading while the user scrolls normally and pauses them only during a fling
        // (pauseOnScroll false, pauseOnFling true).
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        mProgressLayout = view.findViewById(R.id.layout_progress);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the fetch, because the fetch's onPostExecute toggles these
        // sections and binds views created here.
        setupListviewAdapter();

        doFetchPersonalInfoTask();
        //监听好友列表添加，通知左上角提示
        getLoaderManager().initLoader(LOAD_ID_CARD_EXCHANGED, null, this);
    }

    /**
     * Adds sections to the merge adapter in display order: the profile or join header, the
     * settings rows, the product header, the empty view, then IssueAdapter. The product header and
     * IssueAdapter start inactive until a fetch returns products. It relies on mListView having
     * been set in onCreateView.
     */
    private void setupListviewAdapter() {


        mMergeAdapter = new MergeAdapter();
        if (isLogin()) {
            // The profile views exist only on this signed-in branch; bindUserInfoView and
            // onActivityResult write into them.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_personal_info, null);
            mMergeAdapter.addView(view);

            mPortraitImageView = (ImageView) view.findViewById(R.id.image_portrait);

            mSexImageView = (ImageView) view.findViewById(R.id.image_sex);
            mUsernameTextView = (TextView) view.findViewById(R.id.text_username);

            mLikeCountTextView = (TextView) view.findViewById(R.id.text_likecount);
            mGradeView = (GradeView) view.findViewById(R.id.view_grade);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(mContext, ProfileSettingActivity.class), REQUEST_CODE_PROFILE);
                }
            });

        } else {
            View settingView = LayoutInflater.from(mContext).inflate(R.layout.layout_personal_unlogin, null);
            mMergeAdapter.addView(settingView);

            settingView.findViewById(R.id.text_join_us).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, LandingActivity.class));
                    // The current activity is finished after LandingActivity starts, so the login
                    // flow replaces this screen rather than sitting on top of it.
                    getActivity().finish();
                }
            });

        }

        View settingView = LayoutInflater.from(mContext).inflate(R.layout.layout_setting_info, null);
        mMergeAdapter.addView(settingView);
        settingView.findViewById(R.id.layout_noti_item).setOnClickListener(this);
        settingView.findViewById(R.id.layout_setting_item).setOnClickListener(this);
        settingView.findViewById(R.id.layout_wish_item).setOnClickListener(this);
        settingView.findViewById(R.id.layout_friend_item).setOnClickListener(this);
        // The wish and friend rows are made visible only for signed-in users; otherwise they keep
        // whatever visibility the layout gives them.
        if (isLogin()) {
            settingView.findViewById(R.id.layout_wish_item).setVisibility(View.VISIBLE);
            settingView.findViewById(R.id.layout_friend_item).setVisibility(View.VISIBLE);
        }
        // Badge whose visibility onLoadFinished sets from the count of unread card exchanges.
        mFriendNewsImageView = (ImageView) settingView.findViewById(R.id.image_friend_news);

            mProductHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_personal_product_header, null);
            mMergeAdapter.addView(mProductHeaderView);
            // Marking the header inactive hides it from the list without removing it, so fetch
            // results can switch it back on.
            mMergeAdapter.setActive(mProductHeaderView, false);
            mProductSummaryTextView = (TextView) mProductHeaderView.findViewById(R.id.text_product_summary);

            mProductEmptyView =  LayoutInflater.from(mContext).inflate(R.layout.layout_personal_issue_empty, null);
            // The minimum height comes from the window size so the empty view fills the space
            // below the header sections; see calcListEmptyViewHeight.
            mProductEmptyView.setMinimumHeight((int) calcListEmptyViewHeight());
            mMergeAdapter.addView(mProductEmptyView);

         mIssueAdapter = new IssueAdapter(this, mProducts);
        mMergeAdapter.addAdapter(mIssueAdapter);
        mMergeAdapter.setActive(mIssueAdapter, false);

        mListView.setAdapter(mMergeAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initLoader in onActivityCreated, since onLoadFinished writes to a view that
        // belongs to this fragment's view hierarchy.
        getLoaderManager().destroyLoader(LOAD_ID_CARD_EXCHANGED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_friend_item:
                // The friend list needs a login; signed-out users see the register guide dialog
                // instead.
                if (isLogin()) {
                    startActivity(new Intent(mContext, MyFriendActivity.class));
                } else
                    showRegisterGuideDialog();
                break;
            case R.id.layout_wish_item:
                Intent intent = new Intent(mContext, WishListActivity.class);
                // The wish list opens for the user id stored in ConfigSet, or null when none is
                // stored.
                intent.putExtra("extra_user_id", ConfigSet.getString("userid", null));
                startActivity(intent);
                break;
            case R.id.layout_noti_item:
                startActivity(new Intent(mContext, NewsActivity.class));
                break;
            case R.id.layout_setting_item:
                startActivity(new Intent(mContext, SettingsActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onTabDoubleClick(TabContainer tabContainer) {
        if (mListView != null) {
            // A double tap on the tab scrolls the list back to its first item.
            mListView.setSelectionFromTop(0, 0);
        }
    }



     /**
      * Returns the window content height minus 397dp, the space taken by the sections above the
      * empty view. For example, with a content height of 1920px and dp2px giving 1191px for 397dp,
      * the result is 729px.
      */
     private float calcListEmptyViewHeight() {
        Rect outRect = new Rect();
        getActivity().getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);
        Logger.d(TAG+" calcListEmptyViewHeight outRect.height:"+outRect.height());
        float height = outRect.height() - CoordinateUtils.dp2px(mContext, 397f);
        Logger.d(TAG+" calcListEmptyViewHeight height:"+height);
        return height;
    }

    private void notifyListDataEnd() {
        if (mEndView == null) {
            mEndView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_end, null);
        }
        // Removing the footer before adding it again means repeated calls leave exactly one end
        // footer on the list.
        mListView.removeFooterView(mEndView);
        mListView.addFooterView(mEndView);
    }

    /**
     * Runs the first-page fetch only for signed-in users, showing the progress layout while it
     * runs and hiding it afterwards whether or not the fetch succeeded.
     */
    private void doFetchPersonalInfoTask() {
        if (isLogin()) {
            new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

                @Override
                protected void onPreExecute() {
                    mProgressLayout.setVisibility(View.VISIBLE);
                };

                @Override
                protected PersonalInfoHttpResult doInBackground(Void... params) {

                    // An endtime of 0 sends an empty endTimestamp, which asks for the first page.
                    return doHttpFetchPersonalInfo(0);
                }


                @Override
                protected void onPostExecute(PersonalInfoHttpResult httpResult) {
                    Logger.v(TAG+" doFetchPersonalInfoTask "+ httpResult);
                    mProgressLayout.setVisibility(View.GONE);
                    // A null or failed result returns early and leaves the views as they were.
                    if (httpResult == null || httpResult.isFailed()) {
                        return;
                    }

                    bindUserInfoView(httpResult.data.user, httpResult.data.degrees, httpResult.data.totalCount, httpResult.data.selfExpCount);
                    List<Product> products = httpResult.data.products;
                    if (products != null && products.size() > 0) {
                        final List<Product> issues = httpResult.data.products;
                        mProducts.clear();
                        mProducts.addAll(issues);
                        mMergeAdapter.setActive(mProductHeaderView, true);
                        mMergeAdapter.setActive(mIssueAdapter,true);
                        mMergeAdapter.setActive(mProductEmptyView,false);

                        Logger.d(TAG+" onLoadMore size:"+issues.size());
                        // A full page means more may follow, so load-more is enabled; a shorter
                        // page turns it off and adds the end footer.
                        if (products.size() >= MAX_PAGE_SIZE) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                            notifyListDataEnd();
                        }
                    } else {
                        mMergeAdapter.setActive(mProductHeaderView, false);
                        mMergeAdapter.setActive(mIssueAdapter,false);
                        mMergeAdapter.setActive(mProductEmptyView, true);
                    }

                }
            }.execute();
        }
    }

    /**
     * Fills the profile header from the fetched user. The level prefix is added to the points text
     * only when degree is above 0. A sex value of 2 selects the girl icon, and any other value
     * selects the boy icon. It needs the views that exist only on the signed-in branch of
     * setupListviewAdapter.
     */
    private void bindUserInfoView(UserInfo userInfo, HashMap<Integer, Float> degrees, int totalCount, int selfExpCount) {
        ImageLoader.getInstance().displayImage(userInfo.headImage, mPortraitImageView, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        mUsernameTextView.setText(userInfo.nick);

        if (userInfo.degree >0) {
            mLikeCountTextView.setText("体验家" + userInfo.degree + "级," + userInfo.points + "米阳光");
        } else {
            mLikeCountTextView.setText(userInfo.points + "米阳光");
        }

        mGradeView.setExperienceMapping(degrees);
        mGradeView.injectObject(userInfo.degree, userInfo.points);

        mProductSummaryTextView.setText("共" + totalCount + "个宝贝，" + selfExpCount + "个精品");

        int resId = userInfo.sex == 2 ? R.drawable.icon_girl : R.drawable.icon_boy;
        mSexImageView.setImageResource(resId);
    }

    /**
     * Fetches the first page again, but without the progress layout. The refresh indicator is
     * stopped first, even when the fetch fails. Unlike the initial fetch, it removes an existing
     * end footer when a full page arrives and turns load-more off when the result is empty.
     */
    @Override
    public void onRefresh() {
        new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

            @Override
            protected PersonalInfoHttpResult doInBackground(Void... params) {

                return doHttpFetchPersonalInfo(0);
            }

            @Override
            protected void onPostExecute(PersonalInfoHttpResult httpResult) {
                mListView.stopRefresh();
                if (httpResult == null || httpResult.isFailed()) {
                    return;
                }
                bindUserInfoView(httpResult.data.user, httpResult.data.degrees, httpResult.data.totalCount, httpResult.data.selfExpCount);
                List<Product> products = httpResult.data.products;
                if (products != null && products.size() > 0) {
                    mProducts.clear();
                    mProducts.addAll(httpResult.data.products);
                    mMergeAdapter.setActive(mProductHeaderView,true);
                    mMergeAdapter.setActive(mIssueAdapter,true);
                    mMergeAdapter.setActive(mProductEmptyView,false);
                    if (products.size() >= MAX_PAGE_SIZE) {
                        if (mEndView != null) {
                            mListView.removeFooterView(mEndView);
                        }
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                        notifyListDataEnd();
                    }
                } else {
                    mMergeAdapter.setActive(mProductHeaderView,false);
                    mMergeAdapter.setActive(mIssueAdapter,false);
                    mMergeAdapter.setActive(mProductEmptyView,true);

                    mListView.setPullLoadEnable(false);
                }
            }
        }.execute();
    }

    /**
     * Blocks the calling thread until the POST completes, so it must run off the main thread.
     * exeRequest queues the request, and future.get waits at most 30 seconds. Any exception, such
     * as a timeout, an interrupt or a request error, is logged and turned into a null return. An
     * endtime above 0 becomes endTimestamp for paging; otherwise the field is left empty.
     */
    private PersonalInfoHttpResult doHttpFetchPersonalInfo(final long endtime) {
        Logger.d(TAG+" doHttpFetchPersonalInfo userid:"+ ConfigSet.getString("userid"));
        RequestFuture<PersonalInfoHttpResult> future = RequestFuture.newFuture();
        GsonRequest<PersonalInfoHttpResult> request = new GsonRequest<PersonalInfoHttpResult>(Method.POST, String.format("http://api.example/ypw/product/list.json?phone=%s", getCurrentOptAccount()),
                future, future, PersonalInfoHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = Maps.newHashMap();
                params.put("size", MAX_PAGE_SIZE + "");
                params.put("startTimestamp", "");
                params.put("endTimestamp", endtime > 0 ? String.valueOf(endtime) : "");
                params.put("tag", "");
                params.put("listType", "1");
                // friendId is the user id stored in ConfigSet, so the list requested is the
                // current user's own.
                params.put("friendId", ConfigSet.getString("userid"));
                return params;
            }
        };

        exeRequest(request);
        PersonalInfoHttpResult httpResult;
        try {
            httpResult = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG+" doHttpFetchPersonalInfo ", e);
            httpResult = null;
        }
        return httpResult;
    }

    /**
     * Pages by time: the last loaded product's updateTime is sent as endTimestamp, the new
     * products are appended, and IssueAdapter is notified. This expects mProducts to be non-empty,
     * which holds when load-more was enabled after a full first page.
     */
    @Override
    public void onLoadMore() {
        // The last product is read on the main thread before the task starts, so the background
        // thread never reads mProducts.
        final Product lastEntity = mProducts.get(mProducts.size() - 1);

        new PoolAsyncTask<Void, Integer, PersonalInfoHttpResult>() {

            @Override
            protected PersonalInfoHttpResult doInBackground(Void... params) {
                return doHttpFetchPersonalInfo(lastEntity.updateTime);
            }

            @Override
            protected void onPostExecute(PersonalInfoHttpResult httpResult) {
                mListView.stopLoadMore();
                Logger.d(TAG+" onLoadMore onPostExecute:"+httpResult);

                if (httpResult == null || httpResult.isFailed()) {
                    return;
                }

                List<Product> products = httpResult.data.products;
                if (products != null && products.size() > 0) {
                    final List<Product> issues = httpResult.data.products;
                    mProducts.addAll(issues);
                    // Only IssueAdapter is notified here, because its section is already active
                    // from the first page.
                    mIssueAdapter.notifyDataSetChanged();
                    Logger.d(TAG+" onLoadMore size:"+issues.size());
                    if (issues.size() >= MAX_PAGE_SIZE) {
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                        notifyListDataEnd();
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                }

            }
        }.execute();
    }



    /**
     * Returns null for any id other than LOAD_ID_CARD_EXCHANGED.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == LOAD_ID_CARD_EXCHANGED) {
            // unread card exchanges of the current account
            String selection = "opt_user=? and read=0";
            // opt_user is bound to the current account and read=0 keeps only unread rows, newest
            // first by create_time.
            String[] selectionArgs = new String[] { String.valueOf(getCurrentOptAccount()) };

            String sortOrder = "create_time desc";
            loader = new CursorLoader(mContext, CardExchangeTable.CONTENT_URI, CardExchangeTable.ALL_COLUMNS, selection, selectionArgs, sortOrder);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOAD_ID_CARD_EXCHANGED:
                // A null cursor leaves the badge as it is.
                if (data == null) {
                    return;
                }
                // Any unread row shows the badge, and zero rows hide it.
                if (data.getCount() > 0) {
                    mFriendNewsImageView.setVisibility(View.VISIBLE);
                } else {
                    mFriendNewsImageView.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the header from the nickname, head image and sex that ConfigSet holds, without
        // fetching again. A missing sex defaults to 0, which shows the boy icon.
        if (requestCode == REQUEST_CODE_PROFILE && resultCode == Activity.RESULT_OK) {
            String headimage = ConfigSet.getString("head_image", null);
            ImageLoader.getInstance().displayImage(headimage, mPortraitImageView, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());

            String nickname = ConfigSet.getString("nickname", null);
            mUsernameTextView.setText(nickname);


            int sex = ConfigSet.getInt("sex", 0);
            int resId = sex == 2 ? R.drawable.icon_girl : R.drawable.icon_boy;
            mSexImageView.setImageResource(resId);
        }
    }
}
