/*
 * Gson adapter that turns a JSON value's text into an Android Uri through Uri.parse.
 */
package sg.vallavio.config;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer  implements JsonDeserializer<Uri>  {

	@Override
	public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		// getAsString accepts any primitive as text, so the number 42 becomes "42".
		return Uri.parse(json.getAsString());
	}
}
