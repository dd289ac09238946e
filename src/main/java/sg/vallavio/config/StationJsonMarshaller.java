package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.stations.Station;

/**
 * Reads and writes a list of Station; invalid items are dropped on read.
 */
public class StationJsonMarshaller extends GsonListJsonMarshaller<Station> {

    @Override
    public Type getType() {
        return new TypeToken<List<Station>>() {}.getType();
    }
}
