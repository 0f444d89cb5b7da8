/*
 * Horizontal tab bar that inflates five checkable tab views and keeps one of them checked, working
 * as a hand-rolled radio group. Taps reach onClick and code calls check; both check the new tab,
 * clear the rest through doOtherRadioButtonUnCheck, store its id in mCurrentCheckRadioButtonId and
 * report onCheckedChanged. A tap on the tab that is already checked instead feeds a two-second
 * double-tap detector that reports onTabDoubleClick. The square tab starts checked without any
 * callback, because init runs from the constructors before a listener can be set.
 */
package me.pinv.pin.shaiba.modules.shaiba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.prilatia.wuyue.R;

import me.pinv.pin.support.log.Logger;

public class TabContainer extends LinearLayout implements View.OnClickListener{

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Each tab is held as Checkable and cast back to View in init to attach the click listener, so
     * every tab id in the layout must resolve to a view that implements Checkable.
     */
    private Checkable mSquareRadioButton;
    private Checkable mDiscoverRadioButton;
    private Checkable mFriendRadioButton;
    private Checkable mMineRadioButton;
    private Checkable mMoreRadioButton;
    private Context mContext;
    /**
     * Holds all five tabs for the uncheck loop; their order in the array does not change behavior.
     */
    private Checkable[] mRadioButtons;
    /**
     * Compared with each clicked id to tell a tab switch from a repeat tap on the current tab.
     */
    private int mCurrentCheckRadioButtonId; // 当前选择的按钮
    private RadioButton radioButton;

    public TabContainer(Context context) {
        super(context);
        init(context);
    }

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the tabs as children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_tab_container, this);

        mSquareRadioButton = (Checkable) findViewById(R.id.tab_square);
        mDiscoverRadioButton = (Checkable) findViewById(R.id.tab_discover);
        mFriendRadioButton = (Checkable) findViewById(R.id.tab_timeline);
        mMineRadioButton = (Checkable) findViewById(R.id.tab_mine);
        mMoreRadioButton = (Checkable) findViewById(R.id.tab_more);
        mRadioButtons = new Checkable[]{mSquareRadioButton, mDiscoverRadioButton, mMoreRadioButton, mFriendRadioButton, mMineRadioButton};

        ((View)mSquareRadioButton).setOnClickListener(this);
        ((View)mDiscoverRadioButton).setOnClickListener(this);
        ((View)mFriendRadioButton).setOnClickListener(this);
        ((View)mMineRadioButton).setOnClickListener(this);
        ((View)mMoreRadioButton).setOnClickListener(this);

        setDefaultCheckTab();
    }

    private void setDefaultCheckTab() {
        mCurrentCheckRadioButtonId = ((View)mSquareRadioButton).getId();
        mSquareRadioButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (mCurrentCheckRadioButtonId != id) {
            Checkable checkRadioButton = (Checkable) v;
            checkRadioButton.setChecked(true);

            Logger.d(TAG + " onClick " + checkRadioButton);

            doOtherRadioButtonUnCheck(checkRadioButton);
            mCurrentCheckRadioButtonId = id;
            // Resetting to 0 means the first tap on a newly selected tab can never count as a
            // double tap, since the current time minus 0 is far above 2000 ms.
            mLastClickTimestamp = 0;

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mCurrentCheckRadioButtonId);
            }
        } else {
            // A repeat tap counts as a double tap when the previous tap on the same tab came less
            // than 2000 ms earlier. For example, taps at t=10000 and t=11500 are 1500 apart and
            // fire onTabDoubleClick. The timestamp is updated after every repeat tap, so a third
            // tap within 2000 ms of the second fires it again.
            if (System.currentTimeMillis() - mLastClickTimestamp < 2000) {
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onTabDoubleClick(this, mCurrentCheckRadioButtonId);
                }
            }

            mLastClickTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Time in ms of the last tap on the tab that was already checked, or 0 after any change of
     * selection.
     */
    private long mLastClickTimestamp;

    /**
     * Unchecks every tab except the given one, comparing by reference, so the argument must be the
     * same view object that mRadioButtons holds.
     */
    private void doOtherRadioButtonUnCheck(Checkable checkRadioButton) {
        for (Checkable radioButton : mRadioButtons) {
            if (radioButton != checkRadioButton) {
                radioButton.setChecked(false);
            }
        }
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabContainer group, int checkedId);

        void onTabDoubleClick(TabContainer group, int checkedId);
    }

    /**
     * Selects a tab by view id from code, with the same effect as tapping a different tab. The id
     * must belong to one of the five tab views for the cast to work. Passing the current id does
     * nothing and never reports a double tap.
     */
    public void check(int id) {
        if (mCurrentCheckRadioButtonId != id) {
            Checkable checkRadioButton = (Checkable)findViewById(id);
            checkRadioButton.setChecked(true);

            doOtherRadioButtonUnCheck(checkRadioButton);
            mCurrentCheckRadioButtonId = id;
            mLastClickTimestamp = 0;

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mCurrentCheckRadioButtonId);
            }
        }
    }

}
