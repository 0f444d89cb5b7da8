/*
 * Hosts one RemoteCardExchangeFragment in the window's content area, passes the launching intent's
 * extras to it as arguments, and lets it handle the back key before the default behaviour runs.
 */
package me.pinv.pin.shaiba.modules.cardexchange;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class CardExchangeActivity extends BaseActivity {
	public static final String EXTRA_USERINFOS = "extra_userinfos";
	private RemoteCardExchangeFragment mCardExchangeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager has already restored the fragment under its
		// class-name tag, so it is looked up here; adding a new one as well would stack a second
		// copy.
		if (savedInstanceState != null) {
			mCardExchangeFragment = (RemoteCardExchangeFragment) getFragmentManager()
					.findFragmentByTag(RemoteCardExchangeFragment.class.getName());
		}
		if (mCardExchangeFragment == null) {
			mCardExchangeFragment = new RemoteCardExchangeFragment();
			mCardExchangeFragment.setArguments(getIntent().getExtras());
			getFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, mCardExchangeFragment,
							RemoteCardExchangeFragment.class.getName()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (mCardExchangeFragment == null || !mCardExchangeFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

}
