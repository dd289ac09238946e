/*
 * Limits a float to a range: clamp(1.5, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0.
 */
package app.component.util.math;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * value limited to min..max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
