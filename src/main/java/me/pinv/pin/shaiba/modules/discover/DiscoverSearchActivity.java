/*
 * Hosts DiscoverSearchFragment in the activity's content view, tagged with its class name. The
 * intent extras are forwarded as fragment arguments.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class DiscoverSearchActivity extends BaseActivity{

    private DiscoverSearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework has already restored the fragment, so it is found by tag
        // instead of adding a duplicate.
        if (savedInstanceState != null) {
            mSearchFragment = (DiscoverSearchFragment) getFragmentManager()
                    .findFragmentByTag(DiscoverSearchFragment.class.getName());
        }
        if (mSearchFragment == null) {
            mSearchFragment = new DiscoverSearchFragment();
            mSearchFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mSearchFragment, DiscoverSearchFragment.class.getName()).commit();
        }
    }
}
