/*
 * Lets the user choose one photo to publish from a grid of device images under DCIM (fed by a
 * CursorLoader over MediaStore), a row of product crowd images, or a new camera shot. Grid and
 * crowd picks are first cropped square into the file held in mCurrentCropFile, which is kept
 * across recreation through the saved-state bundle; camera shots skip cropping. Every route then
 * opens WatermarkActivity with request code 40000, and onActivityResult turns its returned uri
 * into a file path. That path is either handed back to the calling screen or sent on to
 * PublishActivity with the purchase argument, depending on how the fragment was started.
 */
package me.pinv.pin.modules.take;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soundcloud.android.crop.Crop;
import com.prilatia.wuyue.R;

import java.io.File;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.imageloader.AnimateFirstDisplayListener;
import me.pinv.pin.modules.camera.CameraActivity;
import me.pinv.pin.modules.publish.PublishActivity;
import me.pinv.pin.modules.take.loader.LocalImageLoader;
import me.pinv.pin.modules.take.widget.MyGridView;
import me.pinv.pin.modules.take.widget.ProductCrowdImageLayout;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.take.ImagesHttpResult;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.widget.ProgressView;

/**
 * Acts as its own loader callback: initLoader in onActivityCreated delivers MediaStore rows to
 * onLoadFinished, which feeds them into the grid adapter.
 */
