/*
 * AppException subtype taking a message and, optionally, the cause it wraps.
 */
package tech.cytetro.util;

public class WrappedException extends AppException {

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
