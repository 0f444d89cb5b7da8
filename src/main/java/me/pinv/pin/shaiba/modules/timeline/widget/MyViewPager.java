/*
 * A ViewPager subclass whose touch overrides hand every event straight to ViewPager, so paging and
 * touch interception behave as in the base class.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	
	private final String TAG = getClass().getSimpleName();
	
	private float mLastX = 0;
	private float mLastY = 0;
	private float mRate = 1f;
	
	public MyViewPager(Context context) {
		super(context);
	}
	
	public MyViewPager(Context context, AttributeSet attrs) {	
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.onInterceptTouchEvent(ev);
	}
	
	private boolean isNeedHorizontalScroll() {
		PagerAdapter mPagerAdapter = getAdapter();
		return mPagerAdapter != null && mPagerAdapter.getCount() > 1;
	}
}
