/*
 * Hosts the creation screen by placing a single fragment in the content area and letting that
 * fragment handle back presses first.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class CreationActivity extends BaseActivity {
    public static final String EXTRA_TAGS = "extra_tags";
    public static final String EXTRA_ARTICLE = "extra_article";
    public static final String EXTRA_PURCHASE = "extra_purchase";

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CELLITEMS = "extra_cell_items";
    
    private CreationFragment mCreationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager already holds the fragment under its class-name
        // tag, so it is reused rather than added twice; the intent extras are passed on only at
        // first creation.
        mCreationFragment = (CreationFragment) getFragmentManager()
                .findFragmentByTag(CreationFragment.class.getName());
        if (mCreationFragment != null) {
            return;
        }
        mCreationFragment = new CreationFragment();
        Bundle bundle = getIntent().getExtras();
        mCreationFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mCreationFragment, CreationFragment.class.getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the back press; only false falls through to
        // the default handling.
        boolean ret = mCreationFragment.onBackPressed();
        if (!ret) {
            super.onBackPressed();
        }
    }
}
