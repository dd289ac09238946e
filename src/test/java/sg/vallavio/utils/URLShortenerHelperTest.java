/*
 * Runs URLShortenerHelper against a stub shortener server started once for the class with the key
 * "k-123". A correct key must give a link under the server's own base with a word-character path,
 * also when the endpoint already has a query string. A refused request, from a wrong key or a null
 * key, must hand back the original Uri.
 */
package sg.vallavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shortener.ShortenerServer;

@RunWith(RobolectricTestRunner.class)
public class URLShortenerHelperTest {

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startShortener() throws Exception {
        // Port 0 takes a free port; base is built from the port actually bound.
        server = ShortenerServer.start(0, "k-123");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopShortener() {
        server.stop(0);
    }

    @Test
    public void returnsTheShortLink() {
        Uri link = Uri.parse("https://radio.example/songs?id=7");
        Uri shortLink = new URLShortenerHelper(Uri.parse(base + "/v1/shortLinks"), "k-123").generateShortUrl(link);
        // The link is passed as the message so a failed match shows what came back.
        assertTrue(shortLink.toString(), shortLink.toString().matches(base + "/\\w+"));
    }

    @Test
    public void addsTheKeyAfterAnEndpointQuery() {
        // The endpoint already has a query, so the key has to be joined onto it rather than start
        // a second one.
        Uri shortLink = new URLShortenerHelper(Uri.parse(base + "/v1/shortLinks?source=app"), "k-123")
                .generateShortUrl(Uri.parse("https://radio.example/djs"));
        assertTrue(shortLink.toString(), shortLink.toString().matches(base + "/\\w+"));
    }

    @Test
    public void returnsTheOriginalWhenTheServerRefuses() {
        Uri link = Uri.parse("https://radio.example/events");
        assertEquals(link, new URLShortenerHelper(Uri.parse(base + "/v1/shortLinks"), "wrong").generateShortUrl(link));
        // A null key is treated like a wrong one: no exception, just the original link.
        assertEquals(link, new URLShortenerHelper(Uri.parse(base + "/v1/shortLinks"), null).generateShortUrl(link));
    }
}
