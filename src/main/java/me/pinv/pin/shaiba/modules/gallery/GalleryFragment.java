/*
 * Gallery picker screen. Once the activity is created, it queries the MediaStore for device images
 * on a background task, newest modified first, and hands them to GalleryAdapter. Tapping an image,
 * or taking a photo through the camera cell, starts a square crop into a random cache file. A
 * successful crop opens WatermarkActivity with that file. Its result either returns the path to
 * the caller or opens CreationActivity, depending on the extra_intent_only_check argument, and
 * then the activity finishes. The camera and crop file locations are kept in fields and saved in
 * the instance state, so they survive the fragment being recreated while another app is in front.
 */
package me.pinv.pin.shaiba.modules.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.soundcloud.android.crop.Crop;
import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.modules.take.loader.LocalImageLoader;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

public class GalleryFragment extends BaseUIFragment implements AbsListView.OnScrollListener {

    /**
     * onActivityResult dispatches on three request codes: this one for the camera,
     * Crop.REQUEST_CROP for the cropper and 40000 for WatermarkActivity.
     */
    private final int REQUEST_CODE_OPEN_CAMERA = 1;

    /**
     * The file the camera is asked to write the photo to. doOpenImageCropApp reads it back when
     * the camera returns no data URI.
     */
    private File mCameraTempFile;
    /**
     * The destination of the current crop. Each new crop request overwrites it, and handleCrop
     * reads it after the cropper returns.
     */
    private File mCurrentCropFile;

    private LocalImageLoader mLocalImageLoader;
    private View mLoadingView;
    private ListView mListView;

