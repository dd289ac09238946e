package tech.cytetro.support.logging;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receivers of log events; Defaults.log gives an implementation that writes nothing.
 */
public interface Logger {

    /**
     * Log current event.
     * @param tag category of the text.
     * @param text message to log.
     */
    void log(String tag, String text);

    public static final class Defaults {

        // Default implementation only checks its arguments and discards the message.
        public static void log(Logger logger, String tag, String text) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(text, "text");
        }
    }

}
