/*
 * Hosts one AcquaintancesFragment in the window's content view, hands it the launching intent's
 * extras as arguments, and offers each back press to that fragment before the default handling
 * runs.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class AcquaintancesActivity extends BaseActivity {

	public static final String EXTRA_USERINFOS = "extra_userinfos";

    private AcquaintancesFragment mAcquaintancesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mAcquaintancesFragment = (AcquaintancesFragment) getFragmentManager()
                .findFragmentByTag(AcquaintancesFragment.class.getName());
        // After recreation the framework restores the tagged fragment itself, so returning here
        // keeps a second copy from being added on top of it.
        if (mAcquaintancesFragment != null) {
            return;
        }
        mAcquaintancesFragment = new AcquaintancesFragment();
        mAcquaintancesFragment.setArguments(getIntent().getExtras());

        getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, mAcquaintancesFragment, AcquaintancesFragment.class.getName())
                .commit();
	}

    @Override
    public void onBackPressed() {
        if (!mAcquaintancesFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
