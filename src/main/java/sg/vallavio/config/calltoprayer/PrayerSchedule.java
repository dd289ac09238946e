package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.IllegalFormatException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Pairs a display name with timing strings. Each string must parse as a Joda DateTime before the
 * instance exists. The array is stored as passed, not copied.
 */
public class PrayerSchedule implements Serializable {
    private static final long serialVersionUID = 3689136891316691058L;
    private String displayName;
    private String[] timings;

    public PrayerSchedule(final String displayName, final String[] timings) throws IllegalFormatException {
        if (timings == null) throw new NullPointerException("Timings cannot be null");

        checkTimingsValidity(timings);

        this.displayName = displayName;
        this.timings = timings;
    }

    /**
     * Checks whether the contents of the argument timings are in valid ISO8601 date-time format,
     * called upon creation of a new PrayerSchedule instance.
     * @throws IllegalFormatException
     */
    private void checkTimingsValidity(String[] timings) throws IllegalFormatException {
        try {
            for (String timing : timings) {
                // The parsed value is discarded; only parsing matters. An unparseable string
                // throws IllegalArgumentException, so no instance is created.
                new DateTime(timing);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerSchedule schedule = (PrayerSchedule) o;

        if (displayName != null ? !displayName.equals(schedule.displayName) : schedule.displayName != null)
            return false;
        if (!Arrays.equals(timings, schedule.timings)) return false;

        return true;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return prayer timings in device's default timezone by default, but can take any timezone as an argument.
     */
    public DateTime[] getLocalTimings(final DateTimeZone timezone) {
        // Output order matches the stored strings, and an empty array yields an empty result. UTC
        // applies only to strings without their own offset; a string with an offset keeps its
        // instant.
        final DateTime[] result = new DateTime[timings.length];
        int index = 0;
        for (String timing : timings) {
            // Timings are stored in UTC and converted to the requested timezone.
            DateTime dateTime = new DateTime(timing, DateTimeZone.UTC).toDateTime(timezone);
            result[index++] = dateTime;
        }

        return result;
    }

    /**
     * @return Prayer timings in UTC time.
     */
    public DateTime[] getUTCTimings() {
        return this.getLocalTimings(DateTimeZone.UTC);
    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        // Arrays.hashCode matches the element-wise Arrays.equals in equals, so equal schedules
        // hash equally.
        result = 31 * result + Arrays.hashCode(timings);
        return result;
    }

    /**
     * Uses the device's default zone at call time.
     */
    public DateTime[] getLocalTimings() {
        return this.getLocalTimings(DateTimeZone.getDefault());
    }
}
