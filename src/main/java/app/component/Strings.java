/*
 * Holds three string resource ids as constants, each equal to the R.string id of the same name.
 */
package app.component;

/**
 * String ids copied from R.
 */
public final class Strings {

   public static final int add_to_favourites = R.string.add_to_favourites;
   public static final int iqnect_cannot_open_page = R.string.iqnect_cannot_open_page;
   public static final int remove_from_favourites = R.string.remove_from_favourites;

}
