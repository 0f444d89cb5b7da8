/*
 * Hosts BeGoodAtTagFragment as the whole content view and hands it the launching Intent's extras
 * as its arguments. Callers therefore pass the user id under EXTRA_USER_ID.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class BeGoodAtTagActivity extends BaseActivity {
    public static final String EXTRA_USER_ID = "extra_user_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it. Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            BeGoodAtTagFragment beGoodAtTagFragment = new BeGoodAtTagFragment();
            beGoodAtTagFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, beGoodAtTagFragment, BeGoodAtTagFragment.class.getName()).commit();
        }
    }
}
