/*
 * Older second creation step that hosts one fragment, passes the intent extras to it on first
 * creation and lets it handle back presses.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

@Deprecated
public class CreationStep2Activity extends BaseActivity {

    public static final String EXTRA_TAGS = "extra_tags";
    public static final String EXTRA_PURCHASE = "extra_purchase";


    public static final String EXTRA_TITLE = "extra_title";
    /**
     * The key strings match those in CreationActivity, so the same extras bundle can be read here
     * too.
     */
    public static final String EXTRA_CELL_ITEMS = "extra_cell_items";
    private CreationStep2Fragment mCreationFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreationFragment = (CreationStep2Fragment) getFragmentManager()
                .findFragmentByTag(CreationStep2Fragment.class.getName());
        // An existing fragment found by tag after recreation is kept, so it is not added a second
        // time.
        if (mCreationFragment == null) {
            mCreationFragment = new CreationStep2Fragment();
            Bundle bundle = getIntent().getExtras();
            mCreationFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mCreationFragment, CreationStep2Fragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the fragment reports that it did not consume the
        // press.
        boolean ret = mCreationFragment.onBackPressed();
        if (!ret) {
            super.onBackPressed();
        }
    }
}
