/*
 * Shows the image named by the "path" argument in a GPUImageView and lays out a row of filter
 * thumbnails, each of which applies its own GPU filter to that view when tapped. The OK button
 * saves the filtered image to a file, and GPUImage then calls onPictureSaved. That method sends
 * the saved file to WatermarkActivity. onActivityResult then returns the saved path and the uri
 * from the watermark step to the host activity and finishes it. The order of the lifecycle
 * callbacks matters: onCreateView must create mGPUImageView before onActivityCreated loads the
 * image into it. mTempGpuSavedFilePath carries the saved path from onPictureSaved to
 * onActivityResult.
 */
package me.pinv.pin.modules.filter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.filter.GPUImageCustomFiveFilter;
import me.pinv.pin.filter.GPUImageCustomFourFilter;
import me.pinv.pin.filter.GPUImageCustomOneFilter;
import me.pinv.pin.filter.GPUImageCustomSevenFilter;
import me.pinv.pin.filter.GPUImageCustomSixFilter;
import me.pinv.pin.filter.GPUImageCustomThreeFilter;
import me.pinv.pin.filter.GPUImageCustomTwoFilter;
import me.pinv.pin.shaiba.modules.shaiba.widget.CheckableImageView;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.shaiba.modules.watermarker.entity.FilterHolder;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.utils.ImagePathHelper;
import me.pinv.pin.xhs_filter.AmaroFilter;
import me.pinv.pin.xhs_filter.LomofFilter;

/**
 * 滤镜
 */
public class ImageFilterFragment extends BaseUIFragment implements GPUImageView.OnPictureSavedListener {
    /**
     * Request code for the watermark screen, passed to startActivityForResult in onPictureSaved.
     */
    public static final int REQUEST_WATERMARKER = 10000;
    private String mPath;

    private GPUImageView mGPUImageView;
    private LinearLayout mGalleryLayout;
    private View mOkBtn;

