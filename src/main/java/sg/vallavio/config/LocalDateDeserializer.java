/*
 * Gson adapter that turns a JSON string into a Joda LocalDate.
 */
package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

public class LocalDateDeserializer implements JsonDeserializer<LocalDate>{

	@Override
	public LocalDate deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		// A non-primitive element, or text Joda cannot parse as a date, throws and fails the whole
		// Gson read.
		return new LocalDate(json.getAsJsonPrimitive().getAsString());
	}
}
