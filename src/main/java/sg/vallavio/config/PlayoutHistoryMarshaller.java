package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads and writes a list of PlayoutHistoryItem; invalid items are dropped on read.
 */
public class PlayoutHistoryMarshaller extends GsonListJsonMarshaller<PlayoutHistoryItem> {

    @Override
    public Type getType() {
        return new TypeToken<List<PlayoutHistoryItem>>() {}.getType();
    }
}
