package me.pinv.pin.widget.toplistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.prilatia.wuyue.R;

import me.pinv.pin.widget.listview.RefreshHeader;
import me.pinv.pin.widget.listview.SbListView;
import me.pinv.pin.widget.listview.SbListViewHeader;

/**
 * An {@link SbListView} for lists that sit under an overlapping title bar: the attribute
 * {@code topHeight} keeps that much empty space above the refresh header, so the first row starts
 * below the bar and a pulled header shows below it too. Adds switching auto load off and starting
 * a refresh from code.
 */
public class TopFillListView extends SbListView {

    public TopFillListView(Context context) {
        this(context, null);
    }

    public TopFillListView(Context context, AttributeSet attrs) {
        super(context, attrs, createTopFillHeader(context, attrs));
    }

    /**
     * For subclasses that show another refresh header; {@code topHeight} is not applied then.
     */
    protected TopFillListView(Context context, AttributeSet attrs, RefreshHeader header) {
        super(context, attrs, header);
    }

    private static RefreshHeader createTopFillHeader(Context context, AttributeSet attrs) {
        SbListViewHeader header = new SbListViewHeader(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopFillListView);
        header.setTopFillHeight(a.getDimensionPixelSize(R.styleable.TopFillListView_topHeight, 0));
        a.recycle();
        return header;
    }

    /**
     * True (the default) loads more as soon as the end of the list comes into sight; false loads
     * only on a tap on the footer or a pull at the end.
     */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * Opens the refresh header and calls onRefresh now, as if the user had pulled.
     */
    public void startUpdateImmediate() {
        startRefresh();
    }

    /**
     * Goes back to the top of the list and refreshes it.
     */
    public void autoRefresh() {
        setSelection(0);
        startRefresh();
    }
}
