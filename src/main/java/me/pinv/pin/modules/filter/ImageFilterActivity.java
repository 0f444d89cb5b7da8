package me.pinv.pin.modules.filter;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * Host for ImageFilterFragment. The extras "path" (file path) and "uri" become the fragment's
 * arguments; the fragment sets the result ("path") and finishes this screen.
 */
public class ImageFilterActivity extends BaseActivity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_URI = "uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ImageFilterFragment fragment = new ImageFilterFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, ImageFilterFragment.class.getName()).commit();
        }
    }
}
