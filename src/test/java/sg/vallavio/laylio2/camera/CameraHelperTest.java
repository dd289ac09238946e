/*
 * Drives CameraHelper through four picture actions against a local kit API server and checks each
 * emitted payload's value and uri, read by reflection. Payloads reach a subscriber that queues
 * them, so the test thread blocks on the queue for each one. The cases run in a fixed order
 * because the last one stops the server.
 */
package sg.vallavio.laylio2.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rx.functions.Action1;

import sg.vallavio.laylio2.CameraActionPayload;
import stubs.kitapi.KitApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHelperTest {

    /** A field of the payload (nothing in the app reads it back yet). */
    private static Object field(CameraActionPayload payload, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed. field.get on a
        // null payload, which is what a timed-out poll returns, throws NullPointerException, so a
        // missing emission fails the test instead of hanging.
        Field field = CameraActionPayload.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(payload);
    }

    @Test
    public void emitsTheMatchValueAndTheUriAloneForANoMatchAMissingFileOrAFailedSearch() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back.
        HttpServer server = KitApiServer.start(0, "stubs/kitapi", 3600);
        System.setProperty("kit.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BlockingQueue<CameraActionPayload> payloads = new LinkedBlockingQueue<>();
        try {
            CameraHelper helper = new CameraHelper(activity);
            helper.getCameraActionPayloadSubject().subscribe(new Action1<CameraActionPayload>() {
                @Override
                public void call(CameraActionPayload payload) {
                    payloads.add(payload);
                }
            });

            Uri stripes = Uri.fromFile(new File("stubs/kitapi/stripes.png").getAbsoluteFile());
            helper.handleCameraAction(stripes);
            CameraActionPayload match = payloads.poll(60, TimeUnit.SECONDS);
            assertEquals("https://www.example.com/kit/stripes", field(match, "value"));
            assertEquals(stripes, field(match, "uri"));

            File grey = new File(activity.getCacheDir(), "grey.png");
            Bitmap plain = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            // An opaque, uniform grey 400 by 400 picture is expected to find no match, so its
            // payload's value stays null.
            plain.eraseColor(0xff808080);
            try (FileOutputStream out = new FileOutputStream(grey)) {
                plain.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            helper.handleCameraAction(Uri.fromFile(grey));
            CameraActionPayload miss = payloads.poll(60, TimeUnit.SECONDS);
            assertNull(field(miss, "value"));
            assertEquals(Uri.fromFile(grey), field(miss, "uri"));

            Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png"));
            helper.handleCameraAction(missing);
            // A file that doesn't exist still yields a payload carrying its uri. Only the uri is
            // checked, and the wait is two seconds.
            assertEquals(missing, field(payloads.poll(2, TimeUnit.SECONDS), "uri"));

            // Stopping the server first makes the search for the same matching picture fail. That
            // must still emit a payload with a null value and the uri.
            server.stop(0);
            helper.handleCameraAction(stripes);
            CameraActionPayload failed = payloads.poll(60, TimeUnit.SECONDS);
            assertNull(field(failed, "value"));
            assertEquals(stripes, field(failed, "uri"));
        } finally {
            // Clearing the property keeps the local address out of later tests in the same JVM.
            System.clearProperty("kit.baseUrl");
            server.stop(0);
        }
    }
}
