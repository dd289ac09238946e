/*
 * AppException subtype built from a message only, with no cause.
 */
package tech.cytetro.util;

public class MessageException extends AppException {

    public MessageException(String message) {
        super(message);
    }
}
