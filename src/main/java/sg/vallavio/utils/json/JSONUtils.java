package sg.vallavio.utils.json;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * The value to put into an org.json object: strings, numbers and booleans as they are, other
     * objects (a URL) as their text. Null stays null, so put leaves the key out.
     */
    public static Object toJSON(Object value) {
        return value == null ? null : JSONObject.wrap(value);
    }
}
