/*
 * Runs a camera capture screen. On resume it binds the activity's views, passes camera work to a
 * RecordController and reacts to that controller's callbacks for surface, layout, focus and
 * picture events. An accelerometer listener feeds onSensorChanged, which tracks landscape tilt and
 * schedules or drops autofocus as the device is still or moving. A shutter tap focuses first and
 * takes the picture from onCameraFocused. Outside picture mode, pressing and releasing the
 * controller button resumes and pauses the writer and adds the held time to currentDuration.
 * onUIResumed must run before the other calls, because it creates the dialogs, finds the views and
 * sets the sensor manager that onUIPaused uses.
 */
package me.pinv.pin.modules.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.lang.ref.WeakReference;

import me.pinv.pin.support.log.Logger;

/**
 * Holds the activity only through a WeakReference, so onCameraUIReset, startRecording and
 * onPictureTaken fetch it and skip their work when it has been cleared.
 */
public class WineRecorder implements View.OnTouchListener, RecordController.OnRecorderControllerStateChangedListener,
		View.OnClickListener {

	private static final boolean DEBUG = false;

	private static final String LOG_TAG = WineRecorder.class.getSimpleName();

	static final int SHAKE_THRESHOLD = 1000;

	static final int STILL_THRESHOLD = 500;

	/**
	 * Mask views around the preview; toPictureTaking hides the left, right and bottom masks and
	 * makes the top one transparent.
	 */
	private View mTopMask;

	private View mBottomMask;

	private View mLeftMask;

	private View mRightMask;

	/**
	 * Static listener that forwards events through a field instead of capturing the recorder;
	 * release() clears that field, after which events are dropped.
	 */
	private static class MySensorEventListener implements SensorEventListener {

		WineRecorder mRecorder;

		MySensorEventListener(WineRecorder recorder) {
			mRecorder = recorder;
		}

		@Override
		public void onSensorChanged(SensorEvent se) {
			if (mRecorder != null) {
				mRecorder.onSensorChanged(se);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * Clamped top offset of the preview, as returned by refinePreviewView from onCameraUIReset.
	 */
	private int mTopMargin = 0;

	private WeakReference<Activity> mActivity;

	private RecordController mRecordController;

	private ImageButton mControllerBtn = null;

	private ImageButton mTextBtn = null;

	private ImageButton mPictureBtn = null;

	private ImageButton mVideoBtn = null;

	private ImageButton mGalleryBtn = null;

	private ImageButton mFlashBtn = null;

	private ImageButton mFrontBtn = null;

	private ImageButton mCancelBtn = null;

	private SurfaceView mPreviewView = null;

	private ImageView mFocusIndicator = null;

	private TextView mTimeCount = null;

	/**
	 * True for still pictures, false for recording; starts true and gates focusing, controller
	 * touches and the preview layout in refinePreviewView.
	 */
	public boolean mPictureTaking = true;

	/**
	 * Stored as given by onUIResumed; -1 until then.
	 */
	public int mMediaType = -1;

	private boolean mFrontFacing = false;

	private SensorManager mSensorManager = null;

	private final Handler mHandler;

	private MySensorEventListener mSensorEventListener;

	/**
	 * At most one of the two is true; onSensorChanged sets them and onPictureTaken passes them to
	 * the activity.
	 */
	private boolean mLandscapeLeft = false;

	private boolean mLandscapeRight = false;

	/**
	 * Zero means no sample yet, so the first sample only records a baseline and skips the motion
	 * comparison.
	 */
	long mLastUpdateTime = 0;

	long mLastShakeTime = 0;

	float mLastX = 0;

	float mLastY = 0;

	float mLastZ = 0;

	/**
	 * Any message on this handler triggers startFocus while in picture mode; every sender uses
	 * what 0, which is what removeMessages and hasMessages check.
	 */
	private Handler mFocusHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (mPictureTaking) {
				startFocus();
			}
		}
	};

	/**
	 * Counts focus attempts queued because the device is still; capped at 3 and reset to 0 when
	 * motion is detected, so holding still queues at most three refocuses until the device moves.
	 */
	int mFocusTimeAccu = 0;

	/**
	 * Only loads strings and builds helpers; dialogs and views are created in onUIResumed. Index 0
	 * of the finish messages reuses the start message.
	 */
	public WineRecorder(Activity activity) {
		Resources res = activity.getResources();
		mStartProgressDialogMessage = res.getText(R.string.wine_record_getting_ready);
		mFinishProgressDialogMessage = new CharSequence[] { mStartProgressDialogMessage,
				res.getText(R.string.wine_record_finish_processing_1),
				res.getText(R.string.wine_record_finish_processing_2),
				res.getText(R.string.wine_record_finish_processing_3) };
		mActivity = new WeakReference<Activity>(activity);
		mRecordController = new RecordController(this);
		mHandler = new Handler();
		mSensorEventListener = new MySensorEventListener(this);
	}

	/**
	 * Replaces the weak reference and rebuilds both dialogs and every view reference from the
	 * resumed activity, so nothing from an earlier activity instance is kept.
	 */
	public void onUIResumed(Activity activity, boolean video, int mediatype) {
		mActivity = new WeakReference<Activity>(activity);

		// The themed ProgressDialog constructor is used only from API 11 on; older versions get
		// the default style.
		if (android.os.Build.VERSION.SDK_INT >= 11) {// HONEYCOMB=11
			mFinishProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
		} else {
			mFinishProgressDialog = new ProgressDialog(activity);
		}
		mFinishProgressDialog.setMessage(mFinishProgressDialogMessage[1]);
		mFinishProgressDialog.setCancelable(false);
		mFinishProgressDialog.setIndeterminate(false);
		mFinishProgressDialog.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_horizontal));

		if (android.os.Build.VERSION.SDK_INT >= 11) {// HONEYCOMB=11
			mStartProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
		} else {
			mStartProgressDialog = new ProgressDialog(activity);
		}

		mRecordController.setRotation(activity.getWindowManager().getDefaultDisplay().getRotation());

		mTopMask = activity.findViewById(R.id.wine_record_top_mask);
		mBottomMask = activity.findViewById(R.id.wine_record_bottom_mask);
		mLeftMask = activity.findViewById(R.id.wine_record_left_mask);
		mRightMask = activity.findViewById(R.id.wine_record_right_mask);
		mPreviewView = ((SurfaceView) activity.findViewById(R.id.camera_preview_view));
		mControllerBtn = ((ImageButton) activity.findViewById(R.id.wine_record_controller_btn));
		mTextBtn = ((ImageButton) activity.findViewById(R.id.wine_record_text_btn));
		mGalleryBtn = (ImageButton) activity.findViewById(R.id.wine_record_gallery_btn);
		mPictureBtn = ((ImageButton) activity.findViewById(R.id.wine_record_picture_btn));
		mVideoBtn = ((ImageButton) activity.findViewById(R.id.wine_record_video_btn));
		mFlashBtn = ((ImageButton) activity.findViewById(R.id.wine_record_flash_btn));
		mFrontBtn = ((ImageButton) activity.findViewById(R.id.wine_record_front_btn));
		mCancelBtn = ((ImageButton) activity.findViewById(R.id.wine_record_cancel_btn));
		mTimeCount = ((TextView) activity.findViewById(R.id.wine_record_time_count));
		mFocusIndicator = ((ImageView) activity.findViewById(R.id.camera_focus_indicator));
		mPreviewView.setOnTouchListener(this);
		mFinishButton = ((Button) activity.findViewById(R.id.wine_record_finish_btn));
		mFinishButton.setOnClickListener(mFinishClicker);

		mGalleryBtn.setOnClickListener(this);
		mPictureBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mTextBtn.setOnClickListener(this);
		mFlashBtn.setOnClickListener(this);
		mFrontBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mControllerBtn.setOnTouchListener(this);

		// The front-camera button stays visible only when the controller reports both cameras.
		if (mRecordController.isBothFrontAndBackCameraSupported()) {
			mFrontBtn.setVisibility(View.VISIBLE);
		} else {
			mFrontBtn.setVisibility(View.INVISIBLE);
		}

		mRecordController.onResume();

		// The mode is recomputed only while in picture mode: true with video=true becomes false,
		// but once false it stays false whatever the video argument is.
		if (mPictureTaking) {
			if (video) {
				mPictureTaking = false;
			} else {
				mPictureTaking = true;
			}
		}

		mMediaType = mediatype;

		if (mPictureTaking) {
			toPictureTaking();
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mRecordController.switchSurface(mPreviewView, metrics.widthPixels, metrics.heightPixels);

		mRecordController.openDefaultCamera(false);

		// Registers the accelerometer at game rate; onUIPaused unregisters it through the manager
		// stored here.
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Samples are throttled to one per more than 100 ms. With y and z both within ±4, gravity lies
	 * along x: x below -6 means landscape right, above 6 landscape left. With |z| above 6, the
	 * side is taken from the sign of x only when |y| is at most 1. Example: (9.5, 0.5, 1.0) gives
	 * landscape left. Every other case clears both flags.
	 */
	private void onSensorChanged(SensorEvent se) {
		final float POSITIVE_THRESHOLD = 6f;
		final float NEGATIVE_THRESHOLD = -6f;
		final float TOLERANCE = 4f;

		long curTime = System.currentTimeMillis();

		if ((curTime - mLastUpdateTime) > 100) {
			long diffTime = (curTime - mLastUpdateTime);

			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			if (Math.abs(y) < TOLERANCE && Math.abs(z) < TOLERANCE) {
				if (x < NEGATIVE_THRESHOLD) {
					mLandscapeLeft = false;
					mLandscapeRight = true;
				} else if (x > POSITIVE_THRESHOLD) {
					mLandscapeRight = false;
					mLandscapeLeft = true;
				} else {
					mLandscapeLeft = false;
					mLandscapeRight = false;
				}
			} else if (Math.abs(z) > POSITIVE_THRESHOLD) {
				if (Math.abs(y) > 1f) {
					mLandscapeRight = false;
					mLandscapeLeft = false;
				} else if (x >= 0) {
					mLandscapeRight = false;
					mLandscapeLeft = true;
				} else if (x < 0) {
					mLandscapeLeft = false;
					mLandscapeRight = true;
				} else {
					mLandscapeLeft = false;
					mLandscapeRight = false;
				}
			} else {
				mLandscapeLeft = false;
				mLandscapeRight = false;
			}

			// Refocus when the device is held still, drop focus when it moves
			if (mLastUpdateTime != 0) {
				// Change in the summed axes per millisecond, times 10000. A change of 0.3 over 120
				// ms gives 25, which counts as still and queues a focus in 1 s; 1.5 over 120 ms
				// gives 125, which drops focus. Values from 50 to 100 change nothing.
				float acc_diff = Math.abs((x + y + z) - (mLastX + mLastY + mLastZ)) / diffTime * 10000;

				if (acc_diff < 50) {
					// Queues at most one pending refocus, and only while fewer than three have
					// been queued since the last movement.
					if (mPictureTaking && !mFocusHandler.hasMessages(0) && mFocusTimeAccu < 3) {
						mFocusHandler.sendEmptyMessageDelayed(0, 1000);
						mFocusTimeAccu++;
					}
				} else if (acc_diff > 100) {
					if (mPictureTaking) {
						loseFocus();
						mFocusTimeAccu = 0;
					}
				}
			}

			// Stored on every accepted sample, including the first, so the next sample has a
			// baseline.
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mLastUpdateTime = curTime;
		}
	}

	/**
	 * Dismisses any showing dialog and, when not in picture mode, banks the held recording time
	 * before the controller pauses; then stops sensor delivery.
	 */
	public void onUIPaused() {
		if (mFinishProgressDialog != null && mFinishProgressDialog.isShowing()) {
			mFinishProgressDialog.dismiss();
		}
		if (mStartProgressDialog != null && mStartProgressDialog.isShowing()) {
			mStartProgressDialog.dismiss();
		}

		if(!mPictureTaking){
			pauseRecorder();
		}

		mRecordController.onPause();

		mSensorManager.unregisterListener(mSensorEventListener);
	}

	/**
	 * For rotations 0 and 180 the frame size is passed through unchanged; for any other rotation
	 * width and height are swapped before the preview is sized.
	 */
	@Override
	public void onCameraUIReset(int width, int height, int rotation) {
		Activity act = mActivity.get();
		if (act != null) {
			if (rotation == 0 || rotation == 180) {
				mTopMargin = refinePreviewView(width, height);
			} else {
				mTopMargin = refinePreviewView(height, width);
			}
		}
	}

	/**
	 * Scales the preview to the full screen width at the frame's aspect ratio, then returns the
	 * top offset. Frame 480x640 on a 1080-wide screen gives height 640*1080/480 = 1440. With a top
	 * mask of 200, top = 200 - (1440-1080)/2 = 20; negative results clamp to 0.
	 */
	private int refinePreviewView(int frame_width, int frame_height) {
		Activity act = mActivity.get();
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int horizontal_margin = act.getResources().getDimensionPixelSize(R.dimen.wine_record_padding_horizontal);

		int width = metrics.widthPixels;
		int height = frame_height * width / frame_width;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewView.getLayoutParams();
		params.width = width;
		params.height = height;

		int top_mask = act.getResources().getDimensionPixelSize(R.dimen.wine_record_top_mask_height);
		int top = top_mask - (height - width) / 2;
		if (top < 0) {
			top = 0;
		}

		// Picture mode centres the preview with no margin; the other mode pins it at the top
		// offset, centred horizontally. Passing 0 to addRule removes a rule, so switching modes
		// never leaves both rules set.
		if (mPictureTaking) {
			params.setMargins(0, 0, 0, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			params.setMargins(0, top, 0, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		mPreviewView.setLayoutParams(params);

		// The horizontal padding is converted from screen pixels to frame pixels; crop_top is the
		// part of the frame hidden under the top mask, also in frame pixels.
		int crop_horizontal = horizontal_margin * frame_width / metrics.widthPixels;
		int crop_top = (top_mask - top) * frame_height / height;
		// Leaves a square: height minus crops equals the cropped width. Frame 480x640 on a
		// 1080x1920 screen, zero padding, top mask 200, top 20: crop_top = 180*640/1440 = 80,
		// crop_bottom = 640-480-80 = 80, leaving 480x480.
		int crop_bottom = frame_height - (frame_width - crop_horizontal * 2) - crop_top;

		// At rotations other than 0 and 180 the vertical and horizontal crop amounts swap places
		// to follow the frame's own orientation.
		int rotation = mRecordController.getDisplayRotation();
		if (rotation == 0 || rotation == 180) {
			mRecordController.setCropRect(crop_horizontal, crop_top, crop_horizontal, crop_bottom);
		} else {
			mRecordController.setCropRect(crop_top, crop_horizontal, crop_bottom, crop_horizontal);
		}

		return top;
	}

	@Override
	public void onSurfaceReady() {
		start(false);
	}

	@Override
	public void onSurfaceDestroyed() {
	}

	@Override
	public boolean isPictureTaking() {
		return mPictureTaking;
	}

	/**
	 * The facing flag changes only when the camera opens, so after a failed switch startRecording
	 * reopens the previous camera.
	 */
	public void switchCamera(boolean front) {
		if (mRecordController.openDefaultCamera(front)) {
			mFrontFacing = front;
		}
	}

	/**
	 * Only acts while recording. Adds the time since the press to currentDuration and marks no
	 * press in progress with -1; pressed at 10000 and released at 12500 adds 2500 ms.
	 */
	private void pauseRecorder() {

		if (mRecordController.isRecording()) {

			mRecordController.pauseWriter();

			currentDuration += (System.currentTimeMillis() - mDownTime);
			mDownTime = -1;
		}
	}

	/**
	 * The press time is set only when none is pending, so a repeated resume does not restart the
	 * timing. The gallery button is hidden once the writer resumes.
	 */
	private void resumeRecorder() {

		if (!mRecordController.isRecording()) {

			mRecordController.resumeWriter();

			if (mDownTime == -1)
				mDownTime = System.currentTimeMillis();

			mGalleryBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Controller presses resume and releases pause outside picture mode; a full storage flag
	 * blocks resuming. Only preview touches are consumed; controller touches return false so its
	 * click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		if (R.id.wine_record_controller_btn == v.getId()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!mPictureTaking) {
					if (!mStorageFull) {
						resumeRecorder();
					}
				}
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (!mPictureTaking) {
					pauseRecorder();
				}
			}
		}
		if (R.id.camera_preview_view == v.getId()) {
			consume = true;
		}
		return consume;
	}

	/**
	 * With the camera ready the controller is started with the activity; otherwise the camera is
	 * reopened with the current facing and no recording is started by this call.
	 */
	private void startRecording() {
		Logger.d(" ------------- startRecording --------");
		Activity activity = mActivity.get();
		if (activity != null) {
			if (mRecordController.isCameraReady()) {
				Logger.d(LOG_TAG + " CameraReady-");
				mRecordController.start(activity);

			} else {
				mRecordController.openDefaultCamera(mFrontFacing);
			}
		}
	}

	/**
	 * Run synchronously by start(); the recording-started check prevents a second start.
	 */
	private final Runnable onStartRunnable = new Runnable() {

		@Override
		public void run() {
			if (!mRecordController.isRecordingStarted()) {
				startRecording();
			}
		}
	};

	/**
	 * Set when the shutter is tapped while unfocused; onCameraFocused clears it and takes the
	 * picture.
	 */
	private boolean mWaitingFocusToTakePicture = false;

	private boolean mWaitingFocusToFinish = false;

	/**
	 * Set from the focus-driven takePicture until onPictureTaken; startFocus refuses to run while
	 * it is set.
	 */
	private boolean mWaitingTakingPictureToFinish = false;

	private boolean mFocused = false;

	private ProgressDialog mStartProgressDialog;

	private ProgressDialog mFinishProgressDialog;

	private final CharSequence mStartProgressDialogMessage;

	private final CharSequence[] mFinishProgressDialogMessage;

	private Button mFinishButton;

	/**
	 * With stop_current false the runnable always runs; with true it runs only if recording has
	 * not started.
	 */
	public void start(boolean stop_current) {

		if (!mRecordController.isRecordingStarted() || !stop_current) {
			onStartRunnable.run();
		}
	}

	/**
	 * Goes through start(true), so it does nothing once recording has started.
	 */
	public void reset(boolean stop_current) {
		start(true);
	}

	/**
	 * While set, controller presses do not resume the writer.
	 */
	boolean mStorageFull = false;

	/**
	 * A controller click after a long press only clears that flag. Otherwise mounted external
	 * storage is required, and the button stays disabled until onPictureTaken; if not focused,
	 * focus runs first and the picture follows in onCameraFocused.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wine_record_cancel_btn:
			cancelRecord();
			break;
		case R.id.wine_record_front_btn:
			switchToAnotherCamera();
			break;
		case R.id.wine_record_flash_btn:
			switchFlash();
			break;
		case R.id.wine_record_controller_btn:
			if (!mLongPress) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(mActivity.get(), R.string.wine_toast_sdcard_not_ready, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				mControllerBtn.setEnabled(false);
				if (!mFocused) {
					startFocus();
					mWaitingFocusToTakePicture = true;
				} else {
					mRecordController.takePicture();
				}
			} else {
				mLongPress = false;
			}
			break;
		case R.id.wine_record_gallery_btn:
			fetchImageFromGallery();
			break;
		case R.id.wine_record_picture_btn:
			toPictureTaking();

			if (mActivity != null) {
				Toast.makeText(mActivity.get(), R.string.wine_toast_to_image_capturing,
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.wine_record_video_btn:
			toPictureTaking();

			if (mActivity != null) {
				Toast.makeText(mActivity.get(), R.string.wine_toast_to_image_capturing,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wine_record_text_btn:
			showTextEditView();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancelling uses the activity's own back handling.
	 */
	private void cancelRecord() {
		Activity act = mActivity.get();
		if (act != null) {
			act.onBackPressed();
		}
	}

	private boolean canSwitchCamera() {
		return CameraManager.hasFrontFacingCamera() && CameraManager.hasBackFacingCamera();
	}

	private void switchToAnotherCamera() {
		if (canSwitchCamera()) {
			switchCamera(!mFrontFacing);
		}
	}

	/**
	 * The icon follows the flash state returned by the controller, not a local toggle.
	 */
	private void switchFlash() {
		boolean flash = mRecordController.switchFlash();
		if (flash) {
			mFlashBtn.setImageResource(R.drawable.wine_record_flash_pressed);
		} else {
			mFlashBtn.setImageResource(R.drawable.wine_record_flash_normal);
		}
	}

	/**
	 * Applies the same centred layout as the picture branch of refinePreviewView and reattaches
	 * both controller listeners, since the finish click removes the touch listener.
	 */
	@SuppressLint("ResourceAsColor")
	public void toPictureTaking() {
		mPictureTaking = true;
		mTopMask.setBackgroundColor(Color.TRANSPARENT);
		mTimeCount.setVisibility(View.GONE);
		mControllerBtn.setImageResource(R.drawable.wine_record_picture);
		mPictureBtn.setVisibility(View.GONE);
		mFlashBtn.setVisibility(View.VISIBLE);
		mFinishButton.setVisibility(View.GONE);

		mControllerBtn.setOnTouchListener(this);
		mControllerBtn.setOnClickListener(this);

		mLeftMask.setVisibility(View.INVISIBLE);
		mRightMask.setVisibility(View.INVISIBLE);
		mBottomMask.setVisibility(View.INVISIBLE);

		mFocusIndicator.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		mPreviewView.setLayoutParams(params);

		mRecordController.toPictureTaking();
	}

	/**
	 * Clears any queued focus first, so a direct call also cancels a pending retry. Focus starts
	 * only in picture mode with a ready camera, while unfocused and not waiting; the negative icon
	 * shows until onCameraFocused.
	 */
	public void startFocus() {
		mFocusHandler.removeMessages(0);
		if (mPictureTaking && mRecordController.isCameraReady() && !mFocused && !mWaitingFocusToFinish
				&& !mWaitingTakingPictureToFinish) {
			mFocusIndicator.setImageResource(R.drawable.wine_record_focus_negative);
			mFocusIndicator.setVisibility(View.VISIBLE);
			mRecordController.startFocus();
		}
	}

	/**
	 * Marks the camera unfocused, so the next shutter tap focuses before taking the picture.
	 */
	public void loseFocus() {
		mFocusHandler.removeMessages(0);
		mFocusIndicator.setVisibility(View.GONE);
		mFocused = false;
	}

	/**
	 * The activity is cast to WineRecordingActivity to receive the tilt flags; the controller
	 * button disabled by the shutter tap is enabled again here.
	 */
	@Override
	public void onPictureTaken() {
		mWaitingTakingPictureToFinish = false;

		Activity act = mActivity.get();
		if (act != null) {
			((WineRecordingActivity) act).toPreviewImage(mLandscapeLeft, mLandscapeRight);
		}

		mControllerBtn.setEnabled(true);
		mFocusIndicator.setVisibility(View.GONE);
	}

	/**
	 * A failed focus shows the negative icon and queues a retry. A waiting shutter tap takes the
	 * picture whether or not focus succeeded.
	 */
	@Override
	public void onCameraFocused(boolean focused) {
		if (focused) {
			mFocusIndicator.setImageResource(R.drawable.wine_record_focus_positive);
			mFocused = true;
		} else {
			mFocusIndicator.setImageResource(R.drawable.wine_record_focus_negative);
			mFocused = false;
			// A failed focus queues a retry 3 s out, unless one is already pending.
			if (!mFocusHandler.hasMessages(0)) {
				mFocusHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}

		if (mWaitingFocusToTakePicture) {
			mWaitingFocusToTakePicture = false;
			mWaitingTakingPictureToFinish = true;

			mRecordController.takePicture();
		}

		mWaitingFocusToTakePicture = false;
	}

	/**
	 * Total milliseconds of held recording, built up by pauseRecorder.
	 */
	public volatile long currentDuration = 0;

	public volatile long mDownTime = -1;

	/**
	 * Works only once per recorder: the first click removes the controller touch listener, so
	 * presses can no longer resume the writer, and pauses it. Later clicks are ignored.
	 */
	private final View.OnClickListener mFinishClicker = new View.OnClickListener() {

		public boolean mFinishButtonClicked = false;

		@Override
		public void onClick(View paramView) {
			if (!mFinishButtonClicked) {

				mFinishButtonClicked = true;

				mControllerBtn.setOnTouchListener(null);
				mRecordController.pauseWriter();
			}
		}
	};

	public void fetchImageFromGallery() {
	}

	public void showTextEditView() {
	};

	private boolean mLongPress = false;

	/**
	 * Detaches the sensor listener from this recorder so late events are ignored; unregistering
	 * from the sensor manager happens in onUIPaused.
	 */
	public void release() {
		mSensorEventListener.mRecorder = null;
	}
}