public class TakeImagesFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int REQUEST_CODE_CAMERA = 9;
    private static final int CROP_IMAGE_SIZE = 600;

    /**
     * One loader id, shared by initLoader in onActivityCreated and destroyLoader in onDestroyView.
     */
    private final int LOADER_IMAGE = 1;

    private ProductCrowdImageLayout mProductCrowdImageLayout;
    private MyGridView mGridView;
    private ProgressView mProgressView;
    private ScrollView mScrollView;
    private View mCameraView;

    private CellGridAdapter mCellGridAdapter;
    private LocalImageLoader mLocalImageLoader;

    /**
     * Crop target for the current pick. It is set before the crop screen starts and read again
     * when the result comes back, possibly in a recreated fragment, so it is written to and
     * restored from the saved-state bundle.
     */
    private File mCurrentCropFile;
    private File mOutputFile;

    /**
     * True when a publish screen opened this one, so the chosen path goes back as a result instead
     * of starting a new PublishActivity.
     */
    private boolean mArgsIsFromPublish = false;

    private Purchase mArgsPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a null getArguments() would throw
        // here.
        mArgsIsFromPublish = getArguments().getBoolean("extra_from_publish", false);
        mArgsPurchase = (Purchase) getArguments().getSerializable("extra_good");
        mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);
        // Restores the crop target that onSaveInstanceState stored, so a result arriving after the
        // activity was recreated can still find the cropped file.
        if (savedInstanceState != null && savedInstanceState.getString("current_crop_file") != null) {
            mCurrentCropFile = new File(savedInstanceState.getString("current_crop_file"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a pick has happened; the key matches the one read back in onCreate.
        if (mCurrentCropFile != null) {
            outState.putString("current_crop_file", mCurrentCropFile.getAbsolutePath());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_images, container, false);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the host activity without setting a result.
                getActivity().finish();
            }
        });
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);

        // camera
        mCameraView = view.findViewById(R.id.camera_layout);
        mCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recordIntent = new Intent(getActivity(), CameraActivity.class);
                // CameraActivity answers with a "path" extra, handled in the REQUEST_CODE_CAMERA
                // branch of onActivityResult.
                startActivityForResult(recordIntent, REQUEST_CODE_CAMERA);
            }
        });

        // crowd
        mProgressView = (ProgressView) view.findViewById(R.id.refresh_loading);
        mProductCrowdImageLayout = (ProductCrowdImageLayout) view.findViewById(R.id.crowd_image);
        mProductCrowdImageLayout.setCrowdImageListener(new ProductCrowdImageLayout.ICrowdImageListener() {
            @Override
            public void onCrowdImageClick(int position, String path) {
                Logger.d(TAG + " onCrowdImageClick position:" + position + " path:" + path);
                // Each pick replaces mCurrentCropFile with a new file from
                // FileUtils.getRandomImageCache(); the crop writes there and handleCrop reads the
                // same path back.
                mCurrentCropFile = FileUtils.getRandomImageCache();
                Uri source = Uri.fromFile(new File(path));
                Uri output = Uri.fromFile(mCurrentCropFile);
                // Passing this fragment to start() sends the crop result to this fragment's
                // onActivityResult under Crop.REQUEST_CROP, not to the activity.
                new Crop(source).output(output).asSquare().start(mContext, TakeImagesFragment.this);
            }
        });

        // local
        mGridView = (MyGridView) view.findViewById(R.id.gridview);
        mCellGridAdapter = new CellGridAdapter(mContext, mLocalImageLoader);
        mGridView.setAdapter(mCellGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because CellGridAdapter.getItem returns the row's DATA column as
                // a String rather than the Cursor.
                String path = (String) parent.getItemAtPosition(position);
                Logger.d(TAG + " onItemClick path:" + path);
                mCurrentCropFile = FileUtils.getRandomImageCache();
                Uri source = Uri.fromFile(new File(path));
                Uri output = Uri.fromFile(mCurrentCropFile);
                // Same crop flow as a crowd-image click, so both sources end in handleCrop.
                new Crop(source).output(output).asSquare().start(mContext, TakeImagesFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the MediaStore query; with the same id after recreation, the LoaderManager reuses
        // the existing loader instead of querying again.
        getLoaderManager().initLoader(LOADER_IMAGE, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops cursor delivery before the loader's cache is cleared and dropped, so no late
        // onLoadFinished reaches this view.
        getLoaderManager().destroyLoader(LOADER_IMAGE);
        mLocalImageLoader.clearCache();
        mLocalImageLoader = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest images first, by modification time.
        final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        // Keeps only rows whose file path contains DCIM, so other image folders are left out of
        // the grid.
        final String selection = "_data like '%DCIM%'";
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id,_data,_display_name,_size,date_added,date_modified"}, selection, null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the previous cursor; the CursorLoader
        // owns and closes the cursors it delivers.
        mCellGridAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only RESULT_OK results are dispatched; a cancelled screen leaves this fragment as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                // Request 20000 is handled like a finished crop: the image already in
                // mCurrentCropFile is sent to WatermarkActivity.
                case 20000: {
                    Logger.d(TAG + " onActivityResult path:" + mCurrentCropFile.getAbsolutePath());
                    Log.d("demo", "----");
                    Intent intent = new Intent(getActivity(), WatermarkActivity.class);
                    intent.putExtra("path", mCurrentCropFile.getAbsolutePath());
                    intent.putExtra("uri", Uri.fromFile(new File(mCurrentCropFile.getAbsolutePath())));
                    startActivityForResult(intent, 40000);
                }
                break;
                case REQUEST_CODE_CAMERA: {
                    // Camera shots go straight to watermarking with the path CameraActivity
                    // returned, without a crop step.
                    String path = data.getStringExtra("path");
                    Intent intent = new Intent(getActivity(), WatermarkActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("uri", Uri.fromFile(new File(path)));
                    startActivityForResult(intent, 40000);
                }
                break;
                case 40000: {
                    // WatermarkActivity returns a content uri; it is turned into a file path
                    // through MediaStore, so path is null if that lookup finds nothing.
                    Uri uri = data.getParcelableExtra("uri");
                    String path = getFilePathByUri(uri);
                    // From publish: the path goes back as this activity's result. Otherwise a new
                    // PublishActivity gets a one-element path list plus the purchase, and this
                    // activity finishes so Back does not return here.
                    if (mArgsIsFromPublish) {
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(mContext, PublishActivity.class);
                        intent.putStringArrayListExtra("extra_paths", Lists.newArrayListWithObjects(path));
                        intent.putExtra("extra_good", mArgsPurchase);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        Logger.d(TAG + " handleCrop resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // The crop is read back from mCurrentCropFile, the same file passed to output() before
            // the crop started.
            Crop.getOutput(result);
            Intent intent = new Intent(getActivity(), WatermarkActivity.class);
            intent.putExtra("path", mCurrentCropFile.getAbsolutePath());
            intent.putExtra("uri", Uri.fromFile(new File(mCurrentCropFile.getAbsolutePath())));
            startActivityForResult(intent, 40000);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop failures surface as a short toast with the library's error message.
            Toast.makeText(mContext, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the MediaStore DATA column (the file path) for the uri. Returns null if the query
     * yields no row or throws. The finally block closes the cursor on every path, including the
     * early return.
     */
    private String getFilePathByUri(Uri uri) {
        Cursor cursor = null;
        Log.d("demo", "getFilePathByUri uri:" + uri);
        try {
            String[] column = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(uri, column, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(column[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Fetches crowd images for the current purchase by POST, with the account in the query string
     * and itemId as a form parameter, so mArgsPurchase must be non-null. The progress view shows
     * while the request runs and hides on both success and error.
     */
    private void loadTaobaoPictures() {
        mProgressView.setVisibility(View.VISIBLE);
        GsonRequest<ImagesHttpResult> request =
                new GsonRequest<ImagesHttpResult>(Request.Method.POST,
                        String.format("http://api.example/ypw/product/getImagesByItemId.json?phone=%s", getCurrentOptAccount()),
                        new Response.Listener<ImagesHttpResult>() {
                            @Override
                            public void onResponse(ImagesHttpResult response) {
                                Logger.d(TAG + " onResponse " + response);
                                mProgressView.setVisibility(View.INVISIBLE);
                                // The crowd layout is filled only when the response is non-null,
                                // not marked failed, and carries an image list; otherwise it stays
                                // as it was.
                                if (response != null && !response.isFailed() && response.data != null && response.data.itemImgList != null) {
                                    mProductCrowdImageLayout.setProducts(response.data.itemImgList);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mProgressView.setVisibility(View.INVISIBLE);
                            }
                        }, ImagesHttpResult.class) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = Maps.newHashMap();
                        map.put("itemId", mArgsPurchase.itemId);
                        return map;
                    }
                };

        // Builds a new request queue on the application context on every call rather than sharing
        // one.
        Volley.newRequestQueue(C.get()).add(request);
    }

    /**
     * Grid adapter over the MediaStore cursor. It starts with a null cursor until onLoadFinished
     * swaps one in, and with FLAG_REGISTER_CONTENT_OBSERVER it requeries when the content changes.
     */
    static class CellGridAdapter extends CursorAdapter {
        private Context mContext;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private DisplayImageOptions picsOptions;
        private LocalImageLoader mLocalImageLoader;

        public CellGridAdapter(Context context, LocalImageLoader localImageLoader) {
            super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
            mLocalImageLoader = localImageLoader;
            initImageOptions();
        }

        private void initImageOptions() {
            picsOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.product_image_default_selector)
                    .showImageForEmptyUri(R.drawable.product_image_default_selector)
                    .showImageOnFail(R.drawable.product_image_default_selector)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        @Override
        public String getItem(int position) {
            // super.getItem returns the cursor moved to the given row, so the column read here
            // belongs to that position.
            Cursor cursor = (Cursor) super.getItem(position);
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Logger.d("CellGridAdapter bindView position: " + cursor.getPosition());
            cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            // DATA holds the image's full file path; trimmed, it is the key LocalImageLoader loads
            // from.
            String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            // The holder was attached in newView, so recycled views skip the findViewById lookup.
            ViewHolder holder = (ViewHolder) view.getTag();
            mLocalImageLoader.loadImage(uri.trim(), holder.imageView);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Logger.d("CellGridAdapter newView position: " + cursor.getPosition());
            // newView only inflates and tags the view; all row data is set in bindView, which also
            // runs for recycled views.
            View view = LayoutInflater.from(context).inflate(R.layout.grid_item_image, null, false);
            view.setTag(new ViewHolder(view));
            return view;
        }

        /**
         * Caches the cell's ImageView so bindView can reach it through the view tag.
         */
        static class ViewHolder {
            ImageView imageView;

            public ViewHolder(View view) {
                this.imageView = (ImageView) view.findViewById(R.id.imageview);
            }
        }
    }
}
