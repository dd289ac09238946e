/*
 * Holds one dimension resource id, equal to the R.dimen id of the same name.
 */
package app.component.sdk;

import app.component.R;

public final class DimenIds {

   public static final int camera_activity_bar_fixed_size = R.dimen.camera_activity_bar_fixed_size;

}
