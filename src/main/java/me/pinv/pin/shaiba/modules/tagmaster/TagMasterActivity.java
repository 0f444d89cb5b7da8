/*
 * Hosts a single TagMasterFragment in the content area and passes this activity's intent extras to
 * it as the fragment's arguments.
 */
package me.pinv.pin.shaiba.modules.tagmaster;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class TagMasterActivity extends BaseActivity {

    public static final String EXTRA_TAG = "extra_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the fragment manager re-attaches the earlier fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        TagMasterFragment tagMasterFragment = new TagMasterFragment();
        tagMasterFragment.setArguments(getIntent().getExtras());

        getFragmentManager().beginTransaction().add(android.R.id.content, tagMasterFragment, TagMasterFragment.class.getName()).commit();
    }


}
