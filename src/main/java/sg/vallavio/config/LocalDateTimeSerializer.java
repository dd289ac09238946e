package sg.vallavio.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;

/**
 * Writes a Joda LocalDateTime as a JSON string in ISO-8601 date-time form, as
 * LocalDateTimeDeserializer reads it.
 */
public class LocalDateTimeSerializer implements JsonSerializer<LocalDateTime> {

	@Override
	public JsonElement serialize(LocalDateTime src, Type typeOfSrc, JsonSerializationContext context) {

		return new JsonPrimitive(src.toString());
	}
}
