package me.pinv.pin.shaiba.modules.watermarker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

/**
 * Edits the text of an editable watermark text element (Watermarker.TextElement). Arguments: the
 * current text and its length limit (TextElement.textlength, 0 for none). OK returns the text
 * under ACTIVITY_RESULT_EXTRA_TEXT. There is no layout resource for it, so the views are built
 * here.
 */
public class WatermarkerTextElementSelectFragment extends BaseUIFragment implements View.OnClickListener {

    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TEXT_LENGTH = "extra_text_length";
    public static final String ACTIVITY_RESULT_EXTRA_TEXT = "text";

    private String mArgsText;
    private int mArgsTextLength;

    private EditText mEditText;
    private View mOkView;
    private View mCancelView;

    public WatermarkerTextElementSelectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mArgsText = args.getString(EXTRA_TEXT);
            mArgsTextLength = args.getInt(EXTRA_TEXT_LENGTH, 0);
        }
        Logger.d(TAG + " onCreate text:" + mArgsText + " length:" + mArgsTextLength);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = AppUtil.dp2px(mContext, 16);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEditText = new EditText(mContext);
        mEditText.setSingleLine();
        if (!TextUtils.isEmpty(mArgsText)) {
            mEditText.setText(mArgsText);
        }
        if (mArgsTextLength > 0) {
            // set after the text, as WatermarkerLayout does, so it limits the edits only
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mArgsTextLength)});
        }
        mEditText.setSelection(mEditText.getText().length());
        root.addView(mEditText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        Button cancel = new Button(mContext);
        cancel.setText("取消");
        Button ok = new Button(mContext);
        ok.setText("确定");
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mOkView = ok;
        mCancelView = cancel;
        mOkView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == mOkView) {
            Intent intent = new Intent();
            intent.putExtra(ACTIVITY_RESULT_EXTRA_TEXT, mEditText.getText().toString().trim());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (v == mCancelView) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }
}
