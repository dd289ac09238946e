package app.component.helper.common;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text, such as a page's URL, through the system's share sheet.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void share(Context context, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
