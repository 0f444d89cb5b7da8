/*
 * Hosts the gallery screen by adding a GalleryFragment to the activity's content view, with the
 * launching intent's extras as the fragment's arguments.
 */
package me.pinv.pin.shaiba.modules.gallery;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class GalleryActivity extends BaseActivity {

    public static final String ACTIVITY_RESULT_EXTRA_PATH = "path";
    public static final String EXTRA_INTENT_ONLY_CHECK = "extra_intent_only_check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the fragment that was already added, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, GalleryFragment.class.getName())
                .commit();
    }
}
