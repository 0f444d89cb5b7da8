package me.pinv.pin.modules.imagedetail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages that zoom with two fingers. ViewPager can lose track of the pointer it
 * drags with when a page handles a pinch and then throws IllegalArgumentException (pointer index
 * out of range); such events are dropped instead.
 */
public class WineViewPager extends ViewPager {

    public WineViewPager(Context context) {
        super(context);
    }

    public WineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
