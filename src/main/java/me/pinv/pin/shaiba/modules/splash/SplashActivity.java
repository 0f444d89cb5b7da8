/*
 * Hosts Splash2Fragment as the whole content view, forwarding the intent extras as the fragment's
 * arguments.
 */
package me.pinv.pin.shaiba.modules.splash;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already added, so adding
        // it again here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Splash2Fragment splashFragment = new Splash2Fragment();
        splashFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, splashFragment, SplashFragment.class.getName())
                .commit();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
