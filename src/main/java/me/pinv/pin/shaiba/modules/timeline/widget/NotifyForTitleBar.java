/*
 * A title bar slot that swaps between a title and notification messages. It holds one title
 * TextView and two notify TextViews used in turn, so a new message can fade and drop in on one
 * while the old one fades out on the other. mState records whether the title or a message is
 * showing, and mCurrentPostion records which notify view is current, starting at -1 before any
 * message. Taps reach the OnNotifyClickListener only while a message is showing.
 */
package me.pinv.pin.shaiba.modules.timeline.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

public class NotifyForTitleBar extends FrameLayout implements View.OnClickListener{
	
	public interface OnNotifyClickListener{
		public void onNotifyClick(View v);
	}
	
	private final String TAG = getClass().getSimpleName();
	private boolean mAnimating;
	private Context mContext;
	private TextView mTitleTextView;
	private TextView[] mNotifyTextViews;
	private final int STATE_TITLE = 1;
	private final int STATE_NOTIFY = 2;
	/**
	 * Stays -1 until the first message, then is 0 or 1; the hide methods do nothing while it is
	 * -1.
	 */
	private int mCurrentPostion = -1;
	private int mState = STATE_TITLE;
	private OnNotifyClickListener mOnNotifyClickListener;
	
	public NotifyForTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public NotifyForTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotifyForTitleBar(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_notify_for_titlebar, this);
		mTitleTextView = (TextView) findViewById(R.id.text_title);
		mNotifyTextViews = new TextView[2];
		mNotifyTextViews[0] = (TextView) findViewById(R.id.text_notify_1);
		mNotifyTextViews[1] = (TextView) findViewById(R.id.text_notify_2);
		setOnClickListener(NotifyForTitleBar.this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		if (mState == STATE_NOTIFY && mOnNotifyClickListener != null){
			mOnNotifyClickListener.onNotifyClick(v);
		}
	}
	
	public void setOnNotifyClickListener(OnNotifyClickListener listener){
		mOnNotifyClickListener = listener;
	}
	
	private int getNextPostion(){
		// Alternates the two slots: -1 or 1 gives 0, and 0 gives 1.
		return (mCurrentPostion == 0) ? 1 : 0;
	}
	
	
	/**
	 * 显示新消息提醒
	 * @param text
	 */
	public void showNotifyMessage(String text){
		Logger.d(TAG + " showNotifyMessage " + text);
		// From the title state the title fades out; otherwise the message currently shown fades
		// out. The next slot takes the new text, so two calls in a row use slots 0 and then 1.
		if (mState == STATE_TITLE){
			int nextPostion = getNextPostion();
			TextView dismissView = mTitleTextView;
			TextView showedView = mNotifyTextViews[nextPostion];
			showedView.setText(text);
			startLoadAnimation(showedView, dismissView);
			mCurrentPostion = nextPostion;
		}else{
			int nextPostion = getNextPostion();
			TextView showedView = mNotifyTextViews[nextPostion];
			showedView.setText(text);
			startLoadAnimation(showedView, mNotifyTextViews[mCurrentPostion]);
			mCurrentPostion = nextPostion;
		}
		mState = STATE_NOTIFY;
	}
	
	/**
	 * 显示通知,但没有动画
	 * @param text
	 */
	public void showNotifyMessageWithNoAnim(String text){
		Logger.d(TAG + " showNotifyMessageWithNoAnim " + text);
		if (mState == STATE_TITLE){
			int nextPostion = getNextPostion();
			TextView showedView = mNotifyTextViews[nextPostion];
			showedView.setText(text);
			showedView.setVisibility(View.VISIBLE);
			// Alpha is reset to 1 because startLoadAnimation leaves a dismissed view at alpha 0;
			// without this, a slot used before would stay see-through.
			showedView.setAlpha(1f);
			mTitleTextView.setVisibility(View.INVISIBLE);
			mCurrentPostion = nextPostion;
		}else{
			int nextPostion = getNextPostion();
			TextView showedView = mNotifyTextViews[nextPostion];
			showedView.setText(text);
			showedView.setVisibility(View.VISIBLE);
			showedView.setAlpha(1f);
			mNotifyTextViews[mCurrentPostion].setVisibility(View.INVISIBLE);
			mCurrentPostion = nextPostion;
		}
		mState = STATE_NOTIFY;
	}
	
	/**
	 * 更改标题名
	 * @param title
	 */
	public void setTitle(String title){
		mTitleTextView.setText(title);
		if (mState == STATE_NOTIFY){
			// Hides with animation only when a message is showing; otherwise only the text
			// changes.
			hiddenNofityMessage();
		}
	}
	
	/**
	 * 隐藏通知栏
	 */
	public void hiddenNofityMessage(){
		Logger.d(TAG + " hiddenNofityMessage ");
		// The check is on mCurrentPostion, not mState, so once any message has been shown the
		// animation runs even while the title is already up.
		if (mCurrentPostion > -1){
			startLoadAnimation(mTitleTextView, mNotifyTextViews[mCurrentPostion]);
			mState = STATE_TITLE;
		}
	}
	
	public void hiddenNofityMessageWithNoAnim(){
		Logger.d(TAG + " hiddenNofityMessageWithNoAnim ");
		if (mCurrentPostion > -1){
			mTitleTextView.setVisibility(View.VISIBLE);
			// Alpha is reset for the same reason as in showNotifyMessageWithNoAnim.
			mTitleTextView.setAlpha(1f);
			mNotifyTextViews[mCurrentPostion].setVisibility(View.INVISIBLE);
			mState = STATE_TITLE;
		}
	}
	
	/**
	 * 开始加载动画
	 * @param hopeToShowedView
	 * @param hopeToDismissView
	 */
	private void startLoadAnimation(final View hopeToShowedView, final View hopeToDismissView){
		Logger.d(TAG + " startLoadAnimation " + hopeToShowedView.getY());
		// The shown view moves down over 600 ms, speeding up, from CoordinateUtils.dp2px(30) above
		// its current y to that y, and fades in over the first 200 ms. The dismissed view fades
		// out over 600 ms, and all three animations run together.
		ObjectAnimator showedViewUp = ObjectAnimator.ofFloat(hopeToShowedView, "y", 
				hopeToShowedView.getY() - CoordinateUtils.dp2px(mContext, 30), hopeToShowedView.getY());
		showedViewUp.setInterpolator(new AccelerateInterpolator());
		showedViewUp.setDuration(600);
		
		ObjectAnimator showedViewAnimator = ObjectAnimator.ofFloat(hopeToShowedView, "alpha", 0f, 1f).setDuration(200);
		ObjectAnimator dismissViewAnimator = ObjectAnimator.ofFloat(hopeToDismissView, "alpha", 1f, 0f).setDuration(600);
		dismissViewAnimator.setInterpolator(new AccelerateInterpolator());
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(showedViewAnimator, dismissViewAnimator, showedViewUp);
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				mAnimating = true;
				// The shown view becomes visible at the start so its fade-in can be seen; the
				// dismissed view turns invisible only at the end, after its fade.
				hopeToShowedView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				hopeToDismissView.setVisibility(View.INVISIBLE);
				mAnimating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		animatorSet.start();
	}
	
	/**
	 * True between the start and end of an animation set started by startLoadAnimation; the
	 * no-animation methods never change it.
	 */
	public boolean isInAnimating(){
		return mAnimating;
	}

}
