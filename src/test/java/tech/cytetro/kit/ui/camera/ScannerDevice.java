/*
 * A Robolectric helper that stages a device for the scanner activity and then drives it. setUp has
 * to run before open. It grants the permissions, stores camera 0's info and parameters in the
 * camera shadow, and installs a MediaStore provider that answers any query with one row. open
 * builds the activity, runs the main looper for 100 ms and hands the preview a surface. pick,
 * waitFor, texts and screenshot then act on the running activity. The static photos field is
 * shared by every caller and is replaced on each provider query.
 */
package tech.cytetro.kit.ui.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import app.component.ViewIds;

/** The phone under the scanner tests: camera, permissions, photo store and preview surface. */
final class ScannerDevice {
    /** The photo store's last answer. */
    static MatrixCursor photos;

    /** A back camera mounted at 90 degrees with zoom 0..30 and every flash mode; newestPhoto heads the photo store. */
    static void setUp(Application app, final String newestPhoto) {
        // frames only as the clock moves, so the searching dots cannot spin idle() forever
        ShadowChoreographer.setPaused(true);
        // Granted on the application shadow before any activity exists, so permission checks made
        // later by the scanner find both permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stores the info under camera id 0, which is the id opened next.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The camera is opened only to write its parameters. It is released right after, so this
        // setup holds no camera when the scanner opens its own.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // These raw keys are the ones read by Camera.Parameters' isZoomSupported, getMaxZoom,
        // getZoom and getSupportedFlashModes.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.set("zoom", 0);
        parameters.set("flash-mode-values", "off,on,auto,red-eye,torch");
        parameters.setFlashMode("off");
        camera.setParameters(parameters);
        camera.release();
        // The provider ignores the uri, projection, selection and order. Every query builds a
        // fresh one-row cursor, which also replaces photos. getType and insert return null, and
        // delete and update return 0.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                photos = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
                // A relative path resolves against the test's working directory, so
                // "stubs/kitapi/disc.png" becomes that path under the directory the build runs in.
                photos.addRow(new Object[] {new File(newestPhoto).getAbsolutePath()});
                return photos;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Starts the scanner as the manifest does and hands it the preview surface. */
    static IqKitScannerActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // 100 ms idle then runs the work it posted, and with the choreographer paused it also lets
        // frames advance.
        IqKitScannerActivity scanner = Robolectric.buildActivity(IqKitScannerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CameraView preview = scanner.findViewById(ViewIds.camera_camera);
        // The surface callback is called by hand, with the width and height the preview got at
        // layout during setup.
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        return scanner;
    }

    /**
     * Reads the preview's private field named camera by reflection, so renaming that field breaks
     * this at run time, not at compile time.
     */
    static Camera camera(Activity scanner) {
        return ReflectionHelpers.getField(scanner.findViewById(ViewIds.camera_camera), "camera");
    }

    /** Taps the gallery thumbnail and answers the photo picker with file. */
    static void pick(Activity scanner, String file) {
        scanner.findViewById(ViewIds.civGallery).performClick();
        // getNextStartedActivity takes the intent the tap started off the shadow's queue. The
        // result is then delivered for that same intent.
        Intent picker = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
    }

    /** Runs the main looper (and so the animations) until done, for at most 30 s of real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not looper time. When it passes, the loop just ends
        // without an error, so callers must assert the outcome themselves.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper's clock on by 100 ms, so posted delays and animations
            // run in simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives other threads, such as a local HTTP server, time to answer
            // between rounds.
            Thread.sleep(20);
        }
    }

    /** The texts on screen, one per line. */
    static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        // A view that is INVISIBLE or GONE drops its whole subtree, because the recursion only
        // goes below visible views.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Each text gets two spaces in front and has its line breaks turned into spaces. A
                // label "A\nB" therefore gives "  A B\n", and empty texts give no line.
                shown.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
            }
            // The loop condition checks for ViewGroup on every pass, so a plain view stops at
            // once.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    static void screenshot(Activity activity, String file) throws IOException {
        // Idling first lets pending layout and animation steps land before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, so the decor view must already be
        // laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // without hardware acceleration the preview TextureView leaves its area empty: show it black
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        new Canvas(screen).drawBitmap(shot, 0, 0, null);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, compress ignores the quality argument, because PNG is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
