/*
 * Lays out products two per list row: row n shows products 2n and 2n+1, each with a picture,
 * description, pin and wish counts, and a marker when experience is set. Tapping either half opens
 * ArticleDetailActivity for that product through the owning fragment. A last row with only one
 * product hides its right half. Rows are recycled through a Holder stored as the row's tag, so
 * every bind must reset each view it may have changed.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.base.BaseFragment;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.utils.ResolutionUtils;

public class MineAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    /**
     * The field is public and holds the caller's list by reference, so the list passed in is the
     * one that is counted and read.
     */
    public List<Product> mProducts;

    private BaseFragment mFragment;

    public MineAdapter(BaseFragment fragment, List<Product> products) {
        mFragment = fragment;
        mProducts = products;
    }

    @Override
    public int getCount() {
        // This rounds the number of pairs up: 5 products give 2 + 1 = 3 rows, 4 give 2 + 0 = 2,
        // and an empty list gives 0.
        return mProducts.size() / 2 + mProducts.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wishlist, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The left half is always filled, because every counted row has at least product 2n. With
        // 5 products, row 2 reads index 4.
        final Product product1 = mProducts.get(position * 2);
        String url1 = ResolutionUtils.getScaledImageUrl(product1.originalPic);
        ImageLoader.getInstance().displayImage(url1, holder.issue1Pic, ImageLoaderContants.getDefaultPicImageOption());
        holder.issue1descrpiton.setText(product1.description);
        // Counts are turned into Strings because TextView.setText(int) would treat an int as a
        // string resource id.
        holder.likeCount1.setText("" + product1.pincount);
        holder.wishCount1.setText("" + product1.wishcount);
        // A new listener is set on each bind and captures this row's product, so a recycled row
        // never opens the product it showed before.
        holder.issue1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoProductDetailPage(product1);
            }
        });
        // The view's tag is set to the product shown.
        holder.issue1View.setTag(product1);
        // Both branches set visibility because a recycled row may carry the marker state of its
        // previous product.
        if (product1.experience) {
            holder.issue1CometiveView.setVisibility(View.VISIBLE);
        } else {
            holder.issue1CometiveView.setVisibility(View.GONE);
        }

        // This guards the right half. With 5 products, row 2 checks 5 < 5 and takes the else
        // branch.
        if (position * 2 + 1 < mProducts.size()) {
            final Product product2 = mProducts.get(position * 2 + 1);
            // url2 is set only when realShotPics is non-empty, and is then built from originalPic.
            // realShotPics itself must be non-null for this check.
            String url2 = null;
            if (!product2.realShotPics.isEmpty()) {
                url2 = ResolutionUtils.getScaledImageUrl(product2.originalPic);
            }

            ImageLoader.getInstance().displayImage(url2, holder.issue2Pic,
                    ImageLoaderContants.getDefaultPicImageOption());
            holder.issue2descrpiton.setText(product2.description);
            holder.likeCount2.setText("" + product2.pincount);
            holder.wishCount2.setText("" + product2.wishcount);
            // The right half is made visible again because a recycled row may have been hidden by
            // the else branch.
            holder.issue2View.setVisibility(View.VISIBLE);
            holder.issue2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoProductDetailPage(product2);
                }
            });
            holder.issue2View.setTag(product2);
            if (product2.experience) {
                holder.issue2CometiveView.setVisibility(View.VISIBLE);
            } else {
                holder.issue2CometiveView.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the right half's space in the row layout.
            holder.issue2View.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The activity is started through the fragment's startActivity, with the fragment's activity
     * as context, and productId is passed under "extra_product_id".
     */
    private void gotoProductDetailPage(Product product) {
        Intent intent = new Intent(mFragment.getActivity(), ArticleDetailActivity.class);
        intent.putExtra("extra_product_id", product.productId);
        mFragment.startActivity(intent);
    }

    /**
     * Holds child views looked up once per inflated row, in pairs: suffix 1 for the left half and
     * 2 for the right.
     */
    static class Holder {

        public View issue1View;
        public View issue2View;

        public ImageView issue1Pic;
        public ImageView issue2Pic;

        public TextView issue1descrpiton;
        public TextView issue2descrpiton;

        public TextView likeCount1;
        public TextView likeCount2;
        public TextView wishCount1;
        public TextView wishCount2;

        public ImageView issue1CometiveView;
        public ImageView issue2CometiveView;

        Holder(View itemView) {
            issue1View = itemView.findViewById(R.id.view_issue_1);
            issue2View = itemView.findViewById(R.id.view_issue_2);

            issue1Pic = (ImageView) itemView.findViewById(R.id.image_issue_1_pic);
            issue2Pic = (ImageView) itemView.findViewById(R.id.image_issue_2_pic);

            issue1descrpiton = (TextView) itemView.findViewById(R.id.text_issue_1_description);
            issue2descrpiton = (TextView) itemView.findViewById(R.id.text_issue_2_description);

            likeCount1 = (TextView) itemView.findViewById(R.id.text_like_count_1);
            likeCount2 = (TextView) itemView.findViewById(R.id.text_like_count_2);

            wishCount1 = (TextView) itemView.findViewById(R.id.text_wish_count_1);
            wishCount2 = (TextView) itemView.findViewById(R.id.text_wish_count_2);

            issue1CometiveView =  (ImageView) itemView.findViewById(R.id.image_issue_1_competive);
            issue2CometiveView =  (ImageView) itemView.findViewById(R.id.image_issue_2_competive);
        }
    }
}
