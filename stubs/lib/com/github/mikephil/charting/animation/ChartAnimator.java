// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Grows the bars: the renderers draw each value times getPhaseY(), which runs from 0 to 1 while
 * animateY plays and is 1 otherwise.
 */
public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseY = 1f;

    /**
     * @param listener told on every step, to redraw the chart
     */
    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                listener.onAnimationUpdate(animation);
            }
        });
        phaseY = 0f;
        animator.start();
    }

    public float getPhaseY() {
        return phaseY;
    }
}
