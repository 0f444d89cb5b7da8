/*
 * Connects a camera preview surface, a CameraManager and a YuvFrameWriter, and reports camera and
 * surface events to the listener given to the constructor. Callers call switchSurface and
 * openDefaultCamera before start. start creates a frame writer over a raw YUV file on external
 * storage and marks recording as started; resumeWriter then hands the camera a callback buffer and
 * turns recording on. While that flag is set, each preview frame goes to the writer with the crop
 * margins. pauseWriter, stopWriter and onPause clear the flag, surface destruction stops the
 * writer and releases the camera, and still pictures are written as JPEG bytes to a fixed file.
 */
package me.pinv.pin.modules.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import me.pinv.pin.support.log.Logger;

/**
 * The CameraManager receives this object when it is built, and takePicture passes it as the
 * picture callback, so the Camera callbacks below are delivered here.
 */
public class RecordController implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.PictureCallback, Camera.AutoFocusCallback

{
    private static final String LOG_TAG = RecordController.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Passed to fixPreviewResolution when the preview starts and to encodeFrame for every recorded
     * frame.
     */
    public static final int mTargetResolution = 480;
    /**
     * Passed to fixPreviewRate each time startPreview finds the camera ready.
     */
    public static final int mTargetRate = 15;
    SurfaceHolder mSurfaceHolder;
    private CamcorderProfile mProfile;

    private Surface mSurface;

    private int mScreenWidth;
    private int mScreenHeight;
    /*
     * recording
     */
    private volatile boolean     isRecording          = false;
    /**
     * start sets isRecordingStarted and stop clears it; isRecording decides whether onPreviewFrame
     * writes a frame, and setRecording changes it only while recording is started.
     */
    private volatile boolean     isRecordingStarted   = false;

    /**
     * Stays -1 until setRotation is called, and startPreview passes whatever value it holds to
     * both orientation setters.
     */
    private int                                     mRotation            = -1   ;

    
    private boolean                                 mAutoFocus           = true;
       
    private boolean                                 mFlash               = false;
    /*
     * camera control
     */
    private final CameraManager                     mCameraManager       = new CameraManager(
                                                                                 this);
    /**
     * Every surface, focus and picture event is forwarded here without a null check, so the
     * constructor argument must not be null.
     */
    OnRecorderControllerStateChangedListener        mParentListener      = null;

    public RecordController(WineRecorder wineRecorder)
    {
        this.mParentListener = wineRecorder;
    }

    /*
     * mRotation is the orientation applied to preview and picture frames.
     */
    public void setRotation(int rotate)
    {
        mRotation = rotate;
    }

