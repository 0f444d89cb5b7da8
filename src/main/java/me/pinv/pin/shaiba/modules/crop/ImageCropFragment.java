/*
 * Lets the user crop an image file and returns the cropped result to the caller. The source path
 * comes from the arguments in onCreate, and the views are bound in onCreateView. In
 * onActivityCreated, the zoomable image view and the border overlay get the same padding before
 * the file is decoded into the image view. Cancel finishes without a result; use clips the image,
 * writes it as a JPEG to a new cache file and returns that file's path.
 */
package me.pinv.pin.shaiba.modules.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileOutputStream;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.shaiba.modules.crop.widget.ClipImageBorderView;
import me.pinv.pin.shaiba.modules.crop.widget.ClipZoomImageView;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

public class ImageCropFragment extends BaseUIFragment implements View.OnClickListener {

    private View mUseView;
    private ClipZoomImageView mImageView;
    private ClipImageBorderView mBorderView;
    private String mArgsFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArgsFilePath = getArguments().getString(ImageCropActivity.ACTIVITY_RESULT_EXTRA_FILE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_crop, container, false);
        mUseView = view.findViewById(R.id.btn_use);
        mImageView = (ClipZoomImageView) view.findViewById(R.id.clip_imageview);
        mBorderView = (ClipImageBorderView) view.findViewById(R.id.clip_borderview);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mUseView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        // BitmapFactory.decodeFile returns null for a null or undecodable path, so missing
        // arguments leave the view without a bitmap.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(mArgsFilePath));
    }

    private void initUI() {
        // 20dp converted to pixels and truncated; at a density of 2.0 this is 40.
        int mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics());
        mImageView.setHorizontalPadding(mHorizontalPadding);
        mBorderView.setHorizontalPadding(mHorizontalPadding);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                getActivity().finish();
                break;
            case R.id.btn_use:
                doCropViewClick(v);
                break;
        }
    }

    private void doCropViewClick(View view) {
        // The clipped square goes back to the caller as a JPEG file, under the same key.
        try {
            Bitmap bitmap = mImageView.clip();
            File file = FileUtils.newImageCacheFileWithTimestampJpgName();
            FileOutputStream os = new FileOutputStream(file);
            // Quality 80 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
            Intent intent = new Intent();
            intent.putExtra(ImageCropActivity.ACTIVITY_RESULT_EXTRA_FILE, file.getAbsolutePath());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } catch (Exception e) {
            Logger.w(TAG + " doCropViewClick ", e);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

}
