/*
 * Holds seven drawable resource ids as constants. Each one equals the R.drawable id of the same
 * name, so code can name these images through this class alone.
 */
package app.component;

/**
 * Drawable ids copied from R.
 */
public final class Drawables {

   public static final int ic_hearts_empty = R.drawable.ic_hearts_empty;
   public static final int ic_hearts_filled = R.drawable.ic_hearts_filled;
   public static final int bar_texture = R.drawable.bar_texture;
   public static final int btn_rounded_gradient = R.drawable.btn_rounded_gradient;
   public static final int btn_scan = R.drawable.btn_scan;
   public static final int btn_scan_on = R.drawable.btn_scan_on;
   public static final int scanning_whiteframe = R.drawable.scanning_whiteframe;

}
