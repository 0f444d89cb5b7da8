/*
 * Keeps an image view's height tied to its width by a fixed width-to-height ratio. The ratio is
 * read from the FixRateView styleable when the view is inflated from XML, and otherwise stays at
 * 1, which makes the view square.
 */
package me.pinv.pin.modules.publish.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

public class FixRateImageView extends ImageView {

	private static final float DEFAULT_RATE = 1.0f;
	private float mRate = DEFAULT_RATE;

	public FixRateImageView(Context context) {
		super(context);
	}

	public FixRateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixRateView);
		// width / height ratio, first attribute of FixRateView
		mRate = ta.getFloat(0, DEFAULT_RATE);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// The parent's height spec is replaced by an exact one: a width of 300 with a rate of 1.5
		// gives a height of 200.
		int restrictedHeight = (int)( width / mRate);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(restrictedHeight, View.MeasureSpec.EXACTLY));
	}

}
