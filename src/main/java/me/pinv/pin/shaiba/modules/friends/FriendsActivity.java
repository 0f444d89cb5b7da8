/*
 * Hosts FriendsFragment as the screen's content and passes it the launching intent's extras as
 * arguments.
 */
package me.pinv.pin.shaiba.modules.friends;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class FriendsActivity extends BaseActivity {

    public static final String EXTRA_TAG = "extra_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding it again would duplicate it.
        if (null == savedInstanceState) {
            FriendsFragment fragment = new FriendsFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FriendsFragment.class.getName()).commit();
        }

    }

}
