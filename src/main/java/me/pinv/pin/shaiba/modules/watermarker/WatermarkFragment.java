/*
 * Shows a photo-editing screen for the image whose path arrives as the "path" argument. The image
 * is decoded at screen-width size, turned upright, and shown in a square frame that stacks a
 * filter view under a watermark view. A GPUImage keeps the unfiltered bitmap, and each filter
 * picked in the gallery is applied to it before the result goes to the filter view. Saving
 * snapshots the whole square frame to a JPEG cache file and returns it to the calling activity.
 * The lifecycle order matters: onCreate reads the path, onCreateView builds the views, and
 * onActivityCreated decodes the image into those views.
 */
package me.pinv.pin.shaiba.modules.watermarker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.imageloader.DiskBitmapLoadHelper;
import me.pinv.pin.filter.GPUImageNormalFilter;
import me.pinv.pin.modules.filter.widget.SquareFrameLayout;
import me.pinv.pin.modules.recorder.ImageUtil;
import me.pinv.pin.shaiba.modules.watermarker.adapter.FilterAdapter;
import me.pinv.pin.shaiba.modules.watermarker.adapter.MiscrospurAdapter;
import me.pinv.pin.shaiba.modules.watermarker.adapter.WaterMarkerAdapter;
import me.pinv.pin.shaiba.modules.watermarker.entity.Decorater;
import me.pinv.pin.shaiba.modules.watermarker.entity.FilterHolder;
import me.pinv.pin.shaiba.modules.watermarker.entity.Miscrospur;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker;
import me.pinv.pin.shaiba.modules.watermarker.utils.AssetImageUtil;
import me.pinv.pin.shaiba.modules.watermarker.widget.DecoratorView;
import me.pinv.pin.shaiba.modules.watermarker.widget.FilterView;
import me.pinv.pin.shaiba.modules.watermarker.widget.GalleryFlipper;
import me.pinv.pin.shaiba.modules.watermarker.widget.TabLayout;
import me.pinv.pin.shaiba.modules.watermarker.widget.WatermarkerView;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.xhs_filter.AmaroFilter;
import me.pinv.pin.xhs_filter.EarlybirdFilter;
import me.pinv.pin.xhs_filter.HefeFilter;
import me.pinv.pin.xhs_filter.HudsonFilter;
import me.pinv.pin.xhs_filter.InkwellFilter;
import me.pinv.pin.xhs_filter.LomofFilter;
import me.pinv.pin.xhs_filter.NashvilleFilter;
import me.pinv.pin.xhs_filter.RiseFilter;
import me.pinv.pin.xhs_filter.SierraFilter;
import me.pinv.pin.xhs_filter.ValenciaFilter;
import me.pinv.pin.xhs_filter.WaldenFilter;
import me.pinv.pin.xhs_filter.XprollFilter;

/**
 * 水印器主界面
 */
public class WatermarkFragment extends BaseUIFragment {

    /**
     * Its children are stacked at full size, and its drawing cache is what gets saved, so every
     * child added here ends up in the output file.
     */
    private SquareFrameLayout mSquareFrameLayout;
    private TabLayout mTabLayout;
    /**
     * One gallery is shared by the tabs, and each show method replaces both its adapter and its
     * item-click listener.
     */
    private GalleryFlipper mGalleryLayout; // 滤镜和特效的gallery
    /**
     * Holds the unfiltered decoded bitmap. Each filter is applied to this original, not to the
     * last result, so picking a second filter replaces the first rather than stacking on it.
     */
    private GPUImage mResultImage;

    private ImageView mRotateImageView;

    private View mOkBtn;

    private FilterView mFilterView;
    private WatermarkerView mWatermarkerView;
    private DecoratorView mDecoratorView;
    private String mArgumentPath;

    /**
     * Index of the filter last applied. It starts at 0, the "none" entry, and is restored as the
     * gallery selection whenever the filter gallery is rebuilt.
     */
    private int mFilterCheckPosition;
    private int mMiscrospursCheckPosition;
    private int mWatermarkerCheckPosition;

