package sg.vallavio.laylio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.manifest.AndroidManifest;

import sg.vallavio.laylio2.calltoprayer.CallToPrayerZoneSelectorActivity;
import sg.vallavio.laylio2.calltoprayer.CallToPrayerZoneSelectorActivityTest;
import stubs.configapi.ConfigApiServer;

/**
 * Runs the app as its manifest starts it (the README's run; the Application is named here too, since
 * the other tests run with a plain one): with the config stand-in on the port the settings name, the
 * Application syncs and the launcher opens the zone picker with the synced zones; a tap on one saves
 * it and the reopened picker marks it. Prints both lists and saves target/radio-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LaylioApplication.class)
public class LaylioApplicationTest {

    private static HttpServer server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The settings' port is one for the whole machine: wait while another run holds it.
        for (int tries = 1; server == null; tries++) {
            try {
                server = ConfigApiServer.start(8470, new File("stubs/configapi"));
            } catch (BindException busy) {
                if (tries == 600) throw busy;
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop(0);
    }

    /** Shows the picker that the launcher opened for a result, once all its loaders have delivered. */
    private static CallToPrayerZoneSelectorActivity picker(Intent opened, String title) throws Exception {
        CallToPrayerZoneSelectorActivity picker = Robolectric.buildActivity(CallToPrayerZoneSelectorActivity.class, opened).setup().get();
        RecyclerView list = picker.findViewById(R.id.prayer_zone_selector_recyclerview);
        CallToPrayerZoneSelectorActivityTest.waitFor(() -> list.getChildCount() == 4 && !LoaderManager.getInstance(picker).hasRunningLoaders());
        System.out.println("Screen " + picker.getLocalClassName() + title + ":\n  " + String.join("\n  ", CallToPrayerZoneSelectorActivityTest.rows(list)));
        return picker;
    }

    @Test
    public void startsSyncsAndSavesTheZonePickedInTheLauncher() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof LaylioApplication);
        AndroidManifest manifest = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
        assertEquals(LaylioApplication.class.getName(), manifest.getPackageName() + manifest.getApplicationName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Intent opened = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity picker = picker(opened, "");
        RecyclerView list = picker.findViewById(R.id.prayer_zone_selector_recyclerview);
        assertEquals("Johor Bahru | Johor Bahru, Kota Tinggi, Mersing", CallToPrayerZoneSelectorActivityTest.rows(list).get(1));
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        shadowOf(launcher).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        opened = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity reopened = picker(opened, " after a tap on Gombak");
        List<String> rows = CallToPrayerZoneSelectorActivityTest.rows(reopened.findViewById(R.id.prayer_zone_selector_recyclerview));
        assertEquals("Gombak | Gombak, Petaling, Sepang, Hulu Langat *", rows.get(2));
        assertEquals(1, rows.stream().filter(row -> row.endsWith(" *")).count());

        View screen = reopened.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/radio-app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        reopened.onBackPressed();
        shadowOf(launcher).receiveResult(opened, shadowOf(reopened).getResultCode(), shadowOf(reopened).getResultIntent());
        assertTrue(launcher.isFinishing());
    }
}
