/*
 * Hosts SearchFriendFragment in the content area and passes the launching intent's extras to it as
 * arguments.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class SearchFriendActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so only a fresh start
        // adds a new one.
        if (savedInstanceState != null) {
            return;
        }
        final SearchFriendFragment mSearchFriendFragment = new SearchFriendFragment();
        mSearchFriendFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mSearchFriendFragment,
                        SearchFriendFragment.class.getName()).commit();
    }
}
