/*
 * Lets a signed-in user post a comment on an article, optionally as a reply to another user, and
 * returns the created comment to the caller. onCreate reads the article id and reply target from
 * the arguments, onCreateView sets the reply title and wires cancel and send, and onCommentSend
 * checks login and input before posting. While the request runs the send button is disabled and a
 * non-cancelable progress dialog is shown; success sets RESULT_OK with the returned Comment and
 * finishes, failure restores the button so the user can retry.
 */
package me.pinv.pin.shaiba.modules.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.main.Comment;
import me.pinv.pin.shaiba.modules.comment.network.CommentHttpResult;
import me.pinv.pin.shaiba.modules.comment.network.CommentResult;
import me.pinv.pin.support.log.Logger;

public class CommentFragment extends BaseUIFragment {

    private String mArgsArticleId;
    private String mArgsReplyPhone;
    private String mArgsReplyName;
    private TextView mTitleTextView;
    private View mSendView;
    private EditText mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Has no default, so it is null when the caller omits it, while the reply fields fall
            // back to an empty string.
            mArgsArticleId = args.getString(CommentActivity.EXTRA_ARTICLE_ID);
            mArgsReplyPhone = args.getString(CommentActivity.EXTRA_REPLY_PHONE, "");
            mArgsReplyName = args.getString(CommentActivity.EXTRA_REPLY_NAME, "");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment, container, false);

        mTitleTextView = (TextView) root.findViewById(R.id.btn_title);
        mSendView = root.findViewById(R.id.text_send);
        mEditText = (EditText) root.findViewById(R.id.edittext);

        // A non-empty reply phone switches the title to reply mode; the name is shown as given,
        // even when empty.
        if (!TextUtils.isEmpty(mArgsReplyPhone)) {
            mTitleTextView.setText("回复 " + mArgsReplyName);
        }

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentSend();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void onCommentSend() {
        // Login is checked before the text, so a signed-out user gets the register prompt even
        // with an empty comment.
        if (!isLogin()) {
            showRegisterGuideDialog();
            return;
        }

        // Trimming makes whitespace-only input count as empty; "   " becomes "" and triggers the
        // toast below.
        final String comment = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.v(TAG + " onCommentSend ");

        String requestUrl = String.format("http://api.example/ypw/product/comment.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", mArgsArticleId);
        // Empty string when not replying, since onCreate defaults the reply phone to "".
        params.put("receiverPhone", mArgsReplyPhone);
        params.put("comment", comment);

        uiAsyncHttpPostRequest(requestUrl, params, new HttpRequestListener() {

            // Kept on the listener so both outcomes can dismiss the dialog created in
            // onPreHttpRequest.
            SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // Disabling send blocks duplicate posts while the request is in flight; both
                // outcomes enable it again.
                mSendView.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.setMessage("正在发送，请稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                mSendView.setEnabled(true);
                Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                Comment mComment = ((CommentResult) obj).comment;
                Logger.d(TAG + " onCommentSend onHttpRequestSuccess " + mComment);
                Intent intent = new Intent();
                // The caller reads the new comment from this extra in its activity result.
                intent.putExtra(CommentActivity.ACTIVITY_RESULT_EXTRA_COMMENT, mComment);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage,
                                            Object object) {
                // Both dialog and button are restored so the user can edit the text and send
                // again.
                dialog.dismiss();
                Logger.d(TAG + " onHttpRequestFailed errorCode:" + errorCode + " errorMessage:" + errorMessage);
                Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                mSendView.setEnabled(true);
            }
        }, CommentHttpResult.class);
    }

}
