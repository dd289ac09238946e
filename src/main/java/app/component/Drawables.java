package app.component;

/**
 * Drawable ids copied from R.
 */
public final class Drawables {

   public static final int ic_hearts_empty = R.drawable.ic_hearts_empty;
   public static final int ic_hearts_filled = R.drawable.ic_hearts_filled;

}
