package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

/**
 * Writes a Joda LocalDate as a JSON string in ISO-8601 date form, as LocalDateDeserializer reads it.
 */
public class LocalDateSerializer implements JsonSerializer<LocalDate> {

	@Override
	public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {

		return new JsonPrimitive(src.toString());
	}
}
