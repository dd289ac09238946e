/*
 * Base for the app's fragments that gives each one JSON tools configured for the app's value
 * types. onCreate registers custom adapters for Uri, Date, Double, Integer, Boolean, YouTubeVideo
 * and String, then hands that Gson to a new JsonStore, so subclasses should use gson or jsonStore
 * only from onCreate onward. The static dismissDialog helper is shared with BaseActivity, which
 * calls it when pausing.
 */
package tech.cytetro.kit.ui.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import app.component.gson.adapter.BooleanAdapter;
import app.component.gson.adapter.DateAdapter;
import app.component.gson.adapter.DoubleAdapter;
import app.component.gson.adapter.IntegerAdapter;
import app.component.gson.adapter.StringAdapter;
import app.component.gson.adapter.UriAdapter;
import app.component.gson.adapter.YouTubeVideoAdapter;
import app.component.data.store.JsonStore;
import tech.cytetro.kit.core.model.YouTubeVideo;

/**
 * Each fragment builds its own Gson with custom type adapters in onCreate. gson and jsonStore are
 * null before then.
 */
public abstract class BaseFragment extends Fragment {
    protected Gson gson;
    protected JsonStore jsonStore;


    /**
     * Does nothing for a null dialog or for one that is not currently showing.
     */
    public static void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Uri.class, new UriAdapter())
                .registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanAdapter())
                .registerTypeAdapter(YouTubeVideo.class, new YouTubeVideoAdapter())
                .registerTypeAdapter(String.class, new StringAdapter())
                .create();

        jsonStore = new JsonStore(gson);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
