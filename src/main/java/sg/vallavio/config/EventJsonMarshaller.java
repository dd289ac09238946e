package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.events.Event;

/**
 * Reads and writes a list of Event; invalid items are dropped on read.
 */
public class EventJsonMarshaller extends GsonListJsonMarshaller<Event> {

    @Override
    public Type getType() {
        return new TypeToken<List<Event>>() {}.getType();
    }
}
