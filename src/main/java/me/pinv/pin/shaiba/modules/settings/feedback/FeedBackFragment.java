/*
 * Collects free-text feedback and posts it to a server. Tapping the commit button trims the text.
 * If any text is left, it builds a POST request: the current account goes into the URL's phone
 * parameter and the text goes into the content parameter. The request is then passed to
 * exeRequest. A non-failed result shows a thanks toast and closes the host activity. A failed or
 * null result, or a network error, shows a failure toast and leaves the form open for another try.
 */
package me.pinv.pin.shaiba.modules.settings.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.support.log.Logger;

public class FeedBackFragment extends BaseUIFragment {
    private View mCommitView;
    private EditText mEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mCommitView = view.findViewById(R.id.btn_commit);
        mEditText = (EditText) view.findViewById(R.id.edit_text);

        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommitFeedBack();
            }
        });

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { getActivity().finish(); }
        });

        return view;
    }

    private void doCommitFeedBack() {
        // Trimming makes input of only spaces or newlines count as empty, so the check below
        // rejects it.
        String feedback = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(mContext, "请输入您的建议", Toast.LENGTH_LONG).show();
            return;
        }

        doUpdateFeedBack(feedback);
    }

    /**
     * The method is protected, so a subclass can change how the text is sent. The parameter is
     * final because the anonymous getParams override reads it later.
     */
    protected void doUpdateFeedBack(final String feedback) {
        GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(Request.Method.POST,
                String.format("http://feedback-api.example/ypw/user/suggest.json?phone=%s",getCurrentOptAccount()),
                new Response.Listener<BaseHttpResult>() {
                    @Override public void onResponse(BaseHttpResult response) {
                        Logger.d(TAG + " onResponse " + response);
                        if (response != null && !response.isFailed()) {
                            Toast.makeText(mContext, "感谢您的建议", Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else {
                            // errorMsg is appended only when a result was parsed; a null result
                            // shows the bare failure message.
                            Toast.makeText(mContext, "提交建议失败" + (response != null ? response.errorMsg : ""), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG + " onErrorResponse " + error);
                Toast.makeText(mContext, "提交建议失败", Toast.LENGTH_LONG).show();
            }
        }, BaseHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = Maps.newHashMap();
                map.put("content", feedback);
                return map;
            }
        };
        exeRequest(request);
    }
}
