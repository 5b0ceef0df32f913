/*
 * Animates a view's height with two value animators running side by side, and supplies listener
 * adapters that reduce Animator's four callbacks to one or two abstract hooks. resizeWithAnimation
 * converts each dp height to pixels, gives both animators the same duration and starts them
 * together. The three adapter classes forward only the start and/or end callback and leave cancel
 * and repeat empty, so subclasses implement just the hook they need.
 */
package com.zalrotia.sdk.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationUtils {
    /**
     * Heights are in dp and duration is in milliseconds. The view must already have layout params,
     * because both listeners read and modify them on every frame.
     */
    public static void resizeWithAnimation(final View view,
                                           int firstStartHeight, int firstEndHeight,
                                           int secondStartHeight, int secondEndHeight, int duration) {
        // ofInt interpolates whole pixel values. For example, 0 to 100 dp on a density of 2 runs
        // from 0 to 200 px.
        ValueAnimator firstAnimator = ValueAnimator
                .ofInt(CommonUtils.dpToPx(firstStartHeight), CommonUtils.dpToPx(firstEndHeight));
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Reassigning the params through setLayoutParams is what makes the new height take
                // effect in the next layout pass.
                int resizeHeight = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = resizeHeight;
                view.setLayoutParams(layoutParams);
            }
        });
        firstAnimator.setDuration(duration);

        ValueAnimator secondAnimator = ValueAnimator
                .ofInt(CommonUtils.dpToPx (secondStartHeight),
                        CommonUtils.dpToPx (secondEndHeight));
        // This listener writes the same LayoutParams.height field as the first one, so both
        // animations drive one property of the same view.
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int resizeHeight = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = resizeHeight;
                view.setLayoutParams(layoutParams);
            }
        });
        secondAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts both animators at once, and since their durations are equal they
        // also finish together.
        animatorSet.playTogether(firstAnimator, secondAnimator);
        animatorSet.start();
    }

    /**
     * Maps start to beforeStart and end to afterEnd. Android also calls onAnimationEnd after a
     * cancel, so afterEnd runs for cancelled animations too.
     */
    public static abstract class AnimatorListener implements Animator.AnimatorListener {
        public abstract void beforeStart(Animator animation);
        public abstract void afterEnd(Animator animation);
        @Override
        public void onAnimationStart(Animator animation) {
            beforeStart(animation);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            afterEnd(animation);
        }
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }

    /**
     * Use this when only the start of the animation matters; every other callback is a no-op.
     */
    public static abstract class StartAnimatorListener implements Animator.AnimatorListener {
        public abstract void beforeStart(Animator animation);
        @Override
        public void onAnimationStart(Animator animation) {
            beforeStart(animation);
        }
        @Override
        public void onAnimationEnd(Animator animation) {}
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }

    /**
     * Use this when only completion matters. As with AnimatorListener, a cancel still reaches
     * afterEnd through onAnimationEnd.
     */
    public static abstract class EndAnimatorListener implements Animator.AnimatorListener {
        public abstract void afterEnd(Animator animation);
        @Override
        public void onAnimationStart(Animator animation) {}
        @Override
        public void onAnimationEnd(Animator animation) {
            afterEnd(animation);
        }
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }
}
