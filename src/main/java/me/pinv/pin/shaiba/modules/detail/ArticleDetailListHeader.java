/*
 * Builds the header at the top of an article detail list: it inflates a fixed layout and fills it
 * from the Product given to setProduct. That covers the author portrait, name and relation, time,
 * purchase info, tags, comment count, likers, a system comment, the title, and a body of text and
 * image cells added at runtime. mProduct is the shared state that every binding method reads, and
 * the like button's success callback writes back into it and redraws the liker row. Taps on the
 * portrait, like button and more-likers arrow first go through the owning fragment's login check.
 * Image cells open a full-screen viewer, text cells offer copy on long press, and the host must
 * forward onActivityResult for purchase-info edits.
 */
package me.pinv.pin.shaiba.modules.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.behavior.BehaviorsManager;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.modules.imagedetail.ImageMedia;
import me.pinv.pin.modules.imagedetail.ImagesViewerActivity;
import me.pinv.pin.netapi.LikeResult;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.network.main.SystemComment;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.shaiba.modules.browser.BrowserActivity;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.detail.widget.LikeUsersLayout;
import me.pinv.pin.shaiba.modules.detail.widget.PurchaseLayout;
import me.pinv.pin.shaiba.modules.likeuser.LikeUsersActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.timeline.widget.TagTextView;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.TimeUtil;
import me.pinv.pin.widget.SquareImageView;
import me.pinv.pin.widget.font.FontTextView;

