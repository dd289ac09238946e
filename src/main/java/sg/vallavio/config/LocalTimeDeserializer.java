/*
 * Gson adapter that turns a JSON string into a Joda LocalTime.
 */
package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.LocalTime;

public class LocalTimeDeserializer implements JsonDeserializer<LocalTime>{

	@Override
	public LocalTime deserialize(JsonElement json, Type typeOfT,JsonDeserializationContext context) throws JsonParseException {

		// Non-primitive elements, or text Joda cannot read as a time, throw instead of yielding
		// null.
		return new LocalTime(json.getAsJsonPrimitive().getAsString());
	}
}
