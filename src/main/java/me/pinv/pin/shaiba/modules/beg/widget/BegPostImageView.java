/*
 * Square RelativeLayout that draws a pose picture with the user's avatar laid over it; both
 * ImageViews come from an inflated layout. Avatar size and margins are scaled from a 272-unit
 * reference width to the view's real width. Because of that, setBegPostStyle needs a laid-out
 * view, and while the width is still 0 it retries every 200 ms. The avatar URL comes from
 * ConfigSet under "head_image" unless the caller supplies one. The stored style is only updated
 * when the style is actually applied.
 */
package me.pinv.pin.shaiba.modules.beg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

/**
 *  带有头像的待拍姿势图
 */
public class BegPostImageView extends RelativeLayout {

    // 待拍姿势
    private ImageView mBegPostImageView;
    // 头像区域
    private ImageView mPortraintImageView;

    private Context mContext;

    // 记录样式
    private int mBegPostStyle;
    private final String TAG = getClass().getSimpleName();

    public BegPostImageView(Context context) {
        super(context);
        init(context);
    }

    public BegPostImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public BegPostImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_diy_beg_post, this);
        initUI();
    }

    private void initUI(){
        mBegPostImageView = (ImageView)findViewById(R.id.image_post);
        mPortraintImageView = (ImageView)findViewById(R.id.image_portrait);
    }

    // 设置求转样式
    public void setBegPostStyle(int style){
        // Reads the avatar URL that is stored under "head_image" and loads it into the portrait
        // view.
        String headImage = ConfigSet.getString("head_image");
        setBegPostStyle(style, headImage);
    }

    // 设置求转样式
    public void setBegPostStyle(final int style, final String headImage){
        debugPrint("setBegPostStyle style:"+style);

        // 由于布局需要等待合适的时机才能获取大小，等待200ms再自行调用
        if(getWidth()==0) {
            // The retry captures the same style and URL. Until it succeeds, mBegPostStyle keeps
            // its previous value, so getBegPostStyle reports the old style.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBegPostStyle(style, headImage);
                }
            }, 200);
            return;
        }

        // 保存待拍样式
        mBegPostStyle = style;

        // 设置待拍图像
        mBegPostImageView.setImageResource(getBegPostResIdByStyle(style));

        // 设置layaout
        LayoutParams layoutParams =  getLayoutParamByStyle(style);
        mPortraintImageView.setLayoutParams(layoutParams);

        // 显示用户头像
        ImageLoader.getInstance().displayImage(headImage,
                mPortraintImageView, ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());
    }

    public int getBegPostStyle(){
        return mBegPostStyle;
    }

    // 根据样式设置对应的view
    private void setupView(){
        if(mBegPostStyle==1){
            mPortraintImageView.getLayoutParams();

        }else if(mBegPostStyle==2){

        }
    }

    // 根据姿势获取资源id
    private int getBegPostResIdByStyle(int begPostStyle){
        // Style 3 and any value outside 0 to 3 keep this fourth pose.
        int resId = R.drawable.ic_beg_pose_4;
        switch (begPostStyle){

            case 0:
                resId = R.drawable.ic_beg_pose_1;
                break;

            case 1:
                resId = R.drawable.ic_beg_pose_2;
                break;

            case 2:
                resId = R.drawable.ic_beg_pose_3;
                break;

            case 3:
            default:
                break;
        }

        return resId;
    }

    private LayoutParams getLayoutParamByStyle(int style){
        // The avatar is 106 of 272 reference units. For example, a 544-pixel-wide view gives
        // 544*106/272 = 212 pixels on each side.
        int size = calcSizeByScale(106);
        debugPrint("getLayoutParamByStyle size:"+size+" width:"+getWidth() +" "+getMeasuredWidth());
        LayoutParams layoutParams = new LayoutParams(size, size);
        // Styles 0, 2 and 3 center the avatar horizontally at the top with a growing top margin of
        // 12, 24 or 36 units. Style 1 puts it at the left edge, centered vertically. Any other
        // value takes the style 3 branch, matching the pose fallback.
        if(style==0) {
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.topMargin = calcSizeByScale(12);

        }else if(style==1){
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.leftMargin = calcSizeByScale(24);

        }else if(style==2) {
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.topMargin = calcSizeByScale(24);

        }else {
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.topMargin = calcSizeByScale(36);
        }

        return layoutParams;
    }

    private int calcSizeByScale(int oldSize){
        // Multiplication happens before the integer division, so only the final result is
        // truncated. A width of 400 turns 12 units into 4800/272 = 17 pixels. A width of 0 gives
        // 0, which is why setting a style waits for layout.
        return getWidth()*oldSize/272;
    }

    private int calcHeadImageSize(){
        return getWidth()*104/272;
    }

    private void debugPrint(String msg){
        Logger.d(TAG+" "+msg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 保证正方形
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
