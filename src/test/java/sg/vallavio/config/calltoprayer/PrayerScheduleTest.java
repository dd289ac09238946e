/*
 * Checks that PrayerSchedule parses its timing strings as UTC unless they carry an offset,
 * converts them to a given zone, and rejects unparsable text.
 */
package sg.vallavio.config.calltoprayer;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class PrayerScheduleTest {

    @Test
    public void convertsUtcTimingsToTheGivenZone() {
        PrayerSchedule schedule = new PrayerSchedule("Subuh", new String[]{"2026-12-17T21:30:00", "2026-12-17T05:00:00+08:00"});
        DateTime[] local = schedule.getLocalTimings(DateTimeZone.forOffsetHours(8));
        // 21:30 with no offset is UTC, so at +8 hours it becomes 05:30 on the next day of the
        // month.
        assertEquals(5, local[0].getHourOfDay());
        assertEquals(18, local[0].getDayOfMonth());
        assertEquals(5, local[1].getHourOfDay());
        // 05:00 at +08:00 is 21:00 UTC on the day before.
        assertEquals(21, schedule.getUTCTimings()[1].getHourOfDay());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnInvalidTiming() {
        new PrayerSchedule("Zohor", new String[]{"not a time"});
    }
}
