/*
 * Checks ImageDownloader against a local HttpServer that serves a small PNG at /logo.png, a 404
 * for any other path and a cut-short body at /broken.png. A subscriber on the download observable
 * records each bitmap and the thread it arrived on, and awaitEmitted pumps the main looper so
 * deliveries posted there reach it. One downloader is taken in turn through the null seen on
 * subscribing, a fresh download into the cache, a cache hit, a 404, a null URL and a truncated
 * body. A second test checks that clearing removes only .img cache files.
 */
package sg.vallavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloaderTest {

    /** Runs the main looper until the emitted values reach count (or 5 s pass). */
    private static void awaitEmitted(List<Bitmap> emitted, int count) throws InterruptedException {
        for (int i = 0; i < 500 && emitted.size() < count; i++) {
            Thread.sleep(10);
            // Idling the main looper runs any delivery posted there, so values emitted on the main
            // thread reach the list inside this loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsOnceIntoCacheAndEmitsOnMainThread() throws Exception {
        // A 4x3 picture lets the width and height assertions show the bitmap came from these
        // bytes.
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 takes any free port on loopback; the real port is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/broken.png")) {
                    // Announces the whole picture, sends half of it and drops the connection.
                    exchange.sendResponseHeaders(200, image.length);
                    exchange.getResponseBody().write(image, 0, image.length / 2);
                    exchange.getResponseBody().flush();
                    exchange.close();
                    return;
                }
                boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : 3);
                OutputStream out = exchange.getResponseBody();
                out.write(found ? image : "nop".getBytes());
                out.close();
                // Only complete /logo.png and 404 responses are counted; the broken path returns
                // before this, so requests measures real server hits for those two.
                requests.incrementAndGet();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        final List<Bitmap> emitted = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        ImageDownloader downloader = new ImageDownloader(context);
        downloader.getDownloadCompletedObs().subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                emitted.add(bitmap);
                threads.add(Thread.currentThread());
            }
        });
        try {
            awaitEmitted(emitted, 1);
            assertNull(emitted.get(0));

            URL url = new URL(base + "/logo.png");
            downloader.downloadImageFile(url);
            awaitEmitted(emitted, 2);
            assertEquals(3, emitted.get(1).getHeight());
            // The cache file name is the MD5 of the URL string plus ".img".
            assertTrue(new File(context.getCacheDir(), HashGenerator.generateMD5Hash(url.toString()) + ".img").exists());
            assertEquals(Looper.getMainLooper().getThread(), threads.get(1));

            downloader.downloadImageFile(url);
            awaitEmitted(emitted, 3);
            assertEquals(4, emitted.get(2).getWidth());
            // Two downloads of the same URL but one server hit, so the second came from the cache.
            assertEquals(1, requests.get());

            downloader.downloadImageFile(new URL(base + "/missing.png"));
            // Waits until the server has answered the 404, so the check below runs after the
            // download was tried.
            for (int i = 0; i < 500 && requests.get() < 2; i++) {
                Thread.sleep(10);
            }
            awaitEmitted(emitted, 4);
            // Still three after waiting for a fourth: a 404 emits nothing.
            assertEquals(3, emitted.size());

            // A null URL emits null instead of nothing.
            downloader.downloadImageFile(null);
            awaitEmitted(emitted, 4);
            assertNull(emitted.get(3));

            // The cached logo gives emission five; the truncated download gives a null sixth and
            // must leave no cache file behind.
            downloader.downloadImageFile(url);
            URL broken = new URL(base + "/broken.png");
            downloader.downloadImageFile(broken);
            awaitEmitted(emitted, 6);
            assertEquals(6, emitted.size());
            assertNull(emitted.get(5));
            assertFalse(new File(context.getCacheDir(), HashGenerator.generateMD5Hash(broken.toString()) + ".img").exists());
        } finally {
            // Stopping with no delay frees the port even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void clearingDeletesOnlyImageFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A name shaped like an MD5 with .img beside a .txt file shows clearing picks files by
        // their extension.
        File image = new File(context.getCacheDir(), "0cc175b9c0f1b6a831c399e269772661.img");
        File other = new File(context.getCacheDir(), "notes.txt");
        assertTrue(image.createNewFile() && other.createNewFile());
        new ImageDownloader(context).clearAllDownloadedImagesInCache();
        assertFalse(image.exists());
        assertTrue(other.exists());
    }
}
