/*
 * Hosts a wish-list fragment that fills the content area and hands it the intent's extras,
 * including EXTRA_USER_ID, as arguments. After recreation the fragment is found again by its
 * class-name tag instead of a second copy being added. Back presses go to the fragment first.
 */
package me.pinv.pin.shaiba.modules.wishlist;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * 不同人的收藏
 */
public class WishListActivity extends BaseActivity {

	public static final String EXTRA_USER_ID = "extra_user_id";
	private WishListFragment mWishListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWishListFragment = (WishListFragment) getFragmentManager().findFragmentByTag(WishListFragment.class.getName());
		if (mWishListFragment == null) {
			mWishListFragment = new WishListFragment();

			mWishListFragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, mWishListFragment, WishListFragment.class.getName())
					.commit();
		}

	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it handled the press, for example by closing its action
		// sheet.
		if (!mWishListFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
