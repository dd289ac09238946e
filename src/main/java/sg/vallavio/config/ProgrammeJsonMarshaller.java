package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.programmes.Programme;

/**
 * Reads and writes a list of Programme; invalid items are dropped on read.
 */
public class ProgrammeJsonMarshaller extends GsonListJsonMarshaller<Programme> {

    @Override
    public Type getType() {
        return new TypeToken<List<Programme>>() {}.getType();
    }
}
