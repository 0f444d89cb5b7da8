/*
 * Listener base that turns any HTTP failure into BaseUIFragment's network error overlay; a retry
 * click calls onRetryEventListener. getContentId picks the container the overlay covers.
 */
package me.pinv.pin.app.base;

import android.view.View;

public abstract class BaseHttpRequestListener implements HttpRequestListener {
    private BaseUIFragment mBaseFragment;

    public BaseHttpRequestListener(BaseUIFragment baseFragment) {
        mBaseFragment = baseFragment;
    }

    public abstract void onRetryEventListener();

    @Override
    public void onHttpRequestFailed(String errorCode, String errorMessage, Object extra) {
        mBaseFragment.showHttpRequestFailView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryEventListener();
            }
        });
    }

    public int getContentId() {
        return android.R.id.content;
    }
}
