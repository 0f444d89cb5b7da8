/*
 * Builds a row of fixed-width text tabs from a list of TabSpecs, and marks the one selected tab
 * with a bottom drawable and red text. setTabSpecs rebuilds every view and selects the first tab.
 * onClick swaps the styles between the old and new tab and notifies the listener only when the
 * selection actually changes. The context has to be an Activity, because init casts it to read the
 * display metrics.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.font.FontTextView;

public class TabLayout extends LinearLayout implements View.OnClickListener{

    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    /**
     * Density scale taken from DPI: 480 dpi gives 3.0, and it turns fixed sizes into pixels.
     */
    private float mDpiRate;

    private TabClickListener mTabClickListener;
    /**
     * setTabSpecs replaces this with the caller's list, which is kept as is rather than copied.
     */
    private List<TabSpec> mTabSpecs;
    /**
     * Tag and view of the current tab; buildLayout sets them to the first tab, and onClick swaps
     * them.
     */
    private String mSelectedTag;
    private View mSelectedView;

    public TabLayout(Context context) {
        super(context);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        mTabSpecs = new ArrayList<TabSpec>();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDpiRate = dm.densityDpi / 160f;
        Logger.d(TAG + " init mDpiRate:" + mDpiRate);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.mTabClickListener = tabClickListener;
    }

    public void setTabSpecs(List<TabSpec> tabSpecs) {
        this.mTabSpecs = tabSpecs;

        buildLayout();
    }

    private void buildLayout(){
        removeAllViews();
        for(int i = 0; i < mTabSpecs.size(); i++){
            TabSpec tabSpec = mTabSpecs.get(i);
            TextView v = createTabView(tabSpec);
            // The tag ties the view back to its spec; onClick and getViewByTag read it as a
            // String.
            v.setTag(tabSpec.mTag);
            // The first tab always starts selected, and the rest start with normal styling.
            if(i == 0){
                mSelectedView = v;
                mSelectedTag = tabSpec.mTag;
                setSelected(v, true);
            } else {
                setSelected(v, false);
            }
            v.setOnClickListener(this);

            addView(v, getDefaultLP());
        }
    }

    private TextView createTabView(TabSpec tabSpec){
        TextView tv = new FontTextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18f);
        tv.setText(tabSpec.mContent);

        return tv;
    }

    private LinearLayout.LayoutParams getDefaultLP(){
        // Each tab is 61 units wide scaled by density, for example 183 pixels at 3.0 with a
        // 15-pixel left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(61f * mDpiRate), WindowManager.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int)(5f * mDpiRate);
        return lp;
    }

    private void setSelected(TextView tv, boolean isSelected){
        if(isSelected){
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.image_filter_tab_select);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            tv.setTextColor(Color.parseColor("#D44D4D"));
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.image_filter_tab_normal);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            tv.setTextColor(Color.parseColor("#797979"));
        }

        // Gap between the text and the bottom drawable: 3 units scaled by density.
        int padding = (int)(3f * mDpiRate);
        tv.setCompoundDrawablePadding(padding);
    }

    /**
     * Linear search that returns the first child whose tag equals the given one, or null; the
     * given tag must not be null.
     */
    private View getViewByTag(String tag){
        View selectedView = null;
        for(int i = 0; i < getChildCount(); i++){
            View v = getChildAt(i);
            String vtag = (String) v.getTag();
            if(tag.equals(vtag)){
                selectedView = v;
                break;
            }
        }

        return selectedView;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Tapping the tab that is already selected does nothing, so the listener fires only on a
        // real change.
        if(!mSelectedTag.equals(tag)) {
            // The new tab is styled before the old one is cleared; both are TextViews created by
            // createTabView.
            setSelected((TextView)v, true);
            setSelected((TextView)mSelectedView, false);
            mSelectedTag = tag;
            mSelectedView = v;

            if(null != mTabClickListener){
                mTabClickListener.onTabClickListener(tag, v);
            }
        }
    }

    public interface TabClickListener {
        void onTabClickListener(String tag, View v);
    }

    /**
     * Pairs a tag that identifies the tab with the text shown on it.
     */
    public static class TabSpec {
        private String mTag;
        private String mContent;

        public TabSpec(String tag, String content){
            this.mTag = tag;
            this.mContent = content;
        }

        public static TabSpec newTabSpec(String tag, String content){
            return new TabSpec(tag, content);
        }
    }
}
