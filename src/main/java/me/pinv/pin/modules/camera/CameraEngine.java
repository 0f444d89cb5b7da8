/*
 * Wraps the legacy android.hardware.Camera API for one camera at a time. The constructor sorts
 * every camera id into front and back lists, and openCamera picks the first id of the wanted
 * facing, releases whatever is open, opens it with NV21 preview and returns a recording profile.
 * startPreview binds a surface, sizes a frame buffer, starts the preview, then applies focus and
 * flash and, outside recording, a buffered frame callback. The fix* methods tune orientation,
 * sizes and frame rate on the open camera, so they need a camera opened first; setScreenResolution
 * should precede fixPreviewResolution, which should precede fixPictureResolution. mCamera and
 * mCurrentCamera are the state all these methods share.
 */
package me.pinv.pin.modules.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.modules.recorder.CameraManager;
import me.pinv.pin.support.log.Logger;

import static android.view.OrientationEventListener.ORIENTATION_UNKNOWN;

public class CameraEngine {
    private final String TAG = getClass().getSimpleName();
    /**
     * Receives preview frames; startPreview registers it with a single reusable buffer when not
     * recording.
     */
    Camera.PreviewCallback mPreviewCallback;
    Camera.PictureCallback mPictureCallBack;
    /**
     * Called by autoFocus, also with success false when starting a focus run throws.
     */
    Camera.AutoFocusCallback mAutoFocusCallback;
    /**
     * Null whenever no camera is held; set by the open methods and cleared by
     * releaseCameraAndPreview.
     */
    public Camera mCamera;
    /**
     * Chosen by fixPreviewResolution and then used by fixPictureResolution as the preferred
     * picture size.
     */
    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mFixedDegrees;
    /**
     * Also -1 whenever no camera is open; getCamcorderProfile and the orientation methods pass it
     * to the Camera APIs as the camera id.
     */
    private int mCurrentCamera = -1; // id of the currently opened camera
    /**
     * Camera ids in ascending order, filled once by the constructor; openCamera always uses index
     * 0.
     */
    private Integer[] mFrontFacing;
    private Integer[] mBackFacing;
    private int mFrameSize; //预览帧字节大小

    public CameraEngine(Camera.PreviewCallback previewCallback, Camera.PictureCallback pictureCallBack, Camera.AutoFocusCallback autoFocusCallback) {
        mPreviewCallback = previewCallback;
        mPictureCallBack = pictureCallBack;
        mAutoFocusCallback = autoFocusCallback;
        loadCameraInfomation();
    }

