/*
 * Feeds a list from a cursor whose rows are either articles or tag groups, chosen by the
 * expand_data_type column, and gives each kind its own layout and SquareTimelineHolder. newView
 * inflates the row and attaches the holder. bindView reads the row into a Product or TagContent,
 * fills the holder and rebinds every click listener, because rows are recycled. Taps open the
 * article detail, profile or tag timeline screens, and the like button updates the count locally,
 * plays an animation and passes the new state to BehaviorsManager. The hosting fragment supplies
 * the context, the login check and the sign-up prompt.
 */
package me.pinv.pin.shaiba.modules.square;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import me.pinv.pin.shaiba.modules.square.network.TagContent;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.support.log.Logger;

public class SquareTimelineAdapter extends CursorAdapter implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private BaseUIFragment mBaseFragment;
    private Context mContext;
    
    protected static final int VIEWTYPE_ARTICLE = 0;
    protected static final int VIEWTYPE_TAG = 1;
    
    public SquareTimelineAdapter(BaseUIFragment baseUIFragment) {
        // Starts with no cursor, so the list stays empty until one is supplied. The flag makes
        // CursorAdapter register a content observer on whatever cursor it later holds.
        super(baseUIFragment.getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.mBaseFragment = baseUIFragment;
        this.mContext = baseUIFragment.getActivity();
    }
    
    /**
     * CursorAdapter.getItem moves the adapter's single cursor to position and returns that same
     * cursor, so callers read the row in place. Any later move changes what the returned cursor
     * points at.
     */
    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }
    
    /**
     * Any value other than 0 counts as a tag row: 0 gives VIEWTYPE_ARTICLE, while 1 or 5 both give
     * VIEWTYPE_TAG.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getItem(position);
        int type = cursor.getInt(cursor.getColumnIndex("expand_data_type"));
        return type == 0 ? VIEWTYPE_ARTICLE : VIEWTYPE_TAG;
    }
    
    /**
     * Must match the two types getItemViewType returns. The list then recycles an article view
     * only for an article row, and bindView finds the holder fields of the matching kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * CursorAdapter has already moved the cursor to the row being built, so its position gives the
     * row's type. The holder is stored in the view's tag for bindView to read back.
     */
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view;
        int viewType = getItemViewType(cursor.getPosition());
        if(viewType == VIEWTYPE_ARTICLE){
            view = LayoutInflater.from(context).inflate(R.layout.list_item_new_timeline, null, false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.list_item_timeline_tag, null, false);
        }
        SquareTimelineHolder holder = SquareTimelineHolder.buildHolder(view, viewType);
        view.setTag(holder);   
        return view;
        
    }

    /**
     * Runs for every row shown, fresh or recycled, so each branch sets every field and listener it
     * uses to overwrite what the previous row left behind.
     */
    public void bindView(View view, Context context, Cursor cursor) {  
        Logger.d("bindView position:" + cursor.getPosition());
        SquareTimelineHolder holder = (SquareTimelineHolder) view.getTag();
        if(holder.viewType == VIEWTYPE_ARTICLE){
            final Product product = new Product(cursor); 
            
            // A zero count shows a fixed label instead of the number.
            if (product.commentCount == 0) {
                holder.textCommentCount.setText("评论");
            }else {
                holder.textCommentCount.setText(product.commentCount + "");                  
            }
            holder.nicknameTextView.setText(TextUtils.isEmpty(product.nick) ? "未知的昵称" : product.nick);     
            
            // The recommendation line shows only when a recommending user name exists; in that
            // case product.expTag must be non-null, because its name is read.
            if (TextUtils.isEmpty(product.recommandUserName)) {
                holder.recommandTagLayout.setVisibility(View.GONE);
            }else{
                holder.recommandTagLayout.setVisibility(View.VISIBLE);
                holder.expTagNameView.setText(product.expTag.name);
                holder.recUserNameView.setText(product.recommandUserName);
            }
            ImageLoader.getInstance().displayImage(product.headImage, holder.portraitImageView,
                    ImageLoaderContants.getPortraitDisplayImageOptions(),
                    ImageLoaderContants.getAnimateFirstListener());
            String path = product.originalPic;

            ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(path), holder.imageCrowdLayout,
                    ImageLoaderContants.getDefaultPicImageOption(),
                    ImageLoaderContants.getAnimateFirstListener());
            // Falls back to the product name when the description is empty.
            String description = TextUtils.isEmpty(product.description) ? product.name : product.description;
            holder.textContent.setText(buildContent(product.title, description));
            List<Tag> simpleTags = product.simpleTags;
            // The tag text view is hidden for every article row.
            holder.tagTextView.setVisibility(View.GONE);
            updateWishTextView(holder, product);
            updateLikeCountTextView(holder, product);
            bindViewsListener(view, holder, product);
            
        }else{
            final TagContent tagContent = new TagContent(cursor);
            Logger.d(TAG  + " bindView " + tagContent);
            holder.tagNameTextView.setText(tagContent.tagName);
            
            // An empty color leaves the first tile transparent; otherwise Color.parseColor accepts
            // forms like "#RRGGBB" and throws IllegalArgumentException on text it cannot parse.
            if (TextUtils.isEmpty(tagContent.color)) {
                holder.product1ImageView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }else{
                holder.product1ImageView.setBackgroundColor(Color.parseColor(tagContent.color));
            }
            
            // A non-empty list is read at indexes 0, 1 and 2, so it needs at least three entries
            // to fill the three product tiles.
            if (!tagContent.productList.isEmpty()) {
                ImageLoader.getInstance().displayImage(tagContent.productList.get(0).thumbnail,holder.product2ImageView, ImageLoaderContants.getTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
                ImageLoader.getInstance().displayImage(tagContent.productList.get(1).thumbnail,holder.product3ImageView, ImageLoaderContants.getTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
                ImageLoader.getInstance().displayImage(tagContent.productList.get(2).thumbnail,holder.product4ImageView, ImageLoaderContants.getTagImageOption(), ImageLoaderContants.getAnimateFirstListener());
                
                // Each tile carries its ArticleBrief as its tag, which this adapter's onClick
                // reads back to open that article.
                holder.product2ImageView.setTag(tagContent.productList.get(0));
                holder.product2ImageView.setOnClickListener(this);
                holder.product2TextView.setText(tagContent.productList.get(0).description);
                
                holder.product3ImageView.setTag(tagContent.productList.get(1));
                holder.product3ImageView.setOnClickListener(this);
                holder.product3TextView.setText(tagContent.productList.get(1).description);
                
                holder.product4ImageView.setTag(tagContent.productList.get(2));
                holder.product4ImageView.setOnClickListener(this);
                holder.product4TextView.setText(tagContent.productList.get(2).description);
            } else {
                // Clears images, tags, listeners and texts so a recycled view neither shows nor
                // opens the previous row's products.
                ImageLoader.getInstance().displayImage(null, holder.product2ImageView, ImageLoaderContants.getTagImageOption());
                ImageLoader.getInstance().displayImage(null, holder.product3ImageView, ImageLoaderContants.getTagImageOption());
                ImageLoader.getInstance().displayImage(null, holder.product4ImageView, ImageLoaderContants.getTagImageOption());
                holder.product2ImageView.setTag(null);
                holder.product2ImageView.setOnClickListener(null);
                holder.product2TextView.setText("");
                holder.product3ImageView.setTag(null);
                holder.product3ImageView.setOnClickListener(null);
                holder.product3TextView.setText("");
                holder.product4ImageView.setTag(null);
                holder.product4ImageView.setOnClickListener(null);
                holder.product4TextView.setText("");
            }
            
            // The listener captures this row's tagContent, so the first tile opens the timeline
            // for this row's tag name.
            holder.product1ImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TagTimelineActivity.class);
                    intent.putExtra("extra_tag", tagContent.tagName);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Registered only on the three product tiles of tag rows, so the view's tag is always the
     * ArticleBrief set in bindView.
     */
    @Override
    public void onClick(View v) {
        TagContent.ArticleBrief articleBrief = (TagContent.ArticleBrief)v.getTag();
        Intent intent = new Intent(mContext, ArticleDetailActivity.class);
        intent.putExtra("extra_product_id", articleBrief.productId);
        mContext.startActivity(intent);
    }

    /**
     * The returned builder holds only the content text, which bindView shows in textContent.
     */
    private SpannableStringBuilder buildContent(String title, String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.insert(0, content);
        return ssb;
    }
 
    /**
     * Each listener captures this row's product, so all of them are replaced on every bind. A tap
     * on the row and a tap on the comment area both open the article detail for the same product
     * id.
     */
    private void bindViewsListener(View view, final SquareTimelineHolder holder, final Product product) {

        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("extra_user_id", product.userId);
                mContext.startActivity(intent);
            }
            
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLikeTask(v, holder, product);
            }

        });
        
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtra("extra_product_id", product.productId);
                mContext.startActivity(intent);
            }
            
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG + " onClick ------------------");
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtra("extra_product_id", product.productId);
                mContext.startActivity(intent);
            }
        });
        
        holder.expTagNameView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagTimelineActivity.class);
                intent.putExtra("extra_tag", product.expTag.name);
                mContext.startActivity(intent);
            }
            
        });
    }
    
    private void updateWishTextView(SquareTimelineHolder wrapper, Product product) {
    }

    /**
     * A zero count shows the fixed label and the empty icon, and enables the button, without
     * asking BehaviorsManager. Otherwise a liked product gets the filled icon and a disabled like
     * layout, so it cannot be tapped again. The count is shown as a number.
     */
    private void updateLikeCountTextView(SquareTimelineHolder wrapper, Product product) {
        if (product.pincount == 0) {
            wrapper.likeCountImageView.setImageResource(R.drawable.ic_timeline_like_n);
            wrapper.likeCountTextView.setText("赞");
            wrapper.likeLayout.setEnabled(true);
        }else{
            boolean isLike = BehaviorsManager.getInstance(C.get()).isLike(product.productId, product);
            if(isLike){
                wrapper.likeCountImageView.setImageResource(R.drawable.ic_timeline_like_p);
                wrapper.likeLayout.setEnabled(false);
            }else{
                wrapper.likeCountImageView.setImageResource(R.drawable.ic_timeline_like_n);
                wrapper.likeLayout.setEnabled(true);
            }
            wrapper.likeCountTextView.setText(String.valueOf(product.pincount));
        }
    }
    
    /**
     * Fades the like icon in from alpha 0 to 1 while scaling both axes up from half size. All
     * three animations run together over 500 ms and decelerate.
     */
    private void doLikeAnima(final SquareTimelineHolder holder) {
        final ImageView view = holder.likeCountImageView;
        ObjectAnimator alphaByHolder = ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f).setDuration(500);
        alphaByHolder.setInterpolator(new DecelerateInterpolator());
        
        ObjectAnimator scaleXByHolder = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f).setDuration(500);
        scaleXByHolder.setInterpolator(new DecelerateInterpolator());
        
        ObjectAnimator scaleYByHolder = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f).setDuration(500);
        scaleYByHolder.setInterpolator(new DecelerateInterpolator());
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXByHolder, scaleYByHolder, alphaByHolder);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Switches to the filled icon and blocks further taps on the like layout.
                holder.likeLayout.setEnabled(false);
                view.setImageResource(R.drawable.ic_timeline_like_p);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.likeLayout.setEnabled(false);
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
     * Without login, only the sign-up prompt shows and nothing changes. With login, the animation
     * starts, the count moves by one against the current state, and BehaviorsManager receives the
     * opposite of that state. Example: pincount 5 and not liked gives 6; liked gives 4. A count
     * that falls to 0 shows the fixed label.
     */
    private void doLikeTask(View v, final SquareTimelineHolder holder, final Product product) {
        if (!mBaseFragment.isLogin()) {
            mBaseFragment.showRegisterGuideDialog();
        } else {
            doLikeAnima(holder);
            boolean isLike = BehaviorsManager.getInstance(C.get()).isLike(product.productId, product);
            if (isLike) {
                holder.likeCountImageView.setImageResource(R.drawable.ic_timeline_like_n);
            }
            product.pincount += isLike ? -1 : 1;
            holder.likeCountTextView.setText(product.pincount == 0 ? "赞" : String.valueOf(product.pincount));
            BehaviorsManager.getInstance(C.get()).doLikeResources(mContext, product.productId, !isLike);
        }
    }
    
    /**
     * Uses the same login gate as liking. The current wishlist state picks the remove or add
     * animation, and the opposite state is passed on to BehaviorsManager.
     */
    private void doAddWishTask(View v, final SquareTimelineHolder holder, final Product product) {
        if (!mBaseFragment.isLogin()) {
            mBaseFragment.showRegisterGuideDialog();
        } else {
            boolean isWishList = BehaviorsManager.getInstance(C.get()).isWishlist(product.productId, product);
            if(isWishList){
                doRemoveWishlistAnima(holder);
            }else {
                doAddWishlistAnima(holder);
            }
            BehaviorsManager.getInstance(C.get()).doWishListResources(null, product.productId, !isWishList);
        }
    }

    private void doAddWishlistAnima(final SquareTimelineHolder holder) {
    }
    
    private void doRemoveWishlistAnima(final SquareTimelineHolder holder) {
        Logger.d(TAG + " doRemoveWishlistAnima ");
    }

}
