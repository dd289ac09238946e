/*
 * Holds one style resource id, equal to the R.style id of the same name.
 */
package app.component.sdk;

import app.component.R;

public final class StyleIds {

   public static final int AlertDialogTheme = R.style.AlertDialogTheme;

}
