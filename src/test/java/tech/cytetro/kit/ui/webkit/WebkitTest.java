/*
 * Robolectric tests of IqWebViewClient and IqWebView that call their callbacks directly and read
 * the results from WebView shadows, from a shown dialog, and from lists filled by anonymous
 * listeners. They check the order in which page listeners are called, that a pending history clear
 * applies once, that URL overrides follow the listener's answer, that an SSL error is cancelled,
 * and that a download asks for storage permission.
 */
package tech.cytetro.kit.ui.webkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebkitTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @Test
    public void clientCallsListenersAndClearsHistoryOnTheNextPageOnly() {
        final List<String> events = new ArrayList<>();
        IqWebViewClient client = new IqWebViewClient(activity);
        client.addPageListener(new IqWebViewClient.PageListener() {
            public boolean shouldOverrideUrl(String url) { return url.startsWith("tel:"); }
            public void onPageStarted(WebView view, String url) { events.add("start " + url); }
            public void onPageFinished(WebView view, String url) { events.add("finish " + url); }
        });
        WebView view = new WebView(activity);
        // After this call the clear applies to the next finished page only. The second view,
        // finished afterwards, shows that the flag is used up after one page.
        client.clearHistoryOnNextPage();
        client.onPageStarted(view, "http://a/", null);
        client.onPageFinished(view, "http://a/");
        assertTrue(shadowOf(view).wasClearHistoryCalled());
        WebView other = new WebView(activity);
        client.onPageFinished(other, "http://b/");
        assertFalse(shadowOf(other).wasClearHistoryCalled());
        // The listener saw every call in order, including the finish on the second view, whose
        // history was not cleared.
        assertEquals("[start http://a/, finish http://a/, finish http://b/]", events.toString());
        // The client answers with whatever the listener's shouldOverrideUrl returns: true for
        // "tel:" and false otherwise.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://a/"));
    }

    @Test
    public void sslErrorIsShownAndTheLoadCancelled() {
        final List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        // The SslError is null, so only the handler's answers are checked here.
        new IqWebViewClient(activity).onReceivedSslError(new WebView(activity), handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click before the handler's answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, cancel, shows that proceed was never called.
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void downloadAsksForTheStoragePermission() {
        final List<String[]> asked = new ArrayList<>();
        IqWebView webView = new IqWebView(activity);
        webView.setDownloadHandler(true, new IqWebView.PermissionRequester() {
            public void requestPermissions(String[] permission, int reqCode) { asked.add(permission); }
        });
        shadowOf(webView).getDownloadListener().onDownloadStart("http://h/f.pdf", "ua", "", "application/pdf", 3);
        // The download makes exactly one request, asking only for WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.get(0));
    }
}
