package me.pinv.pin.shaiba.modules.qrcode;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

/**
 * Shows a tag's QR code image from the url in the arguments (extra_tag_qr_url). "Save" writes the
 * loaded image as a PNG into the app's image folder and has the media scanner add it to the
 * gallery.
 */
public class QRCodeFragment extends BaseUIFragment implements View.OnClickListener {

    private ImageView mQRCodeImageView;
    private View mSaveView;

    private String mArgsQRUrl;
    /**
     * The image as loaded by the image loader; null until it has loaded.
     */
    private Bitmap mQRCodeBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mArgsQRUrl = args.getString(QRCodeActivity.EXTRA_TAG_QR_URL);
        }
        Logger.d(TAG + " onCreate url:" + mArgsQRUrl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        mQRCodeImageView = (ImageView) view.findViewById(R.id.image_qrcode);
        mSaveView = view.findViewById(R.id.text_qrcode_save);
        mSaveView.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadQRCodeImage();
    }

    private void loadQRCodeImage() {
        if (TextUtils.isEmpty(mArgsQRUrl)) {
            Toast.makeText(mContext, "二维码地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageLoader.getInstance().displayImage(mArgsQRUrl, mQRCodeImageView,
                ImageLoaderContants.getDefaultPicImageOption(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mQRCodeBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.w(TAG + " loadQRCodeImage failed " + imageUri);
                        if (mContext != null) {
                            Toast.makeText(mContext, "二维码加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_qrcode_save:
                doSaveQRCodeTask();
                break;
            case R.id.btn_cancel:
                getActivity().finish();
                break;
        }
    }

    private void doSaveQRCodeTask() {
        if (mQRCodeBitmap == null) {
            Toast.makeText(mContext, "二维码还没有加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        final Bitmap bitmap = mQRCodeBitmap;
        new PoolAsyncTask<Object, Integer, String>() {
            @Override
            protected void onPreExecute() {
                mSaveView.setEnabled(false);
            }

            @Override
            protected String doInBackground(Object... params) {
                return saveBitmap(bitmap);
            }

            @Override
            protected void onPostExecute(String path) {
                if (mContext == null) {
                    return;
                }
                mSaveView.setEnabled(true);
                if (path != null) {
                    // lets the gallery list the new image
                    MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                    Toast.makeText(mContext, "二维码已保存到 " + path, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * @return the saved file's path, or null on failure
     */
    private String saveBitmap(Bitmap bitmap) {
        File dir = FileUtils.getExFileDir("image");
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.w(TAG + " saveBitmap ", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }
}
