/*
 * Detects the soft keyboard the same way as the LinearLayout variant, on a RelativeLayout. On each
 * measure pass where a listener is registered, it compares the proposed height with the screen
 * height minus the status bar and treats a gap of 80dp or more as a shown keyboard. The first
 * result and each later change go to the single listener first and then to each added listener.
 * This version also logs the gap and the threshold, and it has no isKeyboardShow.
 */
package me.pinv.pin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.support.log.Logger;

public class RelativeLayoutThatDetectsSoftKeyboard extends RelativeLayout {
    private final String TAG = getClass().getSimpleName();

    private SoftKeyboardListener mSoftKeyboardListener;
    private List<SoftKeyboardListener> mSoftKeyboardListeners;
    private boolean mLastShowing;

    private boolean mIsFirstFlag = true;

    private void init() {
        // Both shorter constructors chain to the three-argument one, so this list exists before
        // any listener can be added.
        mSoftKeyboardListeners = new ArrayList<SoftKeyboardListener>();
    }

    public RelativeLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RelativeLayoutThatDetectsSoftKeyboard(Context context) {
        this(context, null);
    }

    public RelativeLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode() && isNeedCalcKyboardHeight()) {
            final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);//建议高度

            // Requires an Activity context, or this cast throws ClassCastException.
            final Activity activity = (Activity) getContext();

            final Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            final int statusBarHeight = rect.top;
            final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Example: a screen of 1920, a status bar of 72 and a proposed height of 1100 give a
            // diff of 748. At density 2 the threshold is 160px, so the keyboard counts as shown.
            final int diff = (screenHeight - statusBarHeight) - proposedheight;

            float desity = getResources().getDisplayMetrics().density;
            int minKeyboardsHeight = (int) (80 * desity);

            Logger.d(TAG + " onMeasure diff:" + diff + " " + minKeyboardsHeight);

            dispatchKeyboardListener(diff >= minKeyboardsHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private boolean isNeedCalcKyboardHeight() {
        return mSoftKeyboardListener != null || (mSoftKeyboardListeners != null && mSoftKeyboardListeners.size() > 0);
    }

    private void dispatchKeyboardListener(boolean isShowing) {
        Logger.d(TAG + " dispatchKeyboardListener " + isShowing + " " + mLastShowing);
        // mIsFirstFlag forces the first dispatch even when the result matches mLastShowing's
        // default of false.
        if (mIsFirstFlag || mLastShowing != isShowing) {
            if (mSoftKeyboardListener != null) {
                mSoftKeyboardListener.onSoftKeyboardShown(isShowing);
            }
            if (mSoftKeyboardListeners != null && mSoftKeyboardListeners.size() > 0) {
                for (SoftKeyboardListener item : mSoftKeyboardListeners) {
                    item.onSoftKeyboardShown(isShowing);
                }
            }
            mLastShowing = isShowing;

            mIsFirstFlag = false;
        }
    }

    public interface SoftKeyboardListener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener l) {
        mSoftKeyboardListener = l;
    }

    public void addSoftKeyboardListener(SoftKeyboardListener l) {
        // There is no way to remove a listener, and one added twice is called twice.
        mSoftKeyboardListeners.add(l);
    }
}
