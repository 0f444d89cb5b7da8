/*
 * Hosts PickImagesFragment and passes it the launching intent's extras as arguments. The two keys
 * name the Purchase input and the returned list of selected image paths.
 */
package me.pinv.pin.modules.taobao;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class PickImagesActivity extends BaseActivity {
    public static final String EXTRA_GOOD = "extra_good";
    public static final String ACTIVITY_RESULT_EXTRA_IMAGES = "activity_result_extra_images";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            PickImagesFragment frag = new PickImagesFragment();
            frag.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, frag, PickImagesFragment.class.getName()).commit();
        }
    }
}
