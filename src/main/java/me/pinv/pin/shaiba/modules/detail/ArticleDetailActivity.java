/*
 * Shows one ArticleDetailFragment filling the activity's content area, registered under the
 * fragment class name as its tag. If a fragment with that tag is already attached, for example
 * after the activity is recreated, it is reused. Otherwise a new fragment is created with
 * arguments from one of two sources: the launching intent's extras, or a product id parsed from
 * the intent data when the intent carries a URI scheme. Back presses go to the fragment first.
 */
package me.pinv.pin.shaiba.modules.detail;

import android.os.Bundle;
import android.text.TextUtils;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.support.log.Logger;

public class ArticleDetailActivity extends BaseActivity {
    public static final String EXTRA_PRODUCT_ID = "extra_product_id";
    public static final String ACTION_DELETE_RESOURCE = "action_delete_resource";
    public static final String ACTION_EXTRA_PRODUCT_ID = "action_extra_product_id";
    private ArticleDetailFragment mDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDetailFragment = (ArticleDetailFragment) getFragmentManager()
                .findFragmentByTag(ArticleDetailFragment.class.getName());
        // Returning here keeps a second fragment from being added on top of the restored one.
        if (mDetailFragment != null) {
            return;
        }
        mDetailFragment = new ArticleDetailFragment();
        if (TextUtils.isEmpty(getIntent().getScheme())) {
            mDetailFragment.setArguments(getIntent().getExtras());
        } else {
            mDetailFragment.setArguments(readArgsFromScheme());
        }
        getFragmentManager().beginTransaction().add(android.R.id.content,
                mDetailFragment, ArticleDetailFragment.class.getName())
                .commit();
    }

    // Extracts the product id from a link of the form "<scheme>://?productId=<id>"
    private Bundle readArgsFromScheme() {
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        Logger.d(TAG + " readArgsFromScheme scheme:" + scheme + " dataString:" + dataString);
        String productId = dataString.replace(scheme + "://?productId=", "");
        Bundle bundle = new Bundle();
        bundle.putString(ArticleDetailActivity.EXTRA_PRODUCT_ID, productId);
        return bundle;
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when no fragment is held or the fragment
        // returns false.
        if (mDetailFragment == null || !mDetailFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
