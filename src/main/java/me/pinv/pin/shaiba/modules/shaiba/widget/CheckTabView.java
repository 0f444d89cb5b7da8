/*
 * Tab view that inflates a layout holding a CheckableImageView and mirrors its own checked flag
 * onto it. The image's checked-state drawable comes from an XML attribute.
 */
package me.pinv.pin.shaiba.modules.shaiba.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.prilatia.wuyue.R;

import me.pinv.pin.support.log.Logger;

public class CheckTabView extends LinearLayout implements Checkable {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    private CheckableImageView mImageView;

    private boolean mChecked;

    private StateListDrawable mDrawable;

    /**
     * When the view is built in code, mDrawable stays null, so the image view receives null.
     */
    public CheckTabView(Context context) {
        super(context);
        init(context);
    }

    public CheckTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable must be read before init, which hands mDrawable to the image view. Index 0
        // of the styleable must be a StateListDrawable or the cast throws, and an absent attribute
        // leaves the field null.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckTabView, 0, 0);
            mDrawable = (StateListDrawable) typedArray.getDrawable(0);
            typedArray.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this);
        mImageView = (CheckableImageView) findViewById(R.id.imageview);
        Logger.d(TAG + " init " + mDrawable);
        mImageView.setCheckImageDrawable(mDrawable);
    }

    @Override
    public void setChecked(boolean checked) {
        Logger.d(TAG + " setChecked checked:" + checked);
        // Only a real change is forwarded to the image view, so repeated calls with the same value
        // do nothing beyond logging.
        if (mChecked != checked) {
            mChecked = checked;
            mImageView.setChecked(mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
