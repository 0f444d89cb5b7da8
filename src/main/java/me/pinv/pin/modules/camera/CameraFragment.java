/*
 * Shows a live camera preview through a camera engine and returns one square photo path to the
 * hosting activity, either from a shot taken here or from a gallery image cropped to a square.
 * Lifecycle callbacks open and release the camera, while a surface callback and startPreView
 * configure and start the preview once both camera and surface exist. Accelerometer readings feed
 * shared flags for sideways holding and drive a message handler that schedules autofocus while the
 * phone is still. A captured JPEG is cropped and saved on a background task, its stored rotation
 * is adjusted from those flags, and notifyPhotoSaveFinish then ends the activity with the file
 * path.
 */
package me.pinv.pin.modules.camera;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.exif.ExifInterface;
import com.soundcloud.android.crop.Crop;
import com.prilatia.wuyue.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.imageloader.DiskBitmapLoadHelper;
import me.pinv.pin.modules.recorder.ImageUtil;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.utils.ImageFetchUtils;
import me.pinv.pin.utils.ImagePathHelper;

public class CameraFragment extends BaseUIFragment implements View.OnClickListener, LoaderManager
        .LoaderCallbacks<Cursor> {

    private View mTopLayout;
    private View mBottomLayout;
    private TextView mFlashlightTextView;
    private ImageView mTakePhotoImageView;
    private ImageView mGalleryImageView;
    private ImageView mExtImageView;
    private SurfaceView mSurfaceView;
    private ImageView mFocusImageView;

    private CameraEngine mCameraEngine;
    private SensorManager mSensorManager;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mTopViewHeight;
    /**
     * mFocused is set by the autofocus callback and cleared by loseFocus; while true, startFocus
     * skips new focus attempts.
     */
    boolean mFrontFacing, mFlashLightOpened, mFocused;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private int mOrientation;
    /**
     * Sideways-holding flags written by onSensorChanged and read when a taken photo's rotation is
     * stored; at most one of them is true after any update.
     */
    private boolean mLandscapeLeft = false;
    private boolean mLandscapeRight = false;
    /**
     * Previous accelerometer sample and its time, used to throttle updates and to compute the
     * shake speed.
     */
    long mLastUpdateTime = 0;
    long mLastShakeTime = 0;
    float mLastX = 0;
    float mLastY = 0;
    float mLastZ = 0;
    /**
     * Counts focus attempts scheduled while the phone is still; capped at 3 and reset to 0 by a
     * strong shake.
     */
    int mFocusTimeAccu = 0;

    private final int LOAD_ID_LOAD_IMAGE = 1;
    private MySensorEventListener mSensorEventListener;
    /**
     * Target file of the current gallery crop; when set, handleCrop reports this path instead of
     * reading the crop result intent.
     */
    private File mCurrentCropFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mFlashlightTextView = (TextView) view.findViewById(R.id.text_flashlight);
        mTakePhotoImageView = (ImageView) view.findViewById(R.id.image_take_photo);
        mGalleryImageView = (ImageView) view.findViewById(R.id.image_gallery);
        mExtImageView = (ImageView) view.findViewById(R.id.image_ext);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.camera_preview_view);
        mFocusImageView = (ImageView) view.findViewById(R.id.camera_focus_indicator);

        mTopLayout = view.findViewById(R.id.layout_top);
        mBottomLayout = view.findViewById(R.id.layout_take_photo);

        mFlashlightTextView.setOnClickListener(this);
        mTakePhotoImageView.setOnClickListener(this);
        mGalleryImageView.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mExtImageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewMask();
        // The engine must exist before initSurfaceView, because the surface callbacks and the
        // screen size are handed to it.
        mCameraEngine = new CameraEngine(mPreviewCallback, mPictureCallback, mAutoFucusCallback);
        initSurfaceView();
        mCameraEngine.setForPictureTaking();
        if (mCameraEngine.isFrontCameraSupported() && mCameraEngine.isBackCameraSupported()) {
            mExtImageView.setVisibility(View.VISIBLE);
        } else {
            mExtImageView.setVisibility(View.GONE);
        }

        // Starts the query for the newest gallery image, whose thumbnail becomes the gallery
        // button icon.
        getLoaderManager().initLoader(LOAD_ID_LOAD_IMAGE, null, this);

        mSensorEventListener = new MySensorEventListener(this);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Also registered again in onResume and removed in onPause.
        mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager
                .SENSOR_DELAY_GAME);
    }

    /**
     * Sizes the top and bottom bars so the space between them is a square as wide as the screen.
     * On a 1080x1920 screen, (1920 - 1080) / 2 = 420, so the bottom bar is 420 px and the top bar
     * is 420 px minus the top bar height.
     */
    private void initViewMask() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mTopViewHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams lpTop = (RelativeLayout.LayoutParams) mTopLayout
                .getLayoutParams();
        lpTop.height = (dm.heightPixels - dm.widthPixels) / 2 - mTopViewHeight;
        mTopLayout.setLayoutParams(lpTop);
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) mBottomLayout
                .getLayoutParams();
        lpBottom.height = (dm.heightPixels - dm.widthPixels) / 2;
        mBottomLayout.setLayoutParams(lpBottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on every resume and released on pause, so it is held only while the
        // fragment is in the foreground.
        mCameraEngine.openDefaultCamera();
        startPreView();
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraEngine.releaseCameraAndPreview();
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_IMAGE);
    }

    /**
     * Does nothing but log when the engine has no ready camera; otherwise sets preview size, a 15
     * fps rate, preview and picture orientation from the display rotation and a picture size from
     * the screen, then starts the preview with the current flash state.
     */
    private void startPreView() {
        if (mCameraEngine.isCameraReady()) {
            int rate = 15;
            mOrientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            mCameraEngine.fixPreviewResolution();
            mCameraEngine.fixPreviewRate(rate);
            mCameraEngine.fixPreviewOrientation(mOrientation);
            mCameraEngine.fixPictureResolution(dm.widthPixels, dm.heightPixels);
            mCameraEngine.fixPictureOrientation(mOrientation);

            if (mSurfaceView != null) {
                mCameraEngine.startPreview(mSurfaceHolder, false, mFlashLightOpened, true);
            }
        } else {
            Logger.w(TAG + " cameraEngine not ready ----");
        }
    }

    private void initSurfaceView() {
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.d(TAG + " surfaceCreated ----------- ");
                // The first preview start here always passes false for the flash argument, unlike
                // startPreView, which passes mFlashLightOpened.
                mSurface = holder.getSurface();
                mCameraEngine.startPreview(holder, false, false, true);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                Logger.d(TAG + " surfaceChanged  -----------");
                mSurface = holder.getSurface();
                // Avoids restarting a preview that surfaceCreated or onResume already started.
                if (!mCameraEngine.isPreviewing()) {
                    startPreView();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.d(TAG + " surfaceDestroyed  -----------");
                mSurface = null;
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mCameraEngine.setScreenResolution(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOAD_ID_LOAD_IMAGE:
                // The projection is a single string listing several columns; the sort string both
                // orders by newest modification and limits the result to one row.
                cursorLoader = new CursorLoader(mContext, MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, new String[]{"_id,_data,_display_name,_size,date_added," +
                        "date_modified"}, null, null, "date_modified desc limit 1");
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOAD_ID_LOAD_IMAGE) {
            // Moves to before the first row and then to the first row, so only the newest image is
            // decoded, at about 150x150 to keep the thumbnail small.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                if (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns
                            .DATA));
                    Bitmap bitmap = DiskBitmapLoadHelper.decodeSampledBitmapFromFile(fileName, 150, 150);
                    mGalleryImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                getActivity().finish();
                break;
            case R.id.image_ext:
                switchCamera();
                break;
            case R.id.text_flashlight:
                openOrCloseFlashlight();
                break;
            case R.id.image_take_photo:
                doTakePhoto();
                break;
            case R.id.image_gallery:
                doOpenGallery();
                break;
        }
    }

    private void doOpenGallery() {
        Intent photoPickIntent = ImageFetchUtils.getPhotoPickIntent(600);
        startActivityForResult(photoPickIntent, 30000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored, for both the crop and the gallery requests.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // crop result
            case 6709:
                handleCrop(resultCode, data);
                break;
            // gallery pick result
            case 30000:
                Uri uri = data.getData();
                Logger.d(TAG + " -------path:" + ImagePathHelper.getFilePathByUri(uri));
                // A fresh cache file is created per pick and remembered, so handleCrop can report
                // it after the crop screen returns.
                mCurrentCropFile = FileUtils.getRandomImageCache();
                Uri output = Uri.fromFile(mCurrentCropFile);
                // Starts a square crop of the picked image, written to the cache file, with this
                // fragment receiving the result.
                new Crop(uri).output(output).asSquare().start(mContext, this);
                break;
        }
    }

    /**
     * Uses the remembered crop file when present; otherwise resolves a file path from the crop
     * output URI and shows a long toast if no path can be found.
     */
    private void handleCrop(int resultCode, Intent result) {
        Logger.d(TAG + " handleCrop resultCode:" + resultCode);
        if (mCurrentCropFile != null) {
            notifyPhotoSaveFinish(mCurrentCropFile.getAbsolutePath());
        } else {
            Uri uri = Crop.getOutput(result);
            String path = ImagePathHelper.getFilePathByUri(uri);
            if (!TextUtils.isEmpty(path)) {
                notifyPhotoSaveFinish(path);
            } else {
                Toast.makeText(mContext, "图片裁剪异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openOrCloseFlashlight() {
        // The toggled state is also kept so startPreView can reapply it after a camera switch or
        // resume.
        mFlashLightOpened = !mFlashLightOpened;
        mCameraEngine.changeFlashState(mFlashLightOpened);
    }

    private void doTakePhoto() {
        // The JPEG comes back through mPictureCallback, which saves it and finishes the activity.
        mCameraEngine.takePicture(mPictureCallback);
    }

    private void switchCamera() {
        boolean canSwitch = mCameraEngine.canSwitchCamera();
        if (canSwitch) {
            // Asks for the opposite side; mFrontFacing flips only when the engine then exposes a
            // non-null camera, so a failed open leaves the flag unchanged.
            mCameraEngine.openCamera(!mFrontFacing);
            Camera camera = mCameraEngine.mCamera;
            if (camera != null) {
                mFrontFacing = !mFrontFacing;
                startPreView();
            } else {
                Logger.w(TAG + " switchCamera can't open camera");
            }
        } else {
            Logger.w(TAG + " switchCamera can't support switch camera");
        }
    }

    /**
     * Drops any pending focus message first so attempts don't stack; the indicator shows the
     * negative image until the autofocus callback reports success.
     */
    public void startFocus() {
        Logger.d(TAG + " startFocus ");
        mFocusHandler.removeMessages(0);
        if (mCameraEngine.isCameraReady() && !mFocused) {
            mFocusImageView.setImageResource(R.drawable.wine_record_focus_negative);
            mFocusImageView.setVisibility(View.VISIBLE);
            mCameraEngine.autoFocus();
        }
    }

    /**
     * Every message uses what 0; onSensorChanged and the autofocus callback post them, and they
     * all call startFocus.
     */
    private Handler mFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startFocus();
        }
    };

    /**
     * Clearing mFocused lets the next startFocus trigger autofocus again after the phone has
     * moved.
     */
    public void loseFocus() {
        mFocusHandler.removeMessages(0);
        mFocusImageView.setVisibility(View.GONE);
        mFocused = false;
    }

    /**
     * The activity's caller receives the image path under the "path" extra with RESULT_OK.
     */
    private void notifyPhotoSaveFinish(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Crops and saves the JPEG off the main thread behind a non-cancelable progress dialog, then
     * finishes with the saved path; if saving fails, only a warning is logged and the camera stays
     * open.
     */
    private void saveTokenPhoto(final byte[] data) {
        Logger.v(TAG + " saveTokenPhoto ");
        new PoolAsyncTask<Object, Integer, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(mContext);
                dialog.setMessage("处理中....");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(Object... params) {
                String filePath = generateSquareBitmap(data);
                if (!TextUtils.isEmpty(filePath)) {
                    updateCameraPictureRotate(filePath, mLandscapeLeft, mLandscapeRight);
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String path) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(path)) {
                    notifyPhotoSaveFinish(path);
                } else {
                    Logger.w(TAG + " saveTokenPhoto hanlde image failed");
                }
            }

            // Adjusts the stored rotation by 90 degrees for sideways holding and wraps negatives.
            // With a stored 0 and landscapeLeft, 0 - 90 = -90 becomes 360 - 90 = 270; only
            // negative values are wrapped.
            private void updateCameraPictureRotate(String filePath, boolean landscapeLeft,
                                                   boolean landscapeRight) {
                int rotate = ImageUtil.getImageRotateDegree(filePath);
                Logger.d(TAG + " updateCameraPictureRotate rotate:" + rotate +
                        " landscapeLeft:" + landscapeLeft + " landscapeRight:" + landscapeRight);
                if (landscapeLeft) {
                    rotate -= 90;
                } else if (landscapeRight) {
                    rotate += 90;
                }
                if (rotate < 0) {
                    rotate = 360 + rotate;
                }
                ImageUtil.saveImageRotateDegree(filePath, rotate);
            }

            // Cuts the centered square from the decoded JPEG. For a 1920x1080 image, cornerX = 840
            // / 2 = 420 and edgeLen = 1080, giving the square from x 420 to 1500. Only images
            // wider than tall are rotated here, by the EXIF orientation. Returns null on
            // OutOfMemoryError.
            private String generateSquareBitmap(byte[] data) {
                Bitmap bm = null;
                Bitmap tempBitmap = null;
                String filePath;
                try {
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Logger.d(TAG + "generateSquareBitmap src_width:" + bm.getWidth() + " src_height" +
                            bm.getHeight());
                    float cornerX = 0, cornerY = 0, edgeLen = 0;
                    Matrix matrix = new Matrix();
                    if (bm.getHeight() > bm.getWidth()) {
                        // The difference is halved in integer arithmetic before becoming a float,
                        // so an odd difference drops half a pixel.
                        cornerY = Math.abs(bm.getHeight() - bm.getWidth()) / 2;
                        edgeLen = bm.getWidth();
                    } else {
                        cornerX = Math.abs(bm.getHeight() - bm.getWidth()) / 2;
                        edgeLen = bm.getHeight();
                        matrix.postRotate(readPicOrientation(data));
                        Logger.w(TAG + " generateSquareBitmap width is large than height");
                    }
                    Logger.d(TAG + "generateSquareBitmap actualCropX:" + cornerX +
                            " actualCropY:" + cornerY + " actualCropSize:" + edgeLen);
                    tempBitmap = Bitmap.createBitmap(bm, (int) cornerX, (int) cornerY, (int) edgeLen,
                            (int) edgeLen, matrix, true);
                    filePath = FileUtils.newCameraImageFilePath();
                    ImageUtil.saveBitmapAsFile(tempBitmap, filePath);
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                    Logger.w(TAG + " generateSquareBitmap ", exception);
                    return null;
                } finally {
                    if (bm != null) {
                        bm.recycle();
                    }
                    if (tempBitmap != null) {
                        tempBitmap.recycle();
                    }
                }
                return filePath;
            }

            // Maps EXIF orientation values 6, 8 and 3 to 90, 270 and 180 degrees; a missing tag,
            // any other value or a read IOException gives 0.
            private int readPicOrientation(byte[] data) {
                ExifInterface exif = null;
                int imageOrientation = 0;
                try {
                    exif = new ExifInterface();
                    exif.readExif(data);

                    Integer curOrientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
                    if (curOrientation != null) {
                        if (curOrientation == 6) {
                            imageOrientation = 90;
                        } else if (curOrientation == 8) {
                            imageOrientation = 270;
                        } else if (curOrientation == 3) {
                            imageOrientation = 180;
                        } else if (curOrientation == 1) {
                            imageOrientation = 0;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (exif != null) {
                        // Clears the parsed EXIF data once the orientation has been read or the
                        // read has failed.
                        exif.clearExif();
                    }
                }
                Logger.d(TAG + " readPicOrientation imageOrientation:" + imageOrientation);
                return imageOrientation;
            }
        }.execute();
    }

    /**
     * Runs at most once per 100 ms. Gravity mostly along x (|y| and |z| below 4) marks sideways
     * holding by the sign of x beyond 6; lying flat (|z| above 6) with |y| at most 1 uses the sign
     * of x; any other pose clears both flags.
     */
    private void onSensorChanged(SensorEvent sensorEvent) {
        long current = System.currentTimeMillis();
        if ((current - mLastUpdateTime) > 100) {
            long timeSpan = current - mLastUpdateTime;
            float x = sensorEvent.values[SensorManager.DATA_X];
            float y = sensorEvent.values[SensorManager.DATA_Y];
            float z = sensorEvent.values[SensorManager.DATA_Z];
            if (Math.abs(y) < 4 && Math.abs(z) < 4) {// 左右侧翻
                if (x < -6) {
                    mLandscapeLeft = false;
                    mLandscapeRight = true;
                } else if (x > 6) {
                    mLandscapeRight = false;
                    mLandscapeLeft = true;
                } else {
                    mLandscapeLeft = false;
                    mLandscapeRight = false;
                }
            } else if (Math.abs(z) > 6) {// 上下摆放
                if (Math.abs(y) > 1) {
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
            // Skipped on the first sample because there is no previous reading to compare with.
            if (mLastUpdateTime != 0) {
                // The change in x + y + z, scaled per time span. A change of 0.4 over 200 ms gives
                // 0.4 / 200 * 10000 = 20, below 50, so a focus attempt is scheduled one second
                // later; above 100 clears focus, and values from 50 to 100 change nothing.
                float shakeSpeed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / timeSpan * 10000;
                if (shakeSpeed < 50) {
                    // At most three focus attempts are scheduled per still period, and none while
                    // one is already pending.
                    if (!mFocusHandler.hasMessages(0) && mFocusTimeAccu < 3) {
                        mFocusHandler.sendEmptyMessageDelayed(0, 1000);
                        mFocusTimeAccu++;
                    }
                } else if (shakeSpeed > 100) {
                    loseFocus();
                    mFocusTimeAccu = 0;
                }
            }
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mLastUpdateTime = current;
        }
    }

    /**
     * Holds the fragment weakly so a registered listener does not keep it alive; events after the
     * fragment is collected are dropped.
     */
    private static class MySensorEventListener implements SensorEventListener {
        private WeakReference<CameraFragment> fragmentWeakReference;

        public MySensorEventListener(CameraFragment fragment) {
            fragmentWeakReference = new WeakReference<CameraFragment>(fragment);
        }

        @Override
        public void onSensorChanged(SensorEvent se) {
            CameraFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.onSensorChanged(se);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Logger.d(TAG + " onPreviewFrame ");
            // Hands the frame buffer back to the camera so it can be reused for later frames.
            camera.addCallbackBuffer(data);
        }
    };

    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            Logger.d(TAG + " onPictureTaken ");
            saveTokenPhoto(data);
        }
    };

    Camera.AutoFocusCallback mAutoFucusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            Logger.d(TAG + " onAutoFocus focused:" + focused);
            // On failure the focus is retried after three seconds unless a retry is already
            // queued; on success mFocused blocks further attempts until loseFocus runs.
            if (focused) {
                mFocusImageView.setImageResource(R.drawable.wine_record_focus_positive);
                mFocused = true;
            } else {
                mFocusImageView.setImageResource(R.drawable.wine_record_focus_negative);
                mFocused = false;
                if (!mFocusHandler.hasMessages(0)) {
                    mFocusHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    };
}
