/*
 * Holds four string resource ids as constants, each equal to the R.string id of the same name, for
 * code that names them through this class.
 */
package app.component.sdk;

import app.component.R;

public final class StringIds {

   public static final int camera_permission_dialog_message = R.string.camera_permission_dialog_message;
   public static final int camera_permission_dialog_title = R.string.camera_permission_dialog_title;
   public static final int camera_steady_warning = R.string.camera_steady_warning;
   public static final int general_error = R.string.general_error;

}
