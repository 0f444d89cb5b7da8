/*
 * Full-screen, title-less activity that keeps the screen on and hosts one CameraFragment, passing
 * the launching intent's extras on as its arguments.
 */
package me.pinv.pin.modules.camera;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import me.pinv.pin.app.base.BaseActivity;

public class CameraActivity extends BaseActivity {

    public final static String ACTIVITY_RESULT_EXTRA_PATH = "path";
    public final static String PARAM_PID = "param_pid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate, since a feature request has to come
        // before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            CameraFragment cameraFragment = new CameraFragment();
            cameraFragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content,
                            cameraFragment, CameraFragment.class.getName())
                    .commit();
        }
    }
}
