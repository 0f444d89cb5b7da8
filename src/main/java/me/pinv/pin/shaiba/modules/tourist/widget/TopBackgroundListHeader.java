/*
 * A vertical LinearLayout that stacks two children: an empty fill view on top and an inflated
 * container holding an arrow image, a progress bar and a hint text. Callers resize the container
 * through setVisiableHeight and switch between the normal, ready and refreshing looks through
 * setState. displayTopFillView opens or closes a gap above the container that is the height of the
 * top bar. setVisiableHeight also maps the container height to one of the ic_loading frames in the
 * arrow image, so the picture changes as the height grows.
 */
package me.pinv.pin.shaiba.modules.tourist.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class TopBackgroundListHeader extends LinearLayout {

    // status
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private final String TAG = this.getClass().getSimpleName();
    private View mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) returns early and leaves the hint
     * text as the layout defines it.
     */
    private int mState = STATE_NORMAL;
    protected float mDpi;

    private View mTopFillView;

    public TopBackgroundListHeader(Context context) {
        super(context);
        initView(context);
    }

    public TopBackgroundListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private View createEmptyView(Context context) {
        return new View(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // header
        mTopFillView = createEmptyView(context);
        // Height 0 keeps the gap closed until displayTopFillView(true) is called.
        addView(mTopFillView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // header main view:
        int initHeight = 0;
        Logger.d(TAG + " initView height:" + initHeight);
        // The container starts at zero height, so nothing of it shows until setVisiableHeight
        // makes it taller.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, initHeight);
        mContainer = LayoutInflater.from(context).inflate(R.layout.sblistview_header, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups search this layout's children, so they find the container's views only
        // because the addView above has already run.
        mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The context must be an Activity because of the cast above. The division is done in
        // float: 240 dpi gives 1.5, 480 gives 3.0.
        mDpi = (dm.densityDpi / 160f);
    }

    public void displayTopFillView(boolean display) {
        LayoutParams lp = (LayoutParams) mTopFillView.getLayoutParams();
        if (display) {
            // The gap is the top_bar_height dimension converted to whole pixels.
            lp.height = getInitHeight();
        } else {
            lp.height = 0;
        }
        mTopFillView.setLayoutParams(lp);
    }

    private int getInitHeight() {
        return getResources().getDimensionPixelSize(R.dimen.top_bar_height);
    }

    public void setState(int state) {
        // Asking for the current state again does nothing, so the visibilities and hint text are
        // not set a second time.
        if (state == mState)
            return;

        if (state == STATE_REFRESHING) { // 显示进度
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else { // 显示箭头图片
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                mHintTextView.setText("敢不敢再多拉一点...");
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mHintTextView.setText("放开我,色囊...    ");
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText("玩儿命加载中...   ");
                break;
            default:
        }

        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0 before they reach the layout params.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);

        // The frame range covers 60 * mDpi pixels split into 23 steps; with mDpi 3.0 that is 180
        // px in steps of about 7.83 px.
        float increment = 60 * mDpi / 23;
        int resId = R.drawable.ic_loading_00;
        if (height >= 0) {
            // Heights above 60 * mDpi are clamped so the frame index stops at the end of the
            // sequence; with mDpi 3.0, height 100 gives frame 12 and height 50 gives frame 6.
            if (height > 60 * mDpi)
                height = (int) (60 * mDpi);
            int frame = (int) ((float) height / increment);
            // Frames below 10 get a leading zero so every name has two digits, e.g. ic_loading_06;
            // ic_loading_00 is passed to AppUtil.getImage as the fallback.
            if (frame < 10) {
                resId = AppUtil.getImage("ic_loading_0" + frame, R.drawable.ic_loading_00);
            } else if (frame < 23) {
                resId = AppUtil.getImage("ic_loading_" + frame, R.drawable.ic_loading_00);
            } else {
                resId = R.drawable.ic_loading_23;
            }
        }

        mArrowImageView.setImageResource(resId);
    }

    public int getVisiableHeight() {
        // Returns the height from the last layout pass, which can lag behind a value just set
        // through setVisiableHeight until the next layout.
        return mContainer.getHeight();
    }

}
