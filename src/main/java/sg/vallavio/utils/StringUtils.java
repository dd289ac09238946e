/*
 * Maps null to the empty string and returns any other value unchanged.
 */
package sg.vallavio.utils;

public class StringUtils {

    public static String EmptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
