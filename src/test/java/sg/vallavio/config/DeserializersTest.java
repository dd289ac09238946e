/*
 * Registers the config package's five deserializers on one Gson and checks that each reads its
 * type from a JSON string, and that an unparsable URL comes back as null instead of failing.
 */
package sg.vallavio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URL;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeserializersTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Uri.class, new UriDeserializer())
            .registerTypeAdapter(URL.class, new UrlDeserializer())
            .registerTypeAdapter(LocalDate.class, new LocalDateDeserializer())
            .registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer())
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeDeserializer())
            .create();

    @Test
    public void readsEachTypeFromItsString() {
        // The last path segment ignores the query, so ?x=1 leaves radio.
        assertEquals("radio", gson.fromJson("\"https://example.test/radio?x=1\"", Uri.class).getLastPathSegment());
        assertEquals("example.test", gson.fromJson("\"https://example.test/a\"", URL.class).getHost());
        // Joda types compare by value, so equals checks the parsed fields; the time has no seconds
        // part.
        assertEquals(new LocalDate(2026, 12, 17), gson.fromJson("\"2026-12-17\"", LocalDate.class));
        assertEquals(new LocalTime(5, 30), gson.fromJson("\"05:30\"", LocalTime.class));
        assertEquals(new LocalDateTime(2026, 12, 17, 5, 30), gson.fromJson("\"2026-12-17T05:30\"", LocalDateTime.class));
    }

    @Test
    public void aBadUrlGivesNull() {
        // java.net.URL rejects text with no protocol, and the deserializer turns that into null.
        assertNull(gson.fromJson("\"no protocol\"", URL.class));
    }
}
