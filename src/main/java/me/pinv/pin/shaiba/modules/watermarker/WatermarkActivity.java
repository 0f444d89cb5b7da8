/*
 * A full-screen Activity that hosts a WatermarkFragment in the window's content area and passes it
 * the launching Intent's extras as its arguments.
 */
package me.pinv.pin.shaiba.modules.watermarker;

import android.os.Bundle;
import android.view.WindowManager;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.modules.filter.ImageFilterFragment;

public class WatermarkActivity extends BaseActivity {

    public static final String ACTIVITY_RESULT_EXTRA_TAGS = "tags";

    public static final String ACTIVITY_RESULT_EXTRA_PATH = "path";

    public static final String EXTRA_URI = "uri";

    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Adds the fragment only on first creation, because after a recreation the fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        WatermarkFragment imageFilterFragment = new WatermarkFragment();
        imageFilterFragment.setArguments(getIntent().getExtras());
        getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, imageFilterFragment, ImageFilterFragment.class.getName())
                .commit();
        }

    }
}
