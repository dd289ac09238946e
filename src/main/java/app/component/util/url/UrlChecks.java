package app.component.util.url;

import android.util.Patterns;

/**
 * Checks on page titles.
 */
public final class UrlChecks {

    private UrlChecks() {
    }

    /**
     * A title is not worth showing when it is empty or only a web address.
     */
    public static boolean isIgnored(String title) {
        return title == null || title.trim().isEmpty() || Patterns.WEB_URL.matcher(title.trim()).matches();
    }
}
