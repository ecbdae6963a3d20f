/*
 * Checks a five-sample subclass both at the clamped ends and between samples, with each expected
 * value worked out by hand from its table.
 */
package android.support.v4.view.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LookupTableInterpolatorTest {
    /** Hands in its samples as the support library's interpolators do. */
    static class Five extends LookupTableInterpolator {
        private static final float[] VALUES = {0f, 0.1f, 0.3f, 0.6f, 1f};
        Five() {
            super(VALUES);
        }
    }

    private final LookupTableInterpolator interpolator = new Five();

    @Test
    public void endsAndBeyondGiveZeroAndOne() {
        // Inputs at or beyond either end return exactly 0 or 1 before the table is read.
        assertEquals(0f, interpolator.getInterpolation(-0.5f), 0f);
        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1.5f), 0f);
    }

    @Test
    public void interpolatesBetweenTheSamplesAroundThePoint() {
        // 0.125 lies halfway across the first gap of width 0.25, so the result is 0 + 0.5 * 0.1 =
        // 0.05.
        assertEquals(0.05f, interpolator.getInterpolation(0.125f), 1e-6f);
        assertEquals(0.42f, interpolator.getInterpolation(0.6f), 1e-6f);
        // 0.9 takes index 3 and is 60% of the way toward the last sample: 0.6 + 0.6 * 0.4 = 0.84.
        assertEquals(0.84f, interpolator.getInterpolation(0.9f), 1e-6f);
    }
}