    /**
     * Set in onPictureSaved and read in onActivityResult, so it holds the most recent saved file
     * when the watermark screen returns.
     */
    private String mTempGpuSavedFilePath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_filter2, container, false);
        mGPUImageView = (GPUImageView) view.findViewById(R.id.gpuimage);
        mGalleryLayout = (LinearLayout) view.findViewById(R.id.image_filter_gallery);
        // Fills the row with the default filters as soon as the layout exists, before any image is
        // loaded.
        setupGallery(mGalleryLayout);

        mOkBtn = view.findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the current time in milliseconds as the name gives each save a new file,
                // for example 1700000000000.jpg.
                String fileName = System.currentTimeMillis() + ".jpg";
                String path = FileUtils.getExFileDir("image").getAbsolutePath();
                // Passing this fragment as the listener makes GPUImage call onPictureSaved once
                // the filtered picture is written.
                mGPUImageView.saveToPictures(path, fileName, ImageFilterFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding a "path" string; it runs after onCreateView, so mGPUImageView
        // is already bound when the image is set.
        mPath = getArguments().getString("path");
        mGPUImageView.setImage(new File(mPath));
    }

    private void setupGallery(ViewGroup parent) {
        List<FilterUnit> list = buildDefaultFilterUnits();
        setupGallery(parent, list);
    }

    /**
     * Rebuilds the whole row. removeAllViews comes first, so calling this again, for example from
     * LoadImageFilterTask, replaces the thumbnails instead of adding more.
     */
    private void setupGallery(final ViewGroup parent, List<FilterUnit> list) {
        parent.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final FilterUnit unit = list.get(i);
            View row = LayoutInflater.from(mContext).inflate(R.layout.list_item_imagefilter, parent, false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckableImageView) v.findViewById(R.id.appgrid_image)).setChecked(true);
                    // Unchecks every other row, so only one thumbnail appears selected after a
                    // tap.
                    for (int p = 0; p < parent.getChildCount(); ++p) {
                        View childView = parent.getChildAt(p);
                        if (childView != v) {
                            ((CheckableImageView) childView.findViewById(R.id.appgrid_image)).setChecked(false);
                        }
                    }
                    // 执行相应的滤镜操作
                    unit.listener.onClick(v);
                }
            });
            // A unit built with a bitmap shows that bitmap; otherwise it falls back to the
            // drawable id in resid.
            if (unit.bitmap != null) {
                ((ImageView) row.findViewById(R.id.appgrid_image)).setImageBitmap(unit.bitmap);
            } else {
                ((ImageView) row.findViewById(R.id.appgrid_image)).setImageResource(unit.resid);
            }
            ((TextView) row.findViewById(R.id.appgrid_text)).setText(unit.title);
            // The first unit starts checked, even though no filter has been applied to the image
            // yet.
            if (i == 0) {
                ((CheckableImageView) row.findViewById(R.id.appgrid_image)).setChecked(true);
            }
            parent.addView(row);
        }
    }

    private int generateRandomInt() {
        // nextInt(3) already returns 0, 1 or 2, so the modulo leaves the value unchanged.
        return new Random().nextInt(3) % (3);
    }

    /**
     * Looks up a drawable by a built name: i = 2 and j = 0 give "filter_sample_20". getIdentifier
     * returns 0 when no drawable has that name.
     */
    private int getFilterImageByIndex(int i, int j) {
        String pkgName = getActivity().getPackageName();
        int res = getResources().getIdentifier("filter_sample_" + i + j, "drawable", pkgName);
        return res;
    }

    private List<FilterUnit> buildDefaultFilterUnits() {
        // Every unit below passes column 0, so all thumbnails in one gallery share the same sample
        // picture from the chosen group.
        int i = generateRandomInt();// 随机选择一组示例图片
        List<FilterUnit> list = new ArrayList<FilterUnit>();

        // Each listener creates a fresh filter instance on every tap, instead of reusing one
        // across taps.
        list.add(new FilterUnit("清爽", "1", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomOneFilter(mContext));
            }
        }));

        list.add(new FilterUnit("炙烤", "2", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomTwoFilter(mContext));
            }
        }));

        list.add(new FilterUnit("鲜甜", "3", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomThreeFilter(mContext));
            }
        }));

        list.add(new FilterUnit("香浓", "4", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomFourFilter(mContext));
            }
        }));

        list.add(new FilterUnit("甘醇", "5", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomFiveFilter(mContext));
            }
        }));

        list.add(new FilterUnit("暗黑", "6", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomSixFilter(mContext));
            }
        }));

        list.add(new FilterUnit("沁心", "7", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new GPUImageCustomSevenFilter(mContext));
            }
        }));

        list.add(new FilterUnit("Amaro", "8", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new AmaroFilter(mContext));
            }
        }));

        list.add(new FilterUnit("Lomof", "9", getFilterImageByIndex(i, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGPUImageView.setFilter(new LomofFilter(mContext));
            }
        }));

        return list;
    }

    /**
     * Creates the two-input filter by reflection, which needs a public no-argument constructor,
     * and uses the launcher icon as its second input. If creation or decoding throws, the stack
     * trace is printed and the method returns null, or a filter without its second bitmap if only
     * the later step failed.
     */
    private GPUImageFilter createBlendFilter(Context context,
                                             Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;
        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Decodes a small copy of the image off the main thread, wraps it in FilterHolder previews,
     * and replaces the default gallery with them. A progress dialog stays up in between.
     */
    private class LoadImageFilterTask extends PoolAsyncTask<Void, Integer, FilterHolder[]> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在加载");
            progressDialog.show();
        }

        @Override
        protected FilterHolder[] doInBackground(Void... params) {
            FilterHolder[] filterHolders = new FilterHolder[9];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one sixteenth of the width and height, so a 4096 by 3072 photo becomes a
            // 256 by 192 preview bitmap.
            options.inSampleSize = 16;
            Bitmap bitmap = BitmapFactory.decodeFile(mPath,options);
            // All nine holders get the same bitmap object. Index 0 is labelled as the unfiltered
            // original, and the rest follow the filter names used in the default gallery.
            filterHolders[0] = new FilterHolder(mContext, bitmap, "原片");
            filterHolders[1] = new FilterHolder(mContext, bitmap, "清爽");
            filterHolders[2] = new FilterHolder(mContext, bitmap, "炙烤");
            filterHolders[3] = new FilterHolder(mContext, bitmap, "鲜甜");
            filterHolders[4] = new FilterHolder(mContext, bitmap, "香浓");
            filterHolders[5] = new FilterHolder(mContext, bitmap, "甘醇");
            filterHolders[6] = new FilterHolder(mContext, bitmap, "暗黑");
            filterHolders[7] = new FilterHolder(mContext, bitmap, "沁心");
            filterHolders[8] = new FilterHolder(mContext, bitmap, "Amaro");
            return filterHolders;
        }

        @Override
        protected void onPostExecute(final FilterHolder[] filterHolders) {
            // Runs on the main thread, so the dialog can be dismissed and the row rebuilt here.
            progressDialog.dismiss();
            List<FilterUnit> list = new ArrayList<FilterUnit>();
            for (int i = 0; i < filterHolders.length; i++) {
                final FilterHolder holder = filterHolders[i];
                // The array index becomes the description, and the holder supplies the label,
                // thumbnail and filter used on tap.
                list.add(new FilterUnit(holder.getLabel(), "" + i, holder.getBitmap(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGPUImageView.setFilter(holder.getImageFilter());
                    }
                }));
            }
            setupGallery(mGalleryLayout, list);
        }
    }

    /**
     * Holds what setupGallery needs for one thumbnail: a title for the text, an image as either a
     * bitmap or a drawable id, and the click action. The two constructors differ only in which of
     * these image fields they set.
     */
    public static class FilterUnit {
        public String title;
        public String description;
        public int resid;
        public View.OnClickListener listener;
        public Bitmap bitmap;

        public FilterUnit(String title, String description, int resid, View.OnClickListener listener) {
            this.title = title;
            this.description = description;
            this.resid = resid;
            this.listener = listener;
        }

        public FilterUnit(String title, String description, Bitmap bitmap, View.OnClickListener listener) {
            this.title = title;
            this.description = description;
            this.bitmap = bitmap;
            this.listener = listener;
        }
    }

    @Override
    public void onPictureSaved(Uri uri) {
        // GPUImage hands back the media-store uri of the file it wrote; its path is opened by the
        // watermark step and returned as "path" by onActivityResult.
        mTempGpuSavedFilePath = ImagePathHelper.getFilePathByUri(uri);
        // Logs both the uri's own path and the resolved file path, which can differ for
        // media-store uris.
        Log.d("demo", "onPictureSaved " + uri.getPath() + " " + mTempGpuSavedFilePath);
        Intent intent = new Intent(getActivity(), WatermarkActivity.class);
        intent.putExtra("path", mTempGpuSavedFilePath);
        intent.putExtra("uri", uri);
        // The result comes back to onActivityResult with REQUEST_WATERMARKER as its request code.
        startActivityForResult(intent, REQUEST_WATERMARKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult resultCode:" + resultCode + " ");
        // Acts only on RESULT_OK and does not check the request code. Any other result leaves this
        // screen open, so the user can choose another filter and save again.
        if (resultCode == Activity.RESULT_OK) {
            // The uri returned by the watermark step replaces the one GPUImage produced. The path
            // sent back is still the one saved before watermarking.
            Uri uri = data.getParcelableExtra("uri");
            Intent intent = new Intent();
            intent.putExtra("path", mTempGpuSavedFilePath);
            intent.putExtra("uri", uri);
            getActivity().setResult(Activity.RESULT_OK, intent);
            // Finishing the host activity delivers "path" and "uri" to whatever started it.
            getActivity().finish();
        }
    }
}
