/*
 * Gson adapter that turns a JSON string into a Joda LocalDateTime, registered in
 * PlayQueueJsonMarshaller.
 */
package sg.vallavio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;

public class LocalDateTimeDeserializer implements JsonDeserializer<LocalDateTime> {

	@Override
	public LocalDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		// The text goes to Joda's constructor, which throws for a non-primitive or unparsable
		// value.
		return new LocalDateTime(json.getAsJsonPrimitive().getAsString());
	}
}
