/*
 * Writes a YouTubeVideo as the string its toString gives and reads one back by passing the JSON
 * string to its String constructor. JSON null maps to null in both directions.
 */
package app.component.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tech.cytetro.kit.core.model.YouTubeVideo;

public class YouTubeVideoAdapter extends TypeAdapter<YouTubeVideo> {

    @Override
    public void write(JsonWriter out, YouTubeVideo value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.toString());
        }
    }

    @Override
    public YouTubeVideo read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return new YouTubeVideo(in.nextString());
    }
}
