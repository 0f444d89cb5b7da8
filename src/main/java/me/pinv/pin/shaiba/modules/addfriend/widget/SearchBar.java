package me.pinv.pin.shaiba.modules.addfriend.widget;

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

/**
 * Search field (layout_searchbar) with a clear button. Every change of the trimmed text, empty
 * included, goes to the listener.
 */
public class SearchBar extends RelativeLayout {
    private EditText mEditText;
    private View mClearView;
    private OnSearchBarClickListener mOnSearchBarClickListener;

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_searchbar, this);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mClearView = findViewById(R.id.image_clear);

        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the watcher below reports the now empty text
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                mClearView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (mOnSearchBarClickListener != null) {
                    mOnSearchBarClickListener.onTextChangedListener(SearchBar.this, text);
                }
            }
        });
    }

    public void setOnSearchBarClickListener(OnSearchBarClickListener listener) {
        mOnSearchBarClickListener = listener;
    }

    public interface OnSearchBarClickListener {
        void onTextChangedListener(View view, String text);
    }
}
