/*
 * Holds one process-wide instance that lazily builds a Gson with custom type adapters and a
 * JsonStore built on that Gson. init must run before getInstance, and the context passed to it is
 * not kept. Both objects are created on first request and then reused, so every caller shares
 * them.
 */
package app.component;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import app.component.data.store.JsonStore;
import app.component.gson.adapter.BooleanAdapter;
import app.component.gson.adapter.DateAdapter;
import app.component.gson.adapter.DoubleAdapter;
import app.component.gson.adapter.IntegerAdapter;
import app.component.gson.adapter.StringAdapter;
import app.component.gson.adapter.UriAdapter;
import app.component.gson.adapter.YouTubeVideoAdapter;
import tech.cytetro.kit.core.model.YouTubeVideo;

public class IQKitComponent {

	private static IQKitComponent instance = null;

	private JsonStore repository;

	private Gson gson;

	private IQKitComponent(Context context) {
	}

	public static void init(Context context) {

		// Later calls keep the first instance and ignore their context.
		if (instance == null) {
			instance = new IQKitComponent(context);
		}
	}

	public static IQKitComponent getInstance() {

		// Calling this before init fails here rather than returning null.
		if (instance == null) {
			throw new RuntimeException("IQKitComponent has not been initialised");
		}

		return instance;
	}

	public Gson getGson() {
		if (gson != null) {
			return gson;
		} else {
			// HTML escaping is off, so characters such as < and & are written as they are; each
			// listed type, String included, goes through its own adapter instead of Gson's default
			// handling.
			return gson = new GsonBuilder().disableHtmlEscaping()
			                               .registerTypeAdapter(Uri.class, new UriAdapter())
			                               .registerTypeAdapter(Date.class,
					                               new DateAdapter())
			                               .registerTypeAdapter(Double.class,
					                               new DoubleAdapter())
			                               .registerTypeAdapter(Integer.class,
					                               new IntegerAdapter())
			                               .registerTypeAdapter(Boolean.class,
					                               new BooleanAdapter())
			                               .registerTypeAdapter(YouTubeVideo.class,
					                               new YouTubeVideoAdapter())
			                               .registerTypeAdapter(String.class,
					                               new StringAdapter())
			                               .create();
		}
	}

	public JsonStore getRepository() {

		if (repository != null) {
			return repository;
		} else {
			// The store shares the cached Gson, creating it first if it is not built yet.
			return repository = new JsonStore(getGson());
		}
	}

}
