/*
 * Binds cursor rows to timeline list items. newView inflates the row layout and stores a
 * TimelineHolder of its child views in the view's tag, and bindView reads that holder back and
 * builds a Product from the current row. It then fills in text, images, tags and like state, and
 * sets click listeners for the row. Those listeners open the profile, detail or tag-timeline
 * screens, or check login through the owning fragment and then play a like animation and record
 * the change through BehaviorsManager. The fragment and its activity context, both kept from
 * construction, are shared by every row.
 */
package me.pinv.pin.shaiba.modules.timeline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.behavior.BehaviorsManager;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.shaiba.modules.timeline.widget.AutoFeedTagsLayout;
import me.pinv.pin.support.log.Logger;

/**
 * Time line adapter, which based on CursorAdapter.
 * <p/>
 */
public class TimelineAdapter extends CursorAdapter {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Owning fragment, asked for the login state and used to show the register guide dialog before
     * profile and like actions.
     */
    private BaseUIFragment mBaseFragment;
    /**
     * The fragment's activity as it was at construction; every activity started from a row and the
     * Volley request queue use it.
     */
    private Context mContext;
    /**
     * Null until getImageLoader first runs, then reused.
     */
    ImageLoader mImageLoader;

    public TimelineAdapter(BaseUIFragment baseFragment) {
    	// The adapter starts with no
    	// cursor and shows no rows until a cursor is swapped or changed in.
    	super(baseFragment.getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mBaseFragment = baseFragment;
        mContext = baseFragment.getActivity();
    }

    /**
     * super.getItem moves the cursor to the position and returns the cursor itself; a new Product
     * is built from that row on each call, so two calls give separate objects.
     */
    @Override
    public Product getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        Product product = new Product(cursor);
        return product;
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_new_timeline, null, false);
        TimelineHolder holder = TimelineHolder.buildHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * True only when both lists are non-null, have the same size and hold equal strings in the
     * same order; two empty lists give true, and a null list on either side gives false.
     */
    private boolean isImageListEqual(List<String> imageListOne, List<String> imageListTwo) {
        boolean isEqual = false;
        if (null != imageListOne && null != imageListTwo) {
            isEqual = imageListOne.size() == imageListTwo.size() ? true
                    : false;
            if (isEqual) {
                for (int i = 0; i < imageListOne.size(); i++) {
                    if (!imageListOne.get(i).equals(imageListTwo.get(i))) {
                        isEqual = false;
                        break;
                    }
                }
            }
        }
        return isEqual;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Holder stored by newView for this view.
        TimelineHolder holder = (TimelineHolder) view.getTag();
        cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.getInt(cursor.getColumnIndex("publish_state"));
        // The cursor is already at this position, so getItem builds the Product for the row being
        // bound; it is final so the listeners below can capture it.
        final Product product = getItem(cursor.getPosition());

        // A zero count shows a fixed label in place of "0"; any other count is shown as a number.
        if (product.commentCount == 0) {
            holder.textCommentCount.setText("评论");
        } else {
            holder.textCommentCount.setText(product.commentCount + "");
        }

        // A null or empty nick falls back to a fixed placeholder name.
        holder.nicknameTextView.setText(TextUtils.isEmpty(product.nick) ? "未知的昵称"
                : product.nick);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.headImage,
                holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        // The original picture URL is passed through ImageLoaderUtils.transferUri before display.
        String imageUrl = product.originalPic;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                ImageLoaderUtils.transferUri(imageUrl),
                holder.imageCrowdLayout,
                ImageLoaderContants.getDefaultPicImageOption(),
                ImageLoaderContants.getAnimateFirstListener());

        // Description is preferred, and the product name is used only when the description is null
        // or empty.
        String content = null;
        if (!TextUtils.isEmpty(product.description)) {
            content = product.description;
        } else {
            content = product.name;
        }
        holder.textContent.setText(buildContent(product.title, content));

        // With tags present, both layouts are shown and the click listener is replaced on each
        // bind; with none, only the outer icon layout is hidden, which hides the tags inside it.
        List<Tag> tags = product.simpleTags;
        if (tags != null && !tags.isEmpty()) {
            holder.mTagsLayout.addTags(tags);
            holder.mTagsLayout.setVisibility(View.VISIBLE);
            holder.mTagsWithIconLayout.setVisibility(View.VISIBLE);

            holder.mTagsLayout.setOnItemClickListener(new AutoFeedTagsLayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, String tagName) {
                    // The tapped tag's name goes to the tag timeline under "extra_tag".
                    Intent intent = new Intent(mContext, TagTimelineActivity.class);
                    intent.putExtra("extra_tag", tagName);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.mTagsWithIconLayout.setVisibility(View.GONE);
        }

        // Like state is set before the listeners, so a liked row's like layout is already disabled
        // when its click listener is attached.
        updateWishTextView(holder, product);

        updateLikeCountTextView(holder, product);
        bindViewsListener(view, holder, product);
    }

    /**
     * Builds the Volley loader with its own request queue and an LRU bitmap cache on first call
     * and returns the same instance afterwards.
     */
    private ImageLoader getImageLoader() {
        if (null == mImageLoader) {
            mImageLoader = new ImageLoader(Volley.newRequestQueue(mContext),
                    new BitmapCache(1000000));
        }
        return mImageLoader;
    }

