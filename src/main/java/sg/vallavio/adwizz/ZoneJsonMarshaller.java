/*
 * Maps one Zone to and from JSON through a single Gson instance held by the marshaller, which
 * fills Zone's fields by reflection.
 */
package sg.vallavio.adwizz;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;

/**
 * Converts one Zone of an AdswizzZones map to and from JSON.
 */
public class ZoneJsonMarshaller extends JsonMarshaller<Zone> {

    private Gson gson = new Gson();

    @Override
    public Zone fromJson(String json) throws ConfigParserException {
        try {
            return gson.fromJson(json, Zone.class);
        } catch (JsonSyntaxException ex) {
            // Only malformed JSON is caught here; it is rethrown as the unchecked
            // ConfigParserException with Gson's exception as the cause.
            throw new ConfigParserException(ex);
        }
    }

    @Override
    public String toJson(Zone zone) throws ConfigParserException {
        return gson.toJson(zone);
    }
}
