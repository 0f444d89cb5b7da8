/*
 * Shows a camera area that, when clicked, lifts the whole view, reveals a column of option rows
 * built from caller-supplied labels and icons, and then plays an eleven-frame image sequence; a
 * second camera click or an item click reverses this. mAnimation blocks clicks from the start of a
 * slide until the frame sequence, stepped by mHandler every 20 ms, reaches its end frame. mIsOpen
 * flips when a slide starts, while mState flips only when it ends. Accepted clicks are forwarded
 * to the OnItemClickListener passed to setItems.
 */
package me.pinv.pin.shaiba.modules.shaiba.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.CoordinateUtils;

public class CameraBoostView extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private LinearLayout mContainerLayout;
    private ViewGroup mCameraOptionLayout;
    private View mBreakAngleView;
    private TextView mCameraTextView;

    /**
     * These are parallel arrays: label i and icon resource i describe row i, so mResids needs at
     * least as many entries as mItems.
     */
    private String[] mItems;
    private int[] mResids;

    private OnItemClickListener mOnClickListener;


    /**
     * This is the settled state, switched only in the lift animators' end callbacks; onClick uses
     * it to choose between opening and closing.
     */
    private int mState = STATE_NORMAL;
    /**
     * It is true from the start of an open or close until the frame sequence finishes or is cut
     * short on detach, and onClick drops every click while it is set.
     */
    private boolean mAnimation;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_OPTIONS = 1;

    /**
     * This is the requested state, set as soon as an open or close starts, so it can be true while
     * mState is still STATE_NORMAL.
     */
    private boolean mIsOpen;
    /**
     * Holds the pixel height of one row, read in generateChildViews and used both for the row
     * layout params and for the lift distance.
     */
    private int mItemHeight;

    /**
     * mHandler shows these frames in order; index 0 is the frame for the closed state and the last
     * index the frame for the open state.
     */
    private int[] mBreakAngleAnimations = new int[]{
            R.drawable.ic_break_angle_0, R.drawable.ic_break_angle_1, R.drawable.ic_break_angle_2,
            R.drawable.ic_break_angle_3, R.drawable.ic_break_angle_4, R.drawable.ic_break_angle_5,
            R.drawable.ic_break_angle_6, R.drawable.ic_break_angle_7, R.drawable.ic_break_angle_8,
            R.drawable.ic_break_angle_9, R.drawable.ic_break_angle_10
    };

    private final int WHAT_CLOSE_BREAK_ANGLE = 1;
    private final int WHAT_OPEN_BREAK_ANGLE = 2;
    /**
     * Sets the milliseconds between frames, so the ten forward steps take about 200 ms.
     */
    private final int DELAY_TIME = 20;
    /**
     * The Handler is created without a Looper, so it runs on the thread that constructs the view;
     * each message shows frame arg1 and queues the next step until an end frame is reached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            mBreakAngleView.setBackgroundResource(mBreakAngleAnimations[position]);
            // This branch walks forward to the last frame and ends the open sequence; starting at
            // arg1 1, frames 1 to 10 appear 20 ms apart and the flag clears with frame 10, about
            // 200 ms in.
            if (msg.what == WHAT_CLOSE_BREAK_ANGLE) {
                if (position != mBreakAngleAnimations.length - 1) {
                    Message message = obtainMessage(WHAT_CLOSE_BREAK_ANGLE);
                    message.arg1 = position + 1;
                    sendMessageDelayed(message, DELAY_TIME);
                } else {
                    notifyOpenAnimationEnd();
                }
            } else {
                // The other message type walks backward and ends the close sequence once frame 0
                // is shown.
                if (position != 0) {
                    Message message = obtainMessage(WHAT_OPEN_BREAK_ANGLE);
                    message.arg1 = position - 1;
                    sendMessageDelayed(message, DELAY_TIME);
                } else {
                    notifyCloseAnimationEnd();
                }
            }
        }
    };

    public CameraBoostView(Context context) {
        super(context);
        init(context);
    }

    public CameraBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraBoostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches its parts; only the camera area gets its click
     * listener here, and the rows get theirs in generateChildViews.
     */
    private void init(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mLayoutInflater.inflate(R.layout.layout_camera_boost, this);
        mContainerLayout = (LinearLayout) findViewById(R.id.layout_container);
        mCameraOptionLayout = (ViewGroup) findViewById(R.id.layout_camera);
        mBreakAngleView = findViewById(R.id.image_break_angle);
        mCameraTextView = (TextView) findViewById(R.id.text_camera);
        mCameraOptionLayout.setOnClickListener(this);
    }

    /**
     * Queued frame messages would otherwise still be delivered after detach; removeHandleMessage
     * jumps straight to the end frame instead.
     */
    @Override
    protected void onDetachedFromWindow() {
        printDebug("onDetachedFromWindow");
        removeHandleMessage();
        super.onDetachedFromWindow();
    }

    /**
     * For whichever sequence is queued, this drops its messages, shows its end frame and clears
     * mAnimation, so the view does not stay in a state that ignores clicks.
     */
    private void removeHandleMessage() {
        if (mHandler.hasMessages(WHAT_CLOSE_BREAK_ANGLE)) {
            mHandler.removeMessages(WHAT_CLOSE_BREAK_ANGLE);
            mBreakAngleView.setBackgroundResource(mBreakAngleAnimations[mBreakAngleAnimations.length - 1]);
            notifyOpenAnimationEnd();
        }
        if (mHandler.hasMessages(WHAT_OPEN_BREAK_ANGLE)) {
            mHandler.removeMessages(WHAT_OPEN_BREAK_ANGLE);
            mBreakAngleView.setBackgroundResource(mBreakAngleAnimations[0]);
            notifyCloseAnimationEnd();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive during a slide or a frame sequence are dropped without calling the
        // listener.
        if (mAnimation) {
            printDebug("onClick view in animation");
        } else if (view.getId() == R.id.layout_camera) {
            // In the normal state the camera click opens the options, in the options state it
            // closes them first. The listener is called in both states.
            if (mState == STATE_NORMAL) {
                openOptionWidgetAnima();
                if (mOnClickListener != null) {
                    mOnClickListener.onCameraClick(view);
                }
            } else {
                closeOptionWidgetWithAnima();
                if (mOnClickListener != null) {
                    mOnClickListener.onCameraClick(view);
                }
            }
        } else {
            // Any other sender is a row; its tag is the index set in generateChildViews, and the
            // options start closing before the listener hears of the click.
            closeOptionWidgetWithAnima();
            int position = (Integer) view.getTag();
            printDebug("onClick position:" + position);
            if (mOnClickListener != null) {
                mOnClickListener.onItemClick(view, position);
            }
        }
    }

    /**
     * 设置所有的item
     *
     * @param items
     * @param resids
     * @param listener
     */
    public void setItems(String[] items, int[] resids, OnItemClickListener listener) {
        mItems = items;
        mResids = resids;
        mOnClickListener = listener;
        generateChildViews();
    }

    /**
     * Rebuilds the rows from scratch, so calling setItems again replaces them rather than
     * appending; mItems and mResids must be non-null, and mResids must be at least as long as
     * mItems.
     */
    private void generateChildViews() {
        mContainerLayout.removeAllViews();
        mItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.camera_boost_item_height);
        for (int i = 0; i < mItems.length; i++) {
            // The row is inflated with no parent, so its root layout params are not applied; the
            // explicit params of MATCH_PARENT by mItemHeight below set its size.
            View view = mLayoutInflater.inflate(R.layout.layout_camera_boost_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
            imageView.setImageResource(mResids[i]);
            TextView textView = (TextView) view.findViewById(R.id.text_item);
            textView.setText(mItems[i]);
            view.setTag(i);
            view.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            mContainerLayout.addView(view, params);
        }

    }

    /**
     * Both end hooks only clear mAnimation, so the end of the frame sequence, not the end of the
     * slide, decides when clicks are accepted again.
     */
    private void notifyOpenAnimationEnd() {
        mAnimation = false;
    }

    private void notifyCloseAnimationEnd() {
        mAnimation = false;
    }

    private void openOptionWidgetAnima() {
        mIsOpen = true;
        mAnimation = true;
        // Lifts by one row height plus 20dp, whatever the number of rows; with mItemHeight 150 px
        // and dp2px(20) returning 60, the result is -150 - 60 = -210 px. Before setItems
        // mItemHeight is 0, so the lift is only the 20dp.
        int translationY = -mItemHeight - CoordinateUtils.dp2px(mContext, 20);
        printDebug("openOptionWidgetAnima translationY:" + translationY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", translationY).setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // mState changes only once the lift finishes, and the forward frame sequence
                // starts then; mAnimation stays true until that sequence ends.
                mState = STATE_OPTIONS;
                startCloseBreakAngleAnimation();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The camera label is made visible as its fade-in starts, because the close path leaves it
        // INVISIBLE.
        ObjectAnimator cameraAnimator = ObjectAnimator.ofFloat(mCameraTextView, "alpha", 0, 1).setDuration(300);
        cameraAnimator.setInterpolator(new DecelerateInterpolator());
        cameraAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mCameraTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        printDebug("--------" + mContainerLayout.getY() + " " + mContainerLayout.getX());
        // The container starts 30dp below its current y and rises back to it, beginning 200 ms in
        // and finishing at 500 ms, after the 300 ms lift; it is made visible only when it starts
        // moving.
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(mContainerLayout, "y",
                mContainerLayout.getY() + CoordinateUtils.dp2px(mContext, 30), mContainerLayout.getY()).setDuration(300);
        containerAnimator.setInterpolator(new DecelerateInterpolator());
        containerAnimator.setStartDelay(200);
        containerAnimator.setDuration(300);
        containerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mContainerLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // All three animators run in parallel, and only the lift's end callback drives the state
        // change.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, cameraAnimator, containerAnimator);
        animatorSet.start();
    }

    /**
     * Resets to the closed look at once without animating; translationY, mIsOpen, the camera label
     * and any queued frame messages are left as they are.
     */
    public void closeOptionWidget() {
        mState = STATE_NORMAL;
        mContainerLayout.setVisibility(INVISIBLE);
        mBreakAngleView.setBackgroundResource(mBreakAngleAnimations[0]);
        mAnimation = false;
    }

    /**
     * 关闭选择界面
     */
    public void closeOptionWidgetWithAnima() {
        // mIsOpen drops at once, while mState changes only in the lift's end callback.
        mIsOpen = false;
        mAnimation = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0).setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the view is back at translationY 0, the rows are hidden and the frames run
                // backward to 0, which clears mAnimation.
                mState = STATE_NORMAL;
                mContainerLayout.setVisibility(INVISIBLE);
                startOpenBreakAngleAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ObjectAnimator cameraAnimator = ObjectAnimator.ofFloat(mCameraTextView, "alpha", 1, 0).setDuration(300);
        cameraAnimator.setInterpolator(new DecelerateInterpolator());
        cameraAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The camera label is hidden after fading out, which pairs with the VISIBLE set in
                // the open path.
                mCameraTextView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        printDebug("--------" + mContainerLayout.getY() + " " + mContainerLayout.getX());
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(mContainerLayout, "y",
                mContainerLayout.getY(), mContainerLayout.getY()).setDuration(300);
        containerAnimator.setInterpolator(new DecelerateInterpolator());
        containerAnimator.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, cameraAnimator, containerAnimator);
        animatorSet.start();
    }

    /**
     * Returns the requested state, which changes at the start of a slide, not the settled mState.
     */
    public boolean isOpen() {
        return mIsOpen;
    }

    /***
     * 启动动画
     */
    private void startCloseBreakAngleAnimation() {
        printDebug("startCloseBreakAngleAnimation");
        Message msg = mHandler.obtainMessage(WHAT_CLOSE_BREAK_ANGLE);
        msg.arg1 = 1;
        mHandler.sendMessageDelayed(msg, DELAY_TIME);
    }

    /**
     * Starts at the last frame and steps down; together with the handler this covers indices 10 to
     * 0 in 11 messages, reaching frame 0 after about 220 ms.
     */
    private void startOpenBreakAngleAnimation() {
        printDebug("startOpenBreakAngleAnimation");
        Message msg = mHandler.obtainMessage(WHAT_OPEN_BREAK_ANGLE);
        msg.arg1 = mBreakAngleAnimations.length - 1;
        mHandler.sendMessageDelayed(msg, DELAY_TIME);
    }

    private void printDebug(String message) {
        Logger.d(TAG + " " + message);
    }

    /**
     * onCameraClick fires on every accepted camera click, whether it opens or closes; onItemClick
     * passes the row index, which indexes the arrays given to setItems.
     */
    public interface OnItemClickListener {
        public void onCameraClick(View view);

        public void onItemClick(View view, int position);
    }

}
