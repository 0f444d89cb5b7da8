/*
 * Shows views from an adapter in one horizontally scrolling row and keeps a single item selected
 * by checking a CheckableImageView inside it. setAdapter builds every item at once, tags each with
 * its index, routes its clicks to onClick and selects item 0. onClick turns a tap into a
 * setSelection call and then notifies the listener. injectCheckImageViewId has to be called before
 * setAdapter, because setSelection looks up the checkable child by that id.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import me.pinv.pin.shaiba.modules.shaiba.widget.CheckableImageView;

public class GalleryFlipper extends HorizontalScrollView implements View.OnClickListener{

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private LinearLayout mLinearLayout;

    private CheckableImageView mLastCheckableImageView;
    /**
     * Starts at 0, the same item setAdapter selects first, so a tap on item 0 right after loading
     * is ignored by onClick.
     */
    private int mLastSelectionPostion;
    /**
     * Id that setSelection looks up inside each item view; it stays 0 until injectCheckImageViewId
     * sets it.
     */
    private int mCheckImageViewId;

    private OnItemClickListener mOnItemClickListener;

    public GalleryFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        mLinearLayout = new LinearLayout(context);
        addView(mLinearLayout);

        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void clearViews(){
        mLinearLayout.removeAllViews();
    }

    public void setAdapter(BaseAdapter adapter){
        // Old children are removed first, so a second call replaces the row; a null adapter leaves
        // the row empty.
        mLinearLayout.removeAllViews();
        if (null != adapter) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as convertView asks for a fresh view for every position; no view is
                // reused.
                View v = adapter.getView(i, null, this);
                // The index is stored as an Integer tag, and onClick casts it back to get the
                // position.
                v.setTag(i);
                v.setOnClickListener(this);
                mLinearLayout.addView(v);
            }

            if (mLinearLayout.getChildCount() > 0) {
                setSelection(0);
            }
        }
    }

    public void injectCheckImageViewId(int resid){
        this.mCheckImageViewId = resid;
    }

    @Override
    public ViewGroup getRootView(){
        return mLinearLayout;
    }

    /**
     * position must index an existing child. The previous item is unchecked before the new one is
     * checked, so selecting the same item again keeps it checked; then both the view and the
     * position are recorded.
     */
    public void setSelection(final int position){
        View v = mLinearLayout.getChildAt(position);
        CheckableImageView cv = (CheckableImageView) v.findViewById(mCheckImageViewId);
        if(null != mLastCheckableImageView ){
            mLastCheckableImageView.setChecked(false);
        }
        cv.setChecked(true);
        mLastCheckableImageView = cv;
        mLastSelectionPostion = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // For example, tapping the third item reads tag 2; if 2 is already selected, nothing
        // changes and the listener is not called.
        int position = (Integer) v.getTag();
        if(mLastSelectionPostion != position){//do not handle same view click
            setSelection(position);

            if(null != mOnItemClickListener){
                mOnItemClickListener.onItemClick(position, v);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
