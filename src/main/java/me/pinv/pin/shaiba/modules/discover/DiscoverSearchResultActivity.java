/*
 * Hosts DiscoverSearchResultFragment in the activity's content view. The intent extras, including
 * the search text under EXTRA_SEARCH_NAME, are passed on as fragment arguments.
 */
package me.pinv.pin.shaiba.modules.discover;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class DiscoverSearchResultActivity extends BaseActivity {
    /**
     * DiscoverSearchFragment puts the confirmed search text under this key.
     */
    public static final String EXTRA_SEARCH_NAME = "extra_search_name";
    public static final String EXTRA_SEARCH_RESULT = "extra_search_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; on recreation the framework restores the
        // one added before.
        if (savedInstanceState == null ) {
            DiscoverSearchResultFragment mDiscoverSearchResultFragment = new DiscoverSearchResultFragment();
            mDiscoverSearchResultFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mDiscoverSearchResultFragment, DiscoverSearchResultFragment.class.getName())
                    .commit();
        }
    }
}
