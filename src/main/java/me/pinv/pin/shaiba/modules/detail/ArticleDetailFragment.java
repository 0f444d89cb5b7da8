/*
 * Shows one article's detail screen: a list whose header renders the product and whose rows are
 * its comments, with a bottom toolbar for the wish, comment, share and more actions. The article
 * id comes from the fragment arguments in onCreate. onActivityCreated then fires the detail POST,
 * and its success callback fills mProduct and mComments, builds the adapter and binds the header
 * and toolbar, so most later actions expect that request to have succeeded. Pull-to-refresh and
 * load-more both rerun the same detail request. Commenting, reporting and editing go through other
 * activities, and their results come back through onActivityResult, which appends comments or
 * rebinds the header.
 */
package me.pinv.pin.shaiba.modules.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.prilatia.wuyue.R;
import com.prilatia.wuyue.wxapi.WxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.behavior.BehaviorsManager;
import me.pinv.pin.dialog.ActionSheet;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Comment;
import me.pinv.pin.network.main.Detail;
import me.pinv.pin.network.main.DetailResult;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.browser.BrowserActivity;
import me.pinv.pin.shaiba.modules.comment.CommentActivity;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.settings.tipoff.TipOffActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.listview.SbListView;

/**
 * Acts as its own click listener for the title bar and toolbar, and as the SbListView refresh and
 * scroll listener; the three scroll callbacks are empty.
 */
