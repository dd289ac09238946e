package app.component.sdk.support.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kit's own flags, kept in one private SharedPreferences file.
 */
public final class Preferences {

    private static final String NAME = "iqkit_preferences";

    private Preferences() {
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * false for a key never stored.
     */
    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
