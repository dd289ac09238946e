package sg.vallavio.utils;

/**
 * Unchecked, since callers such as ContentProviderHelper.getAll neither catch nor declare it.
 */
public class CompressorException extends RuntimeException {

    public CompressorException(String message) {
        super(message);
    }

    public CompressorException(String message, Throwable cause) {
        super(message, cause);
    }
}
