/*
 * Lets the user report a phone, product or comment by tapping one of four preset reason labels.
 * The target ids come from the fragment arguments set by TipOffActivity and are read once in
 * onCreate, while the tapped label's trimmed text becomes the report content. Each tap shows a
 * progress dialog and posts a form request through one process-wide Volley queue, created lazily
 * on first use and shared by all instances. A non-null, non-failed result closes the hosting
 * activity, while a null, failed or network-error result only shows a toast and leaves the screen
 * open for another try.
 */
package me.pinv.pin.shaiba.modules.settings.tipoff;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.support.log.Logger;

public class TipoffFragment extends BaseUIFragment implements View.OnClickListener{
    /**
     * Static, so a single queue outlives each fragment and is reused by later report screens; it
     * is built with C.get() on the first tap.
     */
    private static RequestQueue sRequestQueue;
    private TextView[] mTextViews;
    private String mArgsTargetPhone;
    private String mArgsProductId;
    private String mArgsCommentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; a missing key yields null, and that null is passed unchanged
        // into the request parameters.
        mArgsTargetPhone = getArguments().getString(TipOffActivity.EXTRA_TARGET_PHONE);
        mArgsProductId = getArguments().getString(TipOffActivity.EXTRA_PRODUCT_ID);
        mArgsCommentId = getArguments().getString(TipOffActivity.EXTRA_COMMENT_ID);
        Logger.d(TAG + " onCreate mArgsTargetPhone:" + mArgsTargetPhone
                + " mArgsProductId:" + mArgsProductId + " mArgsCommentId:" + mArgsCommentId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tipoffView = inflater.inflate(R.layout.fragment_tipoff, container, false);
        tipoffView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Fixed at four reason views that all share this fragment's onClick, so adding a reason
        // means growing the array and the layout ids together.
        mTextViews = new TextView[4];
        mTextViews[0] = (TextView)tipoffView.findViewById(R.id.reason_1);
        mTextViews[1] = (TextView)tipoffView.findViewById(R.id.reason_2);
        mTextViews[2] = (TextView)tipoffView.findViewById(R.id.reason_3);
        mTextViews[3] = (TextView)tipoffView.findViewById(R.id.reason_4);
        for (TextView text : mTextViews) {
            text.setOnClickListener(this);
        }
        return tipoffView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is always one of the reason TextViews, so its displayed text is the
        // reason sent to the server.
        final String content = ((TextView)v).getText().toString().trim();
        //发起网络请求
        final SbProgressDialog sbProgressDialog = new SbProgressDialog(mContext);
        sbProgressDialog.setMessage("delete...");
        sbProgressDialog.show();

        // Form POST whose query string carries the current account from getCurrentOptAccount,
        // while getParams supplies the reported ids and reason; the response body is parsed into
        // BaseHttpResult.
        GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(
                Request.Method.POST,
                String.format("https://report.example/ypw/user/report.json?phone=%s", getCurrentOptAccount()),
                new Response.Listener<BaseHttpResult>() {
                    @Override
                    public void onResponse(BaseHttpResult baseHttpResult) {
                        Logger.d(TAG + " onResponse " + baseHttpResult);
                        sbProgressDialog.dismiss();
                        if(baseHttpResult ==null || baseHttpResult.isFailed()){
                            Toast.makeText(C.get(),"举报失败" , Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(C.get(),"举报成功", Toast.LENGTH_LONG).show();
                            // Finishes the activity only while mContext is still set.
                            if(mContext != null){
                                getActivity().finish();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        sbProgressDialog.dismiss();
                        Toast.makeText(C.get(), "举报失败", Toast.LENGTH_LONG).show();
                    }
                },
                BaseHttpResult.class){
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Built when Volley encodes the body, capturing content from this tap and the
                // three argument fields read in onCreate.
                Map<String, String> params = Maps.newHashMap();
                params.put("toPhone" , mArgsTargetPhone);
                params.put("content" , content);
                params.put("productId" , mArgsProductId);
                params.put("commentId" , mArgsCommentId);
                return params;
            }
        };
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(C.get());
        }
        sRequestQueue.add(request);
    }

}
