/*
 * Shows a PreviewImagesFragment as the whole screen, passing the launch intent's extras to it as
 * its arguments, and lets it handle the back button first. When the activity is recreated, it does
 * not build a new fragment; it looks up the one the FragmentManager restored, using the class-name
 * tag.
 */
package me.pinv.pin.modules.preview;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * Purpose: 预览图片
 */
public class PreviewImagesActivity extends BaseActivity {

    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_INIT_POSITION = "extra_init_position";
    public static final String EXTRA_ENABLE_EDIT = "extra_enable_edit";
    public static final String ACTIVITY_RESULT_EXTRA_IMAGES = "activity_result_extra_images";

    private PreviewImagesFragment mPreviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because after recreation the manager has
        // already restored it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            mPreviewFragment = new PreviewImagesFragment();
            mPreviewFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, mPreviewFragment, PreviewImagesFragment.class.getName()).commit();
        } else {
            mPreviewFragment = (PreviewImagesFragment) getFragmentManager().findFragmentByTag(PreviewImagesFragment.class.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBackPressed sets the activity result and returns false, so the default
        // back handling then finishes the activity.
        if (!mPreviewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
