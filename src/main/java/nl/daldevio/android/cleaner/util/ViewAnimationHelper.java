package nl.daldevio.android.cleaner.util;

import android.view.View;

/**
 * Fades views in and out. A faded-out view ends GONE, so it no longer takes space or touches.
 */
public class ViewAnimationHelper {

    /**
     * Duration of fadeViewBetweenVisibleAndGone, the same as the other callers' fades.
     */
    private static final int FADE_DURATION = 300;

    /**
     * Makes the view visible and fades it from its current alpha to opaque; a view that was not
     * visible starts transparent.
     */
    public static void fadeInView(View view, int duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        // A new animation cancels a running fade-out, and with it the fade-out's end action.
        view.animate().alpha(1f).setDuration(duration);
    }

    /**
     * Fades the view to transparent, then sets it GONE.
     */
    public static void fadeOutView(final View view, int duration) {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades in for View.VISIBLE, fades out to GONE for any other visibility.
     */
    public static void fadeViewBetweenVisibleAndGone(View view, int visibility) {
        if (visibility == View.VISIBLE) {
            fadeInView(view, FADE_DURATION);
        } else {
            fadeOutView(view, FADE_DURATION);
        }
    }
}
