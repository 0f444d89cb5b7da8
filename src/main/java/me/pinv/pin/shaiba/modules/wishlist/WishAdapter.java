/*
 * Feeds a list view with rows that each show two products from a list shared with the owning
 * fragment, so list indexes 2p and 2p+1 belong to row p. Each cell shows a product's image,
 * description and counts. Tapping a cell opens the detail screen, and a long press hands the
 * product to the fragment's context menu. Because the fragment changes that same list, it must
 * call notifyDataSetChanged after each change.
 */
package me.pinv.pin.shaiba.modules.wishlist;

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

/** 收藏的adapter **/
public class WishAdapter extends BaseAdapter implements View.OnLongClickListener {

	private final String TAG = getClass().getSimpleName();

	private WishListFragment mFragment;
	/**
	 * Same instance that the fragment clears, refills and removes from; no copy is made here.
	 */
	public List<Product> mProducts;

	public WishAdapter(WishListFragment fragment, List<Product> products) {
		mFragment = fragment;
		mProducts = products;
	}

	@Override
	public int getCount() {
		// Rounds up: 5 products give 2 + 1 = 3 rows, and an empty list gives 0.
		return mProducts.size() / 2 + (mProducts.size() % 2);	// 每行展示两条
	}

	@Override
	public Object getItem(int position) {
		// Returns a view of the list with up to two products; for row 2 of 5 products that is just
		// index 4.
		return mProducts.subList(position * 2, Math.min(position * 2 + 2, mProducts.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		Holder holder;
		// Rows are recycled, so every text, image, listener, tag and visibility below is reset on
		// each call, not only when the row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_wishlist, viewGroup, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Product product1 = mProducts.get(position * 2);
		final String pic1Url = ResolutionUtils.getScaledImageUrl(product1.originalPic);
		ImageLoader.getInstance().displayImage(pic1Url, holder.issue1Pic, ImageLoaderContants.getDefaultPicImageOption());
		holder.issue1descrpiton.setText(product1.description);
		holder.likeCount1.setText(product1.pincount + "");
		holder.wishCount1.setText(product1.wishcount + "");
		holder.issue1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoProductDetailPage(product1);
			}
		});
		// The tag carries the product to onLongClick.
		holder.issue1View.setTag(product1);
		holder.issue1View.setOnLongClickListener(this);
		if (product1.experience) {
			holder.issue1CometiveView.setVisibility(View.VISIBLE);
		} else {
			holder.issue1CometiveView.setVisibility(View.GONE);
		}

		// With 5 products, row 2 gives index 5, which is not below 5, so only the first cell is
		// filled.
		if ((position * 2 + 1) < mProducts.size()) {
			final Product product2 = mProducts.get(position * 2 + 1);
			final String pic2Url = ResolutionUtils.getScaledImageUrl(product2.originalPic);
			ImageLoader.getInstance().displayImage(pic2Url, holder.issue2Pic, ImageLoaderContants.getDefaultPicImageOption());
			holder.issue2descrpiton.setText(product2.description);
			holder.likeCount2.setText(product2.pincount + "");
			holder.wishCount2.setText(product2.wishcount + "");
			holder.issue2View.setVisibility(View.VISIBLE);
			holder.issue2View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoProductDetailPage(product2);
				}
			});
			holder.issue2View.setTag(product2);
			holder.issue2View.setOnLongClickListener(this);

			if (product2.experience) {
				holder.issue2CometiveView.setVisibility(View.VISIBLE);
			} else {
				holder.issue2CometiveView.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row.
			holder.issue2View.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private void gotoProductDetailPage(Product product) {
		Intent detailIntent = new Intent(mFragment.getActivity(), ArticleDetailActivity.class);
		// The detail screen gets the product id under the "extra_product_id" extra.
		detailIntent.putExtra("extra_product_id", product.productId);
		mFragment.startActivity(detailIntent);
	}

	@Override
	public boolean onLongClick(View view) {
		// Reads back the product stored as the cell's tag; the fragment's return value decides
		// whether the long press is consumed.
		Product product = (Product) view.getTag();
		return mFragment.showContextMenu(product);
	}

	/**
	 * Looks up each cell view once per inflated row and is stored as the row's tag.
	 */
	static class Holder {

		Holder(View view) {
			issue1View = view.findViewById(R.id.view_issue_1);
			issue2View = view.findViewById(R.id.view_issue_2);
			issue1Pic = (ImageView) view.findViewById(R.id.image_issue_1_pic);
			issue2Pic = (ImageView) view.findViewById(R.id.image_issue_2_pic);
			issue1descrpiton = (TextView) view.findViewById(R.id.text_issue_1_description);
			issue2descrpiton = (TextView) view.findViewById(R.id.text_issue_2_description);
			likeCount1 = (TextView) view.findViewById(R.id.text_like_count_1);
			likeCount2 = (TextView) view.findViewById(R.id.text_like_count_2);
			wishCount1 = (TextView) view.findViewById(R.id.text_wish_count_1);
			wishCount2 = (TextView) view.findViewById(R.id.text_wish_count_2);
			issue1CometiveView = (ImageView) view.findViewById(R.id.image_issue_1_competive);
			issue2CometiveView = (ImageView) view.findViewById(R.id.image_issue_2_competive);
		}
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
	}
}
