/*
 * Hosts a full-screen capture flow that switches one fragment container between a recording
 * fragment and an image preview fragment, and returns the chosen image path to the caller. mStatus
 * records which fragment was last shown, and onBackPressed uses it to decide between leaving and
 * going back to recording. While the activity is resumed it turns off automatic brightness if it
 * was on and sets a fixed level, then turns auto mode back on in onPause. Fragments call back into
 * initMasks, toPreviewImage and onPublishPicture to size the overlay masks, move on to preview and
 * finish.
 */
package me.pinv.pin.modules.recorder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.io.File;

@TargetApi(11)
public class WineRecordingActivity extends FragmentActivity {
    private static final String LOG_TAG = WineRecordingActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    public static final String EXTRA_TAKE_MEDIA_TYPE = "extra_take_media_type";

    public static final int EXTRA_TAKE_MEDIA_TYPE_IMAGE = 1;

    public static final int REQUEST_CODE_FETCH_IMAGE = 1;
    public static final int REQUEST_CODE_POST = 2;
    public static final int REQUEST_CODE_EDIT_TEXT = 3;

    private static final int STATUS_UNKNOWN = -1;
    private static final int STATUS_RECORDING = 0;
    private static final int STATUS_PREVIEW_VIDEO = 1;
    private static final int STATUS_PREVIEW_IMAGE = 2;
    /**
     * Set only by toRecord and toPreviewImage(String); read by onBackPressed.
     */
    private int mStatus = STATUS_UNKNOWN;

    private static final int DIALOG_ID_CANCEL_RECORDING = 0;
    private static final int DIALOG_ID_CANCEL_PREVIEW = 1;

    private Fragment mCurrentFragment; // the fragment currently showed.

    private int mMediaType = -1;

    private boolean mIsSale;

    private boolean mAutoBrightness = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_record_layout);

        initIntent();

        // Shows the recording fragment as the first screen.
        toRecord(false);
    }

    private void initIntent() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only switches brightness when auto mode is on, and remembers that in mAutoBrightness so
        // onPause restores auto mode only when this activity turned it off.
        if (ScreenUtil.isAutoBrightness(getContentResolver())) {
            mAutoBrightness = true;

            ScreenUtil.stopAutoBrightness(this);
            ScreenUtil.setBrightness(this, 255);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAutoBrightness) {
            ScreenUtil.startAutoBrightness(this);
            mAutoBrightness = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While unknown or recording, back leaves the activity; from either preview state it
        // returns to recording instead.
        if (mStatus == STATUS_UNKNOWN) {
            super.onBackPressed();
        } else if (mStatus == STATUS_RECORDING) {
            super.onBackPressed();
        } else {
            toRecord(false);
        }
    }

    /**
     * Only top and bottom are changed. The bottom layout params must be
     * RelativeLayout.LayoutParams or the cast throws.
     */
    public void initMasks(View top, View left, View right, View bottom) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int top_mask_height =
                getResources().getDimensionPixelSize(R.dimen.wine_record_top_mask_height);
        int bottom_panel_height =
                getResources().getDimensionPixelSize(R.dimen.wine_record_bottom_panel_height);
        int horizontal_margin =
                getResources().getDimensionPixelSize(R.dimen.wine_record_padding_horizontal);

        // prevent touch event through to the underlying views
        View.OnTouchListener touch_listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                return true;
            }
        };

        top.setOnTouchListener(touch_listener);
        bottom.setOnTouchListener(touch_listener);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // The bottom mask takes the height left after a square of side (width minus both margins),
        // the top mask and the bottom panel. Example: height 1920, width 1080, margin 0, top mask
        // 100, panel 300 gives 1920 - 1080 - 100 - 300 = 440.
        params.height =
                metrics.heightPixels - (metrics.widthPixels - horizontal_margin * 2) - top_mask_height
                        - bottom_panel_height;
        bottom.setLayoutParams(params);
    }

    public void toRecord(boolean movefromreview) {
        mStatus = STATUS_RECORDING;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Looks the fragment up by its class-name tag so an existing instance is reused instead of
        // stacking a new one.
        WineRecordingFragment fragment =
                (WineRecordingFragment) fm.findFragmentByTag(WineRecordingFragment.class
                        .getSimpleName());
        if (fragment == null) {
            fragment = new WineRecordingFragment();
            // Only a newly created fragment gets the take-picture flag and the media-type
            // argument; a reused one keeps what it had.
            fragment.takePicture();
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_TAKE_MEDIA_TYPE, mMediaType);
            fragment.setArguments(bundle);
        } else {
            if (fragment.isDetached()) {
                ft.attach(fragment);
            }
        }
        mCurrentFragment = fragment;
        ft.replace(R.id.fragment_container, fragment, WineRecordingFragment.class.getSimpleName());

        // Allows the commit even after state is saved, so a call from a late callback does not
        // throw, at the cost of the change being lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void toPreviewImage(boolean left, boolean right) {
        // Left wins if both flags are set. Example: a stored degree of 0 with left gives -90,
        // which wraps to 270.
        if (left || right) {
            String path = "/mnt/sdcard" + File.separator + "output.jpg";

            int degree = ImageUtil.getImageRotateDegree(path);

            if (left) {
                degree -= 90;
            } else if (right) {
                degree += 90;
            }

            if (degree < 0) degree += 360;
            ImageUtil.saveImageRotateDegree(path, degree);
        }

        // Passes null, so a newly created preview fragment gets no path argument.
        toPreviewImage(null);
    }

    public void toPreviewImage(String media_path) {
        mStatus = STATUS_PREVIEW_IMAGE;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        WinePreviewImageFragment fragment =
                (WinePreviewImageFragment) fm.findFragmentByTag(WinePreviewImageFragment.class
                        .getSimpleName());

        if (fragment == null) {
            fragment = new WinePreviewImageFragment();
            // The path reaches only a newly created fragment; a reused one keeps its earlier
            // arguments.
            if (media_path != null) {
                Bundle bundle = new Bundle();
                bundle.putString("preview_image_path", media_path);
                fragment.setArguments(bundle);
            }
        } else {
            if (fragment.isDetached()) ft.attach(fragment);
        }

        mCurrentFragment = fragment;

        ft.replace(R.id.fragment_container, fragment, WinePreviewImageFragment.class
                .getSimpleName());
        ft.commitAllowingStateLoss();
    }

    public void onPublishPicture(String image_path) {
        Toast.makeText(this, "--------", Toast.LENGTH_LONG).show();

        // The image path goes back to the caller under the "path" extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("path", image_path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
