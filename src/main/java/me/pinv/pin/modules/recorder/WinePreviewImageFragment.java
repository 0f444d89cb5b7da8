/*
 * Shows a still image full screen and lets the user cancel or finish. onCreate reads an image path
 * and two flags from the arguments; if no path is given it uses output.jpg on external storage.
 * onViewCreated binds the views, records the screen size and starts a background decode, and
 * showPicture places the decoded result with an image matrix. Both AsyncTasks hold the fragment
 * weakly and skip their UI step once it is gone. Finish either returns the path as a RESULT_OK
 * result or hands a fixed output path to WineRecordingActivity.
 */
package me.pinv.pin.modules.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatia.wuyue.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class WinePreviewImageFragment extends Fragment implements
        View.OnClickListener
{

    /**
     * This key is also used as the extra name when the path is returned to the calling activity.
     */
    public static final String ARGUMENT_PREVIEW_IMAGE_PATH = "preview_image_path";

    public static final String ARGUMENT_PREVIEW_HIDE_TOP = "preview_hide_top";
    public static final String ARGUMENT_PREVIEW_PUBLISH_PREVIEW = "preview_publish_preview";
    private String mPreviewImagePath;
    private boolean mHideTop;
    private boolean mIsPublishPreview;
    private ImageView mPreviewImageView;
    private ImageButton mCancelButton;
    private Button mFinishButton;
    private RelativeLayout mTop;
    private Bitmap mPreviewBitmap;
    /**
     * Set by showPicture: the fit scale and the matrix before that scale is applied.
     */
    private float mScale=0;
    private int mScreenWidth;
    private int mScreenHeight;
    private Matrix mTransformMatrix=null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        hideNextButtonIfNeeds();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {

            mPreviewImagePath = getArguments().getString(
                    ARGUMENT_PREVIEW_IMAGE_PATH);
            mHideTop = getArguments().getBoolean(ARGUMENT_PREVIEW_HIDE_TOP);
            mIsPublishPreview=getArguments().getBoolean(ARGUMENT_PREVIEW_PUBLISH_PREVIEW);
            
        }
        // A missing or empty path argument falls back to the fixed output.jpg that the recorder
        // writes.
        if (TextUtils.isEmpty(mPreviewImagePath))
        {
            mPreviewImagePath = "/mnt/sdcard" + File.separator
                    + "output.jpg";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wine_preview_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mPreviewImageView = (ImageView) view
                .findViewById(R.id.wine_preview_image_view);
        mCancelButton = (ImageButton) view
                .findViewById(R.id.wine_record_cancel_btn);
        mFinishButton = (Button) view.findViewById(R.id.wine_record_finish_btn);
        if (mIsPublishPreview)
        {
            // In publish-preview mode the finish button is relabelled and returns the image
            // instead of publishing it.
            mFinishButton.setText(R.string.tab_detele);
        }
        mTop = (RelativeLayout) view.findViewById(R.id.wine_record_top_mask);
        mCancelButton.setOnClickListener(this);
        mFinishButton.setOnClickListener(this);
        if (mHideTop)
        {
            // INVISIBLE keeps the top bar's layout space, so the image layout does not shift.
            mTop.setVisibility(View.INVISIBLE);
        }
        Display defaultDisplay = getActivity().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // These pixel sizes are what showPicture centres, rotates and fits the image against.
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        // Decoding runs off the main thread, and the image view stays empty until it finishes.
        new DecodeBitmapAsyncTask(this).execute(mPreviewImagePath);
    }

    static class DecodeBitmapAsyncTask extends
            AsyncTask<String, Void, Bitmap>
    {
        private WeakReference<WinePreviewImageFragment> wFragment;

        public DecodeBitmapAsyncTask(WinePreviewImageFragment fragment)
        {
            wFragment = new WeakReference<WinePreviewImageFragment>(fragment);
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            String path = params[0];

            Bitmap bm_return = null;
            // If the fragment has already been collected, no decode happens and null is returned.
            Fragment fg = wFragment.get();
            if (fg != null)
            {

                Context ctx = fg.getActivity();
                // The activity supplies the context, and ImageUtil decides how the 1024 * 1024
                // limit bounds the bitmap.
                bm_return = ImageUtil.loadBitmapWithSizeLimitation(ctx, Uri.fromFile(new File(path)), 1024 * 1024);

            }

            return bm_return;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (wFragment != null)
            {
                WinePreviewImageFragment fg = wFragment.get();
                // A null result, from a failed decode or a lost fragment, leaves the view empty.
                if (fg != null && result != null)
                {
                    fg.showPicture(result);
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }
    }
    

    private void hideNextButtonIfNeeds()
    {
        getArguments();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.wine_record_cancel_btn:
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                activity.onBackPressed();
            }

        }
            break;
        case R.id.wine_record_finish_btn:
        {
            if(mIsPublishPreview)
            {
                Activity activity = getActivity();
                if (activity != null)
                {

                    // The result is set before onBackPressed so that the caller receives the path
                    // when this screen closes.
                    Intent data=new Intent();
                    data.putExtra(ARGUMENT_PREVIEW_IMAGE_PATH,mPreviewImagePath);
                    activity.setResult(Activity.RESULT_OK,data);
                    activity.onBackPressed();

                }             
            }
            else
            {
                // Outside publish-preview mode, finishing goes through the task below and ends in
                // publishPicture.
                new transformBitmapAsyncTask(this).execute();
            }
        }
            break;

        }

    }

    static class transformBitmapAsyncTask
            extends AsyncTask<Void, Void, String>
    {
        private WeakReference<WinePreviewImageFragment> wFragment;

        public transformBitmapAsyncTask(WinePreviewImageFragment fragment)
        {
            wFragment = new WeakReference<WinePreviewImageFragment>(fragment);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String path = null;
            WinePreviewImageFragment fragment = wFragment.get();
            // The result is always the fixed output.jpg path, whatever path this fragment was
            // given.
            path = "/mnt/sdcard" + File.separator
                    + "output.jpg";
            return path;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (wFragment != null)
            {
                WinePreviewImageFragment fragment = wFragment.get();
                // The picture is not published if the fragment is gone by the time the task
                // completes.
                if (fragment != null)
                {
                    fragment.publishPicture(result);
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }
    }

    private void publishPicture(String path)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            ((WineRecordingActivity) activity).onPublishPicture(path);
        }
    }

    private void showPicture(Bitmap bitmap)
    {
        // ImageUtil reads the image's rotation in degrees from the file at the preview path.
        int dgr = ImageUtil.getImageRotateDegree(mPreviewImagePath);
        mPreviewBitmap=bitmap;
        
        int rotatedWidth = mPreviewBitmap.getWidth();
        int rotatedHeight = mPreviewBitmap.getHeight();
        
        // center the bitmap on screen, then rotate it around the screen center
        Matrix target = new Matrix();
        // The translation centres the bitmap: a 1024x768 bitmap on a 1080x1920 screen is moved by
        // (28, 576).
        target.postTranslate((mScreenWidth - rotatedWidth) / 2,
                (mScreenHeight - rotatedHeight) / 2);
        if (dgr != 0)
        {
           
            // The rotation is about the screen centre, so the centred image stays centred.
            target.postRotate(dgr, mScreenWidth / 2, mScreenHeight / 2);
        }
  
        float[] values = new float[9];     
        target.getValues(values);

        // A copy is kept from before the fit scale is added below.
        this.mTransformMatrix=new Matrix(target);      
        
        // bounds of the transformed bitmap, used to fit it into the screen
        int left_new     = (int) values[Matrix.MTRANS_X];
        int top_new      = (int) values[Matrix.MTRANS_Y];
        // The bitmap's far corner (width-1, height-1) is mapped through the matrix, and its
        // distance from the mapped origin gives the on-screen size. Without rotation, a 1024x768
        // bitmap stays 1024 by 768.
        int right_new    = (int) ((rotatedWidth-1)*values[Matrix.MSCALE_X]+(rotatedHeight-1)*values[Matrix.MSKEW_X]+values[Matrix.MTRANS_X]);
        int bottom_new   = (int) ((rotatedWidth-1)*values[Matrix.MSKEW_Y]+(rotatedHeight-1)*values[Matrix.MSCALE_Y]+values[Matrix.MTRANS_Y]);
        int new_width=Math.abs(right_new-left_new+1);
        int new_height=Math.abs(bottom_new-top_new+1);
        float scale_x = (mScreenWidth) / ((float) new_width) ;
        float scale_y = (mScreenHeight) / ((float) new_height);
        // The smaller ratio makes the whole image fit: 1080/1024 is about 1.05 and 1920/768 is
        // 2.5, so about 1.05 is used.
        this.mScale = scale_x < scale_y ? scale_x : scale_y;
        
        // Scaling is about the screen centre, so the fitted image remains centred.
        target.postScale(mScale,mScale,mScreenWidth/2,mScreenHeight/2);

        // The view applies the matrix only when its scale type is MATRIX.
        mPreviewImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mPreviewImageView.setImageMatrix(target);
        mPreviewImageView.setImageBitmap(bitmap);
        
    }
}
