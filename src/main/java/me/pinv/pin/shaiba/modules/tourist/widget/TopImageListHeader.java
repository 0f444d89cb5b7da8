/*
 * A vertical LinearLayout whose only child is the inflated list_header_tourist layout;
 * displayTopFillView(true) collapses that child to zero height.
 */
package me.pinv.pin.shaiba.modules.tourist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prilatia.wuyue.R;

public class TopImageListHeader extends LinearLayout {

    private View mTopImageView;

    public TopImageListHeader(Context context) {
        super(context);
        init(context);
    }

    public TopImageListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // load top image view
        mTopImageView = LayoutInflater.from(context).inflate(R.layout.list_header_tourist, null);
        // The layout is inflated without a parent, so its root layout params are not kept;
        // WRAP_CONTENT here gives it its natural height.
        addView(mTopImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void displayTopFillView(boolean display) {
        // header
        LayoutParams lp = (LayoutParams) mTopImageView.getLayoutParams();
        if (display) {
            lp.height = 0;
        }
        mTopImageView.setLayoutParams(lp);
    }
}
