/*
 * Wraps the legacy android.hardware.Camera API for the recorder. A static block sorts every camera
 * id into front and back lists when the class loads, and openDefaultCamera opens the first id of
 * the wanted facing, asks for NV21 preview and returns a CamcorderProfile. Callers then tune
 * preview size, frame rate, orientation, picture size, focus and flash through the fix and focus
 * methods, which all act on the shared mCamera; many of them use mCamera without a null check, so
 * a camera must be open first. startPreview computes the frame byte size and registers the
 * RecordController as buffered preview callback.
 */
package me.pinv.pin.modules.recorder;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraManager {
	private static final String LOG_TAG = CameraManager.class.getSimpleName();
	
	/**
	 * Camera ids found at class load, in id order; any camera not reporting front facing is
	 * counted as back facing.
	 */
	private static final Integer[] mFrontFacing;
	private static final Integer[] mBackFacing;
	
	static {
		// One CameraInfo is reused for every id because getCameraInfo overwrites its fields each
		// time.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int total = Camera.getNumberOfCameras();
		ArrayList<Integer> front = new ArrayList<Integer>(); 
		ArrayList<Integer> back = new ArrayList<Integer>();
		
		for(int i=0; i<total; i++){
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
				front.add(i);
			}else{
				back.add(i);
			}
		}
		
		mFrontFacing = front.toArray(new Integer[front.size()]);
		mBackFacing = back.toArray(new Integer[back.size()]);
		
		Log.i(LOG_TAG, "device has total " + total + " camera(s): " 
				+ mFrontFacing.length + " front camera, " + mBackFacing.length + " back camera.");
	}

	private static final boolean DEBUG = true;
	
	private final SparseArray<Camera> mCameras = new SparseArray<Camera>();
	private Camera mCamera;
	/**
	 * -1 means no camera is open; releaseCameraAndPreview resets to it, and getCamcorderProfile
	 * and the orientation helpers pass this id to the Camera API.
	 */
	private int mCurrentCamera = -1;
	private boolean mIsCurrentFront = false;
	
	/**
	 * Set through setScreenResolution; fixPreviewResolution compares preview aspect ratios against
	 * this size in both orientations, so it must be set before that call.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private int mPictureWidth;
	private int mPictureHeight;
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Bytes per preview frame, computed in startPreview, e.g. NV21 at 12 bits per pixel and
	 * 640x480 gives 640*480*12/8 = 460800.
	 */
	private int mFrameSize;
	private boolean isPreviewing;
	private int mImageFormat;
	private int mZoom;
	private int mMaxZoom;
	/**
	 * Result of the last fixPreviewOrientation; getFixedDegree returns it for the front camera
	 * instead of recomputing.
	 */
	private int mFixedDegrees;
	private RecordController mPreviewCallback;

	public CameraManager(RecordController cb) {
		mPreviewCallback = cb;
	}

	public void setScreenResolution(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	public static int getFirstBackFacingCameraId(){
		// Reads index 0 without checking, so hasBackFacingCamera must be true first.
		return mBackFacing[0];
	}
	
	public static boolean hasBackFacingCamera(){
		return mBackFacing.length > 0;
	}
	
	public static boolean hasCamera(){
		return hasBackFacingCamera() || hasFrontFacingCamera();
	}
	
	public static boolean hasFrontFacingCamera(){
		return mFrontFacing.length > 0;
	}
	
	public boolean isCurrentFront(){
		return mIsCurrentFront;
	}

	/**
	 * Does nothing when no camera is open; preview is stopped and the callback detached before
	 * release, and any exception is printed and swallowed.
	 */
	protected void releaseCameraAndPreview() {
		try {
			if (mCamera != null) {
				stopPreview();
				mCamera.setPreviewCallback(null);

				mCameras.remove(mCurrentCamera);
				mCamera.release();
				mCamera = null;
				mCurrentCamera = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * idx stays -1 when no camera of either facing exists, and safeCameraOpen then returns null; a
	 * front request on a device without a front camera opens the first back camera.
	 */
	public CamcorderProfile openDefaultCamera(boolean front) {
		int idx = -1;
		
		if(front && hasFrontFacingCamera()){
			idx = mFrontFacing[0];
		}else if(hasBackFacingCamera()){
			idx = mBackFacing[0];
		}
		
		if(idx == mCurrentCamera){
			releaseCameraAndPreview();
		}

		return safeCameraOpen(front, idx);
	}

	/**
	 * Returns null when idx is -1, when opening or setup throws, or when no 480P, 720P or HIGH
	 * profile exists for the id.
	 */
	private CamcorderProfile safeCameraOpen(boolean front, int idx) {
		if(idx == -1){
			return null;
		}
		
		CamcorderProfile profile = null;

		try {
			// Frees any previously opened camera before opening the new id.
			releaseCameraAndPreview();
			if(DEBUG) Log.i(LOG_TAG, "safeCameraOpen " + front + " " + idx);
			mCamera = Camera.open(idx);
			
			if (mCamera != null) {
				Camera.Parameters params = mCamera.getParameters();

				if(DEBUG){
					Log.i(LOG_TAG, "default camera parameters: " + params.getPictureFormat() + " "
							+ params.getPictureSize().width + " " + params.getPictureSize().height);
				}
				
				List<Integer> previewFormats = params.getSupportedPreviewFormats();

				for (int i = 0; i < previewFormats.size(); ++i) {
					final int format = previewFormats.get(i);
					if(DEBUG) Log.i(LOG_TAG, "Supported Preview Format: " + format);
				}
				
				params.setPreviewFormat(ImageFormat.NV21);
				if(DEBUG) Log.d(LOG_TAG, "Set preview format to " + ImageFormat.NV21);
				
				mCamera.setParameters(params);

				mMaxZoom = mCamera.getParameters().getMaxZoom();
				mZoom = 1;

				// Reads back the format the driver actually accepted; a mismatch with NV21 is only
				// logged.
				mImageFormat = mCamera.getParameters().getPreviewFormat();

				if (ImageFormat.NV21 != mImageFormat) {
					if(DEBUG) Log.d(LOG_TAG, "image format (NV21) is not correct");
				}

				// getCamcorderProfile looks up profiles by mCurrentCamera, so the id is recorded
				// before the profile is taken.
				mCurrentCamera = idx;
				mIsCurrentFront = front;
				
				profile = getCamcorderProfile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return profile;
	}

	public boolean isCameraReady() {
		return mCamera != null;
	}

	protected boolean isPreviewing() {
		return isPreviewing;
	}

	protected void stopPreview() {
		if (mCamera != null)
			mCamera.stopPreview();

		isPreviewing = false;
	}

	protected void startPreview(SurfaceHolder surfaceholder,
			boolean is_taking_picture, boolean flash_feature,
			boolean auto_focus_area) {
		// Returns silently when no camera is open or no surface holder is given.
		if (mCamera == null || surfaceholder == null)
			return;

		if(DEBUG) Log.i(LOG_TAG, "2,3: Set preview display and start preview.");
		try {
			mCamera.setPreviewDisplay(surfaceholder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Camera.Parameters params = mCamera.getParameters();
		// Bits per pixel of the accepted preview format, so mFrameSize follows whatever format the
		// camera applied rather than assuming NV21.
		final int pixel_fmt = ImageFormat.getBitsPerPixel(params.getPreviewFormat());
		final Camera.Size size = params.getPreviewSize();
		mFrameSize = size.width * size.height * pixel_fmt / 8;
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;

		mCamera.startPreview();
		isPreviewing = true;

		// Focus and flash are set after startPreview has started the camera.
		enableFancyCameraFeatures(flash_feature, auto_focus_area, is_taking_picture);

		// Picture mode installs no frame callback; in video mode frames go to the RecordController
		// only through buffers queued with addCallbackBuffer, each getFrameSize bytes long.
		if (!is_taking_picture) {
			mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
		}
	}

	public void addCallbackBuffer(byte[] cb) {
		if (mCamera != null) {
			mCamera.addCallbackBuffer(cb);
		}
	}

	public int getCurrentPreviewFormat() {
		return mCamera.getParameters().getPreviewFormat();
	}

	/**
	 * The front camera uses the degrees cached by the last fixPreviewOrientation; the back camera
	 * recomputes them from cur_degree for the current id.
	 */
	public int getFixedDegree(boolean is_front, int cur_degree) {
		return is_front ?  mFixedDegrees:
					CameraManager.getCameraDisplayOrientation(cur_degree, this.mCurrentCamera);
	}

	public int getImageFormat() {
		return mImageFormat;
	}

	
	public int getDisplayRotation(){
		return mFixedDegrees;
	}
	
	public int getPreviewWidth() {
		return mPreviewWidth;
	}
	
	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	public int getFrameSize() {
		return mFrameSize;
	}

	public boolean isFrontCameraSupported() {
		return mFrontFacing != null && mFrontFacing.length > 0;
	}

	public boolean isBackCameraSupported() {
		return mBackFacing != null && mBackFacing.length > 0;
	}

	/**
	 * Needs an open camera; only torch mode counts as flash support, so a camera offering only on
	 * or auto reports false.
	 */
	public boolean isFlashSupported() {
		List<String> supportedFlashModes = mCamera.getParameters()
				.getSupportedFlashModes();

		if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
			return false;
		}

		// only torch mode counts as flash support
		for (String s : supportedFlashModes) {
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(s)) {
				return true;
			}
		}

		return false;
	}

	public void changeFlashState(boolean high) {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			if (high)
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			else
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			mCamera.setParameters(params);
		}

	}

	
	/**
	 * Focus areas need API 14 or later and a camera reporting at least one area.
	 */
	public boolean isFocusAreasSupported() {
		return android.os.Build.VERSION.SDK_INT >= 14
				&& mCamera != null
				&& mCamera.getParameters().getMaxNumFocusAreas() > 0;
	}

	/**
	 * x and y are in the camera area space of -1000 to 1000; each is clamped so a 100 by 100
	 * square around it stays inside, e.g. x = 990 becomes 950 and gives left 900, right 999.
	 */
	public void addFocusArea(int x, int y) {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			List<Camera.Area> list = params.getFocusAreas();
			list = list == null ? new ArrayList<Camera.Area>() : list;

			int meteringAreaSize = 50;
			if (x < -1000 + meteringAreaSize) {
				x = -1000 + meteringAreaSize;
			} else if (x > 1000 - meteringAreaSize) {
				x = 1000 - meteringAreaSize;
			}

			if (y < -1000 + meteringAreaSize) {
				y = -1000 + meteringAreaSize;
			} else if (y > 1000 - meteringAreaSize) {
				y = 1000 - meteringAreaSize;
			}

			Rect rect = new Rect(x - meteringAreaSize, y - meteringAreaSize,
					x + meteringAreaSize - 1, y + meteringAreaSize - 1);

			// Weight 500 sits within the 1 to 1000 range the Camera.Area API accepts.
			Camera.Area new_area = new Camera.Area(rect, 500);

			// The new area is appended to any areas already set, not substituted for them; the
			// oldest areas are dropped so the count stays within the camera's maximum.
			while (!list.isEmpty() && list.size() >= params.getMaxNumFocusAreas()) {
				list.remove(0);
			}
			list.add(new_area);
			params.setFocusAreas(list);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Switches to FOCUS_MODE_AUTO only when the camera lists it; otherwise the focus mode is left
	 * unchanged.
	 */
	private void startAutoFocus() {
		Camera.Parameters params = mCamera.getParameters();

		String focus_mode = params.getFocusMode();

		if(DEBUG) Log.i(LOG_TAG, "set camera focus mode to focus_mode_auto from " + focus_mode);
		
		List<String> modes = params.getSupportedFocusModes();

		for (int i = 0; i < modes.size(); ++i) {
			String fm = modes.get(i);
			if(DEBUG) Log.i(LOG_TAG, "Supported Focus Mode: " + fm);
		}

		if (modes != null) {
			if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(params);
			}
		}
	}

	/**
	 * Prefers continuous video focus, then infinity; if neither is supported, no parameters are
	 * written.
	 */
	private void startContinuousAutoFocus() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			String old_mode = params.getFocusMode();
			if(DEBUG) Log.i(LOG_TAG, "Old Focus Mode: " + old_mode);

			List<String> modes = params.getSupportedFocusModes();
			for (int i = 0; i < modes.size(); ++i) {
				String fm = modes.get(i);
				if(DEBUG) Log.i(LOG_TAG, "Supported Focus Mode: " + fm);
			}

			boolean modified = false;
			if (modes != null) {
				if (modes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					modified = true;
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					if(DEBUG) Log.i(LOG_TAG, "Focus Mode Set to FOCUS_MODE_CONTINUOUS_VIDEO from"
							+ old_mode);
				} else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
					modified = true;
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					if(DEBUG) Log.i(LOG_TAG, "Focus Mode Set to FOCUS_MODE_INFINITY from"
							+ old_mode);
				}
			}

			if (modified) {
				mCamera.setParameters(params);
			}
		}
	}

	/**
	 * With auto_focus_area, video gets continuous focus and pictures get single auto focus;
	 * flash_feature only turns the torch on and never off.
	 */
	public void enableFancyCameraFeatures(boolean flash_feature,
			boolean auto_focus_area, boolean is_taking_picture) {
		if (auto_focus_area) {
			if (!is_taking_picture) {
				startContinuousAutoFocus();
			} else {
				startAutoFocus();
			}
		}

		if (flash_feature) {
			changeFlashState(true);
		}
	}

	/**
	 * rotation is a Surface.ROTATION_* constant, and any other value counts as 0 degrees. The
	 * front camera result is mirrored: a sensor at 270 with ROTATION_0 gives (270+0)%360 = 270,
	 * then (360-270)%360 = 90; a back sensor at 90 with ROTATION_90 gives (90-90+360)%360 = 0.
	 */
	public static int getCameraDisplayOrientation(int rotation, int camid) {
		int degrees = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camid, info);

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result = 0;

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	public List<Integer> getSupportedPreviewFormat() {
		return mCamera.getParameters().getSupportedPreviewFormats();
	}

	/**
	 * Needs an open camera; the result is cached for getDisplayRotation and getFixedDegree.
	 */
	public int fixPreviewOrientation(int rot) {
		mFixedDegrees = getCameraDisplayOrientation(rot, mCurrentCamera);
		mCamera.setDisplayOrientation(mFixedDegrees);

		return mFixedDegrees;
	}

	/**
	 * Takes the first profile the camera has, in the order 480P, 720P, HIGH; below API 11 none is
	 * tried and null is returned. Any profile found has its codecs overridden to AAC audio and
	 * H.264 video.
	 */
	public CamcorderProfile getCamcorderProfile() {
		int preferedprofiles[] = { CamcorderProfile.QUALITY_480P,
				CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_HIGH };

		CamcorderProfile profile = null;
		for (int i = 0; i < preferedprofiles.length; ++i) {
			if (Build.VERSION.SDK_INT >= 11
					&& CamcorderProfile.hasProfile(mCurrentCamera,
							preferedprofiles[i])) {
				profile = CamcorderProfile.get(mCurrentCamera,
						preferedprofiles[i]);
				if (profile != null)
					break;
			}
		}

		if (profile != null) {
			profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			profile.videoCodec = MediaRecorder.VideoEncoder.H264;
		}

		return profile;
	}

	public void fixPictureOrientation(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}

		// Rounds the 0 to 359 sensor angle to the nearest multiple of 90: 100 gives 145/90*90 =
		// 90, and 350 gives 395/90*90 = 360, which the modulo below brings back to the sensor
		// angle.
		orientation = (orientation + 45) / 90 * 90;

		int degrees;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCurrentCamera, info);

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (info.orientation - orientation + 360) % 360;
		} else { // back-facing camera
			degrees = (info.orientation + orientation) % 360;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setRotation(degrees);
		mCamera.setParameters(parameters);
	}

	/**
	 * Picks the supported size whose area is closest to max_width*max_height, keeping the earlier
	 * size on ties; the result may exceed either bound. For a 1280x720 target (921600), 1024x768
	 * (diff 135168) beats 1600x1200 (diff 998400).
	 */
	public void fixPictureResolution(int max_width, int max_height) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> psl = parameters.getSupportedPictureSizes();

		if (psl != null) {
			int most_fit = -1;
			int most_fit_value = 0;
			int best_fit_size = max_width * max_height;

			for (int j = 0; j < psl.size(); ++j) {
				Camera.Size psize = psl.get(j);
				if(DEBUG) Log.i(LOG_TAG, "Supported Picture Width * Height: {}/{}." 
						+ Integer.valueOf(psize.width) + " " + Integer.valueOf(psize.height));
				
				int value = Math.abs(psize.width * psize.height - best_fit_size);
				if(most_fit == -1){
					most_fit = j;
					most_fit_value = value;
				}else if(most_fit_value > value){
					most_fit_value = value;
					most_fit = j;
				}
			}

			if (most_fit != -1) {
				Camera.Size psize = psl.get(most_fit);
				mPictureWidth = psize.width;
				mPictureHeight = psize.height;

				parameters.setPictureSize(mPictureWidth, mPictureHeight);
				if(DEBUG) Log.i(LOG_TAG, "Selected Picture Width * Height: {}/{}." 
						+ mPictureWidth + " " + mPictureHeight);
				
				try {
					mCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
					// If the camera rejects the size, the fields are reset to the size the camera
					// still holds.
					Camera.Size dpsize = mCamera.getParameters().getPictureSize();
					mPictureWidth = dpsize.width;
					mPictureHeight = dpsize.height;
				}
			}
		}

	}

	/**
	 * Only sizes with both sides at least max_size qualify. Sizes matching the screen aspect in
	 * either orientation win, with the smallest area chosen; the first match replaces any earlier
	 * non-matching pick. For max_size 480 on a 1080x1920 screen, 1280x720 matches (1280*1080 =
	 * 720*1920) and beats 640x480.
	 */
	public void fixPreviewResolution(int max_size) {
		boolean isFit = false;
		Camera.Parameters parameters = mCamera.getParameters();

		List<Camera.Size> psl = parameters.getSupportedPreviewSizes();
		if (psl != null) {
			int most_fit = -1;
			int most_fit_value = 0;
			int value = 0;
			boolean most_fit_aspect_ratio = false;

			for (int j = 0; j < psl.size(); ++j) {
				Camera.Size psize = psl.get(j);
				if(DEBUG) Log.i(LOG_TAG, "Supported Preview Width * Height: {}/{}." 
						+ Integer.valueOf(psize.width) + " " + Integer.valueOf(psize.height));
				
				if (psize.width >= max_size && psize.height >= max_size) {
					if ((psize.width * mScreenHeight == psize.height * mScreenWidth)
							|| (psize.width * mScreenWidth == psize.height * mScreenHeight)) {
						value = psize.width * psize.height;

						if (!most_fit_aspect_ratio) {
							most_fit = j;
							most_fit_value = value;
						} else if (most_fit_value > value) {
							most_fit_value = value;
							most_fit = j;
						}

						most_fit_aspect_ratio = true;
					} else if (!most_fit_aspect_ratio) {
						value = psize.width * psize.height;
						if (most_fit == -1) {
							most_fit = j;
							most_fit_value = value;
						} else if (most_fit_value > value) {
							most_fit_value = value;
							most_fit = j;
						}
					}
				}
			}

			if (most_fit != -1) {
				Camera.Size psize = psl.get(most_fit);
				mPreviewWidth = psize.width;
				mPreviewHeight = psize.height;
				isFit = true;
			}
		}

		// With no qualifying size, API 11 and later falls back to the camera's preferred video
		// preview size.
		if (!isFit && android.os.Build.VERSION.SDK_INT >= 11) {
			Camera.Size vsize = parameters.getPreferredPreviewSizeForVideo();

			if (vsize != null) {
				if(DEBUG) Log.i(LOG_TAG, "Preferred Preview Width * Height: {}/{}." 
						+ Integer.valueOf(vsize.width) + Integer.valueOf(vsize.height));
				
				mPreviewWidth = vsize.width;
				mPreviewHeight = vsize.height;
				isFit = true;
			}
		}

		if (isFit) {
			parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
			
			if(DEBUG) Log.i(LOG_TAG, "Selected Preview Width * Height: {}/{}." 
					+ mPreviewWidth + " " + mPreviewHeight);
			
			mCamera.setParameters(parameters);
		} else {
			mPreviewWidth = parameters.getPreviewSize().width;
			mPreviewHeight = parameters.getPreviewSize().height;
		}
	}

	@SuppressLint("NewApi")
	public int fixPreviewRate(int preview_rate) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<int[]> psl = parameters.getSupportedPreviewFpsRange();

		if (psl != null) {
			// Fps ranges are in thousandths of a frame per second, so 15 becomes 15000 and matches
			// a range such as 7500 to 30000. The first range containing it is applied, and the
			// requested rate is returned even when no range matches.
			preview_rate *= 1000;
			for (int[] size : psl) {
				final int min_frame_capture_rate = size[0];
				final int max_frame_capture_rate = size[1];
				if (min_frame_capture_rate <= preview_rate
						&& max_frame_capture_rate >= preview_rate) {
					parameters.setPreviewFpsRange(min_frame_capture_rate,
							max_frame_capture_rate);

					mCamera.setParameters(parameters);
					break;
				}
			}

			return preview_rate / 1000;
		}

		// Without fps ranges, the closest discrete rate is chosen, keeping the earlier rate on
		// ties.
		List<Integer> fps = parameters.getSupportedPreviewFrameRates();
		if (fps != null){
			int min_idex = -1;
			int min_range = -1;
			int item_size = fps.size();
			for(int i = 0; i < item_size; ++i){
				final int r = fps.get(i);
				int range = Math.abs(r - preview_rate);
				
				if(min_idex == -1 || min_range > range){
					min_range = range;
					min_idex = i;
				}
			}
			
			if(min_idex != -1){
				preview_rate = fps.get(min_idex);
				parameters.setPreviewFrameRate(preview_rate);
			}
		} else {
			parameters.setPreviewFrameRate(preview_rate);
		}
		mCamera.setParameters(parameters);

		return preview_rate;
	}

	public void setImageFormat(int fmt) {
		mImageFormat = fmt;
	}

	public void takePicture(RecordController cb) {
		// The four-argument form passes cb as the JPEG callback only, with no shutter, raw or
		// postview callbacks.
		mCamera.takePicture(null, null, null, cb);
	}

	public void autoFocus() {
		if (mCamera != null) {
			try {
				mCamera.autoFocus(mPreviewCallback);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure is reported to the callback as an unsuccessful focus, so the caller
				// always gets a result.
				mPreviewCallback.onAutoFocus(false, mCamera);
			}
		}
	}

	/**
	 * Detaches the frame callback and switches to single auto focus for still capture.
	 */
	public void setForPictureTaking() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			startAutoFocus();
		}
	}

	/**
	 * Restores continuous focus and the buffered frame callback that setForPictureTaking removed.
	 */
	public void setForVideoRecording() {
		if (mCamera != null) {
			startContinuousAutoFocus();
			mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
		}
	}
	
}
