/*
 * A dialog that shows a frame-animated progress image with a text hint. The constructor inflates
 * the layout, finds the image and text views, and sets the window to 0.9 alpha, dim behind at 0.5,
 * and wrap-content size.
 */
package me.pinv.pin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

public class SbProgressDialog extends Dialog {
	private String tipMsg;
	private boolean canNotCancel;
	private TextView msgTv;
	private ImageView progress;
	private AnimationDrawable progressAnimation;
	
	public SbProgressDialog(Context context) {
		super(context);
		getContext().setTheme(android.R.style.Theme_InputMethod);
		setContentView(R.layout.layout_progress_dialog);
		progress = (ImageView)findViewById(R.id.image_progress);
		msgTv = (TextView)findViewById(R.id.text_hint);
		
		Window window = getWindow();
		WindowManager.LayoutParams attributesParams = window.getAttributes();
		attributesParams.width = 200;
		attributesParams.height = 200;
		attributesParams.alpha = 0.9f;
		// Plain assignment replaces every flag already in the attributes instead of adding this
		// one.
		attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attributesParams.dimAmount = 0.5f;
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void setMessage(String msg){
		msgTv.setText(msg);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The animation starts when the window gains focus, after the dialog is on screen. Each
		// time, the background resource is set again and a new frame animation is started.
		if (hasFocus) {
			progress.setBackgroundResource(R.anim.listview_progress_load);
			progressAnimation = (AnimationDrawable) progress.getBackground();
			progressAnimation.start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When canNotCancel is true, back shows tipMsg as a toast and is consumed, so the dialog
		// stays; otherwise the default Dialog handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && canNotCancel){
			Toast.makeText(getContext(), tipMsg, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
