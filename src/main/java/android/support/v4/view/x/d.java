package android.support.v4.view.x;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between at least two samples spread evenly over 0..1.
 */
abstract class d implements Interpolator
{
    private final float[] a;
    private final float b;
    
    protected d(final float[] a) {
        this.a = a;
        this.b = 1.0f / (this.a.length - 1);
    }
    
    public float getInterpolation(final float n) {
        if (n >= 1.0f) {
            return 1.0f;
        }
        if (n <= 0.0f) {
            return 0.0f;
        }
        // Clamping keeps min+1 in range. With 5 samples, n=0.6 gives index 2, 40% toward a[3].
        final int min = Math.min((int)(n * (this.a.length - 1)), this.a.length - 2);
        return this.a[min] + (n - min * this.b) / this.b * (this.a[min + 1] - this.a[min]);
    }
}
