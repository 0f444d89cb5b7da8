/*
 * Shows a product's purchase information in one of two inflated styles and wires each style to its
 * next screen. setProduct stores the product, then displayUIWithProduct picks a style. Style 2 is
 * used when name and price are both non-empty. Otherwise style 1 appears in one of three forms,
 * depending on whether the product belongs to the fragment's current user and whether anyone has
 * asked about it. Each display method sets both visibilities, so only one style shows at a time.
 * The ArticleDetailFragment is looked up once at construction, and it launches the edit and ask
 * screens, so their results return to it.
 */
package me.pinv.pin.shaiba.modules.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.beg.BegActivity;
import me.pinv.pin.shaiba.modules.browser.BrowserActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailFragment;
import me.pinv.pin.shaiba.modules.purchase.AddPurchaseInfoActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TimeUtil;

public class PurchaseLayout extends FrameLayout {
    private final String TAG = getClass().getSimpleName();

    /**
     * Also cast to BaseActivity, whose login state gates the ask action.
     */
    private Context mContext;
    private Product mProduct;
    private View mStyleLayout1;
    private View mStyleLayout2;
    /**
     * Found by its class-name tag in the host Activity's fragment manager, so the fragment must
     * already be added when this view is built; it stays null when the Context is not an Activity.
     */
    private ArticleDetailFragment mArticleDetailFragment;

    public PurchaseLayout(Context context) {
        super(context);

        init(context);
    }

    public PurchaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;

