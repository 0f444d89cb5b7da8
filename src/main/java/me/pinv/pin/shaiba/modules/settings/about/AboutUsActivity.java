/*
 * Shows AboutUsFragment in android.R.id.content with the intent extras as its arguments. It adds
 * the fragment only when there is no saved state, so a recreated activity keeps the restored
 * fragment instead of gaining a second.
 */
package me.pinv.pin.shaiba.modules.settings.about;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutUsFragment aboutUsFragment = new AboutUsFragment();
        aboutUsFragment.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(
                    android.R.id.content, aboutUsFragment, AboutUsFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
