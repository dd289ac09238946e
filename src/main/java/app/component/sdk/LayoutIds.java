/*
 * Holds one layout resource id, equal to the R.layout id of the same name.
 */
package app.component.sdk;

import app.component.R;

public final class LayoutIds {

   public static final int scanner_activity = R.layout.scanner_activity;

}
