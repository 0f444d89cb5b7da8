/*
 * Hosts the tag timeline screen by adding one fragment to the content view and passing the
 * launching intent's extras to it as arguments.
 */
package me.pinv.pin.shaiba.modules.tagtimeline;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class TagTimelineActivity extends BaseActivity {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TAG = "extra_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already added, so adding
        // another would show it twice.
        if (savedInstanceState != null) {
            return;
        }
        TagTimelineFragment timelineFragment = new TagTimelineFragment();
        timelineFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content,
                timelineFragment, TagTimelineFragment.class.getName()).commit();
    }

}
