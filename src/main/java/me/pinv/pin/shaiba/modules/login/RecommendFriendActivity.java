/*
 * Hosts a RecommendFriendFragment in the content view, handing it the launching intent's extras as
 * its arguments.
 */
package me.pinv.pin.shaiba.modules.login;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class RecommendFriendActivity extends BaseActivity {

    public static final String EXTRA_USERINFOS = "extra_userinfos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        RecommendFriendFragment mRecommendFriendFragment = new RecommendFriendFragment();
        mRecommendFriendFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content, mRecommendFriendFragment, RecommendFriendFragment.class.getName()).commit();
    }
}
