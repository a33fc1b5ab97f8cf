package weltavik.ir.hadi.views;

import android.view.animation.Interpolator;

/**
 * An interpolator that approaches the end value with damped oscillations.
 */
public final class ElasticInterpolator implements Interpolator {
    private double damping;
    private int oscillations;

    public ElasticInterpolator() {
         this(3);
    }

    public ElasticInterpolator(int oscillations) {
        this.oscillations = oscillations;
        damping = 0.8F;
    }

    @Override
    public final float getInterpolation(float input) {
        // At input 0 the cosine is 1 and the bracket is 1, giving 0. At input 1 the bracket
        // becomes 0, giving 1 for any number of oscillations. In between, the bracket shrinks
        // toward 0 and scales the bounces that |cos| produces, and damping sets how fast it
        // shrinks early on.
        return (float) (-Math.abs(Math.cos(10.0F * input * oscillations / Math.PI)) * (1.0 - ((1.0 - input) * 2.0 * input * damping + (double) input * input)) + 1.0);
    }
}