            mArticleDetailFragment = (ArticleDetailFragment)
                    activity.getFragmentManager().findFragmentByTag(ArticleDetailFragment.class.getName());
        }

        // Inflating with this as root attaches both style layouts as children, which the following
        // lookups depend on.
        LayoutInflater.from(mContext).inflate(R.layout.layout_detail_purchase, this);

        mStyleLayout1 = findViewById(R.id.layout_style_1);
        mStyleLayout2 = findViewById(R.id.layout_style_2);
    }

    /**
     * Nothing is shown until this is called; each call reruns the style choice and replaces the
     * click listeners.
     */
    public void setProduct(Product product) {
        mProduct = product;
        displayUIWithProduct();
    }

    /**
     * Name or price empty, owner is the current user and no askers gives the update prompt. The
     * same owner with askers gives the asker count. Any other owner gives the ask prompt. Name and
     * price both set gives the purchase details.
     */
    private void displayUIWithProduct() {
        // 根据商品的名称和价格，判断要显示哪种样式的购买LayoutPurchase
        if (TextUtils.isEmpty(mProduct.name) || TextUtils.isEmpty(mProduct.price)) {
            // product 的 name 和 price 为空
            if (mProduct.userId.equals(mArticleDetailFragment.getUserId())) {
                // 商品 所属用户是当前用户，并且
                if (mProduct.queryUsers == null || mProduct.queryUsers.size() == 0) {
                    // product 的 queryUsers 为空
                    Logger.d(TAG + " updateGoodsInfoView " + mProduct.queryUsers);
                    displayNoUserQueryUI();
                } else {
                    // product 的 queryUsers 不为空
                    displayUserQueryUI();
                }
            } else {
                // 商品 所属用户不是当前用户
                displayAskLZPurchaseInfoUI();
            }
        } else {
            // product 的 name 和 price 不为空
            displayProductPurchaseUI();
        }
    }

    /**
     * Shown to viewers who do not own the product; queryBuyInfo records whether this viewer
     * already asked.
     */
    private void displayAskLZPurchaseInfoUI() {
        mStyleLayout1.setVisibility(VISIBLE);
        mStyleLayout2.setVisibility(GONE);

        // 显示问楼主询问购买信息的UI
        ImageView portraitImageView = (ImageView) findViewById(R.id.image_style_1_portrait);

        portraitImageView.setImageResource(R.drawable.ic_ask_purchase_info);

        // Once the viewer has asked, the arrow is hidden and the listener removed, so no second
        // request starts from here.
        if (mProduct.queryBuyInfo) {
            ((TextView) findViewById(R.id.text_style_1_purchase)).setText("已向楼主询问购买信息");

            findViewById(R.id.image_style_1_arrow).setVisibility(GONE);
            mStyleLayout1.setOnClickListener(null);
        } else {
            ((TextView) findViewById(R.id.text_style_1_purchase)).setText("向楼主询问购买信息");

            mStyleLayout1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检测登录状态
                    BaseActivity activity = (BaseActivity) mContext;

                    if (activity.isLogin()) {
                        // 跳转到发起求购Activity
                        Intent intent = new Intent(mContext, BegActivity.class);
                        intent.putExtra("extra_product_id", mProduct.productId);
                        // Started through the fragment with request code 3, so the fragment's
                        // onActivityResult receives the outcome.
                        mArticleDetailFragment.startActivityForResult(intent, 3);
                    } else {
                        activity.showRegisterGuideDialog();
                    }
                }
            });
        }
    }

    /**
     * Owner view when nobody has asked yet: a prompt to update purchase info beside the product's
     * head image.
     */
    private void displayNoUserQueryUI() {
        mStyleLayout1.setVisibility(VISIBLE);
        mStyleLayout2.setVisibility(GONE);

        // 显示更新购买信息的UI
        ((TextView) findViewById(R.id.text_style_1_purchase)).setText("更新购买信息");

        final ImageView imageView = (ImageView) findViewById(R.id.image_style_1_portrait);

        ImageLoader.getInstance().displayImage(mProduct.headImage, imageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());
        // The listener reads mProduct when tapped, not when set, so it uses the latest product
        // passed to setProduct.
        mStyleLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到AddPurchaseInfoActivity，并立即进入编辑状态
                Intent intent = new Intent(mContext, AddPurchaseInfoActivity.class);
                intent.putExtra("extra_do_edit_immediately", true);
                intent.putExtra("extra_edit_article_id", mProduct.productId);
                intent.putExtra("extra_edit_article_query_users", mProduct.queryUsers);

                // Request code 2 is shared with the asker-count view, so the fragment gets both
                // results under the same code.
                mArticleDetailFragment.startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Owner view when at least one user asked; the caller's branch ensures queryUsers is
     * non-empty, so index 0 exists.
     */
    private void displayUserQueryUI() {
        mStyleLayout1.setVisibility(VISIBLE);
        mStyleLayout2.setVisibility(GONE);

        // 显示有用户向自己询问购买信息的UI
        // xxx等20人向你询问了购买信息
        String name = mProduct.queryUsers.get(0).nick;
        // Example: a first asker with nick A and 20 askers gives "A等20人向你询问了购买信息".
        String content = name + "等" + mProduct.queryUsers.size() + "人向你询问了购买信息";

        ((TextView) findViewById(R.id.text_style_1_purchase)).setText(content);

        final ImageView imageView = (ImageView) findViewById(R.id.image_style_1_portrait);

        ImageLoader.getInstance().displayImage(mProduct.headImage, imageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());
        mStyleLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到AddPurchaseInfoActivity，并立即进入编辑状态
                Intent intent = new Intent(mContext, AddPurchaseInfoActivity.class);
                intent.putExtra("extra_do_edit_immediately", true);
                intent.putExtra("extra_edit_article_id", mProduct.productId);
                intent.putExtra("extra_edit_article_query_users", mProduct.queryUsers);

                mArticleDetailFragment.startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Shown once both name and price are filled in; this is the only branch that uses style 2.
     */
    private void displayProductPurchaseUI() {
        mStyleLayout1.setVisibility(GONE);
        mStyleLayout2.setVisibility(VISIBLE);

        // 显示商品的购买渠道信息
        ((TextView) findViewById(R.id.text_product_purchase_what)).setText(mProduct.name);
        ((TextView) findViewById(R.id.text_product_purchase_where)).setText(mProduct.buyLink);
        ((TextView) findViewById(R.id.text_product_purchase_who)).setText(mProduct.price);
        ((TextView) findViewById(R.id.text_product_purchase_when)).setText(
                TimeUtil.getFormatDateTimeStr(mProduct.updateTime, mContext));

        final ImageView imageView = (ImageView) findViewById(R.id.image_style_2_portrait);

        ImageLoader.getInstance().displayImage(mProduct.headImage, imageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        mStyleLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用内置浏览器打开链接
                if (mProduct != null && !TextUtils.isEmpty(mProduct.buyLink)) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("target_url", mProduct.buyLink);

                    mContext.startActivity(intent);
                }
            }
        });
    }
}
