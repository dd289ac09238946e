package app.component.data.store;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;

import tech.cytetro.kit.ui.app.UrlIntentHelper;

public class JsonStore {

    private final Gson gson;

    public JsonStore(Gson gson) {
        this.gson = gson;
    }

    /**
     * Hands a URL that is not a web page to the app that opens it; see UrlIntentHelper.
     */
    public boolean handleUri(Activity activity, Uri uri) {
        return UrlIntentHelper.handle(activity, uri);
    }
}
