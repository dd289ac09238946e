/*
 * Drives IqKitScannerActivity against a stub kit API server, with ScannerDevice standing in for
 * the camera and gallery and YuvImageJpeg shadowing JPEG conversion. Before each test the server
 * starts on a free port, its URL goes into the "kit.baseUrl" system property, the device is set up
 * with a stripes picture and KitClient is initialised; afterwards the server stops and the
 * property is cleared. Tests cover gallery picks ending in a result, no match or timeout, a QR
 * code in a preview frame, touch and key handling, hints, flash, zoom and frame rotation.
 */
package tech.cytetro.kit.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.component.KitClient;
import app.component.ViewIds;
import stubs.kitapi.KitApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpeg.class)
public class IqKitScannerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startKit() throws Exception {
        server = KitApiServer.start(0, "stubs/kitapi", 3600);
        // Set before KitClient.init, and cleared in stopKit so it does not carry into other tests.
        System.setProperty("kit.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        ScannerDevice.setUp(app, "stubs/kitapi/stripes.png");
        KitClient.Companion.init(app, "YOUR_AIQ_APP_ID", "YOUR_AIQ_APP_SECRET", "user", false, false);
    }

    @After
    public void stopKit() {
        server.stop(0);
        System.clearProperty("kit.baseUrl");
    }

    private IqKitScannerActivity open(boolean returnResult) {
        // With the extra true the scanner finishes with the payload as its result, read by
        // result().
        return ScannerDevice.open(new Intent(app, IqKitScannerActivity.class).putExtra("isShouldReturnResultActivity", returnResult));
    }

    /** An NV21 frame: luma from pixel (x, y), neutral chroma. */
    private static byte[] frame(Camera.Size size, BitMatrix dark) {
        // NV21 holds width*height luma bytes then half as many chroma bytes; 640x480 needs 307200
        // + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0, the rest 255.
                nv21[y * size.width + x] = (byte) (dark.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private static String result(Activity scanner) {
        // The payload is read from the "data" extra only after checking RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent().getStringExtra("data");
    }

    @Test
    public void galleryPickReturnsTheSavedPayloadWhenAsked() throws Exception {
        IqKitScannerActivity scanner = open(true);
        assertTrue(ScannerDevice.photos.isClosed()); // read for the thumbnail, then closed
        ScannerDevice.pick(scanner, "stubs/kitapi/stripes.png");
        // The searching overlay is up while the pick is looked up.
        assertTrue(((SearchingOverlayLayout) scanner.findViewById(ViewIds.searchingOverlay)).isShowing());
        ScannerDevice.waitFor(scanner::isFinishing);
        assertTrue(result(scanner).contains("\"id\":\"ref-stripes\""));
        // The matched payload is also stored under its id.
        assertEquals("ref-stripes", KitClient.database.searchResultDao().findById("ref-stripes").id);
    }

    @Test
    public void backFromTheResultScreenStopsTheSearchingDots() throws Exception {
        IqKitScannerActivity scanner = open(false);
        ScannerDevice.pick(scanner, "stubs/kitapi/stripes.png");
        SearchingOverlayLayout overlay = scanner.findViewById(ViewIds.searchingOverlay);
        // Waits until a result went to the result screen and the dots animator exists, then
        // resets; two seconds later the animator must not be running.
        ScannerDevice.waitFor(() -> scanner.resultDelivered && overlay.dotsAnimator != null);
        scanner.resetSearching(); // as onResume does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(overlay.dotsAnimator.isStarted());
    }

    @Test
    public void aNoMatchShowsTheErrorAndBackHidesIt() throws Exception {
        // A plain grey picture, written under target/, is one the stub finds no match for.
        Bitmap grey = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream("target/grey.png")) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IqKitScannerActivity scanner = open(false);
        ScannerDevice.pick(scanner, "target/grey.png");
        TextView title = scanner.findViewById(ViewIds.txtSearching);
        ScannerDevice.waitFor(() -> title.getText().toString().startsWith("No Search"));
        assertEquals("No Search Results Returned", title.getText().toString());
        assertTrue(((TextView) scanner.findViewById(ViewIds.txtError)).getText().toString().startsWith("Please ensure object is in focus"));
        ScannerDevice.screenshot(scanner, "target/scanner-no-match.png");
        // The back button hides the error overlay but keeps the scanner open.
        scanner.findViewById(ViewIds.btnBack).performClick();
        assertFalse(((SearchingOverlayLayout) scanner.findViewById(ViewIds.searchingOverlay)).isShowing());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void withTheKitApiDownEveryGalleryPickEndsInTimeOut() throws Exception {
        // With the server stopped before opening, every request fails; ten rounds check each pick
        // times out and back readies the next.
        server.stop(0);
        IqKitScannerActivity scanner = open(false);
        TextView title = scanner.findViewById(ViewIds.txtSearching);
        for (int i = 0; i < 10; i++) {
            ScannerDevice.pick(scanner, "stubs/kitapi/stripes.png");
            ScannerDevice.waitFor(() -> title.getText().toString().equals("Time Out"));
            assertEquals("Time Out", title.getText().toString());
            scanner.findViewById(ViewIds.btnBack).performClick();
        }
    }

    @Test
    public void aQrCodeLinkInAPreviewFrameFinishesWithTheQrPayload() throws Exception {
        IqKitScannerActivity scanner = open(true);
        View scan = scanner.findViewById(ViewIds.ibScan);
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)); // held: scans until released
        // Lets 800 ms of looper time pass with the button still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Camera camera = ScannerDevice.camera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encoded at preview size so each matrix cell maps onto one frame pixel.
        byte[] qr = frame(size, new QRCodeWriter().encode("https://www.example.com/qr", BarcodeFormat.QR_CODE, size.width, size.height));
        Thread.sleep(600); // the scanner takes one frame per 500 ms
        shadowOf(camera).invokePreviewCallback(qr);
        ScannerDevice.waitFor(scanner::isFinishing);
        String payload = result(scanner);
        assertTrue(payload, payload.contains("\"triggerName\":\"QR Code\"") && payload.contains("https://www.example.com/qr"));
    }

