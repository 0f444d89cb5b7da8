/*
 * Lets the user pick an image from the device's DCIM images, a product image strip or the camera,
 * then runs it through crop and watermark steps on the way to publishing. A CursorLoader queries
 * MediaStore and feeds CellGridAdapter, which draws each row through LocalImageLoader; the loader
 * starts in onActivityCreated, after onCreateView has built the adapter it fills. Picking an image
 * stores a fresh cache file in mCurrentCropFile and starts a square crop. onActivityResult sends
 * crop or camera output to WatermarkActivity under request 40000, whose result is either returned
 * to the caller or handed to PublishActivity.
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
import java.util.ArrayList;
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
import me.pinv.pin.utils.ImagePathHelper;
import me.pinv.pin.widget.ProgressView;

public class TakeImageFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private View mCameraView;
    private ProductCrowdImageLayout mProductCrowdImageLayout;
    private MyGridView mGridView;
    private CellGridAdapter mCellGridAdapter;
    private LocalImageLoader mLocalImageLoader;

    private ScrollView mScrollView;
    private ProgressView mProgressView;

    private static final int CROP_IMAGE_SIZE = 600;

    /**
     * Request code for CameraActivity, matched in onActivityResult to forward the photo's path to
     * the watermark step.
     */
    private static final int REQUEST_CODE_CAMERA = 9;

    private File mOutputFile;
    /**
     * Crop target for the image picked last; written when a crop starts and read when the crop or
     * request 20000 result comes back, so it is kept in the saved instance state under
     * current_crop_file.
     */
    private File mCurrentCropFile;

    private Purchase mArgsPurchase;
    /**
     * True when launched from the publish flow: the watermarked path is then returned to the
     * caller instead of opening PublishActivity.
     */
    private boolean mArgsIsFromPublish;

    /**
     * Loader id used both to start the image query and to destroy it with the view.
     */
    private final int LOADER_IMAGE = 1;

    public TakeImageFragment() {
        mArgsIsFromPublish = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are the host activity's intent extras; a missing flag reads as false and a
        // missing purchase as null.
        mArgsIsFromPublish = getArguments().getBoolean(TakeImageActivity.EXTRA_FROM_PUBLISH, false);
        mArgsPurchase = (Purchase) getArguments().getSerializable(TakeImageActivity.EXTRA_GOOD);
        // Created here and again in onCreateView if onDestroyView has dropped it, since the view
        // can be rebuilt without onCreate running again.
        mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);
        // Restores the crop target so a crop result that arrives after the activity was recreated
        // still finds the output file.
        if (savedInstanceState != null && savedInstanceState.getString("current_crop_file") != null) {
            mCurrentCropFile = new File(savedInstanceState.getString("current_crop_file"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a started crop has a target to save; the key matches the one read back in onCreate.
        if (mCurrentCropFile != null) {
            outState.putString("current_crop_file", mCurrentCropFile.getAbsolutePath());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_take_image, container, false);
        // Cancel finishes the host activity, which plays its close animation in
        // TakeImageActivity.finish.
        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mScrollView = (ScrollView) root.findViewById(R.id.scrollview);

        mCameraView = root.findViewById(R.id.camera_layout);
        mCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // The camera answers through onActivityResult with REQUEST_CODE_CAMERA and a path
                // extra.
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });

        mProgressView = (ProgressView) root.findViewById(R.id.refresh_loading);
        mProductCrowdImageLayout = (ProductCrowdImageLayout) root.findViewById(R.id.crowd_image);
        mProductCrowdImageLayout.setCrowdImageListener(new ProductCrowdImageLayout.ICrowdImageListener() {
            @Override
            public void onCrowdImageClick(int position, String data) {

                Logger.d(TAG + " onCrowdImageClick position:" + position + " path:" + data);

                // Each pick takes a new cache file and keeps it in the field, because the result
                // handlers read the output from there rather than from the returned intent.
                mCurrentCropFile = FileUtils.getRandomImageCache();

                Uri source = Uri.fromFile(new File(data));
                Uri output = Uri.fromFile(mCurrentCropFile);

                // Starting through the fragment routes the result to this fragment's
                // onActivityResult under Crop.REQUEST_CROP; asSquare fixes the crop frame to a 1:1
                // ratio.
                new Crop(source).output(output).asSquare().start(mContext, TakeImageFragment.this);
            }
        });

        mGridView = (MyGridView) root.findViewById(R.id.gridview);

        // onDestroyView nulls the loader, so a rebuilt view needs a new one before the adapter is
        // made.
        if (mLocalImageLoader == null) {
            mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);
        }
        mCellGridAdapter = new CellGridAdapter(mContext, mLocalImageLoader);
        mGridView.setAdapter(mCellGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the DATA column, so the item here is the image's
                // file path rather than a cursor.
                String data = (String) parent.getItemAtPosition(position);
                Logger.d(TAG + " onItemClick path:" + data);

                mCurrentCropFile = FileUtils.getRandomImageCache();

                Uri source = Uri.fromFile(new File(data));
                Uri output = Uri.fromFile(mCurrentCropFile);

                new Crop(source).output(output).asSquare().start(mContext, TakeImageFragment.this);
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView so the adapter exists when results land in onLoadFinished;
        // initLoader reuses a running loader with this id instead of querying again.
        getLoaderManager().initLoader(LOADER_IMAGE, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the query before the view goes, so no cursor is swapped into an adapter whose grid
        // is gone; onActivityCreated starts it again for a new view.
        getLoaderManager().destroyLoader(LOADER_IMAGE);

        // Clears the image cache and drops the loader; onCreateView makes a new one if the view is
        // rebuilt.
        mLocalImageLoader.clearCache();
        mLocalImageLoader = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // SQL LIKE with % on both sides matches DCIM anywhere in the file path, e.g.
        // /storage/emulated/0/DCIM/Camera/a.jpg, and leaves out images stored elsewhere.
        String selection = MediaStore.MediaColumns.DATA + " like " + "'%DCIM%'";
        // Queries external image media sorted by DATE_MODIFIED descending, so the most recently
        // changed images fill the top of the grid.
        CursorLoader cursorLoader = new CursorLoader(mContext,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID + "," + MediaStore.Images.Media.DATA + "," + MediaStore.Images.Media.DISPLAY_NAME + "," + MediaStore.Images.Media.SIZE + "," + MediaStore.Images.Media.DATE_ADDED + "," + MediaStore.Images.Media.DATE_MODIFIED },
                selection,
                null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves closing the previous cursor to the loader, which owns it.
        mCellGridAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Cursor-backed grid adapter: each row's DATA path is loaded into a cell image through the
     * shared LocalImageLoader, and getItem exposes that path to click handlers.
     */
    static class CellGridAdapter extends CursorAdapter{

        private LocalImageLoader mLocalImageLoader;

        private Context mContext;

        private DisplayImageOptions picsOptions;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * Keeps the cell's ImageView so bindView does not look it up on every rebind.
         */
        static class ViewHolder {

            ImageView imageView;

            public ViewHolder(View root) {

                imageView = (ImageView) root.findViewById(R.id.imageview);
            }
        }

        public CellGridAdapter(Context context, LocalImageLoader localImageLoader) {
            // Starts with no cursor, so the grid is empty until onLoadFinished swaps one in; the
            // observer flag makes the adapter react to content changes of the current cursor.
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
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }

        @Override
        public String getItem(int position) {
            // CursorAdapter.getItem moves the cursor to the position and returns it; this reads
            // the path column from that row.
            Cursor cursor = (Cursor) super.getItem(position);

            int imagePathId = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.getString(imagePathId);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Logger.d("CellGridAdapter newView position: " + cursor.getPosition());
            View root = LayoutInflater.from(context).inflate(R.layout.grid_item_image, null, false);

            ViewHolder viewHolder = new ViewHolder(root);
            // The holder rides on the view's tag for bindView to fetch.
            root.setTag(viewHolder);

            return root;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            Logger.d("CellGridAdapter bindView position: " + cursor.getPosition());
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            long id = cursor.getInt(idIndex);

            int imagePathId = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(imagePathId);

            int nameId = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            String name = cursor.getString(nameId);

            int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            long size = cursor.getInt(sizeIndex);

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Only the trimmed path drives the cell image; LocalImageLoader loads it into the
            // holder's ImageView.
            mLocalImageLoader.loadImage(path.trim(), viewHolder.imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        // Any result other than OK, a cancel included, ends here with nothing further done, except
        // crop results, which handleCrop checks itself.
        if (resultCode != Activity.RESULT_OK && requestCode != Crop.REQUEST_CROP) {
            return ;
        }

        // Camera, request 20000 and successful crop results all open WatermarkActivity under
        // request 40000, whose result ends the flow.
        switch (requestCode) {

            case REQUEST_CODE_CAMERA : {
                // CameraActivity returns the photo's file path; it goes to the watermark screen as
                // both a path and a file URI.
                String path = data.getStringExtra("path");

                Intent intent = new Intent(getActivity(), WatermarkActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("uri" , Uri.fromFile(new File(path)));
                startActivityForResult(intent, 40000);
                break;
            }

            case 20000: {
                // Handled like a successful crop: the watermark screen gets the file held in
                // mCurrentCropFile.
                Logger.d(TAG + " onActivityResult path:" + mCurrentCropFile.getAbsolutePath());

                Log.d("demo", "----");

                Intent intent = new Intent(getActivity(), WatermarkActivity.class);
                intent.putExtra("path", mCurrentCropFile.getAbsolutePath());
                intent.putExtra("uri" , Uri.fromFile(new File(mCurrentCropFile.getAbsolutePath())));

                startActivityForResult(intent, 40000);
                break;
            }

            case Crop.REQUEST_CROP:

                // Reached for every crop outcome because the guard above lets crop results
                // through; handleCrop sorts OK from error.
                handleCrop(resultCode, data);

                break;

            // result of the watermark screen
            case 40000:

                Uri uri = data.getParcelableExtra("uri");
                // The watermark screen returns a URI; ImagePathHelper maps it back to a file path
                // for the next step.
                String path = ImagePathHelper.getFilePathByUri(uri);

                // Opened from publish: the path goes back as this activity's result. Otherwise
                // PublishActivity starts with the path and the purchase from the arguments. Both
                // branches close this screen.
                if (mArgsIsFromPublish) {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {

                    Intent intent = new Intent(mContext, PublishActivity.class);
                    ArrayList<String> paths = Lists.newArrayListWithObjects(path);
                    // PublishActivity reads paths as a string list under extra_paths, so the
                    // single path goes into a list.
                    intent.putStringArrayListExtra("extra_paths", paths);
                    intent.putExtra("extra_good", mArgsPurchase);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Forwards a successful crop to the watermark screen and shows the crop library's error
     * message on failure; any other result code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {

        Logger.d(TAG + " handleCrop resultCode:" + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = Crop.getOutput(result);

            Intent intent = new Intent(getActivity(), WatermarkActivity.class);
            // The output is taken from mCurrentCropFile, the same file the crop was told to write.
            intent.putExtra("path", mCurrentCropFile.getAbsolutePath());
            intent.putExtra("uri" , Uri.fromFile(new File(mCurrentCropFile.getAbsolutePath())));
            startActivityForResult(intent, 40000);

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(mContext, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches product images for the purchase's itemId and shows them in the product image strip,
     * with the progress view visible while the request runs.
     */
    private void loadTaobaoPictures() {

        mProgressView.setVisibility(View.VISIBLE);

        // POST with the current account as the phone query parameter; the itemId goes in the form
        // body through getParams.
        GsonRequest<ImagesHttpResult> request = new GsonRequest<ImagesHttpResult>(
                Request.Method.POST, String.format("http://api.example/ypw/product/getImagesByItemId.json?phone=%s", getCurrentOptAccount()), new Response.Listener<ImagesHttpResult>() {
            @Override
            public void onResponse(ImagesHttpResult baseHttpResult) {

                Logger.d(TAG + " onResponse " + baseHttpResult);
                // Hidden before any checks, so it goes away on every response.
                mProgressView.setVisibility(View.INVISIBLE);

                // Only a non-failed result carrying an image list fills the strip; a null result,
                // a failure or missing data leave it as it was.
                if (baseHttpResult == null) {

                } else if (baseHttpResult.isFailed() || baseHttpResult.data == null || baseHttpResult.data.itemImgList == null) {

                } else {
                    mProductCrowdImageLayout.setProducts(baseHttpResult.data.itemImgList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the progress view; the strip keeps its current content.
                mProgressView.setVisibility(View.INVISIBLE);

            }
        }, ImagesHttpResult.class) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = Maps.newHashMap();
                // Requires mArgsPurchase to be set; Volley calls getParams when it builds the
                // request body.
                map.put("itemId", mArgsPurchase.itemId);

                return map;
            }
        };

        // Each call builds a new Volley request queue and adds the request to it.
        Volley.newRequestQueue(C.get()).add(request);
    }
}
