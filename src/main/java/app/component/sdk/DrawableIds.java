/*
 * Holds two drawable resource ids, each equal to the R.drawable id of the same name.
 */
package app.component.sdk;

import app.component.R;

public final class DrawableIds {

   public static final int flash_off = R.drawable.flash_off;
   public static final int flash_on = R.drawable.flash_on;

}
