/*
 * Hosts InterestFragment full screen and hands it the launching intent's extras as its arguments.
 */
package me.pinv.pin.shaiba.modules.interest;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class InterestActivity extends BaseActivity {

    private InterestFragment mInterestFragment;

    public static final String EXTRA_INVITE_CODE = "extra_invite_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        mInterestFragment = new InterestFragment();
        mInterestFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mInterestFragment, InterestFragment.class.getName())
                .commit();
    }

}
