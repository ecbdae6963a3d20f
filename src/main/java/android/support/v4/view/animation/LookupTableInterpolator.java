/*
 * Maps an input in [0,1] to an output by linear interpolation between evenly spaced sample values,
 * returning exactly 0 or 1 at or beyond the ends.
 */
package android.support.v4.view.animation;

import android.view.animation.Interpolator;

abstract class LookupTableInterpolator implements Interpolator
{
    private final float[] values;
    private final float stepSize;
    
    protected LookupTableInterpolator(final float[] values) {
        this.values = values;
        // Input distance between neighbouring samples; with 5 values it is 0.25.
        this.stepSize = 1.0f / (this.values.length - 1);
    }
    
    public float getInterpolation(final float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // Clamping keeps min+1 in range. With 5 samples, input=0.6 gives index 2, 40% toward values[3].
        final int min = Math.min((int)(input * (this.values.length - 1)), this.values.length - 2);
        // Scales the input's fractional offset past sample min onto the gap between the two
        // neighbouring sample values.
        return this.values[min] + (input - min * this.stepSize) / this.stepSize * (this.values[min + 1] - this.values[min]);
    }
}
