/*
 * Reads typed values from a map through unchecked casts; a missing key gives null, and a value of
 * the wrong type throws ClassCastException.
 */
package tech.cytetro.util;

import java.util.List;
import java.util.Map;

public class MapValues {

    public static String getString(Map<String, Object> map, String key) {
        return (String) map.get(key);
    }

    public static List<String> getStringList(Map<String, Object> map, String key) {
        return (List<String>) map.get(key);
    }

}
