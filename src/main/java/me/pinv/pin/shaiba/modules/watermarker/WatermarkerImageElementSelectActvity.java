/*
 * On first creation, adds a WatermarkerImageElementSelectFragment to the content area and gives it
 * the launch intent's extras as its arguments.
 */
package me.pinv.pin.shaiba.modules.watermarker;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class WatermarkerImageElementSelectActvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            WatermarkerImageElementSelectFragment fragment = new WatermarkerImageElementSelectFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, WatermarkerImageElementSelectFragment.class.getName()).commit();
        }
    }
}
