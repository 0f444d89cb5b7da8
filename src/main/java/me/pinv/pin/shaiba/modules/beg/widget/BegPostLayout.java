/*
 * Combines the pose preview with a label image and sets both positions for a chosen style. A style
 * change is passed to BegPostImageView together with the avatar URL from ConfigSet, and the label
 * is moved at once based on screen width. The selected style is read back from the preview, so
 * that view holds the only copy of the value.
 */
package me.pinv.pin.shaiba.modules.beg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatia.wuyue.R;

import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.utils.AppUtil;

// 求转姿势布局
public class BegPostLayout extends RelativeLayout{

    private BegPostImageView mBegPostImageView;
    private ImageView mBegPostLabelImageView;
    private Context mContext;

    public BegPostLayout(Context context){
        super(context);
        init(context);
    }

    public BegPostLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_beg_post, this);
        initUI();
    }

    private void initUI(){
        mBegPostImageView = (BegPostImageView)findViewById(R.id.image_beg_post);
        mBegPostLabelImageView = (ImageView)findViewById(R.id.image_beg_say);
    }

    public void setBegPostStyle(int style){

        String headImage = ConfigSet.getString("head_image");
        // The preview may defer this call until it has a width, but the label is repositioned
        // right away.
        mBegPostImageView.setBegPostStyle(style, headImage);

        // 设置layaout
        LayoutParams layoutParams = getLayoutParamByStyle(style);
        mBegPostLabelImageView.setLayoutParams(layoutParams);
    }

    private LayoutParams getLayoutParamByStyle(int style){
        int screenWidth = AppUtil.getScreenWidth(mContext);
        int begPostImageViewWidth = AppUtil.dp2px(mContext, 136);
        // Changes the label's existing params in place, so rules from the XML layout stay and only
        // the two margins change.
        LayoutParams layoutParams = (LayoutParams)mBegPostLabelImageView.getLayoutParams();
        if(style==0 || style==2 || style==3){
            layoutParams.topMargin = AppUtil.dp2px(mContext, 30);
            // Styles 0, 2 and 3 move the label a quarter of a 136dp image past screen center. On a
            // 1080-pixel screen at density 3, 136dp is 408 pixels, so the left margin is 540 + 102
            // = 642.
            layoutParams.leftMargin = screenWidth/2+begPostImageViewWidth/4;

        }else {
            // 除去上面三种姿势的位置
            layoutParams.topMargin = AppUtil.dp2px(mContext, 35);
            layoutParams.leftMargin = screenWidth/2;
        }
        return layoutParams;
    }

    public int getBegPostStyle(){
        // Reflects the style last applied by the preview, not the last one requested.
        return mBegPostImageView.getBegPostStyle();
    }
}
