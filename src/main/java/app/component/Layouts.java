/*
 * Holds five layout resource ids as constants. Each one equals the R.layout id of the same name,
 * so code can reach these layouts through this class.
 */
package app.component;

/**
 * Layout ids copied from R.
 */
public final class Layouts {

   public static final int fragment_search_result = R.layout.fragment_search_result;
   public static final int web_activity = R.layout.web_activity;
   public static final int web_fragment = R.layout.web_fragment;
   public static final int view_scanner_overlay_layout = R.layout.view_scanner_overlay_layout;
   public static final int view_searching_overlay_layout = R.layout.view_searching_overlay_layout;

}
