package sg.vallavio.integration;

/**
 * A config API call that failed: no answer, or an answer other than 200.
 */
public class RadioactiveApiException extends Exception {

    public RadioactiveApiException(String message) {
        super(message);
    }

    public RadioactiveApiException(Throwable cause) {
        super(cause);
    }
}
