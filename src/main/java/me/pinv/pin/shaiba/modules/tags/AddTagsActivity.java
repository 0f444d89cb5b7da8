/*
 * Hosts an AddTagsFragment that fills the activity's content area. The launching intent's extras
 * are passed through unchanged as the fragment's arguments. The EXTRA_ constants are the keys
 * those extras are read under.
 */
package me.pinv.pin.shaiba.modules.tags;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class AddTagsActivity extends BaseActivity {

    public static final String EXTRA_TAGS         = "extra_tags";
    public static final String EXTRA_ARTICLE      = "extra_article";
    public static final String EXTRA_TITLE        = "extra_title";
    public static final String EXTRA_CELL_ITEMS   = "extra_cell_items";
    public static final String EXTRA_PURCHASE     = "extra_purchase";
    public static final String EXTRA_PUBLISH_NEW = "PUBLISH_NEW";
    public static final String EXTRA_PUBLISH_EDIT = "PUBLISH_EDIT";
    public static final String EXTRA_PUBLISH_NEW_OR_EDIT = "PUBLISH_NEW_OR_EDIT";

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the fragment manager restores the fragment that was already added, so
        // adding it again here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        AddTagsFragment addTagsFragment = new AddTagsFragment();
        // getExtras returns null when the intent carries no extras, in which case the fragment
        // gets no arguments.
        addTagsFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content, addTagsFragment, AddTagsFragment.class.getName()).commit();
    }

}
