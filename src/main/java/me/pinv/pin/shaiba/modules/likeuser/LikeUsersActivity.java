/*
 * Hosts a LikeUsersFragment in android.R.id.content, passes it the launching intent's extras and
 * sends back presses to it first.
 */
package me.pinv.pin.shaiba.modules.likeuser;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class LikeUsersActivity extends BaseActivity {
   public static final String EXTRA_PRODUCT = "extra_product";

   private LikeUsersFragment mLikeUsersFragment;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // After recreation the fragment manager has already restored the fragment under its
      // class-name tag, so it is looked up here instead of being added a second time.
      if (savedInstanceState != null) {
         mLikeUsersFragment = (LikeUsersFragment) getFragmentManager().findFragmentByTag(
               LikeUsersFragment.class.getName());
      }
      if (mLikeUsersFragment == null) {
         mLikeUsersFragment = new LikeUsersFragment();
         // The intent extras become the fragment arguments, which LikeUsersFragment reads for
         // EXTRA_PRODUCT.
         mLikeUsersFragment.setArguments(getIntent().getExtras());
         getFragmentManager().beginTransaction().add(android.R.id.content, mLikeUsersFragment,
               LikeUsersFragment.class.getName()).commit();
      }
   }

   @Override
   public void onBackPressed() {
      // The activity's own back handling runs only when the fragment's onBackPressed returns
      // false.
      if (!mLikeUsersFragment.onBackPressed()) super.onBackPressed();
   }
}