    /******** surface ********/
    public void switchSurface(SurfaceView sur,int width,int height)
    {
        if (DEBUG)
            Log.i(LOG_TAG, "switchSurface to view with width=" + width
                    + ", height=" + height);
        // The holder calls back into this object, so surfaceCreated, surfaceChanged and
        // surfaceDestroyed only fire after this method has run.
        mSurfaceHolder = sur.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        this.mScreenWidth=width;
        this.mScreenHeight=height;
        
        // The same width and height are later used as the picture resolution in startPreview.
        mCameraManager.setScreenResolution(this.mScreenWidth,this.mScreenHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

        if (DEBUG)
            Log.i(LOG_TAG, "SurfaceHolderCallback surfaceCreated");
        mSurface = holder.getSurface();
        onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
        if (DEBUG)
            Log.i(LOG_TAG, "SurfaceHolderCallback surfaceChanged");
        // A size or format change counts as a fresh surface: the listener hears that the surface
        // is ready, then the preview is restarted on the new holder.
        mSurface = holder.getSurface();

        onSurfaceCreated();
        onSurfaceUpdated();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (DEBUG)
            Log.i(LOG_TAG, "SurfaceHolderCallback surfaceDestroyed");
        onSurfaceDestroyed();
        return;
    }

    private void onSurfaceCreated()
    {
        mParentListener.onSurfaceReady();
    }

    private void onSurfaceDestroyed()
    {
        // With mSurface null, startPreview still sets camera parameters but does not start the
        // preview until a new surface arrives.
        mSurface = null;
        stopWriter();
        mParentListener.onSurfaceDestroyed();
    }

    private void onSurfaceUpdated()
    {
        if (!isRecordingStarted && mCameraManager.isPreviewing())
        {
            if (DEBUG)
                Log.i(LOG_TAG,
                        "Surface updated. Recording is not started and Camera is previewing...");
        }
        try
        {
            if (DEBUG)
                Log.i(LOG_TAG, "Surface updated. stop previewing...");
            // The preview is stopped every time so that it restarts against the changed surface; a
            // failure here is only printed and the method goes on.
            mCameraManager.stopPreview();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The preview is restarted only if the stop took effect, and the listener learns the new
        // frame size and rotation only when the camera was ready.
        if (!mCameraManager.isPreviewing())
        {
            if (DEBUG)
                Log.i(LOG_TAG, "call startpreview in onSurfaceUpdated");
            if (startPreview())
            {
                mParentListener.onCameraUIReset(getCameraFrameWidth(),getCameraFrameHeight(),getDisplayRotation());
            }
        }
    }

    /******** opention camera *********/

    public boolean openDefaultCamera(boolean front)
    {

        if (DEBUG)
            Log.i(LOG_TAG, "openDefaultCamera with front is " + front);

        // A null profile means no camera was opened; the return value reflects only that, not
        // whether the preview started.
        mProfile = mCameraManager.openDefaultCamera(front);

        if (startPreview())
        {
            mParentListener.onCameraUIReset(getCameraFrameWidth(),getCameraFrameHeight(),getDisplayRotation());
        }

        return mProfile != null;
    }

    protected boolean startPreview()
    {

        // The result is camera readiness, not proof that a preview started: with no surface yet,
        // parameters are set and true is still returned, so callers report a UI reset anyway.
        boolean bCameraReady = isCameraReady();
        if (bCameraReady)
        {
            mCameraManager.fixPreviewResolution(mTargetResolution);
            mCameraManager.fixPreviewRate(mTargetRate);
            mCameraManager.fixPreviewOrientation(mRotation);
            mCameraManager.fixPictureResolution(this.mScreenWidth,this.mScreenHeight);
            mCameraManager.fixPictureOrientation(mRotation);           

            if (mSurface != null)
            {
                Log.d(LOG_TAG, "startPreview");

                // The listener's picture-taking state, the flash toggle and the autofocus setting
                // are applied each time the preview starts.
                mCameraManager.startPreview(mSurfaceHolder,
                        mParentListener.isPictureTaking(), mFlash, mAutoFocus);

            }
        }
        return bCameraReady;
    }

   
    public void startFocus()
    {
        mCameraManager.autoFocus();
    }
    
    public void takePicture()
    {
        mCameraManager.takePicture(this);
    }

    public boolean isCameraReady()
    {
        return mCameraManager.isCameraReady();
    }

    public boolean isBothFrontAndBackCameraSupported()
    {
        return mCameraManager.isFrontCameraSupported()
                && mCameraManager.isBackCameraSupported();
    }

    public boolean isRecording()
    {
        return isRecording;
    }
    public boolean isRecordingStarted(){
        return isRecordingStarted;
    }  
    public void setRecording(boolean isRecording)
    {
        Logger.d(" setRecording ---------- "+isRecording);
        // Calls made before start or after stop are ignored, so resumeWriter cannot turn recording
        // on without a prior start.
        if (isRecordingStarted())
            this.isRecording = isRecording;
    }

    public void onResume()
    {

    }

    public void onPause()
    {    
        // Recording stops and the writer pauses before the camera is released, so no frame reaches
        // a paused or released camera.
        setRecording(false);  
        if(mFrameRecorder!=null)
        {
            mFrameRecorder.pause();
        }
        releaseCameraAndPreview();       
    }

    /**********************************************************
     * releaseCameraAndPreview *
     **********************************************************/
    private void releaseCameraAndPreview()
    {
        mCameraManager.releaseCameraAndPreview();
    }

    private YuvFrameWriter mFrameRecorder;

    public boolean start(Activity paramActivity)
    {
        
        // Both preconditions fail with a RuntimeException rather than a false return value.
        if (!mCameraManager.isCameraReady())
        {
            throw new RuntimeException(
                    "You have to choose a camera via open() first.");
        }
        if (mSurfaceHolder == null)
        {
            throw new RuntimeException(
                    "You have to set a preview surface via switchSurface first.");
        }
 
        if (DEBUG)
            Log.i(LOG_TAG, "init and start YUV and PCM recorder");

        // Any earlier raw.yuv is deleted before the writer is created over the same path.
        if (new File("/mnt/sdcard" + File.separator
                + "raw.yuv").exists())
            new File("/mnt/sdcard" + File.separator
                    + "raw.yuv").delete();

        mFrameRecorder = new YuvFrameWriter("/mnt/sdcard"
                + File.separator + "raw.yuv");

        if (new File("/mnt/sdcard" + File.separator
                + "raw.pcm").exists())
            new File("/mnt/sdcard" + File.separator
                    + "raw.pcm").delete();
      
        // Only the started flag is set here; frames are not written until resumeWriter calls
        // setRecording(true).
        isRecordingStarted = true;

        return true;
    }

    public void stop()
    {
        if (isRecordingStarted)
        {
            try
            {
                // The flag is cleared before the camera is released, so a later setRecording(true)
                // has no effect even if the release throws.
                isRecordingStarted = false;
                releaseCameraAndPreview();
            } catch (Exception e)
            {

                e.printStackTrace();
            }
        }

    }

    
    /********** switch control **************/

    public boolean switchFlash()
    {
        // The new state is pushed to the camera at once and returned so the caller can update its
        // UI.
        mFlash = !mFlash;
        mCameraManager.changeFlashState(mFlash);
        return mFlash;
    }

    /********** audio & video callback ************/
    byte[] getBuffer()
    {
        return new byte[345600];
    }
    
    int img_format=-1;
    long last_time=0;
    int total_count=0;
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Log.d(LOG_TAG, "onPreviewFrame --------- ");
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The frame format is checked only on the first frame: NV16 maps to 1 and every other
        // format to 0, and the writer is told once.
        if(img_format==-1)
        {
            int i = camera.getParameters().getPreviewFormat();           
            if(i==ImageFormat.NV16)
            {
                img_format=1;
            }
            else
            {
                img_format=0;
            }
            mFrameRecorder.setImageFormat(img_format);
            List<Integer> ipf = camera.getParameters().getSupportedPreviewFormats();
            for (Integer integer : ipf) {
                Log.i(LOG_TAG, "camera SupportedPreviewFormat:"+integer);
                
            }
            Log.i(LOG_TAG,"camera.getParameters().getPictureFormat():"+camera.getParameters().getPictureFormat()+"  prevFormat:"+i);
        }

        // The rate comes from the gap since the previous frame, so frames 250 ms apart log 4.0; on
        // the first frame last_time is still 0 and the value is near zero.
        Log.i(LOG_TAG,System.currentTimeMillis()+" onPreviewFrame give "+data.length+" at fps "+1000.0/(System.currentTimeMillis()-last_time)+" "+total_count);
        last_time = System.currentTimeMillis();
        // Frames are written only while a writer exists and recording is on; otherwise the data
        // buffer is not handed back to the camera here.
        if (mFrameRecorder != null && isRecording)
        {
            total_count += 1;   
            int w=this.mCameraManager.getPreviewWidth();
            int h=this.mCameraManager.getPreviewHeight();
            
            // The crop values are margins removed from each side, and 4:2:0 YUV needs 1.5 bytes
            // per pixel. A 640x480 preview with a right margin of 160 and no other margins gives
            // 480x480, so 480*480*3/2 = 345600 bytes.
            int crop_width=w-mCropLeft-mCropRight,crop_height=h-mCropTop-mCropBottom;
            int frame_size = (crop_width) * (crop_height)*3/2;
            byte[] yuv=mFrameRecorder.getFreeFrameBufferForPreview(frame_size,false);
            
            // The writer gets the full preview size together with the four margins, the
            // front-camera flag, the display rotation and the target resolution, and does the
            // cropping and rotation itself.
            mFrameRecorder.encodeFrame(yuv,w,h,this.mCameraManager.isCurrentFront(),mCropLeft,mCropTop,mCropRight,mCropBottom,mCameraManager.getDisplayRotation(),mTargetResolution,true);
            // Returning the buffer lets the camera reuse it for the next frame.
            camera.addCallbackBuffer(data);

        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        if (success)
        {
            mParentListener.onCameraFocused(true);
        }
        else
        {
            mParentListener.onCameraFocused(false);
        }
    }
    
  
    public void pauseWriter()
    {
        setRecording(false);
        mCameraManager.addCallbackBuffer(null);
        if(mFrameRecorder!=null)
        {
            mFrameRecorder.pause();
        }
    }
    public void resumeWriter()
    {
        
        byte[] orig_buf=null;
        // When both sides are below 720, for example 640x480, the camera's callback buffer comes
        // from the writer's pool at the full frame size. For a 1280x720 preview a pool buffer is
        // reserved at the cropped size, and the camera gets a separate new array.
        int w=this.mCameraManager.getPreviewWidth();
        int h=this.mCameraManager.getPreviewHeight();
        int resolution_one_and_half = 720;
        if(w<resolution_one_and_half&&h<resolution_one_and_half)
        {
            orig_buf = mFrameRecorder.getFreeFrameBufferForPreview(mCameraManager.getFrameSize(),true);
        }
        else
        {
            int crop_width=w-mCropLeft-mCropRight,crop_height=h-mCropTop-mCropBottom;
            int frame_size = (crop_width) * (crop_height)*3/2;
            mFrameRecorder.getFreeFrameBufferForPreview(frame_size,true);
            orig_buf = new byte[mCameraManager.getFrameSize()];
        }        
        if (orig_buf != null)
        {
            Log.i(LOG_TAG, "add callback buffer" + orig_buf+" "+orig_buf.length);
        } else
            Log.i(LOG_TAG, "add callback buffer null");
        // The buffer is queued before recording is enabled so that frames can arrive once writing
        // starts.
        mCameraManager.addCallbackBuffer(orig_buf);
        setRecording(true);
        mFrameRecorder.resume();
    }
    
    public void stopWriter()
    {
        if (DEBUG)
            Log.i(LOG_TAG, "stop and release YUV and PCM writer");
        
        // Recording is paused first so no frame is written while the writer stops and releases;
        // stop() then releases the camera.
        pauseWriter();
        
        if(mFrameRecorder!=null)
        {
            mFrameRecorder.stop();
            mFrameRecorder.release();
          
         }
       
        stop();
    }

    /*
     * camera info
     */
    public int getDisplayRotation()
    {
        return mCameraManager.getDisplayRotation();
    }


    public int getCameraFrameWidth()
    {
        return mCameraManager.getPreviewWidth();
    }

    public int getCameraFrameHeight()
    {
        return mCameraManager.getPreviewHeight();
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // Each picture overwrites output.jpg. The listener is told only after the write succeeds,
        // errors are printed, and the stream is closed in the finally block whatever happens.
        Log.i(LOG_TAG, "picture is taken with " + ((data == null) ? 0 : data.length)+" "+Thread.currentThread().getName());
        // save bitmap
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream("/mnt/sdcard" + File.separator + "output.jpg");              
            fos.write(data);
            mParentListener.onPictureTaken();
 
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The four margins are pixels removed from each edge of the preview frame before a frame is
     * encoded.
     */
    public int mCropLeft;
    public int mCropTop;
    public int mCropRight;
    public int mCropBottom;
    /**
     * The third and fourth arguments are stored as the right and bottom margins.
     */
    public void setCropRect(int mCropLeft, int mCropTop, int mCropXLimited,int mCropYLimited)
    {
        this.mCropLeft=mCropLeft;
        this.mCropRight=mCropXLimited;
        this.mCropTop=mCropTop;
        this.mCropBottom=mCropYLimited;
    }


    private String generateSquareBitmap(byte[] data)
    {
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        Log.d(LOG_TAG, "generateSquareBitmap src_width:" + src.getWidth()
                + " src_height" + src.getHeight());

        float actualCropX = 0;
        float actualCropY = 0;
        float actualCropSize = 0;
        // The crop takes the centred square along the longer side: a 1280x960 image gives an X
        // offset of 160 and a side of 960.
        if (src.getHeight() > src.getWidth())
        {
            actualCropY = Math.abs(src.getHeight() - src.getWidth()) / 2;
            actualCropSize = src.getWidth();
        }
        else
        {
            actualCropX = Math.abs(src.getHeight() - src.getWidth()) / 2;
            actualCropSize = src.getHeight();
        }
        Log.d(LOG_TAG, "generateSquareBitmap actualCropX:" + actualCropX
                + " actualCropY:" + actualCropY + " actualCropSize:"
                + actualCropSize);
        Bitmap result = Bitmap.createBitmap(src, (int) actualCropX,
                (int) actualCropY, (int) actualCropSize, (int) actualCropSize);
        ImageUtil.saveBitmapAsFile(result,
                "/mnt/sdcard" + File.separator + "output.jpg");
        // Both bitmaps are recycled after the file is saved.
        src.recycle();
        result.recycle();
        return null;
    }
    
    public void toPictureTaking()
    {
        mCameraManager.setForPictureTaking();
    }
    
    /******** interface ********/
    public interface OnRecorderControllerStateChangedListener
    {
        /**
         * Reports the preview frame size and rotation after the preview is started or restarted.
         */
        void onCameraUIReset(int frameWidth, int frameHeight, int rotation);

        void onSurfaceReady();

        void onSurfaceDestroyed();

        void onCameraFocused(boolean isSuccess);        

        void onPictureTaken();

        boolean isPictureTaking();
    }


  
}
