package sg.vallavio.laylio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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

import sg.vallavio.laylio2.calltoprayer.CallToPrayerZoneSelectorActivityTest;
import stubs.configapi.ConfigApiServer;

/**
 * Runs the app as its manifest starts it (the README's run; the Application is named here too, since
 * the other tests run with a plain one): with the config stand-in on the port the settings name, the
 * Application syncs, the launcher screen shows the synced zones; prints them and saves
 * target/radio-app.png.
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

    @Test
    public void startsSyncsAndShowsTheLauncherWithTheZones() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof LaylioApplication);
        AndroidManifest manifest = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
        assertEquals(LaylioApplication.class.getName(), manifest.getPackageName() + manifest.getApplicationName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = launcher.findViewById(R.id.prayer_zone_selector_recyclerview);
        CallToPrayerZoneSelectorActivityTest.waitFor(() -> list.getChildCount() == 4);

        List<String> rows = CallToPrayerZoneSelectorActivityTest.rows(list);
        System.out.println("Screen " + launcher.getLocalClassName() + ":\n  " + String.join("\n  ", rows));
        assertEquals("Johor Bahru | Johor Bahru, Kota Tinggi, Mersing", rows.get(1));

        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/radio-app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
