/*
 * Reports soft keyboard shown and hidden changes by comparing the height offered in each measure
 * pass with the screen height below the status bar. onMeasure runs the check only while some
 * listener is registered. dispatchKeyboardListener then notifies the single listener first and
 * each added listener after it, on the first result and on every later change. isKeyboardShow
 * returns the last state sent.
 */
package me.pinv.pin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.support.log.Logger;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {
    private static final String TAG = "LinearLayoutThatDetectsSoftKeyboard";

    private SoftKeyboardListener mSoftKeyboardListener;
    private List<SoftKeyboardListener> mSoftKeyboardListeners = new ArrayList<SoftKeyboardListener>();
    private boolean mLastShowing;

    private boolean mIsFirstFlag = true;

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode() && isNeedCalcKyboardHeight()) {
            final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);//建议高度

            // The context must be an Activity, or this cast throws ClassCastException.
            final Activity activity = (Activity) getContext();

            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            final int statusBarHeight = rect.top;
            final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // A gap of at least 80dp counts as a keyboard. At density 3 the threshold is 240px, so
            // a screen of 1920, a status bar of 72 and a proposed height of 1100 give a diff of
            // 748, which is read as shown.
            final int diff = (screenHeight - statusBarHeight) - proposedheight;

            float desity = getResources().getDisplayMetrics().density;
            int minKeyboardsHeight = (int) (80 * desity);
            dispatchKeyboardListener(diff >= minKeyboardsHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean isNeedCalcKyboardHeight() {
        return mSoftKeyboardListener != null || (mSoftKeyboardListeners != null && mSoftKeyboardListeners.size() > 0);
    }

    private void dispatchKeyboardListener(boolean isShowing) {
        Logger.d(TAG + " dispatchKeyboardListener " + isShowing + " " + mLastShowing);

        // The first result is always sent so listeners learn the starting state. After that a
        // result is sent only when it changes, so repeated measures don't notify again.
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

    /**
     * Returns false until the first dispatch.
     */
    public boolean isKeyboardShow() {
        return mLastShowing;
    }

    public interface SoftKeyboardListener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener l) {
        mSoftKeyboardListener = l;
    }

    /**
     * Listeners are never removed, and a listener added twice is notified twice.
     */
    public void addSoftKeyboardListener(SoftKeyboardListener l) {
        mSoftKeyboardListeners.add(l);
    }
}
