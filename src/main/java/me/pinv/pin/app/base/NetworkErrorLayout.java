/*
 * Error overlay inflated from fragment_network_error, where the whole layout is the click target.
 * A click does nothing unless a retry listener is set. It then checks connectivity through
 * HttpUtil and either forwards the click to the listener or shows a long toast, leaving the
 * overlay in place.
 */
package me.pinv.pin.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import me.pinv.pin.utils.HttpUtil;

public class NetworkErrorLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private View mRetryView;

    private OnClickListener mListener;

    public NetworkErrorLayout(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        setOrientation(VERTICAL);

        LayoutInflater.from(context)
                .inflate(R.layout.fragment_network_error, this);

        initUI();
    }

    private void initUI() {
        mRetryView = findViewById(R.id.btn_retry);
        // The listener is set on the layout itself, not on mRetryView.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // When offline the retry listener is not called and the overlay stays visible.
            if (HttpUtil.isNetworkAvailable(mContext)) {
                mListener.onClick(v);
            } else {
                Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces any earlier listener; BaseUIFragment sets a new one on each failure.
     */
    public void setRetryListener(OnClickListener onClickListener) {
        mListener = onClickListener;
    }
}
