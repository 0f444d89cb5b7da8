/*
 * Hosts one AddFriendFragment in the window's content view, hands it the launching intent's
 * extras, and offers each back press to the fragment before the default handling runs.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class AddFriendActivity extends BaseActivity {

	public static final String EXTRA_USERINFOS = "extra_userinfos";

    private AddFriendFragment mAddFriendFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The tagged fragment is looked up only when restoring state, since a fresh start cannot
        // have one. When none is found, a new fragment is created and added.
        if (savedInstanceState != null) {
            mAddFriendFragment = (AddFriendFragment) getFragmentManager()
                    .findFragmentByTag(AddFriendFragment.class.getName());
        }
        if (mAddFriendFragment == null) {
            mAddFriendFragment = new AddFriendFragment();
            mAddFriendFragment.setArguments(getIntent().getExtras());

            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, mAddFriendFragment, AddFriendFragment.class.getName())
                    .commit();
        }
	}

    @Override
    public void onBackPressed() {
        if (!mAddFriendFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
