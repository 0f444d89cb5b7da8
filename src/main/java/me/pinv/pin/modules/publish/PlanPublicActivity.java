/*
 * Hosts PlanPublicFragment for a publish deep link and hands it the launching intent's scheme and
 * data string, which decide what the fragment opens.
 */
package me.pinv.pin.modules.publish;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * 发布入口
 */
public class PlanPublicActivity extends BaseActivity {
    private PlanPublicFragment mPlanPublicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment and its saved state, so adding a new one would stack a second copy.
        if (savedInstanceState == null) {
            mPlanPublicFragment = new PlanPublicFragment();
            mPlanPublicFragment.setSchemeArguments(getIntent().getScheme(), getIntent().getDataString());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mPlanPublicFragment, PlanPublicFragment.class.getName())
                    .commit();
        }
    }
}
