/*
 * Maps Duration to and from JSON with a plain Gson instance, which fills the seconds field by
 * name. JsonSyntaxException, Gson's error for malformed or mistyped JSON, is rethrown as
 * ConfigParserException; toJson wraps nothing.
 */
package sg.vallavio.adwizz;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

/**
 * Converts one Duration of an AdswizzZones map to and from JSON.
 */
public class DurationJsonMarshaller extends JsonMarshaller<Duration> {

    private Gson gson = new Gson();

    @Override
    public Duration fromJson(String json) throws ConfigParserException {
        try {
            // {"seconds": 30} gives a Duration of 30 seconds, and a missing key leaves the field
            // at 0.
            return gson.fromJson(json, Duration.class);
        } catch (JsonSyntaxException ex) {
            throw new ConfigParserException(ex);
        }
    }

    @Override
    public String toJson(Duration duration) throws ConfigParserException {
        return gson.toJson(duration);
    }
}
