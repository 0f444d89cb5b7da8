/*
 * Adapts a flat product list into rows that each show two products side by side. Row p shows
 * products 2p and 2p+1, and a trailing odd product gets a row whose second slot is hidden. Tapping
 * either slot opens ArticleDetailActivity for that product, started through the owning fragment.
 * The list is held by reference, so the caller refills it and then calls notifyDataSetChanged.
 */
package me.pinv.pin.modules.mime;

import android.app.Fragment;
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

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.utils.ResolutionUtils;

public class MyProductAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared with the creating fragment; the adapter reads it on every call and never copies it.
     */
    public List<Product> mProducts;
    private Fragment mFragment;

    public MyProductAdapter(Fragment fragment, List<Product> list) {
        mFragment = fragment;
        mProducts = list;
    }

    @Override
    public int getCount() {
        // Row count is the product count divided by two, rounded up. For example, 5 products give
        // 2 + 1 = 3 rows and 0 products give 0.
        return mProducts.size() / 2 + mProducts.size() % 2;

    }

    @Override
    public Object getItem(int position) {
        // Returns only the left-hand product of the row, while getItemId returns the row position
        // itself.
        return mProducts.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows reuse their Holder from the view tag, so the findViewById lookups happen
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_issue, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Product product1 = mProducts.get(position * 2);

        String imageUrl = ResolutionUtils.getScaledImageUrl(product1.originalPic);
        ImageLoader.getInstance().displayImage(imageUrl, holder.issue1Pic,
                ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
        holder.issue1descrpiton.setText(product1.description);
        // Listeners are reassigned on every bind so a recycled row opens the product it now shows,
        // not the one from an earlier binding.
        holder.issue1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoProductDetailPage(product1);
            }
        });
        // Both branches set visibility because a recycled row keeps the badge state of whatever it
        // showed before.
        if (product1.experience) {
            holder.issue1CometiveView.setVisibility(View.VISIBLE);
        } else {
            holder.issue1CometiveView.setVisibility(View.GONE);
        }

        // Example with 5 products: row 2 shows index 4, and 5 is not less than 5, so the second
        // slot is hidden. Hiding uses INVISIBLE, which keeps the slot's layout space; the VISIBLE
        // call in the other branch restores it when the row is reused.
        if (position * 2 + 1 < mProducts.size()) {
            final Product product2 = mProducts.get(position * 2 + 1);
            imageUrl = ResolutionUtils.getScaledImageUrl(product2.originalPic);
            ImageLoader.getInstance().displayImage(imageUrl, holder.issue2Pic,
                    ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
            holder.issue2descrpiton.setText(product2.description);
            holder.issue2View.setVisibility(View.VISIBLE);
            holder.issue2View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoProductDetailPage(product2);
                }
            });
            if (product2.experience) {
                holder.issue2CometiveView.setVisibility(View.VISIBLE);
            } else {
                holder.issue2CometiveView.setVisibility(View.GONE);
            }
        } else {
            // 无第二个凭爱物
            holder.issue2View.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The intent is built from and started through the fragment, passing only the product id under
     * "extra_product_id".
     */
    private void gotoProductDetailPage(Product product) {
        Intent intent = new Intent(mFragment.getActivity(), ArticleDetailActivity.class);
        intent.putExtra("extra_product_id", product.productId);
        mFragment.startActivity(intent);
    }

    /**
     * Caches the views of both slots of one row.
     */
    static class Holder {
        public View issue1View, issue2View;
        public ImageView issue1Pic, issue2Pic;
        public TextView issue1descrpiton, issue2descrpiton;
        public ImageView issue1CometiveView, issue2CometiveView;

        Holder(View view) {
            issue1View = view.findViewById(R.id.view_issue_1);
            issue2View = view.findViewById(R.id.view_issue_2);

            issue1Pic = (ImageView) view.findViewById(R.id.image_issue_1_pic);
            issue2Pic = (ImageView) view.findViewById(R.id.image_issue_2_pic);

            issue1descrpiton = (TextView) view.findViewById(R.id.text_issue_1_description);
            issue2descrpiton = (TextView) view.findViewById(R.id.text_issue_2_description);

            issue1CometiveView = (ImageView) view.findViewById(R.id.image_issue_1_competive);
            issue2CometiveView = (ImageView) view.findViewById(R.id.image_issue_2_competive);
        }

    }
}
