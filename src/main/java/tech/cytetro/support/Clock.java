/*
 * Reads the current time in milliseconds since the epoch from System.currentTimeMillis.
 */
package tech.cytetro.support;

public final class Clock {
    public static final long millis() {
        return System.currentTimeMillis();
    }
}
