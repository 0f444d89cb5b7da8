/*
 * Slides a tab fragment's title bar up out of sight and back down, each with a 500 ms decelerating
 * animation. injectView must be called first so both methods have the view. The view's enabled
 * flag also marks an animation in progress: each animation disables it at start and enables it at
 * end, and neither method starts while it is disabled, so overlapping calls are ignored.
 */
package me.pinv.pin.shaiba.modules.shaiba;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Shows and hides the title bar with a slide animation.
 */
public class TitleHiddenFragment extends BaseTabFragment {

    private View mTitlebar;

    protected void injectView(View rootView) {
        mTitlebar = rootView;
    }

    private void startTitleBarHiddenAnim() {
        if (mTitlebar.getVisibility() == View.VISIBLE && mTitlebar.isEnabled()) {
            // Moves up by its own height; e.g. a 120 px bar ends at translationY -120.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitlebar, "translationY", -mTitlebar.getHeight());

            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Left INVISIBLE rather than GONE, which is the state startTitleBarShowAnim
                    // requires.
                    mTitlebar.setVisibility(View.INVISIBLE);
                    mTitlebar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    private void startTitleBarShowAnim() {
        if (mTitlebar.getVisibility() == View.INVISIBLE && mTitlebar.isEnabled()) {

            // Animates back to translationY 0 from wherever the hide animation left it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitlebar, "translationY", 0.0f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTitlebar.setVisibility(View.VISIBLE);
                    mTitlebar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }
}
