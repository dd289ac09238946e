package sg.vallavio.laylio2.calltoprayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.laylio2.R;
import stubs.configapi.ConfigApiServer;

@RunWith(RobolectricTestRunner.class)
public class CallToPrayerZoneSelectorActivityTest {

    private HttpServer server;
    private CallToPrayerZoneSelectorActivity activity;
    private RecyclerView list;

    @Before
    public void syncThenOpenThePicker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ConfigApiServer.start(0, new File("stubs/configapi"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new LaylioSyncer(context, new URL(url), new URL(url + "auth"), new URL(url + "account"),
                context.getString(R.string.contentprovider_authority), context.getString(R.string.product_id),
                context.getString(R.string.org_id)).sync();
        activity = Robolectric.setupActivity(CallToPrayerZoneSelectorActivity.class);
        list = activity.findViewById(R.id.prayer_zone_selector_recyclerview);
        // Each of the screen's pipelines reads through loaders of its own: all must have delivered.
        waitFor(() -> rows().size() == 4 && !LoaderManager.getInstance(activity).hasRunningLoaders());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The text of each row shown, a marked zone ending in " *". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                rows.add(((TextView) row.findViewById(R.id.prayer_zone_name)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.prayer_zone_description)).getText()
                        + (row.findViewById(R.id.prayer_zone_selected_mark).getVisibility() == View.VISIBLE ? " *" : ""));
            }
        }
        return rows;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> rows() {
        return rows(list);
    }

    private MenuItem openSearch(String query) {
        MenuItem search = ((Toolbar) activity.findViewById(R.id.prayer_zone_toolbar)).getMenu().findItem(R.id.action_prayer_zone_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    @Test
    public void listsThePlayingStationsZonesHeaderFirstSortedByKey() {
        assertEquals(List.of("Choose your prayer zone",
                "Johor Bahru | Johor Bahru, Kota Tinggi, Mersing",
                "Gombak | Gombak, Petaling, Sepang, Hulu Langat",
                "Kuala Lumpur | Kuala Lumpur, Putrajaya"), rows());
    }

    @Test
    public void searchFiltersByNameOrDescriptionIgnoringCaseAndEmptyShowsAll() {
        openSearch("PETALING");
        assertEquals(List.of("Choose your prayer zone", "Gombak | Gombak, Petaling, Sepang, Hulu Langat"), rows());
        openSearch("");
        assertEquals(4, rows().size());
    }

    @Test
    public void tappingAZoneReturnsItsKey() {
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("WLY01", shadowOf(activity).getResultIntent().getStringExtra("call.to.prayer.zone.updated.result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenSearchFirstThenCancels() {
        MenuItem search = openSearch("gombak");
        activity.onBackPressed();
        assertFalse(search.isActionViewExpanded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundTakesThePlayingStationsPrimaryColour() {
        View background = activity.findViewById(R.id.prayer_zone_selector_bg);
        assertEquals(Color.rgb(200, 30, 45), ((ColorDrawable) background.getBackground()).getColor());
    }
}
