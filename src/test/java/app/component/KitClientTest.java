/*
 * Runs the kit client against a local stub HTTP server and checks what matchImageAll returns: a
 * match, a no-match, a refused login, the size of the uploaded JPEG, and how the token is reused
 * and logged. Each test gets a fresh server on a free port, and its address reaches the client
 * through the kit.baseUrl system property. The helpers build bitmaps, wait on the suspend call
 * from Java and pick out the client's error-level log lines.
 */
package app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.serialization.json.Json;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubs.kitapi.KitApiServer;
import tech.cytetro.api.model.PayloadData;
import tech.cytetro.api.model.ScanErrorDetail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitClientTest {
    private HttpServer server;

    @Before
    public void startKit() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = KitApiServer.start(0, "stubs/kitapi", 5);
        // The property carries the stub's address to the client and is cleared after each test.
        System.setProperty("kit.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        KitClient.Companion.init(RuntimeEnvironment.getApplication(), "YOUR_AIQ_APP_ID", "YOUR_AIQ_APP_SECRET", "99", true, true);
    }

    @After
    public void stopKit() {
        server.stop(0);
        // Clearing it keeps the stub address from reaching later tests.
        System.clearProperty("kit.baseUrl");
    }

    /** Calls the kit as the app's Java callers do, with a continuation. */
    static PayloadData match(Bitmap bitmap) throws Exception {
        // matchImageAll is a suspend function, so Java passes a continuation as its last argument,
        // and resumeWith completes this future with the result.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        KitClient.Companion.matchImageAll(bitmap, new Continuation<PayloadData>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { answer.complete(result); }
        });
        // Waits at most 30 seconds; after that, get throws TimeoutException and the test fails.
        return (PayloadData) answer.get(30, TimeUnit.SECONDS);
    }

    /**
     * Serializes the answer's error detail back to JSON so tests can search its file text, such as
     * abc.jpg (500x500 JPEG).
     */
    static String file(PayloadData answer) {
        return Json.Default.encodeToString(ScanErrorDetail.serializer(), answer.getDetail());
    }

    static Bitmap photo(String file) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(file));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static Bitmap plain(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Opaque mid grey (alpha ff, each channel 0x80), a flat image that the stub reports as no
        // match.
        bitmap.eraseColor(0xff808080);
        return bitmap;
    }

    @Test
    public void matchesAReferenceImageAndReportsANoMatch() throws Exception {
        PayloadData hit = match(photo("stubs/kitapi/stripes.png"));
        assertTrue(hit.isValid());
        assertTrue(hit.isSuccess());
        assertEquals(0, (int) hit.getCode());
        assertEquals("ref-stripes", hit.getId());
        assertEquals("https://www.example.com/kit/stripes", hit.getPayloadUrl());
        // get(1) is the second OCR entry of the stripes reference.
        assertEquals("Yellow and blue", hit.getOcr().get(1));

        PayloadData miss = match(plain(500, 500));
        assertFalse(miss.isValid());
        assertEquals(404, (int) miss.getCode());
        assertEquals("No match found", miss.getMessage());
        // The detail names the upload and its size, so the 500x500 image went up as a JPEG at its
        // own size.
        assertTrue(file(miss).startsWith("{\"file\":\"abc.jpg (500x500 JPEG)"));
    }

    @Test
    public void aWrongAppSecretEndsInTheServersRefusal() throws Exception {
        // Calling init again replaces the @Before setup with a wrong secret, and the stub answers
        // 401.
        KitClient.Companion.init(RuntimeEnvironment.getApplication(), "YOUR_AIQ_APP_ID", "wrong", "99", true, true);
        PayloadData refused = match(plain(500, 500));
        assertFalse(refused.isSuccess());
        assertEquals(401, (int) refused.getCode());
        assertEquals("Invalid or expired token", refused.getMessage());
    }

    @Test
    public void resizesBeforeUpload() throws Exception {
        // There are three cases: 2400x300 is halved to 1200x150, 300x600 is enlarged by 4/3 to
        // about 400x800 (the delta of 1 allows rounding), and 500x700 is sent unchanged.
        assertTrue(file(match(plain(2400, 300))).contains("(1200x150 JPEG)"));
        Matcher up = Pattern.compile("\\((\\d+)x(\\d+) JPEG\\)").matcher(file(match(plain(300, 600))));
        assertTrue(up.find());
        assertEquals(400, Integer.parseInt(up.group(1)), 1);
        assertEquals(800, Integer.parseInt(up.group(2)), 1);
        assertTrue(file(match(plain(500, 700))).contains("(500x700 JPEG)"));
    }

    @Test
    public void reusesTheTokenUntilItExpires() throws Exception {
        match(plain(500, 500));
        match(plain(500, 500));
        // Two matches in a row authenticate once, and after a wait of over 5 seconds the third
        // authenticates again.
        assertEquals(1, logs("re-auth").size());
        Thread.sleep(5100);
        match(plain(500, 500));
        assertEquals(2, logs("re-auth").size());

        // The first response log line carries the token, and the logged request headers must send
        // it after Bearer, Base64-encoded from its UTF-8 bytes.
        Matcher token = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(logs("<----------").get(0));
        assertTrue(token.find());
        String encoded = Base64.getEncoder().encodeToString(token.group(1).getBytes("UTF-8"));
        assertTrue(logs("headers:").get(0).contains("Bearer " + encoded));
        String body = logs("body=").get(0);
        // The logged request body shows the app id but shows the secret only as ***.
        assertTrue(body.contains("YOUR_AIQ_APP_ID") && body.contains("***") && !body.contains("YOUR_AIQ_APP_SECRET"));
    }

    /**
     * Collects the ERROR-level messages under the client's log tag that contain the given text, in
     * logging order.
     */
    static List<String> logs(String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AIQApi")) {
            if (item.msg.contains(start) && item.type == Log.ERROR) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
