/*
 * Hosts a BegFragment in the window's content view and passes it the launching intent's extras,
 * where the product id is expected under EXTRA_PRODUCT_ID.
 */
package me.pinv.pin.shaiba.modules.beg;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 *  求转图，设置求转姿势
 */
public class BegActivity extends BaseActivity {

    private BegFragment mBegFragment;

    public static final String EXTRA_PRODUCT_ID = "extra_product_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is re-created, the fragment manager restores the existing fragment, so
        // adding one here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        mBegFragment = new BegFragment();
        mBegFragment.setArguments(getIntent().getExtras());

        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mBegFragment, BegFragment.class.getName())
                .commit();
    }
}
