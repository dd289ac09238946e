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
}
