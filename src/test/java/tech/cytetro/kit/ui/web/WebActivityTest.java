/*
 * Robolectric tests of WebActivity. Each test builds the activity from an intent made by
 * WebActivity.start or createIntent, then checks its views, its window and the shadow of the
 * WebView it shows. KitClient is initialised before every test. The tests cover the title and
 * toolbar, the loaded URL, handing mailto links to another app, forced fullscreen, and the dialog
 * shown after the storage permission is denied for a download.
 */
package tech.cytetro.kit.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.component.KitClient;
import app.component.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * This URL is only compared, because Robolectric's WebView shadow records each loaded URL
     * without fetching it.
     */
    private static final Uri PAGE = Uri.parse("http://127.0.0.1:9/doc");

    @Before
    public void initKit() {
        // Runs before every test method, so each activity finds the kit initialised with these
        // values.
        KitClient.Companion.init(RuntimeEnvironment.getApplication(), "app", "secret", "user", false, false);
    }

    private static WebView webView(Activity a) {
        // Takes the WebView as the first child of the container, so this helper breaks if the
        // layout puts any other view before it.
        return (WebView) ((ViewGroup) a.findViewById(ViewIds.web_view_container)).getChildAt(0);
    }

    @Test
    public void startShowsThePageWithItsTitleAndHandsMailOutside() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebActivity.start(host, "Docs", PAGE);
        // Building from the intent that start() sent from host checks the extras that start()
        // writes, not just those written by createIntent.
        WebActivity a = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Docs", ((TextView) a.findViewById(ViewIds.web_toolbar_title_view)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.web_tool_bar).getVisibility());
        WebView web = webView(a);
        assertEquals(PAGE.toString(), shadowOf(web).getLastLoadedUrl());

        Uri mail = Uri.parse("mailto:someone@127.0.0.1");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registers an app that resolves ACTION_VIEW for this mailto Uri, so the package manager
        // reports a handler for the intent.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, mail), mailApp);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the WebView does not load the mailto link itself, and the next line shows it
        // went out as a started activity carrying the same Uri.
        assertTrue(client.shouldOverrideUrlLoading(web, mail.toString()));
        assertEquals(mail, shadowOf(a).getNextStartedActivity().getData());
        // An http URL returns false, so it stays inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next"));
    }

    @Test
    public void forcedFullscreenHidesTheBars() {
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), "Docs", PAGE, true);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(View.GONE, a.findViewById(ViewIds.web_tool_bar).getVisibility());
        // Masks the window's flags with FLAG_FULLSCREEN, so any other flags that are set do not
        // affect the check.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(PAGE.toString(), shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void aDownloadWithStorageDeniedOffersTheSettings() {
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), "Docs", PAGE, false);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The arguments are the URL, the user agent, an empty content disposition, the MIME type
        // and a length of 3.
        shadowOf(webView(a)).getDownloadListener().onDownloadStart("http://127.0.0.1:9/f.pdf", "ua", "", "application/pdf", 3);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Echoes the activity's own request code and permissions back with a single DENIED result,
        // as the system would after a refusal.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the end of the message is matched, so the wording before "Go to Settings now?" can
        // change freely.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("Go to Settings now?"));
    }
}
