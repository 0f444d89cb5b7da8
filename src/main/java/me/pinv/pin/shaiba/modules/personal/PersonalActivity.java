/*
 * Opens either the signed-in user's own page or another user's home page, chosen by whether the
 * user id extra matches getLoginUserId(). All of the intent's extras become the chosen fragment's
 * arguments, and the fragment is added into the activity's content area. A new intent delivered to
 * an existing instance adds another fragment the same way.
 */
package me.pinv.pin.shaiba.modules.personal;

import android.content.Intent;
import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.shaiba.modules.mine.MineFragment;

public class PersonalActivity extends BaseActivity {
	public static final String EXTRA_USER_ID = "extra_user_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment it already holds, so
		// adding one here again would stack a duplicate.
		if (savedInstanceState == null) {
			startFragmentWithUserId(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startFragmentWithUserId(intent);
	}

	private void startFragmentWithUserId(Intent intent) {
		String argsUserId = intent.getStringExtra(EXTRA_USER_ID);
		// The comparison runs on the logged-in id, so an absent extra picks
		// PersonalHomePageFragment.
		if (getLoginUserId().equals(argsUserId)) {
			MineFragment fragment = new MineFragment();
			fragment.setArguments(intent.getExtras());
			getFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, fragment,
							MineFragment.class.getName()).commit();
		} else {
			PersonalHomePageFragment fragment = new PersonalHomePageFragment();
			fragment.setArguments(intent.getExtras());
			getFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, fragment,
							PersonalHomePageFragment.class.getName()).commit();
		}
	}
}
