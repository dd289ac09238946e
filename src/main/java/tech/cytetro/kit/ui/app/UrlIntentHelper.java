package tech.cytetro.kit.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a URL that is not a web page (mailto:, tel:, market:, ...) to the app that opens it.
 */
public final class UrlIntentHelper {

    private UrlIntentHelper() {
    }

    /**
     * Returns true when the URL was handed to another app, false when the web view should load it
     * (web schemes, or no app opens it).
     */
    public static boolean handle(Activity activity, Uri url) {
        final String scheme = url.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