    @Test
    public void aCancelledPressAndTutorialTouchesStartNoScan() {
        IqKitScannerActivity scanner = open(false);
        ScannerOverlayLayout overlay = scanner.findViewById(ViewIds.scannerOverlay);
        View scan = scanner.findViewById(ViewIds.ibScan);
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A cancelled press is released without starting a scan.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(overlay.scanning);

        // In tutorial mode a press sets scanning at once and hides the gallery thumbnail.
        overlay.setTutorialMode();
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(overlay.scanning);
        assertEquals(View.INVISIBLE, scanner.findViewById(ViewIds.civGallery).getVisibility());
    }

    @Test
    public void hintsShowOnTheFirstRunOnlyAndBackClosesThemFirst() {
        IqKitScannerActivity first = open(false);
        View hints = first.findViewById(ViewIds.camera_hints);
        assertEquals(View.VISIBLE, hints.getVisibility());
        // The first back only hides the hints; the second finishes, and a later open shows none.
        first.onBackPressed();
        assertEquals(View.INVISIBLE, hints.getVisibility());
        assertFalse(first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(View.INVISIBLE, open(false).findViewById(ViewIds.camera_hints).getVisibility());
    }

    @Test
    public void flashCyclesOffAndTorchOnly() {
        IqKitScannerActivity scanner = open(false);
        View flash = scanner.findViewById(ViewIds.camera_button_bar_flash);
        // Clicks toggle torch and off, with no third mode.
        flash.performClick();
        assertEquals("torch", ScannerDevice.camera(scanner).getParameters().getFlashMode());
        flash.performClick();
        assertEquals("off", ScannerDevice.camera(scanner).getParameters().getFlashMode());
        flash.performClick();
        assertEquals("torch", ScannerDevice.camera(scanner).getParameters().getFlashMode());
    }

    private static void touch(View view, int action, float left, float right) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? left : right;
            at[i].y = 200;
        }
        // ACTION_DOWN carries only the left pointer; every other action carries both at y 200.
        int pointers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void volumeKeysStepATenthOfTheZoomAndPinchMapsOntoItsRange() {
        IqKitScannerActivity scanner = open(false);
        Camera camera = ScannerDevice.camera(scanner);
        // An empty frame is enough to trigger the zoom setup done on the first frame.
        shadowOf(camera).invokePreviewCallback(new byte[0]); // the first frame sets zoom up
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(scanner.dispatchKeyEvent(up));
        scanner.dispatchKeyEvent(up);
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Up, up, down at 3 per step gives 3; three more ups below reach 12.
        assertEquals(3, camera.getParameters().getZoom()); // steps of 30 / 10
        for (int i = 0; i < 3; i++) {
            scanner.dispatchKeyEvent(up);
        }

        View overlay = scanner.findViewById(ViewIds.scannerOverlay);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 300);
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        touch(overlay, MotionEvent.ACTION_MOVE, 80, 320); // the pinch starts at zoom 12, span 240
        // Span 380 - 20 = 360, 1.5 times the starting 240.
        touch(overlay, MotionEvent.ACTION_MOVE, 20, 380);
        assertEquals(12 + 15, camera.getParameters().getZoom()); // spread x1.5: +0.5 of 30
        // Span 180 is 0.75 of 240; the ratio is taken against the start, so zoom goes from 12, not
        // from 27.
        touch(overlay, MotionEvent.ACTION_MOVE, 110, 290);
        assertEquals(12 - 10, camera.getParameters().getZoom()); // x0.75: -(1 / 0.75 - 1) of 30
        touch(overlay, MotionEvent.ACTION_CANCEL, 110, 290);
    }

    @Test
    public void aFrameFromACameraMountedAt90DegreesIsTurnedUpright() {
        IqKitScannerActivity scanner = open(false);
        Camera camera = ScannerDevice.camera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix topDark = new BitMatrix(size.width, size.height);
        // Top half dark; turned 90 degrees clockwise, that half lands on the right, so width and
        // height swap and the right edge is dark.
        topDark.setRegion(0, 0, size.width, size.height / 2);
        Bitmap upright = scanner.decodeFrame(frame(size, topDark), camera);
        assertEquals(size.height, upright.getWidth());
        assertEquals(size.width, upright.getHeight());
        assertTrue(Color.red(upright.getPixel(upright.getWidth() - 5, 100)) < 50);
        assertTrue(Color.red(upright.getPixel(5, 100)) > 200);
    }
}
