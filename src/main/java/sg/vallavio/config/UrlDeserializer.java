/*
 * Gson adapter that turns a JSON string into a java.net.URL.
 */
package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlDeserializer implements JsonDeserializer<URL> {

	@Override
	public URL deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
		    // Malformed text yields null for that field instead of failing the parse, so "abc",
		    // which has no protocol, becomes null.
		    return new URL(json.getAsJsonPrimitive().getAsString());
		} catch (MalformedURLException e) {
		    return null;
		}
	}
}
