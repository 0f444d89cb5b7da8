/*
 * Hosts ContactFriendFragment in the content area, handing it the launching intent's extras as its
 * arguments.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class ContactFriendActivity extends BaseActivity {
    public static final String ACTIVITY_RESULT_EXTRA_USERDATA = "activity_result_extra_userdata";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding another would
        // put a duplicate on screen.
        if (savedInstanceState != null) {
            return;
        }
        final ContactFriendFragment mSysContactFragment = new ContactFriendFragment();
        mSysContactFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mSysContactFragment,
                        ContactFriendFragment.class.getName()).commit();
    }
}
