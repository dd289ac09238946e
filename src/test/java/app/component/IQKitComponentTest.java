/*
 * Checks the Gson that IQKitComponent provides after init. It reads numbers and booleans sent as
 * strings, a number into a String field, and the link, video and date from plain values, then
 * writes those three back as the same plain values.
 */
package app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.cytetro.kit.core.model.YouTubeVideo;

@RunWith(RobolectricTestRunner.class)
public class IQKitComponentTest {
    static class Sample {
        Integer count;
        Double price;
        Boolean on;
        String label;
        Uri link;
        YouTubeVideo video;
        Date when;
    }

    @Test
    public void gsonReadsValuesSentAsStringsAndWritesUriVideoAndDateAsPlainValues() {
        IQKitComponent.init(RuntimeEnvironment.getApplication());
        Gson gson = IQKitComponent.getInstance().getGson();
        // when is 1000 milliseconds since the epoch, and the link's query holds raw < and >
        // characters.
        Sample s = gson.fromJson("{\"count\":\"3\",\"price\":\"2.5\",\"on\":\"true\",\"label\":7,"
                + "\"link\":\"https://www.example.com/a?b=<c>\",\"video\":\"abc\",\"when\":1000}", Sample.class);
        assertEquals(Integer.valueOf(3), s.count);
        assertEquals(2.5, s.price, 0);
        assertTrue(s.on);
        assertEquals("7", s.label);
        assertEquals("<c>", s.link.getQueryParameter("b"));
        assertEquals("abc", s.video.toString());
        assertEquals(1000, s.when.getTime());
        String json = gson.toJson(s);
        // The expected text keeps = and <c> unescaped, while Gson escapes them by default, so this
        // also checks the writer's escaping setting.
        assertTrue(json, json.contains("\"link\":\"https://www.example.com/a?b=<c>\",\"video\":\"abc\",\"when\":1000"));
    }
}