    private List<Watermarker> mWatermarkers;
    private List<Decorater> mDecoraters;
    private List<FilterHolder> mFilterHolders;
    private List<Miscrospur> mMiscrospurs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mArgumentPath stays null and is passed unchanged to decodeBitmapFile
        // in onActivityCreated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgumentPath = getArguments().getString("path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_water_marker2, container, false);
        mSquareFrameLayout = (SquareFrameLayout) rootView.findViewById(R.id.edit_layout);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        mRotateImageView = (ImageView) rootView.findViewById(R.id.image_rotate);
        mGalleryLayout = (GalleryFlipper) rootView.findViewById(R.id.water_marker_gallery);
        mGalleryLayout.injectCheckImageViewId(R.id.appgrid_image);

        // The filter and watermark views must exist before onActivityCreated gives the decoded
        // bitmap to mFilterView, and before the tab listener changes their touch state.
        dynamicAddViews();
        setupTabs();
        // The filter gallery is shown at once because it is the only tab set up.
        showFilterTabWidget();

        mOkBtn = rootView.findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveButton();
            }
        });
        rootView.findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mRotateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 to the current rotation without wrapping, so four taps pass 360
                // rather than 0.
                mFilterView.setRotate(mFilterView.getRotate() + 90);
            }
        });

        return rootView;
    }

    private void dynamicAddViews() {
        // 滤镜View
        mFilterView = new FilterView(mContext);
        // FrameLayout draws later children on top, so adding the filter view first puts the
        // watermark above it on screen and in the saved snapshot.
        mSquareFrameLayout.addView(mFilterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 水印
        mWatermarkerView = new WatermarkerView(mContext);
        // The watermark view starts out taking touches, and a tab click later turns touch off for
        // both stacked views.
        mWatermarkerView.setTouchEnable(true);
        mSquareFrameLayout.addView(mWatermarkerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Renders the square frame into its drawing cache, writes it as a JPEG at quality 80 to a new
     * timestamped cache file, returns it and finishes. If any step throws, the error is logged and
     * the screen stays open.
     */
    private void doSaveButton() {
        Bitmap cacheBitmap = null;
        try {
            mSquareFrameLayout.setDrawingCacheEnabled(true);
            mSquareFrameLayout.buildDrawingCache();
            cacheBitmap = mSquareFrameLayout.getDrawingCache();

            File cacheFile = FileUtils.newImageCacheFileWithTimestampJpgName();
            // The inner finally closes the stream even when compress throws, and that exception
            // then reaches the outer catch.
            FileOutputStream out = new FileOutputStream(cacheFile);
            try {
                cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }

            Intent intent = new Intent();
            intent.putExtra("path", cacheFile.getAbsolutePath());
            intent.putExtra("uri", Uri.fromFile(cacheFile));
            // The caller receives RESULT_OK with the file's absolute path under "path", and its
            // file Uri under "uri".
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG + " doSaveButton ", e);
        } finally {
            // Runs on success and on failure, so the cache is dropped whether or not the file was
            // written.
            mSquareFrameLayout.destroyDrawingCache();
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG + " onActivityCreated");
        // Decoding happens here, after onCreateView, so mFilterView already exists to receive the
        // bitmap.
        Bitmap sourceBitmap = decodeBitmapFile(mArgumentPath);
        // 初始化滤镜View
        mFilterView.setSourceImage(sourceBitmap, false);

        // 初始化滤镜效果设置
        mResultImage = new GPUImage(mContext);
        // The same decoded bitmap becomes the filter view's first image and the GPUImage source
        // that later filters are applied to.
        mResultImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mResultImage.setImage(sourceBitmap);
    }

    // 从文件系统解码图片
    private Bitmap decodeBitmapFile(String path) {
        // The screen width is used as both the target width and the target height, so a
        // 1080-pixel-wide screen asks the decoder for about 1080x1080.
        int width = AppUtil.getScreenWidth(mContext);
        Logger.d(TAG + " decodeBitmapFile width:" + width);
        Bitmap sourceBitmap = DiskBitmapLoadHelper.decodeSampledBitmapFromFile(path, width, width);
        // 这里将图片旋转得到正常的图像
        int degree = ImageUtil.getImageRotateDegree(path);
        if (degree != 0) {
            // The target bitmap swaps width and height for 90 or 270 degrees, and the drawing is
            // rotated about its centre.
            int srcWidth = sourceBitmap.getWidth();
            int srcHeight = sourceBitmap.getHeight();
            // An odd multiple of 90 swaps the target size. For an 800x600 source, 90 degrees gives
            // a 600x800 bitmap, while 180 keeps 800x600.
            boolean swap = degree % 180 != 0;
            Bitmap rotateBitmap = Bitmap.createBitmap(swap ? srcHeight : srcWidth,
                    swap ? srcWidth : srcHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotateBitmap);
            // 画布的旋转角度以图片中心来旋转
            canvas.rotate(degree, rotateBitmap.getWidth() / 2f, rotateBitmap.getHeight() / 2f);
            // The offset centres the source on the target before rotation. For 800x600 drawn into
            // 600x800, the offset is (-100, 100), so the source centre lands at (300, 400), the
            // target centre, and a 90-degree turn fills the target exactly.
            canvas.drawBitmap(sourceBitmap, (rotateBitmap.getWidth() - srcWidth) / 2f,
                    (rotateBitmap.getHeight() - srcHeight) / 2f, null);
            // Only the rotated copy is returned, so the sampled original is recycled here.
            sourceBitmap.recycle();
            return rotateBitmap;
        }
        return sourceBitmap;
    }

    private void setupTabs() {
        List<TabLayout.TabSpec> tabSpecs = new ArrayList<>();
        // Only one tab, tagged "2", is set up. The click listener ignores the tag and always
        // reshows the filter gallery.
        tabSpecs.add(TabLayout.TabSpec.newTabSpec("2", "滤镜"));
        mTabLayout.setTabSpecs(tabSpecs);
        mTabLayout.setTabClickListener(new TabLayout.TabClickListener() {
            @Override
            public void onTabClickListener(String tag, View view) {
                Logger.d(TAG + " onTabClickListener tag:" + tag);
                showFilterTabWidget();
                mFilterView.setTouchEnable(false);
                mWatermarkerView.setTouchEnable(false);
            }
        });
    }

    // 显示滤镜的gallery
    private void showFilterTabWidget() {
        // The holders are built once and reused, so the same filter instances are kept each time
        // the filter gallery is shown again.
        if (mFilterHolders == null) {
            mFilterHolders = buildDefaultFilterHolders();
        }
        FilterAdapter filterAdapter = new FilterAdapter(mFilterHolders);
        mGalleryLayout.setAdapter(filterAdapter);
        mGalleryLayout.setOnItemClickListener(new GalleryFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Logger.d(TAG + " showFilterTabWidget onItemClick position:" + position);
                // Tapping the item that is already checked does nothing. Because the index starts
                // at 0, a first tap on "none" leaves the unfiltered image in place.
                if (mFilterCheckPosition != position) {
                    mFilterCheckPosition = position;
                    final GPUImageFilter imageFilter = mFilterHolders.get(position).getImageFilter();
                    Logger.d(TAG + " onItemClick position:" + position + " " + imageFilter.getClass().getSimpleName());
                    mResultImage.setFilter(imageFilter); // 设置滤镜
                    // Renders synchronously. The result replaces the displayed image, but
                    // mResultImage keeps the original source, so the next filter starts from the
                    // unfiltered image again.
                    Bitmap filterBitmap = mResultImage.getBitmapWithFilterApplied();
                    mFilterView.setSourceImage(filterBitmap, true);
                }
            }
        });
        // Puts the gallery's checked item back on the filter last applied.
        mGalleryLayout.setSelection(mFilterCheckPosition);
    }

    // 显示微距
    private void showMicrospurTabWidget() {
        final MiscrospurAdapter miscrospurAdapter = new MiscrospurAdapter(buildDefaultMiscrospurs());
        mGalleryLayout.setOnItemClickListener(new GalleryFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                mMiscrospursCheckPosition = position;
                if (position == 0) { // 无
                    mFilterView.setMode(FilterView.Mode.MODE_NONE);
                } else if (position == 1) { // 迳向
                    mFilterView.setMode(FilterView.Mode.MODE_CIRCLE);
                } else if (position == 2) { // 平行
                    mFilterView.setMode(FilterView.Mode.MODE_RECT);
                }
            }
        });
        mGalleryLayout.setAdapter(miscrospurAdapter);

        mGalleryLayout.setSelection(mMiscrospursCheckPosition);
    }

    /**
     * 显示水印
     */
    private void showWatermarkerTabWidget() {
        if (mWatermarkers == null) {
            // 初始化
            mWatermarkers = buildDefaultWatermarkers();
        }
        WaterMarkerAdapter watermarkerAdapter = new WaterMarkerAdapter(mWatermarkers);
        mGalleryLayout.setOnItemClickListener(new GalleryFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                mWatermarkerCheckPosition = position;
                if (position == 0) { // 第一个无水印
                    mWatermarkerView.setImageBitmap(null);
                } else {
                    mWatermarkerView.setVisibility(View.VISIBLE);
                    Watermarker watermarker = mWatermarkers.get(position);
                    Logger.d(TAG + " onItemSelect " + watermarker);
                    List<Watermarker.AbstractElement> pics = watermarker.elements;
                    if (pics != null && pics.size() > 0) {
                        Watermarker.PicElement pic = (Watermarker.PicElement) pics.get(0);
                        int width = pic.width;
                        int height = pic.height;
                        Bitmap bitmap = AssetImageUtil.getImageBitmap(mContext, pic.pic);
                        mWatermarkerView.setImageBitmap(bitmap, pic.x, pic.y, width, height);
                    } else {
                        // 没有元素时使用图标
                        Bitmap bitmap = AssetImageUtil.getImageBitmap(mContext, watermarker.icon);
                        mWatermarkerView.setImageBitmap(bitmap);
                    }
                }
            }
        });
        mGalleryLayout.setAdapter(watermarkerAdapter);
        mGalleryLayout.setSelection(mWatermarkerCheckPosition);
    }

    // 水印器
    private List<Watermarker> buildDefaultWatermarkers() {
        List<Watermarker> watermarkers = new ArrayList<>();
        watermarkers.add(Watermarker.newIntance("-1", "无", "", "decorator/icon_none.png", true, null));

        watermarkers.addAll(WaterMarkerManager.getInstance(getActivity()).loadLocalWatermarkerList());

        return watermarkers;
    }

    private List<Decorater> buildDefaultDecoraters() {
        List<Decorater> decoraters = new ArrayList<>();
        decoraters.add(Decorater.newAssertIntance("无", "", "decorator/icon_none.png"));
        decoraters.add(Decorater.newAssertIntance("装饰物品", "", "decorator/easyicon_0.png"));
        decoraters.add(Decorater.newAssertIntance("装饰物品", "", "decorator/easyicon_1.png"));
        decoraters.add(Decorater.newAssertIntance("装饰物品", "", "decorator/easyicon_2.png"));
        decoraters.add(Decorater.newAssertIntance("装饰物品", "", "decorator/easyicon_3.png"));
        decoraters.add(Decorater.newAssertIntance("装饰物品", "", "decorator/easyicon_4.png"));
        return decoraters;
    }

    private List<Miscrospur> buildDefaultMiscrospurs() {
        List<Miscrospur> miscrospurs = new ArrayList<>();
        miscrospurs.add(new Miscrospur("miscrospur/special_icon_none.png", "无"));
        miscrospurs.add(new Miscrospur("miscrospur/miscrospurs_icon_circle.png", "迳向"));
        miscrospurs.add(new Miscrospur("miscrospur/miscrospurs_icon_parrel.png", "平行"));
        return miscrospurs;
    }

    /**
     * The list order fixes the gallery positions used by the click listener. Entry 0 is the normal
     * filter, which matches the starting check position of 0.
     */
    private List<FilterHolder> buildDefaultFilterHolders() {
        List<FilterHolder> filterHolders = new ArrayList<>();

        filterHolders.add(new FilterHolder(mContext, R.drawable.special_icon_none, "无", new GPUImageNormalFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_amaro, "Paris", new AmaroFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_lofi, "Barcelona", new LomofFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_hudson, "Santorini", new HudsonFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_rise, "Rome", new RiseFilter(mContext)));

        filterHolders.add(new FilterHolder(mContext, R.drawable.f_nashville, "Tokyo", new NashvilleFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_sierra, "New York", new SierraFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_valencia, "Prague", new ValenciaFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_earlybird, "Rio", new EarlybirdFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_walden, "Tel Aviv", new WaldenFilter(mContext)));

        filterHolders.add(new FilterHolder(mContext, R.drawable.f_hefe, "Bangkok", new HefeFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_xproll, "Istanbul", new XprollFilter(mContext)));
        filterHolders.add(new FilterHolder(mContext, R.drawable.f_inkwell, "Beijing", new InkwellFilter(mContext)));
        return filterHolders;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the filter and watermark views that dynamicAddViews added to the square frame
        // when this view hierarchy is torn down.
        mSquareFrameLayout.removeAllViews();
    }
}
