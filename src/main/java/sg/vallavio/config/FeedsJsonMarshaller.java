package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.news.Feed;

/**
 * Reads and writes a list of Feed; invalid items are dropped on read.
 */
public class FeedsJsonMarshaller extends GsonListJsonMarshaller<Feed> {

    @Override
    public Type getType() {
        return new TypeToken<List<Feed>>() {}.getType();
    }
}
