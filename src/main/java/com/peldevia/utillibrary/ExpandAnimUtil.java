package com.peldevia.utillibrary;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Animates a view's height, for expanding and collapsing sections. */
public class ExpandAnimUtil {

    /** A listener whose callbacks do nothing unless overridden. */
    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }

    public static void animateHeight(final View view, int from, int to, long duration, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue(), view);
            }
        });
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    public static void setHeight(int height, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
