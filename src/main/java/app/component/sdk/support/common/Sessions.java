package app.component.sdk.support.common;

import android.content.Context;

import app.component.IQKitComponent;

/**
 * The kit's session: it exists once the kit has been initialised.
 */
public final class Sessions {

    private Sessions() {
    }

    public static void init(Context context) {
        IQKitComponent.init(context);
    }

    /**
     * true once the kit has been initialised, by KitClient.init or init here.
     */
    public static boolean isSessionValid(Context context) {
        try {
            IQKitComponent.getInstance();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