    /**
     * Lets Volley's ImageLoader store and fetch bitmaps in an LruCache keyed by URL.
     */
    public class BitmapCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /**
     * Only the content text is wrapped; the title argument does not affect the result.
     */
    private SpannableStringBuilder buildContent(String title, String content) {
        return new SpannableStringBuilder(content);
    }

    /**
     * Listeners are rebuilt on every bind and capture this row's product, so a recycled view
     * always acts on the row it was last bound to.
     */
    private void bindViewsListener(View view, final TimelineHolder holder,
                                   final Product product) {
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the register guide dialog instead of the profile screen.
                if (!mBaseFragment.isLogin()) {
                    mBaseFragment.showRegisterGuideDialog();
                } else {
                    Intent intent = new Intent(mContext,
                            PersonalActivity.class);
                    intent.putExtra("extra_user_id", product.userId);
                    mContext.startActivity(intent);
                }
            }
        });

        // Login is checked here and again inside doLikeTask.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBaseFragment.isLogin()) {
                    mBaseFragment.showRegisterGuideDialog();
                } else {
                    doLikeTask(v, holder, product);
                }
            }
        });

        // The comment area and the whole row both open the detail screen with the product id under
        // "extra_product_id".
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ArticleDetailActivity.class);
                intent.putExtra("extra_product_id",
                        product.productId);
                mContext.startActivity(intent);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG + " onClick ------------------");
                Intent intent = new Intent(mContext,
                        ArticleDetailActivity.class);
                intent.putExtra("extra_product_id",
                        product.productId);
                mContext.startActivity(intent);
            }
        });
    }

    private void updateWishTextView(TimelineHolder holder, Product product) {
    }

    /**
     * With pincount 0 the unliked icon, a fixed label and an enabled layout are shown without
     * asking BehaviorsManager. Otherwise the liked state decides the icon and whether taps are
     * accepted, and the count is shown; for example pincount 3 and liked gives the pressed icon, a
     * disabled layout and "3".
     */
    private void updateLikeCountTextView(TimelineHolder holder, Product product) {
        if (product.pincount == 0) {
            holder.likeCountImageView
                    .setImageResource(R.drawable.ic_timeline_like_n);
            holder.likeCountTextView.setText("赞");
            holder.likeLayout.setEnabled(true);
        } else {
            boolean isLike = BehaviorsManager.getInstance(C.get()).isLike(
                    product.productId, product);
            if (isLike) {
                holder.likeCountImageView
                        .setImageResource(R.drawable.ic_timeline_like_p);
                holder.likeLayout.setEnabled(false);
            } else {
                holder.likeCountImageView
                        .setImageResource(R.drawable.ic_timeline_like_n);
                holder.likeLayout.setEnabled(true);
            }
            holder.likeCountTextView.setText(String.valueOf(product.pincount));
        }
    }

    /**
     * Fades the like icon from 0 to 1 alpha while scaling it from half to full size on both axes,
     * all three over 500 ms together with a decelerating curve.
     */
    private void doLikeAnima(final TimelineHolder holder) {
        final ImageView view = holder.likeCountImageView;
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
                .setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator anim2 = ObjectAnimator
                .ofFloat(view, "scaleX", 0.5f, 1.0f).setDuration(500);
        anim2.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator anim3 = ObjectAnimator
                .ofFloat(view, "scaleY", 0.5f, 1.0f).setDuration(500);
        anim3.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim2, anim3, anim);
        // The like layout is disabled when the animation starts and stays disabled when it ends, as
        // for a liked row, so further taps are ignored. Nothing is restored on cancel.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                holder.likeLayout.setEnabled(false);
                view.setImageResource(R.drawable.ic_timeline_like_p);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.likeLayout.setEnabled(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();

    }

    /**
     * Plays the animation first, then sends the opposite of the current liked state. Because a
     * liked row with a non-zero count has its layout disabled, taps here usually come from an
     * unliked row and send true. The count text is not changed here.
     */
    private void doLikeTask(View v, TimelineHolder holder, Product product) {
        if (!mBaseFragment.isLogin()) {
            mBaseFragment.showRegisterGuideDialog();
        } else {
            doLikeAnima(holder);

            boolean isLike = BehaviorsManager.getInstance(C.get()).isLike(
                    product.productId, product);
            BehaviorsManager.getInstance(C.get()).doLikeResources(mContext,
                    product.productId, !isLike);
        }
    }

    /**
     * Picks the remove or add animation from the current wishlist state, then sends the opposite
     * state to BehaviorsManager with a null context.
     */
    private void doAddWishTask(View v, TimelineHolder holder, Product product) {
        if (!mBaseFragment.isLogin()) {
            mBaseFragment.showRegisterGuideDialog();
        } else {
            boolean isWishlist = BehaviorsManager.getInstance(C.get())
                    .isWishlist(product.productId, product);
            if (isWishlist) {
                doRemoveWishlistAnima(holder);
            } else {
                doAddWishlistAnima(holder);
            }
            BehaviorsManager.getInstance(C.get()).doWishListResources(null,
                    product.productId, !isWishlist);
        }
    }

    private void doAddWishlistAnima(final TimelineHolder holder) {
    }

    /**
     * Only logs; no view changes.
     */
    private void doRemoveWishlistAnima(TimelineHolder holder) {
        Logger.d(TAG + " doRemoveWishlistAnima ");
    }

}
