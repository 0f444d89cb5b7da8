/*
 * Fragment base that adds a login prompt dialog and a network error overlay to BaseFragment.
 * BaseHttpRequestListener calls showHttpRequestFailView on failure. It finds the container named
 * by the listener and attaches one reused NetworkErrorLayout that fills it. On retry the overlay
 * is removed before the listener's retry runs.
 */
package me.pinv.pin.app.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.shaiba.modules.login.LandingActivity;

public abstract class  BaseUIFragment extends BaseFragment {
    private NetworkErrorLayout mNetworkErrorLayout;

    /**
     * Here the button that opens LandingActivity and finishes the host activity is the negative
     * one; the other does nothing. Requires mContext, so the fragment must be attached.
     */
    public void showRegisterGuideDialog() {
        SbDialog.Builder customBuilder = new SbDialog.Builder(mContext);


        customBuilder.setTitle("登录五月")
                .setMessage("继续操作之前先登录一下吧~~ ")
                .setPositiveButton("看看再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("立即注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(mContext, LandingActivity.class));
                getActivity().finish();
            }
        });

        Dialog dialog = customBuilder.create();
        dialog.show();
    }

    public void showHttpRequestFailView(BaseHttpRequestListener baseHttpRequest, View.OnClickListener retryClickListener) {
        // android.R.id.content is the window's content frame, found in the decor view; any other
        // id must be a ViewGroup inside getView().
        final ViewGroup viewGroup = (ViewGroup) (baseHttpRequest.getContentId() == android.R.id.content ? getActivity().getWindow().getDecorView() : getView()).findViewById(baseHttpRequest.getContentId());

        // The overlay is built once per fragment. The retry handler is replaced on each call so
        // it uses the current container and listener.
        if (mNetworkErrorLayout == null) {
            mNetworkErrorLayout = new NetworkErrorLayout(mContext);
        }

        mNetworkErrorLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed before retrying so that a new failure can attach the overlay again.
                viewGroup.removeView(mNetworkErrorLayout);

                retryClickListener.onClick(v);
            }
        });

        // A View may have only one parent, and addView throws IllegalStateException otherwise.
        if (mNetworkErrorLayout.getParent() != null) {
            ((ViewGroup) mNetworkErrorLayout.getParent()).removeView(mNetworkErrorLayout);
        }
        // Added as the last child with MATCH_PARENT, so it fills the container on top of children
        // added earlier.
        viewGroup.addView(mNetworkErrorLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
