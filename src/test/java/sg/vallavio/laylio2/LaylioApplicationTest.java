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
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sg.vallavio.laylio2.calltoprayer.CallToPrayerZoneSelectorActivityTest;
import stubs.configapi.ConfigApiServer;

/**
 * Runs the app from its manifest start (the README's run): with the config stand-in on the port the
 * settings name, the Application syncs, the launcher screen shows the synced zones; prints them and
 * saves target/radio-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaylioApplicationTest {

    private static HttpServer server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        server = ConfigApiServer.start(8470, new File("stubs/configapi"));
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop(0);
    }

    @Test
    public void startsSyncsAndShowsTheLauncherWithTheZones() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof LaylioApplication);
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
