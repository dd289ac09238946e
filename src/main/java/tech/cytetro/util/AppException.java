/*
 * Checked exception base for this package, built from a message and an optional cause.
 */
package tech.cytetro.util;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
