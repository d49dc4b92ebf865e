/*
 * Maps animation progress to a damped sine wiggle with wiggleCount half-waves, so the default 8
 * gives four full swings.
 */
package nl.daldevio.android.cleaner.ui.animation;

import android.view.animation.Interpolator;

public class WiggleInterpolator implements Interpolator {

    private int wiggleCount = 8;

    @Override
    public float getInterpolation(float x) {

        double goldenRatioConjugate = Math.abs((1 - Math.sqrt(5.0)) / 2.0);
        // The envelope 1/(x+0.618)-0.618 is 1 at x=0 and 0 at x=1.
        return (float) (Math.sin(this.wiggleCount * Math.PI * x) * ((1.0 / (x + goldenRatioConjugate)) - goldenRatioConjugate));

    }

    public void setWiggleCount(int wiggleCount) {
        this.wiggleCount = wiggleCount;
    }
}
