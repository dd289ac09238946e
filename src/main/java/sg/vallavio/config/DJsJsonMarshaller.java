package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.djs.DJ;

/**
 * Reads and writes a list of DJ; invalid items are dropped on read.
 */
public class DJsJsonMarshaller extends GsonListJsonMarshaller<DJ> {

    @Override
    public Type getType() {
        return new TypeToken<List<DJ>>() {}.getType();
    }
}
