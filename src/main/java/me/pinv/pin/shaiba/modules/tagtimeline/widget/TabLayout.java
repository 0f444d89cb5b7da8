/*
 * Shows a horizontal row of text tabs built from TabSpec items and marks one of them as selected.
 * setTabSpecs rebuilds the children and selects the first; onClick then moves the selection,
 * restyles the old and new tabs and passes the tab's tag string to the TabClickListener. Sizes are
 * scaled by a factor taken from the screen density, read at construction through the context,
 * which must be an Activity.
 */
package me.pinv.pin.shaiba.modules.tagtimeline.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.font.FontTextView;

public class TabLayout extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private List<TabSpec> mTabSpecs;

    private TabClickListener mTabClickListener;

    /**
     * Tag and view of the selected tab; buildLayout and onClick set both together, and they stay
     * null until setTabSpecs runs.
     */
    private String mSelectedTag;
    private View mSelectedView;


    /**
     * Scale from dp to px: densityDpi / 160, so 480 dpi gives 3.0.
     */
    private float mDpiRate;

    public TabLayout(Context context) {
        super(context);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mTabSpecs = new ArrayList<TabLayout.TabSpec>();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDpiRate = (float) dm.densityDpi / 160;
        Logger.d(TAG + " init mDpiRate:" + mDpiRate);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        mTabClickListener = tabClickListener;
    }

    public void setTabSpecs(List<TabSpec> tabSpecs){
        // The list is kept by reference, not copied.
        mTabSpecs = tabSpecs;
        buildLayout();
    }

    /**
     * Every call throws away the previous tabs and selects the first spec again, so a rebuilt bar
     * starts on index 0 whenever it has any tabs.
     */
    private void buildLayout() {
        removeAllViews();
        for (int i = 0; i < mTabSpecs.size(); i++) {
            TabSpec tabSpec = mTabSpecs.get(i);
            TextView view = createTabView(tabSpec);
            // The spec's tag becomes the view tag; onClick and getViewByTag find tabs through it.
            view.setTag(tabSpec.mTag);
            if (i == 0) {
                mSelectedView = view;
                mSelectedTag = tabSpec.mTag;
                setSelected(view, true);
            } else {
                setSelected(view, false);
            }
            view.setOnClickListener(this);
            addView(view, getDefaultLP());
        }
    }

    private TextView createTabView(TabSpec tabSpec) {
        TextView textView = new FontTextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setText(tabSpec.mContent);
        return textView;
    }

    private LinearLayout.LayoutParams getDefaultLP() {
        // Each tab is 61 dp wide with a 5 dp left gap; at a rate of 3.0 that is 183 px and 15 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (61 * mDpiRate), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (5 * mDpiRate);
        return lp;
    }

    /**
     * Selected and unselected tabs differ in text colour and in the drawable under the text; both
     * get the same 3 dp gap between text and drawable.
     */
    private void setSelected(TextView textView, boolean isSelected) {
        if (isSelected) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.image_filter_tab_select);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            textView.setTextColor(Color.parseColor("#D44D4D"));
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.image_filter_tab_normal);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            textView.setTextColor(Color.parseColor("#797979"));
        }
        int padding = (int) (3 * mDpiRate);
        textView.setCompoundDrawablePadding(padding);
    }

    /**
     * Linear search over the children that returns the first match, or null when no child has the
     * tag; tag must not be null.
     */
    private View getViewByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            String tempTag = (String) childAt.getTag();
            if (tag.equals(tempTag)) {
                return childAt;
            }
        }
        return null;
    }


    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        // A click on the selected tab, or on any tab sharing its tag string, changes nothing and
        // notifies no one.
        if (!mSelectedTag.equals(tag)) {
            setSelected((TextView) view, true);
            // The old tab is restyled before the fields are overwritten, since mSelectedView still
            // points to it here.
            setSelected((TextView) mSelectedView, false);
            mSelectedTag = tag;
            mSelectedView = view;
            if (mTabClickListener != null) {
                // The listener runs after the state has moved, so it sees the new selection.
                mTabClickListener.onTabClickListener(tag, view);
            }
        }
    }


    public static class TabSpec {

        /**
         * Identity of the tab, compared with equals; mContent is the text shown.
         */
        private String mTag;
        private String mContent;

        public TabSpec(String tag, String content) {
            mTag = tag;
            mContent = content;
        }

        public static TabSpec newTabSpec(String tag, String content) {
            return new TabSpec(tag, content);
        }

    }

    public interface TabClickListener{
        void onTabClickListener(String tag, View view);
    }
}
