/*
 * Checks Tracker's analytics hits, segments and first-launch conversion request through what they
 * leave behind. These are log lines captured by Robolectric's ShadowLog under the tags
 * CrowdControl and GAv4, and the query strings a local HTTP server receives. ShadowLog.clear
 * between steps limits each assertion to the lines of the call just made.
 */
package sg.vallavio.laylio2.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sg.vallavio.laylio2.R;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private static final String APP = "Android_Laylio_Apps";

    /** The stand-ins' log lines: "bcp ..." for sent Lotame segments, "hit ..." for analytics hits. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Other lines under the same tag, such as the CrowdControl debug "added" lines, are
            // dropped, so the assertions see only sent segments and hits.
            if (item.msg.startsWith("bcp ") || item.msg.startsWith("hit ")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void sendsJoinedLotameSegmentAndNamedScreenHit() {
        new Tracker(RuntimeEnvironment.getApplication()).trackDJsView("7", null);
        // A null argument is joined into the segment as the text null, after the fixed parts
        // separated by " : ".
        assertEquals(List.of("bcp client=10712 seg=" + APP + " : Actions : Open DJ Content : null"), logs("CrowdControl"));
        ShadowLog.clear();

        new Tracker(RuntimeEnvironment.getApplication()).trackContactUsDetailView("3", "Office");
        String hit = logs("GAv4").get(0);
        // The hit prints as a HashMap, whose entry order isn't fixed, so the test looks for single
        // key=value pairs rather than an exact string.
        assertTrue(hit, hit.contains("&t=screenview") && hit.contains("&cd=Contact Us Detail View"));
    }

    @Test
    public void onlyThePhoneButtonSendsALotameSegment() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication());
        // One Tracker serves both clicks: the email click must send only a hit, and the phone
        // click a segment as well.
        tracker.trackContactUsButtonClick("Email Us");
        assertEquals(List.of(), logs("CrowdControl"));
        String hit = logs("GAv4").get(0);
        assertTrue(hit, hit.contains("&ea=Display Office no, address and email") && hit.contains("&el=Email Us"));
        ShadowLog.clear();
        tracker.trackContactUsButtonClick("Call Us");
        assertEquals(List.of("bcp client=10712 seg=" + APP + " : Actions : Direct Call to Office"), logs("CrowdControl"));
    }

    @Test
    public void firstLaunchSendsConversionUrlWithLimitAdTrackingFlag() throws Exception {
        final List<String> queries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                queries.add(exchange.getRequestURI().getRawQuery());
                // A length of -1 sends the 200 with no body; only the recorded query matters.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        final Context app = RuntimeEnvironment.getApplication();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/conversion/";
        // This Resources answers the conversion URL string with the local server's address and
        // defers every other id to the app's resources. The ContextWrapper below hands it to
        // Tracker in place of the app's own.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.google_conversion_tracking_api ? url : super.getString(id);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // commit, unlike apply, writes the preference synchronously, so the advertising id is
        // stored before the first call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_advertising_id", "ad-1").commit();
        Tracker tracker = new Tracker(context);
        try {
            tracker.trackApplicationStart();
            // The limit setting is unset on the first call, so it reads as 0. Setting it to 1
            // turns lat into 1 in the second request.
            Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
            tracker.trackApplicationStart();
            // With the first-launch flag now false, the third call must send no request, so
            // exactly two queries are expected.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is.app.first.launch", false).commit();
            tracker.trackApplicationStart();
        } finally {
            server.stop(0);
        }
        String expected = "label=ZqvLCNHUwXsQr9fVmAM&rdid=ad-1&bundleid=sg.vallavio.laylio2&idtype=advertisingid&lat=%d"
                + "&appversion=1.0&osversion=" + Build.VERSION.RELEASE + "&sdkversion=1.0";
        assertEquals(List.of(String.format(expected, 0), String.format(expected, 1)), queries);
        assertTrue(logs("CrowdControl").contains("bcp client=10712 seg=" + APP + " : Open Application"));
    }
}
