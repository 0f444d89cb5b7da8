/*
 * Hosts a MineFragment as the activity's whole content and passes the launching intent's extras to
 * it as arguments.
 */
package me.pinv.pin.shaiba.modules.mine;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class MineHomePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the fragment manager restores the fragment added earlier, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        MineFragment mineFragment = new MineFragment();
        mineFragment.setArguments(getIntent().getExtras());

        getFragmentManager().beginTransaction().add(android.R.id.content, mineFragment, MineFragment.class.getName())
                .commit();
    }
}