public class ArticleDetailListHeader extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Taken from the runtime class, so every log line is prefixed with the concrete class name.
     */
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Set only by the fragment constructor; the portrait, like and more-likers click handlers call
     * its login check and register dialog.
     */
    private ArticleDetailFragment mDetailFragment;

    private LinearLayout mContentLayout;
    private View mLikeCountLayout;
    private TextView mLikeCountTextView;
    private ImageView mLikeCountImageView;
    private PurchaseLayout mPurchaseLayout;
    private TextView mRelationnameTextView;
    private TextView mUsernameTextView;
    private ImageView mUserPortraitImageView;
    private LikeUsersLayout mLikeUserLayout;
    private ImageView mLikeUserMoreImageView;
    private TextView mTimeTextView;
    private TextView mArticleTitleTextView;
    private TagTextView mTagTextView;
    private TextView mCommentCountTextView;

    private View mSysCommentLayout;
    private ImageView mSysCommentPortraitImageView;
    private TextView mSysCommentNickTextView;
    private TextView mSysCommentContentTextView;

    /**
     * Product currently bound; replaced by setProduct and mutated in place by the like success
     * callback (pinUsers, pincount, pin).
     */
    private Product mProduct;
    private Bundle mArguments;
    private ImageView mFirstLikeHintImageView;

    /**
     * Request code the host passes back through onActivityResult so this header can pick up the
     * edited purchase info.
     */
    public static final int REQUEST_CODE_EDIT_PURCHASE_INFO = 0x00002;

    public ArticleDetailListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleDetailListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constructor for creating the header in code from the detail fragment, which also supplies
     * the fragment that gates clicks on login.
     */
    public ArticleDetailListHeader(ArticleDetailFragment detailFragment, Context context) {
        super(context);
        mDetailFragment = detailFragment;
        init(context);
    }

    /**
     * Shared by all constructors: stores the context, stacks children vertically, inflates the
     * layout and then looks up its views.
     */
    private void init(Context context) {
        mContext = context;

        setOrientation(VERTICAL);

        // Passing this as the root attaches the inflated children directly to the header, so
        // findViewById in initUI can find them afterwards.
        LayoutInflater.from(context).inflate(R.layout.list_header_article_detail, this);

        initUI();
    }

    @Deprecated
    public void setArguments(Bundle arguments) {
        mArguments = arguments;
        initDataWithProduct(mProduct);
    }

    /**
     * Binds a product and redraws the whole header; product must be non-null because
     * initDataWithProduct dereferences it at once. Calling it again rebuilds the body cleanly,
     * since dynamicLoadContent clears old cells first.
     */
    public void setProduct(Product product) {
        mProduct = product;
        initDataWithProduct(mProduct);
    }

    private Bundle getArguments() {
        return mArguments;
    }

    /**
     * Caches every child view once after inflation, then wires the click listeners that need those
     * references.
     */
    private void initUI() {
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);

        mLikeCountLayout = findViewById(R.id.layout_like_count);
        mLikeCountTextView = (TextView) findViewById(R.id.text_like_count);
        mLikeCountImageView = (ImageView) findViewById(R.id.image_like);

        mPurchaseLayout = (PurchaseLayout) findViewById(R.id.layout_purchase);

        mRelationnameTextView = (TextView) findViewById(R.id.text_relation);
        mUsernameTextView = (TextView) findViewById(R.id.text_username);
        mUserPortraitImageView = (ImageView) findViewById(R.id.image_user_portrait);

        mTimeTextView = (TextView) findViewById(R.id.text_timestamp);

        mArticleTitleTextView = (TextView) findViewById(R.id.text_article_title);

        mTagTextView = (TagTextView) findViewById(R.id.text_product_tags);

        mCommentCountTextView = (TextView) findViewById(R.id.text_product_comment_count);

        mLikeUserLayout = (LikeUsersLayout) findViewById(R.id.layout_like_users);
        mLikeUserMoreImageView = (ImageView) findViewById(R.id.image_likeuser_more);
        mFirstLikeHintImageView = (ImageView) findViewById(R.id.image_first_like);

        mSysCommentLayout = findViewById(R.id.layout_sys_comment);
        mSysCommentPortraitImageView = (ImageView) findViewById(R.id.image_portrait);
        mSysCommentNickTextView = (TextView) findViewById(R.id.text_comment_title);
        mSysCommentContentTextView = (TextView) findViewById(R.id.text_comment);

        setupListener();
    }

    /**
     * Wraps each path as an ImageMedia for the viewer; a null list gives an empty list instead of
     * throwing.
     */
    private ArrayList<ImageMedia> buildArrayList(List<String> paths) {
        ArrayList<ImageMedia> medias = new ArrayList<ImageMedia>();
        if (paths != null) {
            for (String path : paths) {
                medias.add(ImageMedia.newImageMedia(path));
            }
        }
        return medias;
    }

    /**
     * Fills every header section from the product, in order: author row, time, purchase, tags,
     * comment count, likers and like state, like label, system comment, title, then the dynamic
     * body.
     */
    private void initDataWithProduct(Product product) {
        Logger.d(TAG + " initDataWithProduct " + product);

        ImageLoader.getInstance().displayImage(product.headImage,
                mUserPortraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        // An empty or null nick falls back to a fixed placeholder name.
        mUsernameTextView.setText(TextUtils.isEmpty(product.nick) ? "未知的昵称" : product.nick);

        // A local contact name for the author wins over the friend-of relation. For example, if
        // extraId matches a contact, the friend icon and that name show even when whoseFriendPhone
        // is also set; only without a contact match does the friend-of icon show with the relation
        // name plus a suffix, and with neither the row is hidden.
        String contactName = ContactUtils.getDisplayName(product.extraId, null);
        String relationName = ContactUtils.getDisplayName(product.whoseFriendPhone, product.whoseFriendNick);
        if (!TextUtils.isEmpty(contactName)) {
            mRelationnameTextView.setVisibility(View.VISIBLE);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_timeline_friend);
            mRelationnameTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mRelationnameTextView.setText(contactName);
        } else if (!TextUtils.isEmpty(relationName)) {
            mRelationnameTextView.setVisibility(View.VISIBLE);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_timeline_of_friend);
            mRelationnameTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mRelationnameTextView.setText(relationName + "的朋友");
        } else {
            mRelationnameTextView.setVisibility(View.GONE);
        }

        mTimeTextView.setText(TimeUtil.getFormatDateStr(product.updateTime, mContext));

        // Passes mProduct, which setProduct has just set to the same object as product.
        mPurchaseLayout.setProduct(mProduct);

        // A null or empty tag list hides the tag row, so no empty tag view stays on screen.
        List<Tag> tags = mProduct.simpleTags;
        if (tags != null && tags.size() > 0) {
            mTagTextView.setTagText(tags);
            mTagTextView.setVisibility(View.VISIBLE);
        } else {
            mTagTextView.setVisibility(View.GONE);
        }

        mCommentCountTextView.setText(mProduct.commentCount + "・评论");

        // Liker row and like-button state come from pinUsers and BehaviorsManager; the label with
        // the count is set separately by updateLikeIconStatus.
        updateLikeUsersView();

        updateLikeIconStatus();

        updateSysComment();

        if (TextUtils.isEmpty(mProduct.title)) {
            mArticleTitleTextView.setVisibility(View.GONE);
        } else {
            mArticleTitleTextView.setVisibility(View.VISIBLE);
            mArticleTitleTextView.setText(mProduct.title);
        }

        dynamicLoadContent();
    }

    private int getResIdBySource(int source) {
        int defaultResId = R.drawable.ic_purchase_other_n;

        if (source == 0) defaultResId = R.drawable.ic_purchase_other_n;
        else if (source == 1) defaultResId = R.drawable.ic_purchase_taobao_n;
        else if (source == 4) defaultResId = R.drawable.ic_purchase_amazon_n;
        else if (source == 3) defaultResId = R.drawable.ic_purchase_dangdang_n;
        else if (source == 2) defaultResId = R.drawable.ic_purchase_jd_n;
        else if (source == 5) defaultResId = R.drawable.ic_purchase_1haodian_n;

        return defaultResId;
    }

    /**
     * Rebuilds the body from showContent: each CellContent becomes a cell item, text items become
     * copyable TextViews and image items become square images that open the image viewer. A null
     * showContent leaves the body empty and only logs.
     */
    private void dynamicLoadContent() {
        Logger.d(TAG + " dynamicLoadContent " + mProduct.contentStr);

        // Clears cells from an earlier bind so rebinding does not duplicate the body.
        mContentLayout.removeAllViews();

        if (mProduct.showContent != null) {
            List<ICellItem> cellItems = Lists.newArrayList();

            for (CellContent content : mProduct.showContent) {
                cellItems.add(content.toCellItem());
            }

            // i walks all cells while imagePos counts only image cells. With cells [text, image,
            // text, image], the images get indexes 0 and 1, not 1 and 3.
            for (int i = 0, imagePos = 0; i < cellItems.size(); i++) {
                final ICellItem cellItem = cellItems.get(i);

                // Cell items that are neither text nor image are skipped and add no view.
                if (cellItem instanceof TextCellItem) {
                    TextView textView = createDefaultTextView();
                    textView.setText(((TextCellItem) cellItem).text);
                    // The long-click listener is attached only to text cells, which is why
                    // onLongClick can cast its view to TextView.
                    textView.setOnLongClickListener(this);
                    mContentLayout.addView(textView, getChildTextLayoutParam(false));
                } else if (cellItem instanceof ImageCellItem) {
                    String url = ((ImageCellItem) cellItem).url;
                    ImageView imageView = createDefaultImageView();
                    ImageLoader.getInstance().displayImage(url,
                            imageView,
                            ImageLoaderContants.getPicDetailImageOption(),
                            ImageLoaderContants.getAnimateFirstListener());
                    // Captured as a final copy because imagePos keeps changing after the listener
                    // is created.
                    final int finalImagePos = imagePos;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ImagesViewerActivity.class);
                            // The viewer gets the product's realShotPics list with the image-cell
                            // index as its start position, so that list has to follow the same
                            // order as the image cells.
                            intent.putExtra("data", buildArrayList(mProduct.realShotPics));
                            intent.putExtra("index", finalImagePos);
                            mContext.startActivity(intent);
                        }
                    });
                    mContentLayout.addView(imageView, getChildImageLayoutParam());
                    imagePos++;
                }
            }
        } else {
            Logger.e(TAG + " dynamicLoadContent cellItem null");
        }
    }

    private TextView createDefaultTextView() {
        // Body text style: black, size 15 (sp by default for setTextSize) and 1.3 times line
        // spacing plus one extra pixel.
        TextView textView = new FontTextView(mContext);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextSize(15);
        textView.setLineSpacing(1f, 1.3f);
        return textView;
    }

    private ImageView createDefaultImageView() {
        // Square view with FIT_XY, so each body image is stretched to a square as wide as the
        // content area.
        SquareImageView imageView = new SquareImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Full width, height from content, with 2dp above and below so stacked images sit close
     * together.
     */
    private LinearLayout.LayoutParams getChildImageLayoutParam() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppUtil.dp2px(mContext, 2);
        lp.bottomMargin = AppUtil.dp2px(mContext, 2);
        return lp;
    }

    /**
     * Full width with 10dp vertical and 5dp horizontal margins, so text sits further from its
     * neighbours than images do.
     */
    private LinearLayout.LayoutParams getChildTextLayoutParam(boolean cellItemDiff) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        if (cellItemDiff) {
            lp.topMargin = AppUtil.dp2px(mContext, 10);
            lp.bottomMargin = AppUtil.dp2px(mContext, 10);
        } else {
            lp.topMargin = AppUtil.dp2px(mContext, 10);
            lp.bottomMargin = AppUtil.dp2px(mContext, 10);
        }
        lp.leftMargin = AppUtil.dp2px(mContext, 5);
        lp.rightMargin = AppUtil.dp2px(mContext, 5);
        return lp;
    }

    private CharSequence buildText(String degree) {
        String textString = "体验家" + degree + "级";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textString);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFBA00"));
        spannableStringBuilder.setSpan(foregroundColorSpan, 3, ("体验家" + degree).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Shows the system comment block only when the product has one, binding its portrait, nick and
     * text; otherwise the whole block is gone.
     */
    private void updateSysComment() {
        if (mProduct.systemComment == null) {
            mSysCommentLayout.setVisibility(GONE);
        } else {
            SystemComment comment = mProduct.systemComment;
            mSysCommentLayout.setVisibility(VISIBLE);

            ImageLoader.getInstance().displayImage(comment.headImage,
                    mSysCommentPortraitImageView,
                    ImageLoaderContants.getPortraitDisplayImageOptions(),
                    ImageLoaderContants.getAnimateFirstListener());

            mSysCommentNickTextView.setText(comment.nick);
            mSysCommentContentTextView.setText(comment.comment);
        }
    }

    /**
     * Portrait, like button and more-likers arrow each check login on the fragment first, and show
     * the register guide dialog when not logged in.
     */
    private void setupListener() {
        mUserPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetailFragment.isLogin()) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    // The profile screen receives the author's userId under the extra_user_id key.
                    intent.putExtra("extra_user_id", mProduct.userId);
                    mContext.startActivity(intent);
                } else {
                    mDetailFragment.showRegisterGuideDialog();
                }
            }
        });

        mLikeCountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetailFragment.isLogin()) {
                    doLikeTask(v);
                } else {
                    mDetailFragment.showRegisterGuideDialog();
                }
            }
        });

        mLikeUserMoreImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetailFragment.isLogin()) {
                    Intent intent = new Intent(mContext, LikeUsersActivity.class);
                    // The full product is handed to the likers screen, not just its id.
                    intent.putExtra("extra_product", mProduct);
                    mContext.startActivity(intent);
                } else {
                    mDetailFragment.showRegisterGuideDialog();
                }
            }
        });
    }

    /**
     * Shows a one-item dialog; choosing it puts the given text on the system clipboard as plain
     * text.
     */
    private void showCopyDialog(final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", text);
                manager.setPrimaryClip(clip);
            }
        });
        builder.create().show();
    }

    /**
     * Opens the product's buy link in the in-app browser when the clicked view has the
     * product-info id; a null product or empty link does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_product_info) {
            Logger.d(TAG + " onClick " + (mProduct != null ? mProduct.buyLink : null));
            if (mProduct != null && !TextUtils.isEmpty(mProduct.buyLink)) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("target_url", mProduct.buyLink);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Returns true so the long press is consumed after the copy dialog appears; the text is
     * trimmed before copying.
     */
    @Override
    public boolean onLongClick(View v) {
        String text = ((TextView) v).getText().toString().trim();
        showCopyDialog(text);
        return true;
    }

    /**
     * Only acts on the purchase-info request with RESULT_OK; then data must carry the edited
     * product, which is shown in the purchase layout only, while mProduct keeps its old value.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_EDIT_PURCHASE_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("activity_result_extra_product");
                mPurchaseLayout.setProduct(product);
            }
        }
    }

    /**
     * With at least one liker it shows the liker row and more arrow and hides the first-like hint;
     * with null or empty pinUsers it does the reverse.
     */
    private void updateLikeUsersView() {
        List<Product.LikeUser> likeUsers = mProduct.pinUsers;
        if (likeUsers != null && likeUsers.size() > 0) {
            mFirstLikeHintImageView.setVisibility(GONE);
            mLikeUserLayout.setVisibility(VISIBLE);
            mLikeUserLayout.setLikeUsersData(likeUsers);
            mLikeUserMoreImageView.setVisibility(VISIBLE);
        } else {
            mLikeUserLayout.setVisibility(GONE);
            mFirstLikeHintImageView.setVisibility(VISIBLE);
            mLikeUserMoreImageView.setVisibility(GONE);
        }

        // A product already liked gets the filled icon and a disabled button, so the like action
        // cannot be started again from this header.
        if (BehaviorsManager.getInstance(C.get()).isLike(mProduct.productId, mProduct)) {
            Logger.d(TAG + " updateBottomToolbar like state " + mProduct.pin);
            mLikeCountImageView.setImageResource(R.drawable.ic_detail_like_p);
            mLikeCountLayout.setEnabled(false);
        } else {
            mLikeCountImageView.setImageResource(R.drawable.ic_detail_like_n);
            mLikeCountLayout.setEnabled(true);
        }
    }

    private String buildLikeUserDisplayString(List<Product.LikeUser> likeUsers) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < likeUsers.size(); i++) {
            Product.LikeUser user = likeUsers.get(i);
            sb.append(ContactUtils.getDisplayName(user.extraId, user.nick));
            if (i != likeUsers.size() - 1) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * A count of zero shows a fixed label instead of the digit; any other count shows its number,
     * for example 12 shows "12".
     */
    private void updateLikeIconStatus() {
        if (mProduct.pincount == 0) {
            mLikeCountTextView.setText("赞");
        } else {
            mLikeCountTextView.setText(String.valueOf(mProduct.pincount));
        }
    }

    /**
     * Plays the like animation at once, then asks BehaviorsManager to flip the current like state,
     * and right away broadcasts list_data_changed so other lists refresh without waiting for the
     * result. mContext has to be a BaseActivity, since it is cast for its login check.
     */
    private void doLikeTask(View view) {
        if (!((BaseActivity) mContext).isLogin()) {
            ((BaseActivity) mContext).showRegisterGuideDialog();
            return;
        } else {
            doLikeAnima(mLikeCountImageView);

            // The request sends the opposite of the stored state; since a liked product disables
            // the button, taps from this header send like = true.
            boolean isLike = BehaviorsManager.getInstance(C.get()).isLike(mProduct.productId, mProduct);
            BehaviorsManager.getInstance(C.get()).doLikeResources(mContext, mProduct.productId, !isLike, new BehaviorsManager.OnLikeBehaviorListener() {
                @Override
                public void onBehaviorFailed(LikeResult likeResult) {
                    Logger.d(TAG + " onBehaviorFailed " + likeResult);
                }

                @Override
                public void onBehaviorSuccess(LikeResult likeResult) {
                    Logger.d(TAG + " onBehaviorSuccess " + likeResult);
                    mProduct.pinUsers = likeResult.userList;
                    mProduct.pincount = likeResult.pinCount;
                    mProduct.pin = !mProduct.pin;
                    updateLikeUsersView();
                }
            });

            //通知列表更新
            LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(new Intent("me.pinv.pin.action.list_data_changed"));

        }
    }

    /**
     * Fades the icon in from transparent and scales it from half size to full over 500ms on both
     * axes, all three animators running together with deceleration.
     */
    private void doLikeAnima(final ImageView view) {
        Logger.d(TAG + " doLikeAnima " + view);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1F).setDuration(500);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.5F, 1F).setDuration(500);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.5F, 1F).setDuration(500);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The liked state is shown as the animation starts, before the server answers, and
                // the button is disabled so repeat taps cannot fire more requests.
                view.setImageResource(R.drawable.ic_detail_like_p);
                mLikeCountLayout.setEnabled(false);
                // Shows the expected count ahead of the reply: a pincount of 7 displays 8.
                mLikeCountTextView.setText(String.valueOf(mProduct.pincount + 1));
            }

            @Override
            public void onAnimationEnd(Animator animation) {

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
}