    private void loadCameraInfomation() {
        CameraInfo cameraInfo = new CameraInfo();
        int nCamera = Camera.getNumberOfCameras();
        List<Integer> frontFacing = new ArrayList<Integer>();
        List<Integer> backFacing = new ArrayList<Integer>();

        for (int i = 0; i < nCamera; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontFacing.add(i);
            } else {
                backFacing.add(i);
            }
        }
        mFrontFacing = (Integer[]) frontFacing.toArray(new Integer[frontFacing.size()]);
        mBackFacing = (Integer[]) backFacing.toArray(new Integer[backFacing.size()]);
    }

    public boolean isFrontCameraSupported() {
        if (mFrontFacing != null && mFrontFacing.length > 0)
            return true;
        return false;
    }

    public boolean isBackCameraSupported() {
        if (mBackFacing != null && mBackFacing.length > 0)
            return true;
        return false;
    }

    public boolean isCameraReady() {
        if (mCamera == null) {
            return false;
        }
        return true;
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        Logger.d(TAG + " setScreenResolution " + mScreenWidth + " " + mScreenHeight);
    }

    /**
     * No shutter, raw or postview callbacks are passed, so only the JPEG reaches pictureCallback;
     * mCamera is used without a check, so a camera must be open.
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        Logger.d(TAG + " takePicture ");
        mCamera.takePicture(null, null, null, pictureCallback);
    }

    /**
     * Clearing the preview callback stops frame delivery, then focus is switched to single auto
     * mode before a shot.
     */
    public void setForPictureTaking() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            startAutoFocus();
        }
    }

    public boolean hasBackFacingCamera() {
        return mBackFacing.length > 0;
    }

    public boolean hasCamera() {
        return hasBackFacingCamera() || hasFrontFacingCamera();
    }

    /**
     * Asks CameraManager rather than this instance's own id lists.
     */
    public boolean canSwitchCamera() {
        return CameraManager.hasFrontFacingCamera() && CameraManager.hasBackFacingCamera();
    }

    public boolean hasFrontFacingCamera() {
        return mFrontFacing.length > 0;
    }

    public CamcorderProfile openDefaultCamera() {
        return openCamera(false);
    }

    /**
     * Front is used only when requested and present, otherwise the first back camera; e.g. asking
     * for front on a back-only device opens the back camera. With no cameras at all the id stays
     * -1 and null is returned.
     */
    public CamcorderProfile openCamera(boolean needFrontFacingCamera) {
        Logger.d(TAG + " safeCameraOpen frontCamera:" + needFrontFacingCamera + " mCurrentCamera:" + mCurrentCamera);
        int cameraIdx = -1;
        if (needFrontFacingCamera && hasFrontFacingCamera()) {
            cameraIdx = mFrontFacing[0];
        } else if (hasBackFacingCamera()) {
            cameraIdx = mBackFacing[0];
        }

        if (cameraIdx == mCurrentCamera) {
            releaseCameraAndPreview();
        }
        return safeCameraOpen(needFrontFacingCamera, cameraIdx);
    }

    /**
     * 不创建SurfaceView的特殊处理
     */
    public void openCamera() {
        // Camera.open() with no id opens the first back-facing camera; the preview starts without
        // a display surface and mCurrentCamera is left unchanged.
        mCamera = Camera.open();
        mCamera.startPreview();
    }

    private CamcorderProfile safeCameraOpen(boolean frontCamera, int cameraIdx) {
        Logger.d(TAG + " safeCameraOpen front:" + frontCamera + " idx:" + cameraIdx);
        CamcorderProfile camcorderProfile = null;
        // No suitable camera: return null and leave any open camera as it is.
        if (cameraIdx == -1) {
            return camcorderProfile;
        }
        try {
            // A camera id can be held by only one client, and opening one already in use throws,
            // so the current camera is released first.
            releaseCameraAndPreview();
            mCamera = Camera.open(cameraIdx);
            Logger.d(TAG + " safeCameraOpen do open result mCamera:" + mCamera);
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                List<Integer> supportedPreviewFormats = params.getSupportedPreviewFormats();
                // startPreview sizes its frame buffer from this format; NV21 is 12 bits per pixel.
                params.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(params);
                // These are updated only after a successful open; if open throws, the earlier
                // release has already left mCamera null and mCurrentCamera -1, and null is
                // returned.
                mCurrentCamera = cameraIdx; //current camera
                mIsCurrentFront = frontCamera;
                camcorderProfile = getCamcorderProfile();
            } else {
                Logger.d(TAG + " safeCameraOpen but mCamera is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG + " safeCameraOpen ", e);
        }
        return camcorderProfile;
    }

    /**
     * Tries 480P, then 720P, then HIGH for mCurrentCamera and stops at the first profile found, so
     * 480P wins even where 720P exists; below API 11 none is tried and null is returned. A found
     * profile is forced to AAC audio and H.264 video.
     */
    public CamcorderProfile getCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;
        int[] profileLevels = {CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_HIGH};
        for (int i = 0; i < profileLevels.length; i++) {
            if (android.os.Build.VERSION.SDK_INT >= 11 && CamcorderProfile.hasProfile(mCurrentCamera, profileLevels[i])) {
                camcorderProfile = CamcorderProfile.get(mCurrentCamera, profileLevels[i]);
                if (camcorderProfile != null) {
                    break;
                }
            }
        }
        if (camcorderProfile != null) {
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        }
        return camcorderProfile;
    }

    /**
     * True from startPreview until stopPreview.
     */
    private boolean isPreviewing;

    protected boolean isPreviewing() {
        return isPreviewing;
    }

    private boolean mIsCurrentFront;

    /**
     * Does nothing but log when no camera is open or holder is null; an IOException from
     * setPreviewDisplay is printed and the preview still starts.
     */
    protected void startPreview(SurfaceHolder holder, boolean isRecording, boolean flashOptimization, boolean autoFocus) {
        Logger.d(TAG + " startPreview holder:" + holder + " pictureTaking:" + isRecording + " flash:" + flashOptimization + " focus:" + autoFocus);
        if (mCamera != null && holder != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Camera.Parameters params = mCamera.getParameters();
            // For NV21 this is 12, so a 1280x720 preview needs 1280*720*12/8 = 1382400 bytes per
            // frame.
            int pix = ImageFormat.getBitsPerPixel(params.getPreviewFormat());
            Camera.Size previewSize = params.getPreviewSize(); /* 获取预览尺寸 */
            int bufferSize = previewSize.width * previewSize.height * pix / 8; /* 设置预览每帧所占的内存 */
            this.mFrameSize = bufferSize;

            mCamera.startPreview();
            isPreviewing = true;

            // Focus and flash are applied after the preview has started.
            enableFancyCameraFeatures(flashOptimization, autoFocus, isRecording);
            if (!isRecording) {
                // With setPreviewCallbackWithBuffer a frame is delivered only while a queued
                // buffer is free, so the callback must hand this buffer back through
                // addCallbackBuffer to keep frames coming.
                mCamera.addCallbackBuffer(new byte[bufferSize]);
                mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
            }
        } else {
            Logger.w(TAG + " startPreview error " + mCamera);
        }
    }

    /**
     * Outside recording, continuous focus is used; while recording, single auto mode is set
     * instead. Flash is only ever switched on here, never off.
     */
    public void enableFancyCameraFeatures(boolean flashOptimization, boolean autoFocus, boolean isRecording) {
        if (autoFocus) {
            if (!isRecording) {
                startContinuousAutoFocus();
            } else {
                startAutoFocus();
            }
        }
        if (flashOptimization) {
            changeFlashState(true);
        }
    }

    /**
     * Prefers continuous-video focus, falls back to infinity, and leaves the mode as it was when
     * neither is listed or the list is null; parameters are written only when a mode was chosen.
     */
    private void startContinuousAutoFocus() {
        if (mCamera != null) {
            Parameters params = mCamera.getParameters();
            String focusMode = params.getFocusMode();
            List<String> supportedFocus = params.getSupportedFocusModes();
            boolean changeFocus = false;
            if (supportedFocus != null) {
                if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    changeFocus = true;
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    changeFocus = true;
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }
            }
            if (changeFocus) {
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Only sets FOCUS_MODE_AUTO; a focus run itself is started by autoFocus. mCamera must not be
     * null here.
     */
    private void startAutoFocus() {
        Logger.d(TAG + " startAutoFocus");
        Camera.Parameters params = mCamera.getParameters();
        String focusMode = params.getFocusMode();
        List<String> supportedFocus = params.getSupportedFocusModes();
        if (supportedFocus != null) {
            if (supportedFocus.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(params);
            }
        }
    }

    public void changeFlashState(boolean openFlash) {
        if (null != mCamera) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (openFlash) {
                // Torch mode keeps the light on continuously rather than firing per shot.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(parameters);
        }
    }

    protected void stopPreview() {
        Logger.d(TAG + " stopPreview");
        if (mCamera != null) {
            //Make sure to stop the preview before resizing or reformatting it.
            mCamera.stopPreview();
        }
        // Cleared even when no camera is open.
        isPreviewing = false;
    }

    /**
     * Preview is stopped and its callback cleared before release, then the fields are reset so
     * later checks see no camera; if any step throws, the fields keep their old values.
     */
    protected void releaseCameraAndPreview() {
        Logger.d(TAG + " releaseCameraAndPreview");
        try {
            if (mCamera != null) {
                stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                mCurrentCamera = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG + " releaseCameraAndPreview", e);
        }
    }

    public void closeCamera() {
    }

    public void autoFocus() {
        Logger.d(TAG + " autoFocus");
        if (null != mCamera) {
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
                // Reports failure through the same callback, so the caller still gets an answer.
                mAutoFocusCallback.onAutoFocus(false, mCamera);
            }
        }
    }

    /**
     * Sets the preview display orientation for the given display rotation.
     *
     * @param degrees display rotation (Surface.ROTATION_*)
     */
    public int fixPreviewOrientation(int degrees) {
        // Needs mCurrentCamera to be a valid id, as set by a successful openCamera(boolean).
        mFixedDegrees = getCameraDisplayOrientation(degrees, mCurrentCamera);
        Logger.d(TAG + " fixPreviewOrientation mFixedDegrees:" + mFixedDegrees);
        mCamera.setDisplayOrientation(mFixedDegrees);
        return mFixedDegrees;
    }

    /**
     * 根据当前屏幕方向计算摄像机的对应方向
     */
    public int getCameraDisplayOrientation(int degrees, int cameraId) {
        int rotation = 0;
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        switch (degrees) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) { //front camera
            // A front camera's preview is mirrored, so its angle is inverted; e.g. sensor 270 and
            // rotation 90 give (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - rotation + 360) % 360;
        }
        return result;
    }

    /**
     * Matches against mPreviewSize, so fixPreviewResolution has to run first; a supported picture
     * size equal to the preview size is preferred.
     */
    public void fixPictureResolution(int screenWidth, int screenHeight) {
        Parameters params = mCamera.getParameters();
        List<Size> pictureSizes = params.getSupportedPictureSizes();
        mPictureSize = determinePictureSize(pictureSizes, mPreviewSize);
        params.setPictureSize(mPictureSize.width, mPictureSize.height);
        Logger.d(TAG + " fixPictureResolution " + mPictureSize.width + " " + mPictureSize.height);
        mCamera.setParameters(params);
    }

    public void fixPreviewResolution() {
        Parameters params = mCamera.getParameters();
        List<Size> pictureSizes = params.getSupportedPreviewSizes();
        // Uses the size stored by setScreenResolution, so that has to be called first.
        mPreviewSize = getOptimalSize(pictureSizes, mScreenWidth, mScreenHeight);
        Logger.d(TAG + " fixPreviewResolution " + mPreviewSize.width + " " + mPreviewSize.height);
        params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        mCamera.setParameters(params);
    }

    /**
     * orientation is the device angle from an OrientationEventListener; it is rounded to the
     * nearest multiple of 90 and turned into the JPEG rotation set through setRotation.
     */
    public void fixPictureOrientation(int orientation) {
        Logger.d(TAG + " fixPictureOrientation orientation:" + orientation);
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        CameraInfo camInfo = new CameraInfo();
        Camera.getCameraInfo(mCurrentCamera, camInfo);
        Logger.d(TAG + " fixPictureOrientation info.orientation:" + camInfo.orientation);
        // Rounds to the nearest right angle: 100 gives 145 / 90 * 90 = 90, and 320 gives 365 / 90
        // * 90 = 360, which the % 360 below folds back to 0.
        orientation = (orientation + 45) / 90 * 90;

        int rotate = 0;
        if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            rotate = (camInfo.orientation - orientation + 360) % 360;
        } else {  // back-facing
            // Back camera, e.g. sensor 90 and device 90: (90 + 90) % 360 = 180. The front camera
            // subtracts instead because its image is mirrored.
            rotate = (camInfo.orientation + orientation) % 360;
        }
        Logger.d(TAG + " fixPictureOrientation orientation:" + orientation + " rotation:" + rotate);
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(rotate);
        mCamera.setParameters(params);
    }

    /**
     * Same rounding and formula as fixPictureOrientation, but only returns the angle without
     * changing the camera; an unknown orientation gives 0.
     */
    public int getRotation(int orientation) {
        int rotation = 0;
        if (orientation == ORIENTATION_UNKNOWN) {
            return rotation;
        }
        CameraInfo camInfo = new CameraInfo();
        Camera.getCameraInfo(mCurrentCamera, camInfo);
        orientation = (orientation + 45) / 90 * 90;
        if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (camInfo.orientation - orientation + 360) % 360;
        } else {
            rotation = (camInfo.orientation + orientation) % 360;
        }
        return rotation;
    }

    /**
     * With fps ranges available, the first range containing the request is set, e.g. 30 becomes
     * 30000 and matches [15000, 30000]; if none contains it nothing changes and expectedFPS is
     * still returned.
     */
    public int fixPreviewRate(int expectedFPS) {
        Parameters params = mCamera.getParameters();
        List<int[]> supportedPreviewFpsRanges = params.getSupportedPreviewFpsRange();
        if (supportedPreviewFpsRanges != null) {
            // fps ranges are given in frames per 1000 seconds
            int expectedFPS1000 = expectedFPS * 1000;
            for (int[] entry : supportedPreviewFpsRanges) {
                int minFps = entry[0];
                int maxFps = entry[1];
                if (minFps <= expectedFPS1000 && maxFps >= expectedFPS1000) {
                    params.setPreviewFpsRange(minFps, maxFps);
                    mCamera.setParameters(params);
                    break;
                }
            }
        } else { // no fps ranges reported, so select the nearest supported frame rate
            // Without ranges, the nearest listed rate is set and returned; e.g. rates 15, 24, 30
            // with 25 requested give deltas 10, 1, 5, so 24 is chosen.
            List<Integer> supportedFrameRates = params.getSupportedPreviewFrameRates();
            int theBestSupportedFPS = expectedFPS;
            if ((supportedFrameRates != null)) {
                int theBestSupportedIdx = -1;
                int minDelta = -1;
                int length = supportedFrameRates.size();

                int delta;
                int tempFPS;

                for (int idx = 0; idx < length; idx++) {
                    tempFPS = supportedFrameRates.get(idx);
                    delta = Math.abs(tempFPS - expectedFPS);
                    // The strict comparison keeps the earlier rate on a tie in distance.
                    if ((theBestSupportedIdx == -1) || (minDelta > delta)) { //more nearest than current
                        minDelta = delta;
                        theBestSupportedIdx = idx;
                    }
                }
                if (theBestSupportedIdx != -1) {
                    theBestSupportedFPS = supportedFrameRates.get(theBestSupportedIdx);
                    params.setPreviewFrameRate(theBestSupportedFPS);
                }
            } else {
                // With no list at all, the requested rate is set unchanged.
                params.setPreviewFrameRate(theBestSupportedFPS);
            }
            mCamera.setParameters(params);

            return theBestSupportedFPS;
        }
        return expectedFPS;
    }

    /**
     * 返回一个尺寸相对长宽和屏幕一致,垂直尺寸最接近屏幕尺寸
     */
    private Size getOptimalSize(List<Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizes == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            Logger.d(TAG + " getOptimalSize looper-" + size.width + " " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 返回一个和预览Size 尺寸相同的图片尺寸，如果没有则返回一个根据长宽和屏幕一致，大小最接近屏幕的图片尺寸
     *
     * @param pictureSizeList 图片尺寸list
     * @param previewSize     预览尺寸
     */
    protected Size determinePictureSize(List<Size> pictureSizeList, Size previewSize) {
        Size retSize = null;
        for (Size size : pictureSizeList) {
            if (size.equals(previewSize)) {
                return size;
            }
        }
        Logger.w(TAG + " determinePictureSize Same picture size not found.");
        retSize = getOptimalSize(pictureSizeList, mScreenWidth, mScreenHeight);
        return retSize;

    }
}
