package me.pinv.pin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilatia.wuyue.R;

/**
 * The app's confirm dialog: an optional title, a message and up to two buttons. Build it with
 * {@link Builder}. Each button dismisses the dialog first and then calls its listener, so
 * listeners need not dismiss it themselves.
 */
public class SbDialog extends Dialog {

    private SbDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * The listener may be null: the button then only dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * The listener may be null: the button then only dismisses the dialog.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog from layout_custom_dialog. Parts that were not set (title, message, a
         * button) are hidden.
         */
        public Dialog create() {
            final SbDialog dialog = new SbDialog(mContext, R.style.sb_custom_dialog);
            // Inflated into the window's content frame, so the layout's own width is kept.
            dialog.setContentView(R.layout.layout_custom_dialog);

            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            if (TextUtils.isEmpty(mTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(mTitle);
            }

            TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
            if (TextUtils.isEmpty(mMessage)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(mMessage);
            }

            bindButton(dialog, (Button) dialog.findViewById(R.id.positiveButton), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.negativeButton), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);

            return dialog;
        }

        private void bindButton(final Dialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
