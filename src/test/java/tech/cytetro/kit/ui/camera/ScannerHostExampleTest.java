package tech.cytetro.kit.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.component.KitClient;
import app.component.ViewIds;
import stubs.kitapi.KitApiServer;
import tech.cytetro.kit.core.room.model.SearchResult;
import tech.cytetro.kit.ui.app.SearchResultActivity;

/**
 * The kit's example host (README, "Start"), run with: mvn -B test -Dtest=ScannerHostExampleTest
 * A host app inits the kit against the kit API stand-in and opens the scanner; a gallery pick of a
 * reference picture ends on the result screen with the stored result. It prints what the screens
 * show and saves target/scanner-example.png and target/scanner-example-result.png.
 */
@RunWith(RobolectricTestRunner.class)
// the device shadows of the other scanner tests: one sandbox loads the native scanner library once
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpeg.class)
public class ScannerHostExampleTest {

    @Test
    public void hostOpensTheScannerAndAGalleryPickEndsOnTheResultScreen() throws Exception {
        HttpServer server = KitApiServer.start(0, "stubs/kitapi", 3600);
        System.setProperty("kit.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        Application host = RuntimeEnvironment.getApplication();
        ScannerDevice.setUp(host, "stubs/kitapi/disc.png");

        // The host app's part: init the kit with its keys, open the scanner.
        KitClient.Companion.init(host, "YOUR_AIQ_APP_ID", "YOUR_AIQ_APP_SECRET", "host-user", false, true);
        host.startActivity(new Intent(host, IqKitScannerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        IqKitScannerActivity scanner = ScannerDevice.open(shadowOf(host).getNextStartedActivity());
        System.out.println("Scanner screen:\n" + ScannerDevice.texts(scanner.getWindow().getDecorView()));
        ScannerDevice.screenshot(scanner, "target/scanner-example.png");

        ScannerDevice.pick(scanner, "stubs/kitapi/disc.png");
        ScannerDevice.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        server.stop(0);
        System.clearProperty("kit.baseUrl");

        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SearchResultActivity.createActionIntent(host).getAction(), opened.getAction());
        SearchResult stored = KitClient.database.searchResultDao().findById("ref-disc");
        assertEquals("Green disc", stored.payload.getTriggerName());

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, opened).setup().get();
        String shown = ScannerDevice.texts(result.getWindow().getDecorView());
        System.out.println("Result screen:\n" + shown);
        ScannerDevice.screenshot(result, "target/scanner-example-result.png");
        assertTrue(shown.contains("Green disc"));
        // the collapsed actions menu shows only "+"; a tap on it shows both actions
        assertTrue(shown.contains("  +\n") && !shown.contains("Add to favourites") && !shown.contains("Share"));
        ViewGroup menu = result.findViewById(ViewIds.search_result_fab);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        String expanded = ScannerDevice.texts(result.getWindow().getDecorView());
        assertTrue(expanded.contains("Add to favourites") && expanded.contains("Share"));
    }
}
