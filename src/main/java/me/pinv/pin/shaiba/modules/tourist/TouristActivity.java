/*
 * Hosts TouristFragment as the whole content view, passing the launching intent's extras as its
 * arguments.
 */
package me.pinv.pin.shaiba.modules.tourist;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class TouristActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState != null) return;

        TouristFragment touristFragment = new TouristFragment();
        touristFragment.setArguments(getIntent().getExtras());

        getFragmentManager().beginTransaction()
                .add(android.R.id.content, touristFragment, TouristFragment.class.getName())
                .commit();
    }
}