public class ArticleDetailFragment extends BaseUIFragment
        implements View.OnClickListener, SbListView.IXListViewListener, SbListView.OnXScrollListener {

    /**
     * Page-size threshold: a detail response with fewer than 20 comments is treated as the whole
     * list, so load-more is disabled and the end footer is added; 20 or more keeps load-more on.
     */
    private static final int MAX_PAGE_SIZE = 20;

    /**
     * Product id read from the extra_product_id argument; it is sent as pid in the detail,
     * product-delete and comment-delete requests and passed to CommentActivity.
     */
    private String mArgsArticleId;

    /**
     * Request code for CommentActivity, used both by the toolbar comment button and by tapping a
     * comment row; an OK result carries the new comment to append.
     */
    private final int REQUEST_CODE_COMMENT = 1;

    /**
     * Public request code whose OK result sets the product's queryBuyInfo flag and rebinds the
     * header; in this class it is only checked in onActivityResult.
     */
    public final int REQUEST_CODE_BEG = 3;

    private View mTitlebarCancel;

    private View mTitlebarMore;

    private View mToolBarMoreView;

    private View mToolBarShareView;

    private View mToolBarCommentView;

    private View mToolBarWishView;

    private ImageView mWishImageView;

    private SbListView mListView;

    private View mLoadingView;

    private View mBodyView;

    /**
     * Null until the first detail request succeeds and replaced by each refresh; the wish, share,
     * edit and report handlers read it and expect it to be loaded.
     */
    private Product mProduct;

    /**
     * Comment list from the first load; deleteComment and onActivityResult change it and then call
     * notifyDataSetChanged on the adapter built from it. A refresh passes new comments to the
     * adapter through setComments and does not reassign this field.
     */
    private ArrayList<Comment> mComments;

    private ArticleDetailAdapter mDetailAdapter;

    /**
     * Most recently shown action sheet, either share or more; onBackPressed lets it consume the
     * back key first.
     */
    private ActionSheet mActionSheet;

    /**
     * WeChat API handle created in init and used by the background share task to send the request.
     */
    private IWXAPI mWXApi;

    /**
     * End-of-list footer, inflated and added at most once by notifyListDataEnd.
     */
    private View mFooterView;

    /**
     * List header that renders the product: created in onCreateView, given the product after each
     * successful load, and handed results for request code 2.
     */
    private ArticleDetailListHeader mDetailListHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and carry this key; the id read here is reused for every
        // request on this screen.
        mArgsArticleId = getArguments().getString("extra_product_id");
        Logger.d(TAG + " onCreate mArgsArticleId:" + mArgsArticleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_article_detail, container, false);
        mTitlebarCancel = view.findViewById(R.id.btn_back);
        mTitlebarMore = view.findViewById(R.id.btn_more);
        mToolBarMoreView = view.findViewById(R.id.layout_more);
        mToolBarShareView = view.findViewById(R.id.layout_share);
        mToolBarCommentView = view.findViewById(R.id.layout_comment);
        mToolBarWishView = view.findViewById(R.id.layout_wish);

        mWishImageView = (ImageView) view.findViewById(R.id.image_wish);
        mListView = (SbListView) view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.layout_loading);
        mBodyView = view.findViewById(R.id.layout_body);
        mDetailListHeaderView = new ArticleDetailListHeader(this, mContext);
        // The header goes in before any adapter is set, so list positions are offset by
        // getHeaderViewsCount() in the click, context-menu and scroll code below.
        mListView.addHeaderView(mDetailListHeaderView);

        // Enables onCreateOptionsMenu, which adds items only if mProduct is already loaded when
        // the menu is built.
        setHasOptionsMenu(true);

        setupViewsListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product", mArgsArticleId);
        // Logs an analytics event named show_detail_page with the article id as its label.
        MobclickAgent.onEvent(mContext, "show_detail_page", mArgsArticleId);
        // The detail request is started before init creates mWXApi; sharing cannot be reached
        // until the body is shown after a successful load.
        doLoadingArticleDetailTask();
        init();
    }

    private void init() {
        // Creates the WeChat API handle with the app id and registers the app only when the WeChat
        // app is installed; the share task calls sendReq on this handle either way.
        mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        if (mWXApi.isWXAppInstalled()) {
            mWXApi.registerApp("YOUR_WX_APP_ID");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops contributing options items and detaches the like-resource callback registered for
        // this context before the view is torn down.
        setHasOptionsMenu(false);
        BehaviorsManager.getInstance(C.get()).removeLikeResourceCallBack(mContext);
        super.onDestroyView();
    }

    private void setupViewsListener() {
        mTitlebarCancel.setOnClickListener(this);
        mTitlebarMore.setOnClickListener(this);
        mToolBarShareView.setOnClickListener(this);
        mToolBarWishView.setOnClickListener(this);
        mToolBarCommentView.setOnClickListener(this);
        mToolBarMoreView.setOnClickListener(this);

        // Makes this fragment receive onRefresh and onLoadMore from the list, plus its scroll
        // callbacks.
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(21)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.d(TAG + " onItemClick position:" + position);
                // Ignore clicks on header and footer views
                if (position > mListView.getCount() - mListView.getFooterViewsCount() - 1) {
                    return;
                }
                if (position < mListView.getHeaderViewsCount()) {
                    return;
                }

                // getItemAtPosition goes through the list's wrapped adapter, which already
                // accounts for headers, so the raw position is used here; the context-menu
                // handlers instead subtract the header count before calling mDetailAdapter
                // directly.
                Comment comment = (Comment) adapterView.getItemAtPosition(position);
                // Opens CommentActivity as a reply: the comment author's extraId and display name
                // are passed so the new comment is aimed at that author.
                String replayName = ContactUtils.getDisplayName(comment, mProduct);
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_article_id", mArgsArticleId);
                intent.putExtra("extra_reply_phone", comment.extraId);
                intent.putExtra("extra_reply_name", replayName);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        });
        mListView.setOnCreateContextMenuListener(this);
    }

    private void doLoadingArticleDetailTask() {
        // The current account goes in the query string and the product id in the POST body as pid.
        final String url = String.format("http://api.example/ypw/product/detail.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = new HashMap<>();
        params.put("pid", mArgsArticleId);
        // BaseHttpRequestListener, built with this fragment, is extended here with loading and
        // body visibility, the content area id and a retry that reissues this same request.
        uiAsyncHttpPostRequest(url, params, new BaseHttpRequestListener(this) {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHttpRequestSuccess(final Object obj) {
                // The body is shown only on success; on failure the loading view is hidden and the
                // body stays as it was.
                mLoadingView.setVisibility(View.GONE);
                mBodyView.setVisibility(View.VISIBLE);
                Detail detail = (Detail) obj;
                mProduct = detail.product;
                mComments = detail.comments;
                Logger.v(TAG + " doLoadingArticleDetailTask " + mProduct);
                // The adapter is created on each full load; later refreshes reuse it through
                // setComments.
                mDetailAdapter = new ArticleDetailAdapter(mContext, ArticleDetailFragment.this, mComments);
                mListView.setAdapter(mDetailAdapter);
                mDetailListHeaderView.setProduct(detail.product);
                updateBottomToolbar(mProduct);
                // Example: 7 comments turns pull-load off and adds the end footer; exactly 20
                // leaves pull-load on.
                if (detail.comments.size() < MAX_PAGE_SIZE) {
                    mListView.setPullLoadEnable(false);
                    notifyListDataEnd();
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                // Base failure handling runs first, then the loading view is hidden.
                super.onHttpRequestFailed(errorCode, errorMessage, object);
                mLoadingView.setVisibility(View.GONE);
                // For this one server error code a long toast is shown and the hosting activity is
                // closed; any other code leaves the screen open.
                if (errorCode.equals("2000003")) {
                    Toast.makeText(mContext, "该帖已被删除", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            @Override
            public int getContentId() {
                return R.id.layout_content;
            }

            @Override
            public void onRetryEventListener() {
                Logger.d(TAG + " onRetryEventListener");
                // Retries with the same id and account by rerunning the whole load, including the
                // loading view.
                doLoadingArticleDetailTask();
            }
        }, DetailResult.class);
    }

    @Override
    public boolean onBackPressed() {
        // Back-key order: an open action sheet consumes it first; otherwise, if ShaibaActivity has
        // no live instance, it is started and this activity finished so the user lands on the main
        // screen; otherwise false lets default handling run.
        if (null != mActionSheet && mActionSheet.onBackPressed()) {
            return true;
        } else if (!ShaibaActivity.isInstanceActive()) {
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View view) {
        // Every action except back checks login first and shows the register guide when logged
        // out; btn_more and layout_more lead to the same action sheet.
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.btn_more:
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    showMoreFunction();
                }
                break;
            case R.id.layout_comment:
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("extra_article_id", mArgsArticleId);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
                break;
            case R.id.layout_wish:
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    // doAddWishTask checks login again; the clicked view is passed, but both
                    // animations always target mWishImageView.
                    doAddWishTask(view);
                }
                break;
            case R.id.layout_share:
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    showShareActionSheet();
                }
                break;
            case R.id.layout_more:
                if (!isLogin()) {
                    showRegisterGuideDialog();
                } else {
                    showMoreFunction();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays a 500 ms decelerating fade-in and a scale from half size to full on the wish icon, all
     * three at once; the icon is disabled during the animation and shows the selected drawable at
     * start and end.
     */
    private void doAddWishlistAnima(final ImageView view) {
        //增加心愿动画
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.f).setDuration(500);
        animatorAlpha.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.f).setDuration(500);
        animatorX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.f).setDuration(500);
        animatorY.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY, animatorAlpha);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setEnabled(false);
                view.setImageResource(R.drawable.ic_timeline_dreamlist_p);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setImageResource(R.drawable.ic_timeline_dreamlist_p);
                view.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Shrinks the icon to 20% in 500 ms while it shows the selected drawable; at the end it
     * switches to the unselected drawable.
     */
    private void doRemoveWishlistAnima(final ImageView view) {
        Logger.d(TAG + " doRemoveWishlistAnima ");
        //取消心愿的动画,目前只是缩小
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.2f).setDuration(500);
        animatorScaleX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.2f).setDuration(500);
        animatorScaleY.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorScaleX, animatorScaleY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setEnabled(false);
                view.setImageResource(R.drawable.ic_timeline_dreamlist_p);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setImageResource(R.drawable.ic_timeline_dreamlist_n);
                // Restores alpha and scale to 1, since the shrink leaves the icon at 0.2 scale.
                view.animate().alpha(1).scaleX(1).scaleY(1);
                view.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Toggles the wish state: reads the current state from BehaviorsManager, plays the matching
     * animation, asks BehaviorsManager to apply the opposite state, mirrors it in
     * mProduct.addWishList, then broadcasts list_data_changed for other screens.
     */
    private void doAddWishTask(View view) {
        if (!isLogin()) {
            showRegisterGuideDialog();
        } else {
            // Needs mProduct, so it only works after a completed detail load.
            boolean isWishList = BehaviorsManager.getInstance(C.get()).isWishlist(mProduct.productId, mProduct);
            if (isWishList) {
                doRemoveWishlistAnima(mWishImageView);
            } else {
                doAddWishlistAnima(mWishImageView);
            }
            // Passes the negated state: true to add when not yet wished, false to remove.
            BehaviorsManager.getInstance(C.get()).doWishListResources(null, mProduct.productId, !isWishList);
            mProduct.addWishList = !isWishList;
            // Local broadcast only; receivers must register for this exact action string through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(mContext).
                    sendBroadcast(new Intent("me.pinv.pin.action.list_data_changed"));
        }
    }

    /**
     * 分享素材到微信朋友圈或者好友
     */
    private void showShareActionSheet() {
        // Index 0 shares to the WeChat timeline and index 1 to a WeChat chat; any other index does
        // nothing.
        mActionSheet = ActionSheet.newActionSheet(new CharSequence[]{"分享到微信朋友圈", "分享到微信好友"}, new ActionSheet.OnClickListener() {
            @Override
            public void onClick(ActionSheet dialog, int which) {
                if (which == 0) {
                    doWxSnsShare(true);
                } else if (which == 1) {
                    doWxSnsShare(false);
                }
            }
        }, null);
        mActionSheet.show(getFragmentManager());
    }

    /**
     * Builds and sends a WeChat webpage share on a background thread, with a progress dialog shown
     * from onPreExecute until onPostExecute; wxSns true picks the timeline scene, false a chat
     * session.
     */
    private void doWxSnsShare(final boolean wxSns) {
        Logger.d(TAG + " doWxSnsShare " + wxSns);
        new AsyncTask<Object, Integer, Boolean>() {
            SbProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                WxUtil.getConfig();

                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link is built from the product id and the current user id.
                webpage.webpageUrl = WxUtil.buildArticleWXShareUrl(mProduct.productId, getUserId());
                WXMediaMessage msg = new WXMediaMessage(webpage);
                // Timeline shares prefix the title with a bracketed tag and chat shares use the
                // bare description; both use the description as the message body.
                if (wxSns) {
                    msg.title = "【原创】" + mProduct.description;
                } else {
                    msg.title = mProduct.description;
                }
                msg.description = mProduct.description;
                String url = mProduct.originalPic;
                // Thumbnail bytes come from the original picture URL and are built on the
                // background thread.
                msg.thumbData = WxUtil.buildThumbByteArray(url);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is built from the scene flag and the product id; the SDK
                // returns it in the response so a reply can be matched to this share.
                req.transaction = WxUtil.buildSnsTransaction(wxSns, mProduct.productId);
                req.message = msg;
                req.scene = wxSns ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                mWXApi.sendReq(req);
                // Returns true whatever sendReq returned; onPostExecute only logs the value and
                // dismisses the dialog.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                Logger.d(TAG + " doWxSnsShare onPostExecute " + aBoolean);
                if (null != dialog) {
                    dialog.dismiss();
                }
            }

        }.execute();
    }

    /**
     * Does nothing until the product has loaded. The owner (product extraId equal to the current
     * account) gets Edit and Delete; anyone else gets Report.
     */
    private void showMoreFunction() {
        if (null != mProduct) {
            boolean isSelf = mProduct.extraId.equals(getCurrentOptAccount());
            if (isSelf) {
                mActionSheet = ActionSheet.newActionSheet(new CharSequence[]{"编辑", "删除"}, new ActionSheet.OnClickListener() {
                    @Override
                    public void onClick(ActionSheet actionSheet, int position) {
                        if (position == 0) {
                            Intent i = new Intent(mContext, CreationActivity.class);
                            // Edit hands the whole Product to CreationActivity as an extra, so
                            // Product has to be Serializable or Parcelable.
                            i.putExtra("extra_article", mProduct);
                            startActivity(i);
                        } else if (position == 1) {
                            showProductDeleteDialog();
                        }
                    }
                }, null);
            } else {
                mActionSheet = ActionSheet.newActionSheet(new CharSequence[]{"举报"}, new ActionSheet.OnClickListener() {
                    @Override
                    public void onClick(ActionSheet actionSheet, int position) {
                        if (position == 0) {
                            if (mProduct != null) {
                                Intent intent = new Intent(mContext, TipOffActivity.class);
                                intent.putExtra("extra_target_phone", mProduct.extraId);
                                intent.putExtra("extra_product_id", mProduct.productId);
                                // Product reports pass an empty comment id; comment reports from
                                // the context menu pass the comment's id instead.
                                intent.putExtra("extra_comment_id", "");
                                startActivity(intent);
                            }
                        }
                    }
                }, null);
            }
            mActionSheet.show(getFragmentManager());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are added only if mProduct is loaded when the menu is created: Delete (id 1) and
        // Edit (id 3) for the owner, Report (id 2) otherwise. Id 0 is handled below but never
        // added here.
        if (mProduct != null) {
            boolean isSelf = mProduct.extraId.equals(getCurrentOptAccount());
            if (isSelf) {
                menu.add(Menu.NONE, 1, 1, "删除");
                menu.add(Menu.NONE, 3, 3, "编辑");
            } else {
                menu.add(Menu.NONE, 2, 2, "举报");
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids match those added in onCreateOptionsMenu; id 0 opens the product's buy link in
        // BrowserActivity.
        switch (item.getItemId()) {
            case 0: {
                //查看原文
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("target_url", mProduct.buyLink);
                startActivity(intent);
                break;
            }
            case 1:
                showProductDeleteDialog();
                break;
            case 2:
                if (mProduct != null) {
                    Intent intent = new Intent(mContext, TipOffActivity.class);
                    intent.putExtra("extra_target_phone", mProduct.extraId);
                    intent.putExtra("extra_product_id", mProduct.productId);
                    intent.putExtra("extra_comment_id", "");
                    startActivity(intent);
                }
                break;
            case 3:
                Intent i = new Intent(mContext, CreationActivity.class);
                i.putExtra("extra_article", mProduct);
                startActivity(i);
            default:
                break;
        }
        // Returns true for every item, including ids this fragment does not handle.
        return true;
    }

    private void deleteComment(final Comment comment) {

        // Deletes one comment by pid and cid; a non-cancelable progress dialog covers the request,
        // and the comment leaves mComments only on success.
        final String url = String.format("http://api.example/ypw/product/deleteComment.json?phone=%s", getCurrentOptAccount());
        HashMap<String, String> map = Maps.newHashMap();
        map.put("pid", mArgsArticleId);
        map.put("cid", comment.commentId);
        uiAsyncHttpPostRequest(url, map, new HttpRequestListener() {
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                dialog = new SbProgressDialog(mContext);
                dialog.setMessage("正在删除");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                Toast.makeText(mContext, "删除评论成功", Toast.LENGTH_SHORT).show();
                // The same Comment object taken from the adapter is removed, so it matches by
                // reference under any equals that keeps the usual contract.
                mComments.remove(comment);
                mDetailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                dialog.dismiss();
                Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
            }
        }, BaseHttpResult.class);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Logger.d(TAG + " onCreateContextMenu position:" + acmi.position);
        // The menu info position includes the header, so the header count is subtracted; with one
        // header, raw position 3 is comment 2, and raw position 0 (the header) gives -1 and adds
        // no items.
        int position = acmi.position - mListView.getHeaderViewsCount();
        if (position >= 0 && position < mDetailAdapter.getCount()) {
            Comment comment = mDetailAdapter.getItem(position);
            // Own comments get Delete (group 0, id 0) and others get Report (group 1, id 1); every
            // comment row also gets Copy (id 2).
            boolean isMyComment = comment.extraId.equals(getCurrentOptAccount());
            if (isMyComment) {
                menu.add(0, 0, 0, "删除评论");
            } else {
                menu.add(1, 1, 1, "举报");
            }
            menu.add(0, 2, 2, "复制");
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Recomputes the adapter position the same way, then id 0 deletes, id 1 reports, and any
        // other id copies the comment text to the clipboard.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = menuInfo.position - mListView.getHeaderViewsCount();
        Logger.d(TAG + " onContextItemSelected position:" + position);
        Comment comment = mDetailAdapter.getItem(position);
        if (menuItem.getItemId() == 0) {
            //删除评论
            deleteComment(comment);
        } else if (menuItem.getItemId() == 1) {
            Intent intent = new Intent(mContext, TipOffActivity.class);
            intent.putExtra("extra_target_phone", comment.extraId);
            intent.putExtra("extra_comment_id", comment.commentId);
            // The report carries the comment author, the comment id and the product id, so it
            // needs mProduct to be loaded.
            intent.putExtra("extra_product_id", mProduct.productId);
            startActivity(intent);
        } else {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", comment.comment);
            cmb.setPrimaryClip(clip);
        }
        return super.onContextItemSelected(menuItem);
    }

    private void showProductDeleteDialog() {
        // Sends the product-delete request as soon as it is called, with no confirmation. Success
        // removes the local timeline rows, broadcasts action_delete_resource with the id and
        // closes the activity; failure only dismisses the progress dialog.
        String url = String.format("http://api.example/ypw/product/delete.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = Maps.newHashMap();
        params.put("pid", mArgsArticleId);
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                dialog = new SbProgressDialog(mContext);
                dialog.setMessage("正在删除,请稍候....");
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                // Local timeline rows whose product_id equals the argument id are deleted, so
                // cached lists no longer show this product.
                C.get().getContentResolver().delete(TimelineTable.COLUMNS.CONTENT_URI,
                        "product_id=?",
                        new String[]{getProduceId()});
                Intent intent = new Intent("action_delete_resource");
                intent.putExtra("action_extra_product_id", mArgsArticleId);
                // Local broadcast with the deleted id, for screens that keep this product in
                // memory.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                getActivity().finish();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                dialog.dismiss();
            }
        }, BaseHttpResult.class);
    }


    private String getProduceId() {
        // Returns the argument id, the same value sent as pid.
        return mArgsArticleId;
    }

    /**
     * 更新底部的心愿框
     */
    private void updateBottomToolbar(Product product) {
        // Sets the wish icon drawable from BehaviorsManager's state for this product; both
        // branches enable the icon.
        boolean isWishList = BehaviorsManager.getInstance(C.get()).isWishlist(product.productId, product);
        if (isWishList) {
            mWishImageView.setImageResource(R.drawable.ic_timeline_dreamlist_p);
            mWishImageView.setEnabled(true);
        } else {
            mWishImageView.setImageResource(R.drawable.ic_timeline_dreamlist_n);
            mWishImageView.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches results: an OK on the comment code appends the new comment and scrolls to it;
        // code 2 goes to the header whatever the result code; an OK on REQUEST_CODE_BEG sets
        // queryBuyInfo and rebinds the header.
        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK) {
            // The new comment arrives as a Serializable extra, so data must be non-null when the
            // result is OK.
            Comment comment = (Comment) data.getSerializableExtra("activity_result_extra_comment");
            Logger.d(TAG + " onActivityResult " + comment);
            // Needs mComments and mDetailAdapter from the first detail load.
            mComments.add(comment);
            mDetailAdapter.notifyDataSetChanged();
            autoScrollToBottom();
        }
        else if (requestCode == 2) {
            mDetailListHeaderView.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == REQUEST_CODE_BEG && resultCode == Activity.RESULT_OK) {
            mProduct.queryBuyInfo = true;
            mDetailListHeaderView.setProduct(mProduct);
        }
    }

    private void autoScrollToBottom() {
        // Selects the last comment row, for example one header and 5 comments gives index 1 + 5 -
        // 1 = 5, aligned to the top edge.
        mListView.setSelectionFromTop(mListView.getHeaderViewsCount() + mDetailAdapter.getCount() - 1, 0);
    }

    private void notifyListViewRefreshEnd() {
        // Ends both the refresh and load-more indicators, because either gesture leads to the same
        // request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Refetches the whole detail without the loading overlay; success replaces the product and
        // the adapter's comments, rebinds the header and toolbar, and recomputes whether more can
        // be loaded.
        String url = String.format("http://api.example/ypw/product/detail.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = new HashMap<>();
        params.put("pid", mArgsArticleId);
        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            @Override
            public void onPreHttpRequest(GsonRequest request) {
            }

            @Override
            public void onHttpRequestSuccess(final Object obj) {
                notifyListViewRefreshEnd();
                Detail detail = (Detail) obj;
                mProduct = detail.product;
                mDetailAdapter.setComments(detail.comments);
                mDetailListHeaderView.setProduct(detail.product);
                updateBottomToolbar(mProduct);
                if (detail.comments.size() < MAX_PAGE_SIZE) {
                    mListView.setPullLoadEnable(false);
                    // Once added, the end footer stays after later refreshes, even if a later
                    // response has 20 or more comments and pull-load is turned back on.
                    notifyListDataEnd();
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                notifyListViewRefreshEnd();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        }, DetailResult.class);
    }

    @Override
    public void onLoadMore() {
        // Load-more reuses onRefresh, so it refetches the same detail and replaces the comment
        // list rather than requesting a next page.
        onRefresh();
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void notifyListDataEnd() {
        // Only the first call adds the footer; later calls do nothing because mFooterView is kept.
        if (null == mFooterView) {
            mFooterView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_end, null);
            mListView.addFooterView(mFooterView);
        }
    }

    public Product getProduct() {
        // Returns the loaded product, or null before the first successful load, to code holding
        // this fragment, such as the header and adapter it is passed to.
        return mProduct;
    }
}
