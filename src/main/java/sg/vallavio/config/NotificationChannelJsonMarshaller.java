package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads and writes a list of NotificationChannel; invalid items are dropped on read.
 */
public class NotificationChannelJsonMarshaller extends GsonListJsonMarshaller<NotificationChannel> {

    @Override
    public Type getType() {
        return new TypeToken<List<NotificationChannel>>() {}.getType();
    }
}
