package me.pinv.pin.shaiba.modules.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

/**
 * Dialog built from layout_purchase_edit_dialog, with a header image, a text field and left and
 * right buttons.
 */
public class PurchaseEditDialog extends Dialog {

	/**
	 * Field initializers run after the Dialog constructor, so the window exists here, and
	 * AlertController relies on this field.
	 */
	private final Window mWindow = getWindow();
	
	public PurchaseEditDialog(Context context) {
		super(context, R.style.sb_custom_dialog);
		mWindow.setBackgroundDrawableResource(R.color.dialog_window_bg_color);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Dims whatever is behind the dialog to half.
        lp.dimAmount = 0.5f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // Must run in the constructor before the dialog is shown, because requesting a window
        // feature after content is set fails.
        mController = new AlertController(context, this, this.getWindow());
	}
	
	/**
     * Builder for a purchase edit dialog.
     */
    public static class Builder {
        private AlertParams P = null;
        private Context mContext;

        public Builder(Context context) {
			mContext = context;
			P = new AlertParams(mContext);
		}
        
        /**
         * Sets the mode.
         * 
         * @param mode The mode this dialog should be in. 
         */
        public Builder setMode(int mode) {
            P.mMode = mode;
            return this;
        }
        
        /**
         * Every call builds a new dialog and applies the current parameters to it.
         */
        public PurchaseEditDialog create() {
        	PurchaseEditDialog ad = new PurchaseEditDialog(P.mContext);
            P.apply(ad.mController);
            return ad;
        }
        
        public PurchaseEditDialog show() {
            PurchaseEditDialog ad = create();
            ad.show();
            return ad;
        }
        
        /**
         * Sets the header image.
         * 
         * @param resid The drawable resource id of the header image.
         */
        public Builder setTitle(int resid) {
            P.mHeaderResid = resid;
            return this;
        }
        
        /**
         * Sets the listener to be invoked when the positive button of
         * the dialog is pressed.
         * 
         * @param textId The resource id of the text to display in the positive button
         * @param listener The OnClickListener to use.
         */
        public Builder setRightButton(int textId, final OnClickListener listener) {
            P.mRightText = mContext.getString(textId);
            P.mRightBtnOnClickListener = listener;
            return this;
        }
        
        /**
         * Sets the listener to be invoked when the negative button of
         * the dialog is pressed.
         * 
         * @param textId The resource id of the text to display in the negative button
         * @param listener The onDialogEditListener to use.
         */
        public Builder setLeftButton(int textId, final onDialogEditListener listener) {
            P.mLeftText = mContext.getString(textId);
            P.mLeftBtnOnClickListener = listener;
            return this;
        }
        
        /**
         * Negative is an alias for the left button, which gets the typed text.
         */
        public Builder setNegativeButton(int textId, final onDialogEditListener listener) {
			return setLeftButton(textId, listener);
		}
        
        /**
         * Positive is an alias for the right button.
         */
        public  Builder setPositiveButton(int textId, final OnClickListener listener) {
			return setRightButton(textId, listener);
		}
        
        /**
         * Takes the text as given, with no resource lookup.
         */
        public Builder setNegativeButton(CharSequence text, final onDialogEditListener listener) {
			P.mLeftText = text;
			P.mLeftBtnOnClickListener = listener;
			return this;
		}
        
        public  Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			P.mRightText = text;
			P.mRightBtnOnClickListener = listener;
			return this;
		}
        
        public Builder setMessageHint(int textId){
        	P.mMessageHintText = mContext.getString(textId);
			return this;
        }
        
        public Builder setMessageHint(CharSequence text){
        	P.mMessageHintText = text;
			return this;
        }
        
        
        public Builder setView(View view) {
        	P.mView = view;
        	return this;
		}
        
        
    }
    
    /**
     * Values collected by Builder until create() copies them onto the views.
     */
    public static class AlertParams {
        
        public static final int BUTTON_MODE  = 1;
        
        public static final int CUSTOM_MODE  = 2;
        
        
    	/**
    	 * The mode this dialog is currently running in.
    	 */
		public int mMode = BUTTON_MODE;
    	
    	public final Context                        mContext;
        public final LayoutInflater                 mInflater;
        // Button listeners
        public CharSequence                         mLeftText;
        public CharSequence                         mRightText;
        public onDialogEditListener                 mLeftBtnOnClickListener;
        public OnClickListener                      mRightBtnOnClickListener;
        // PurchaseEdit
        public CharSequence                         mMessageHintText;
        
        // Header ResourceId
        public int 									mHeaderResid;
        
        // User view
        public View									mView;
        
        
        
        public AlertParams(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Applies these parameters to the supplied AlertController.
         * @param dialog
         */
        public void apply(AlertController dialog) {
        	
        	// An unset header leaves resid 0, and the image view then shows no drawable.
        	dialog.mHeaderImageView.setImageResource(mHeaderResid);
        	
        	dialog.mMessageEditView.setHint(mMessageHintText);
            
            // Null text shows as empty.
            dialog.mLeftButton.setText(mLeftText);
            dialog.mRightButton.setText(mRightText);
            
            // The left button passes the current text of the field and leaves the dialog open. Its
            // listener must dismiss if needed.
            dialog.mLeftButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mLeftBtnOnClickListener != null)
                    	mLeftBtnOnClickListener.onClick(dialog.mDialogInterface, dialog.mMessageEditView.getText().toString());
                }
            });
            // The right button always dismisses after its listener runs, with or without a
            // listener, and always reports which = 1.
            dialog.mRightButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mRightBtnOnClickListener != null)
                    	mRightBtnOnClickListener.onClick(dialog.mDialogInterface, 1);
                    dialog.mDialogInterface.dismiss();
                }
            });
        }
    }
    
    public AlertController                      mController;
    
    /**
     * Inner class because it uses the outer dialog's window and findViewById.
     */
    public class AlertController {
    	public final Context                        mContext;
        public final Dialog                         mDialogInterface;
        public final LayoutInflater                 mInflater;
        
        public View                                 mCustomView;
        public ImageView							mHeaderImageView;
        public EditText         			     	mMessageEditView;
        public TextView                             mLeftButton;
        public TextView                             mRightButton;
        public TextView                             mSingleButton;
       
        public AlertController(Context context, Dialog dialogInterface,
                Window window) {
            mContext = context;
            mDialogInterface = dialogInterface;
            // Must come before setContentView, or the window rejects the request.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);
            mWindow.setContentView(R.layout.layout_purchase_edit_dialog);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCustomView = mWindow.findViewById(R.id.custom);
            mHeaderImageView = (ImageView) findViewById(R.id.image_header);
            mMessageEditView = (EditText) findViewById(R.id.edittext);
            mLeftButton = (TextView) mWindow.findViewById(R.id.left_btn_text);
            mRightButton = (TextView) mWindow.findViewById(R.id.right_btn_text);
            mSingleButton = (TextView) mWindow.findViewById(R.id.single_btn_text);
        }
        
    }
    
    public interface onDialogEditListener {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog The dialog that received the click.
         * @param editText The text entered in the dialog's edit field.
         */
        void onClick(DialogInterface dialog, String editText);
    }
}
