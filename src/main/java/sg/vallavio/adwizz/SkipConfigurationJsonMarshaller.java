/*
 * Maps SkipConfiguration to and from JSON with a plain Gson instance that matches its fields by
 * name. JsonSyntaxException is rethrown as ConfigParserException; toJson wraps nothing.
 */
package sg.vallavio.adwizz;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

/**
 * Converts one SkipConfiguration of an AdswizzZones map to and from JSON.
 */
public class SkipConfigurationJsonMarshaller extends JsonMarshaller<SkipConfiguration> {

    private Gson gson = new Gson();

    @Override
    public SkipConfiguration fromJson(String json) throws ConfigParserException {
        try {
            // {"allowed": true, "afterSeconds": 5} fills both fields, and any key left out stays
            // false or 0.
            return gson.fromJson(json, SkipConfiguration.class);
        } catch (JsonSyntaxException ex) {
            throw new ConfigParserException(ex);
        }
    }

    @Override
    public String toJson(SkipConfiguration skipConfiguration) throws ConfigParserException {
        return gson.toJson(skipConfiguration);
    }
}