    private List<GalleryCell> mCellEntities;
    private GalleryAdapter mCellAdapter;
    /**
     * True when the caller only wants the chosen file path back as the activity result, rather
     * than moving on to CreationActivity.
     */
    private boolean mArgsIntentOnlyCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mArgsIntentOnlyCheck = getArguments().getBoolean(GalleryActivity.EXTRA_INTENT_ONLY_CHECK, false);
        }
        mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);
        // Restores the two file paths written by onSaveInstanceState, so a result that arrives
        // after recreation still finds its files.
        if (savedInstanceState != null) {
            String cameraTempPath = savedInstanceState.getString("state_camera_temp_file");
            if (cameraTempPath != null) {
                mCameraTempFile = new File(cameraTempPath);
            }
            String cropPath = savedInstanceState.getString("state_current_crop_file");
            if (cropPath != null) {
                mCurrentCropFile = new File(cropPath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraTempFile != null) {
            outState.putString("state_camera_temp_file", mCameraTempFile.getAbsolutePath());
        }
        if (mCurrentCropFile != null) {
            outState.putString("state_current_crop_file", mCurrentCropFile.getAbsolutePath());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mLoadingView = view.findViewById(R.id.layout_loading);
        mListView = (ListView) view.findViewById(R.id.gridview);
        // Pauses image loading during flings but not during normal scrolls, and forwards scroll
        // events to this fragment's empty handlers.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has set mLoadingView and mListView, which the
        // task's callbacks touch.
        doLoadingGalleryTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalImageLoader.clearCache();
        mLocalImageLoader = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A new temp file is created before launch so that EXTRA_OUTPUT points at it. If no app
     * handles image capture, a toast is shown and no result arrives.
     */
    public void onCameraCellClick() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        mCameraTempFile = FileUtils.newCameraImageFile();
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraTempFile));
        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, R.string.no_available_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops the tapped image directly from its MediaStore file path into a new random cache file,
     * kept square. The result comes back to this fragment as Crop.REQUEST_CROP.
     */
    public void onImageCellItemClick(GalleryCell cellEntity) {
        Logger.d(TAG + " onItemClick path:" + cellEntity);
        mCurrentCropFile = FileUtils.getRandomImageCache();
        Uri source = Uri.fromFile(new File(cellEntity.path));
        Uri outputUri = Uri.fromFile(mCurrentCropFile);
        new Crop(source).output(outputUri).asSquare().start(mContext, this);
        Logger.d(TAG + " onImageCellItemClick and clear cache");
    }

    private void doLoadingGalleryTask() {
        // Shows the loading view while the query runs off the main thread. onPostExecute swaps the
        // views back and builds a new adapter over the result.
        new AsyncTask<Void, Integer, List<GalleryCell>>() {
            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            protected List<GalleryCell> doInBackground(Void... params) {
                return doDbQueryLocalImages();
            }

            @Override
            protected void onPostExecute(List<GalleryCell> cellEntities) {
                // A null mContext skips the binding, which leaves the loading view showing.
                if (mContext != null) {
                    mLoadingView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mCellEntities = cellEntities;
                    mCellAdapter = new GalleryAdapter(GalleryFragment.this, mCellEntities, mLocalImageLoader);
                    mListView.setAdapter(mCellAdapter);
                }
            }
        }.execute();
    }

    /**
     * Returns one cell per image row in external storage, ordered by DATE_MODIFIED descending. Any
     * exception is logged and the cells read so far are returned. The finally block closes the
     * cursor on every path.
     */
    private List<GalleryCell> doDbQueryLocalImages() {
        Cursor cursor = null;
        List<GalleryCell> cellEntities = Lists.newArrayList();
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA
                    , MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE
                    , MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED};
            String selection = null;
            String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            ContentResolver resolver = C.get().getContentResolver();
            cursor = resolver.query(uri, projection, selection, null, orderBy);
            if (cursor != null) {
                // Positions the cursor before the first row so that the loop's first moveToNext
                // visits row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // Each row becomes a GalleryCell built from its id, file path and display
                    // name.
                    cellEntities.add(new GalleryCell(id, path, name));
                }
            }
        } catch (Exception e) {
            Logger.w(TAG + " doDbQueryLocalImages ", e);
            return cellEntities;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cellEntities;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only RESULT_OK results are dispatched; every other result code, including cancellation,
        // falls through.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN_CAMERA: {
                    Uri uri = null;
                    // Some camera apps return the photo's URI in data; others write to
                    // EXTRA_OUTPUT and return nothing. A null uri tells doOpenImageCropApp to use
                    // the temp file.
                    if (data != null) {
                        uri = data.getData();
                    }
                    doOpenImageCropApp(uri);
                    break;
                }
                case Crop.REQUEST_CROP: {
                    handleCrop(resultCode, data);
                    break;
                }
                case 40000: {
                    // WatermarkActivity's result carries the final file path under the same key
                    // that GalleryActivity's callers read.
                    String filePath = data.getStringExtra(GalleryActivity.ACTIVITY_RESULT_EXTRA_PATH);

                    if (mArgsIntentOnlyCheck) {
                        Intent intent = new Intent();
                        intent.putExtra(GalleryActivity.ACTIVITY_RESULT_EXTRA_PATH, filePath);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent(mContext, CreationActivity.class);
                        intent.putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(filePath));
                        startActivity(intent);
                    }

                    // In both branches the gallery closes; in the check-only case it delivers the
                    // result set just above.
                    getActivity().finish();
                }
                break;
            }
        }
    }

    private void doOpenImageCropApp(Uri uri) {
        if (uri == null) { // the camera wrote the photo to the temp file instead of returning it
            // Asks the media scanner to scan the system camera path.
            MediaScannerConnection.scanFile(mContext, new String[]{FileUtils.getSystemCameraPath()}, null, null);

            File photoImage = mCameraTempFile;
            // Relies on mCameraTempFile having been set by onCameraCellClick or restored in
            // onCreate. If the file was never written, the flow stops without a crop.
            if (photoImage.exists()) {
                uri = Uri.fromFile(photoImage);
            } else {
                return;
            }
        }
        // A fresh crop file is created each time, so results from earlier crops are not
        // overwritten.
        mCurrentCropFile = FileUtils.getRandomImageCache();
        Uri outputUri = Uri.fromFile(mCurrentCropFile);
        new Crop(uri).output(outputUri).asSquare().start(mContext, this);
        Logger.d(TAG + " doOpenImageCropApp and clear cache");
    }

    private void handleCrop(int resultCode, Intent result) {
        Logger.d(TAG + " handleCrop resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Crop.getOutput(result);
            Intent intent = new Intent(getActivity(), WatermarkActivity.class);
            // The cropped image is handed on both as a path and as a file URI built from the same
            // crop file.
            intent.putExtra("path", mCurrentCropFile.getAbsolutePath());
            intent.putExtra("uri", Uri.fromFile(new File(mCurrentCropFile.getAbsolutePath())));
            // The watermark step reports back as request 40000, which is handled in
            // onActivityResult.
            startActivityForResult(intent, 40000);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Throwable throwable = Crop.getError(result);
            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the cropped file, re-encodes it as JPEG at quality 80 into a timestamped cache file,
     * and then returns or forwards the cropped file's own path, as in the 40000 case. Errors are
     * logged.
     */
    private void doSaveButton(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                String filePath = mCurrentCropFile.getAbsolutePath();

                bitmap = BitmapFactory.decodeFile(filePath);

                File file = FileUtils.newImageCacheFileWithTimestampJpgName();
                OutputStream os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();

                if (mArgsIntentOnlyCheck) {
                    Intent intent = new Intent();
                    intent.putExtra(GalleryActivity.ACTIVITY_RESULT_EXTRA_PATH, filePath);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent(mContext, CreationActivity.class);
                    intent.putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(filePath));
                    startActivity(intent);
                }

                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG + " doSaveButton ", e);
            } finally {
                // The decoded bitmap is recycled in the finally block, whether saving succeeded or
                // failed.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(mContext, "出错啦，再来一次吧", Toast.LENGTH_SHORT).show();
        }
    }
}
