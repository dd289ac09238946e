/*
 * Drives SearchResultActivity under Robolectric with results built from JSON payloads, each opened
 * through newIntent and setup, then settled by idling the main looper. The shared id "p1" lets a
 * favourite stored on one open be seen on the next. Tests cover a URL result (web load, title, OCR
 * lines, favourite, share), an HTML result, a web sub page delivered to the open screen, back
 * handling for the menu and a fullscreen view, link routing by scheme, and how long the notice
 * stays up.
 */
package tech.cytetro.kit.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.component.KitClient;
import app.component.Strings;
import app.component.ViewIds;
import tech.cytetro.api.model.PayloadData;
import tech.cytetro.kit.core.room.model.SearchResult;
import tech.cytetro.kit.ui.web.WebFragment;
import tech.cytetro.kit.ui.widget.FloatingActionsMenu;

@RunWith(RobolectricTestRunner.class)
public class SearchResultScreenTest {
    /**
     * The URL is only compared with what the shadow WebView records.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initKit() {
        KitClient.Companion.init(app, "app", "secret", "user", false, false);
    }

    private static SearchResult result(String fields) {
        // fields are spliced into a JSON object after the fixed id, so callers pass
        // comma-separated JSON members.
        return new SearchResult(PayloadData.Companion.fromJson("{\"id\":\"p1\"," + fields + "}"));
    }

    private static ActivityController<SearchResultActivity> open(SearchResult result) {
        ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.newIntent(RuntimeEnvironment.getApplication(), result)).setup();
        // Runs work posted during setup, such as the notice and the web load, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static WebView webView(AppCompatActivity a) {
        // The WebView is the container's first child, not a view found by id.
        return (WebView) ((ViewGroup) a.findViewById(ViewIds.search_result_web_view_container)).getChildAt(0);
    }

    private static Fragment dialog(AppCompatActivity a) {
        // The notice is found by its class's canonical name as tag; null means none was shown.
        return a.getSupportFragmentManager().findFragmentByTag(NotificationDialogFragment.class.getCanonicalName());
    }

    @Test
    public void showsPageTitleOcrLinesAndStoresTheFavourite() {
        SearchResultActivity a = open(result("\"triggerName\":\"Poster\",\"payloadUrl\":\"" + PAGE + "\",\"ocr\":[\"one\",\"two\"]")).get();
        assertEquals(PAGE, shadowOf(webView(a)).getLastLoadedUrl());
        assertEquals("Poster", ((TextView) a.findViewById(ViewIds.search_result_title)).getText().toString());
        assertNotNull(dialog(a));

        ListView lines = a.findViewById(ViewIds.lvSnackList);
        Button more = a.findViewById(ViewIds.btnSnackAction);
        // The first click expands to both OCR lines and relabels the button "Less"; the second
        // collapses back to the first line only.
        more.performClick();
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Less", more.getText().toString());
        more.performClick();
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("one", lines.getAdapter().getItem(0));

        Button favourite = a.findViewById(ViewIds.search_result_fab_action_favourite);
        assertEquals(a.getString(Strings.add_to_favourites), favourite.getText().toString());
        favourite.performClick();
        assertTrue(KitClient.database.searchResultDao().findById("p1").favorite);

        a.findViewById(ViewIds.search_result_fab_action_share).performClick();
        // Sharing starts a chooser, so the shared text is on the intent carried in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        // reopened as the scanner makes it (favourite unset), the stored favourite stays
        SearchResultActivity again = open(result("\"triggerName\":\"Poster\",\"payloadUrl\":\"" + PAGE + "\"")).get();
        favourite = again.findViewById(ViewIds.search_result_fab_action_favourite);
        // The label reads from the stored row, not from the unset favourite in the new payload.
        assertEquals(a.getString(Strings.remove_from_favourites), favourite.getText().toString());
        assertTrue(KitClient.database.searchResultDao().findById("p1").favorite);
    }

    @Test
    public void htmlResultLoadsTheHtmlWithoutTitle() {
        SearchResultActivity a = open(result("\"triggerName\":\"Poster\",\"payloadData\":\"<p>100% #1</p>\"")).get();
        String loaded = shadowOf(webView(a)).getLastLoadData().data;
        // loadData gets the HTML base64-encoded, so characters such as % and # arrive unchanged;
        // decoding recovers the original.
        assertEquals("<p>100% #1</p>", new String(Base64.decode(loaded, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("", ((TextView) a.findViewById(ViewIds.search_result_title)).getText().toString());
        // An HTML result shows no notice.
        assertNull(dialog(a));
    }

    @Test
    public void webUriShowsTheWebSubPage() {
        ActivityController<SearchResultActivity> c = open(result("\"payloadUrl\":\"" + PAGE + "\""));
        Intent web = SearchResultActivity.createWebIntent(app, Uri.parse(PAGE + "/sub"));
        // reaches the open screen (onNewIntent), not a new one without a result
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, web.getFlags());
        // Delivers the intent to the open activity through onNewIntent.
        c.newIntent(web);
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultFragment f = (SearchResultFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag(SearchResultFragment.class.getSimpleName());
        // The sub page is a WebFragment nested in SearchResultFragment's child fragment manager.
        assertNotNull(f.getChildFragmentManager().findFragmentByTag(WebFragment.class.getName()));

        // started by that intent alone, with no result, the screen still opens
        SearchResultActivity bare = Robolectric.buildActivity(SearchResultActivity.class, web).setup().get();
        // Without a result the snackbar with the OCR lines stays hidden.
        assertEquals(View.GONE, bare.findViewById(ViewIds.llSnackbar).getVisibility());
    }

    @Test
    public void backCollapsesTheMenuBeforeLeaving() {
        SearchResultActivity a = open(result("\"payloadUrl\":\"" + PAGE + "\"")).get();
        FloatingActionsMenu menu = a.findViewById(ViewIds.search_result_fab);
        // Clicking the menu's last child expands it.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertTrue(menu.isExpanded());
        // The first back only collapses the menu; the second one finishes.
        a.onBackPressed();
        assertFalse(menu.isExpanded());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fullscreenVideoHidesThePageUntilBack() {
        SearchResultActivity a = open(result("\"payloadUrl\":\"" + PAGE + "\"")).get();
        // A custom view from the chrome client, as for fullscreen video, hides the content and the
        // action bar.
        shadowOf(webView(a)).getWebChromeClient().onShowCustomView(new View(a), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() { }
        });
        View content = a.findViewById(ViewIds.search_result_content_view);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertFalse(a.getSupportActionBar().isShowing());
        a.onBackPressed();
        // Runs what back posted before the page and bar are checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(a.getSupportActionBar().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void linksLeaveTheWebViewByScheme() {
        SearchResultActivity a = open(result("\"payloadUrl\":\"" + PAGE + "\"")).get();
        WebView web = webView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the https link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/other"));

        // An intent link whose package cannot be opened is sent to the store page for that
        // package.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=org.example.scan;end"));
        assertEquals("market://details?id=org.example.scan", shadowOf(a).getNextStartedActivity().getDataString());

        // Other schemes go to an outside activity marked browsable.
        assertTrue(client.shouldOverrideUrlLoading(web, "geo:1,2"));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("geo:1,2", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a popup's close page reloads the result page with a fresh history
        String close = "https://m.facebook.com/dialog/return/close";
        // The close page loads in the WebView; onPageFinished then swaps it for the result page
        // and clears history.
        assertFalse(client.shouldOverrideUrlLoading(web, close));
        web.loadUrl(close);
        client.onPageFinished(web, close);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // an intent link that nothing here opens, without a store package, is told of
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://x/#Intent;scheme=none;end"));
        assertEquals(a.getString(Strings.iqnect_cannot_open_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeStaysLongerForLongerText() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // 20 characters stay 2000 ms; 100 characters stay 5000 ms.
        assertDismissedAfter(host, "12345678901234567890", 2000);
        assertDismissedAfter(host, new String(new char[100]).replace('\0', 'x'), 5000);
    }

    private static void assertDismissedAfter(AppCompatActivity host, String text, long millis) {
        NotificationDialogFragment notice = new NotificationDialogFragment();
        notice.setMessage(text);
        notice.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling one millisecond short leaves the notice up and one more removes it, pinning the
        // exact duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 1));
        assertTrue(notice.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(notice.isAdded());
    }
}
