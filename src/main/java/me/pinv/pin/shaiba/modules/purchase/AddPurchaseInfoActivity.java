/*
 * Activity that hosts AddPurchaseInfoFragment full-screen, passing its intent extras through as
 * the fragment's arguments. The fragment sets the result and finishes the activity, and back
 * presses go to the fragment first.
 */
package me.pinv.pin.shaiba.modules.purchase;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class AddPurchaseInfoActivity extends BaseActivity {

    /**
     * The extras below are read as fragment arguments; the two result keys name what comes back.
     */
    public static final String EXTRA_DO_EDIT_IMMEDIATELY = "extra_do_edit_immediately";
    public static final String EXTRA_EDIT_ARTICLE_ID = "extra_edit_article_id";
    public static final String EXTRA_EDIT_ARTICLE_QUERY_USERS = "extra_edit_article_query_users";

    public static final String EXTRA_PURCHASE = "extra_purchase";

    public static final String ACTIVITY_RESULT_EXTRA_PURCHASE = "activity_result_extra_purchase";
    public static final String ACTIVITY_RESULT_EXTRA_PRODUCT = "activity_result_extra_product";

    private AddPurchaseInfoFragment mAddPurchaseInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment, so it is found
        // by tag instead of being added a second time.
        if (savedInstanceState != null) {
            mAddPurchaseInfoFragment = (AddPurchaseInfoFragment) getFragmentManager()
                    .findFragmentByTag(AddPurchaseInfoFragment.class.getName());
            return;
        }

        mAddPurchaseInfoFragment = new AddPurchaseInfoFragment();
        // Intent extras become the arguments the fragment reads in its onCreate.
        mAddPurchaseInfoFragment.setArguments(getIntent().getExtras());

        getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content,
                        mAddPurchaseInfoFragment,
                        AddPurchaseInfoFragment.class.getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (mAddPurchaseInfoFragment != null) {
            // True means the fragment consumed the back press, so default handling is skipped.
            if (mAddPurchaseInfoFragment.onBackPressed()) {
                return;
            }

        }

        super.onBackPressed();
    }

}
