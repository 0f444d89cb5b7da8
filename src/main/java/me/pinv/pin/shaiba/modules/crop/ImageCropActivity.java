/*
 * Hosts ImageCropFragment and passes the launching intent's extras on as its arguments, so the
 * file path reaches it.
 */
package me.pinv.pin.shaiba.modules.crop;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class ImageCropActivity extends BaseActivity {

    public static final String ACTIVITY_RESULT_EXTRA_FILE = "activity_result_extra_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            ImageCropFragment imageCropFragment = new ImageCropFragment();
            imageCropFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, imageCropFragment, ImageCropFragment.class.getName()).commit();
        }
    }

}
