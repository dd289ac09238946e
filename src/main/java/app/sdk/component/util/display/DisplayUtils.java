/*
 * Converts density-independent pixels to pixels with the display metrics of the context's
 * resources: 10 dp at density 2 gives 20 px.
 */
package app.sdk.component.util.display;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts display units.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
