/*
 * Search bar that inflates its layout into itself, with an edit field, a clear icon and an OK
 * button. Each edit that leaves non-blank trimmed text is sent to the text-change listener and
 * shows the clear icon, while blank text hides the icon. Clear empties the field and reports an
 * empty string to that same listener. OK reports the trimmed text to a separate listener, and only
 * when the text is non-blank. Both listeners are optional and can be set at any time, because each
 * dispatch checks for null.
 */
package me.pinv.pin.shaiba.modules.discover.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.prilatia.wuyue.R;

public class DiscoverSearchBar extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private OnSearchBarClickListener mOnTextChangeListener;
    private View mSearchLayout;
    private View mSearchEditLayout;
    private EditText mEditText;
    private View mOkView;
    private View mClearView;
    /**
     * Kept separate from mOnTextChangeListener, so OK presses and live text changes can go to
     * different handlers.
     */
    private OnSearchBarClickListener mOnOkClickListener;

    public DiscoverSearchBar(Context context) {
        super(context);
        init(context);
    }

    public DiscoverSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscoverSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_discover_searchbar, this);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEditLayout = findViewById(R.id.layout_search_edit);
        mOkView = findViewById(R.id.text_ok);
        mClearView = findViewById(R.id.image_clear);
        mEditText = (EditText) findViewById(R.id.edit_text);

        mSearchLayout.setOnClickListener(this);
        mOkView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty: it hides the
                // clear icon and is not dispatched.
                String text = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    dispatchSearchBarListener(text);
                    mClearView.setVisibility(View.VISIBLE);
                } else {
                    mClearView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_clear:
                mEditText.setText("");
                // setText("") fires afterTextChanged with empty text, which does not dispatch, so
                // the empty string is reported to the listener explicitly here.
                dispatchSearchBarListener("");
                break;
            case R.id.text_ok:
                String text = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && mOnOkClickListener != null) {
                    // The OK path passes the OK view as the view argument, while text changes pass
                    // the bar itself.
                    mOnOkClickListener.onTextChangedListener(v, text);
                }
                break;
        }
    }

    public String getText() {
        return mEditText.getText().toString().trim();
    }

    private void dispatchSearchBarListener(String text) {
        if (mOnTextChangeListener != null) {
            mOnTextChangeListener.onTextChangedListener(this, text);
        }
    }

    public void setOnSearchBarTextChangeListener(OnSearchBarClickListener searchBarClickListener) {
        mOnTextChangeListener = searchBarClickListener;
    }

    public void setOnSearchBarOkListener(OnSearchBarClickListener searchBarClickListener) {
        mOnOkClickListener = searchBarClickListener;
    }

    public interface OnSearchBarClickListener {
        public void onTextChangedListener(View view, String text);
    }
}
