package sg.vallavio.config;

/**
 * A JSON text or a stored value that cannot be turned into a config object. Unchecked, since
 * ContentProviderHelper.get/getAll and GsonListJsonMarshaller.deserialize throw it undeclared.
 */
public class ConfigParserException extends RuntimeException {

    public ConfigParserException(String message) {
        super(message);
    }

    public ConfigParserException(Throwable cause) {
        super(cause);
    }

    public ConfigParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
