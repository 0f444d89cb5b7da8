/*
 * Shows the feedback form fragment in the activity's content area and passes the launching
 * intent's extras to it as arguments.
 */
package me.pinv.pin.shaiba.modules.settings.feedback;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This step is skipped on recreation, because the fragment manager restores the earlier
        // fragment; adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            FeedBackFragment fragment = new FeedBackFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FeedBackFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
