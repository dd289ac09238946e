/*
 * Shows one stored search result in a web view placed inside the hosting activity's layout, either
 * by loading the result's URL or by rendering its inline HTML. A floating menu lets the user
 * toggle the result as a favourite or share it. onViewCreated looks up the views from the
 * activity, builds the web view through setupWebView, wires the menu, and then calls loadResult,
 * which saves the result and sends its payload through loadContent. Every navigation the web view
 * client asks about goes through shouldOverrideUrl, which keeps the page in the web view or hands
 * it to another activity. The public result field must be assigned before the view is created, and
 * currentUrl holds the last requested URL, which is used for sharing and popup recovery.
 */
package tech.cytetro.kit.ui.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import app.component.Drawables;
import app.component.Layouts;
import app.component.Strings;
import app.component.ViewIds;
import app.component.KitClient;
import app.component.sdk.support.common.Sessions;
import app.component.helper.common.ShareHelper;
import app.component.util.url.UrlChecks;
import tech.cytetro.kit.core.room.model.SearchResult;
import tech.cytetro.kit.ui.webkit.IqWebChromeClient;
import tech.cytetro.kit.ui.webkit.IqWebView;
import tech.cytetro.kit.ui.webkit.IqWebViewClient;
import tech.cytetro.kit.ui.widget.FloatingActionButton;
import tech.cytetro.kit.ui.widget.FloatingActionsMenu;
import tech.cytetro.kit.ui.widget.WebViewCompat;

/**
 * Every view id in onViewCreated is resolved against the activity rather than this fragment's own
 * inflated view, so the activity layout must contain them all. toggleFullScreen also casts the
 * host to SearchResultActivity.
 */
public class SearchResultFragment extends BaseFragment {

    private static final String TAG = "SearchResultFragment";

    private IqWebView webView;
    private IqWebViewClient webViewClient;
    private IqWebChromeClient webChromeClient;
    private ViewGroup webViewContainer;
    private ProgressBar progressBar;
    private ViewGroup videoViewContainer;
    private ViewGroup contentView;
    /**
     * Set by loadContent from the URL that was requested, not from where the web view ended up
     * after redirects; getCurrentUrl reads the web view instead.
     */
    private String currentUrl;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton favouriteButton;
    private FloatingActionButton shareButton;
    private View fabShim;
    private TextView titleView;
    /**
     * Held until showSubFragment places it; while it is null, showSubFragment does nothing.
     */
    private Fragment subFragment;

    /**
     * Read once by loadResult during onViewCreated; the favourite button flips its favorite flag
     * in place and writes it back to the database.
     */
    public SearchResult result;

    /**
     * Forwards load progress to the fragment's progress bar, holding the fragment only weakly so
     * that a late callback is dropped instead of keeping the fragment reachable.
     */
    private static final class ProgressTrackingChromeClient extends IqWebChromeClient {

        private final WeakReference<SearchResultFragment> fragmentRef;

        ProgressTrackingChromeClient(
                SearchResultFragment fragment,
                View contentView,
                ViewGroup videoViewContainer)
        {
            super(contentView, videoViewContainer);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            // Null once the fragment has been garbage collected, in which case the progress update
            // is skipped.
            final SearchResultFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.setProgress(newProgress);
            }
        }
    }

    public void showSubFragment() {
        if (subFragment == null)
            return;

        Log.d(TAG, "showing sub fragment: " + subFragment);

        final FragmentManager manager = getChildFragmentManager();
        final FragmentTransaction trans = manager.beginTransaction();
        // replace removes whatever fragment is already in the sub_fragment container, and tagging
        // by class name lets it be found by that tag later; commit is asynchronous, so the
        // fragment attaches when the manager runs its pending transactions.
        trans.replace(ViewIds.sub_fragment, subFragment, subFragment.getClass().getName());
        trans.commit();
    }

    /**
     * Entering full screen unlocks the orientation so that video can rotate, and leaving it locks
     * back to sensor-driven portrait.
     */
    private void toggleFullScreen(boolean fullScreen)
    {
        final SearchResultActivity activity = (SearchResultActivity) getActivity();
        Log.d(TAG, "toggleFullScreenNoActionBar=" + fullScreen);
        if (activity != null)
        {
            activity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            activity.setImmersiveMode(fullScreen);
        }
    }

    /**
     * Returns true when the URL was dealt with outside the web view (or could not be opened at
     * all) and false to let the web view load it. The checks run in order: the external helper,
     * popup-close signals, web schemes, intent URIs, and then every other scheme goes to
     * openInBrowser. For example, "mailto:x" is not a web or intent scheme, so it is sent to
     * openInBrowser and true is returned either way.
     */
    private boolean shouldOverrideUrl(Uri url)
    {
        if (url == null)
        {
            return false;
        }

        if (UrlIntentHelper.handle(getActivity(), url))
        {
            // if we have an intent for the url, then we don't need to load it via webview
            return true;
        }
        // Returns false so the web view loads the close page itself; the one-shot listener then
        // reloads currentUrl with cleared history, so that back cannot return into the popup.
        if (isPopupCloseUrl(url))
        {
            // once the next page has finished, clear the history
            // and load the current url again
            webViewClient.addPageListener(new IqWebViewClient.PageListenerAdapter() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.clearHistory();
                    view.loadUrl(currentUrl);
                    // The listener removes itself inside its own callback to stay one-shot; if it
                    // stayed registered, every later page finish would reload currentUrl again.
                    webViewClient.removePageListener(this);
                }
            });
            return false;
        }
        final String scheme = url.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme))
        {
            return false;
        }
        if ("intent".equals(scheme))
        {
            try
            {
                // URI_INTENT_SCHEME parses the "intent:...#Intent;...;end" form, and a malformed
                // string throws URISyntaxException.
                Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                if (intent != null)
                {
                    // intents coming from web content may only target browsable activities
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With the component and selector cleared, the intent resolves only by action,
                    // data and categories, so the page cannot name a specific component.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // MATCH_DEFAULT_ONLY limits the lookup to activities that declare
                    // CATEGORY_DEFAULT, which is the same set that startActivity uses for an
                    // implicit intent.
                    if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null)
                    {
                        // if the intent can't be opened by the app - try to open it in google play
                        boolean handled = false;
                        final int storeAppIndex = url.toString().indexOf("package=");
                        if (storeAppIndex >= 0)
                        {
                            final int stopIndex = url.toString().indexOf(";", storeAppIndex);
                            final String packageName = url.toString().substring(storeAppIndex + 8, stopIndex); // <-- that number is 'package='.length()
                            if (packageName != null && packageName.length() > 0)
                            {
                                try
                                {
                                    // Tries the store's own URI scheme first; if no activity
                                    // handles it, ActivityNotFoundException falls back to the
                                    // https store page.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    // if google play market is not installed
                                    // then open the link in a browser
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                handled = true;
                            }
                        }
                        if (handled)
                        {
                            return true;
                        }
                        // otherwise just open the current url in the browser, or tell that
                        // nothing can open it
                        if (currentUrl == null || !openInBrowser(Uri.parse(currentUrl)))
                        {
                            Toast.makeText(getActivity(), Strings.iqnect_cannot_open_page, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    // A resolvable intent is launched directly, and returning true stops the web
                    // view from trying to load the intent: URL.
                    startActivity(intent);
                    return true;
                }
            }
            catch (URISyntaxException e)
            {
                // When parsing fails, or when parseUri yields null, control falls through to
                // openInBrowser with the original URI below.
                e.printStackTrace();
            }
        }
        // Reached for non-web schemes other than intent and for intent URIs that could not be
        // parsed; true is returned even when nothing opened the URL, so the web view never loads
        // it itself.
        if (!openInBrowser(url))
        {
            Toast.makeText(getActivity(), Strings.iqnect_cannot_open_page, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private boolean shouldOverrideUrlString(String urlString)
    {
        // A null string is never overridden, which leaves the web view to continue on its own.
        return urlString != null && shouldOverrideUrl(Uri.parse(urlString));
    }


    /*
     * public fragment lifecycle methods
     */

    public static SearchResultFragment newInstance()
    {
        // Takes no arguments; the caller assigns result and the sub fragment after construction.
        return new SearchResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Sessions.init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These lookups run against the activity's hierarchy, so they return null when its layout
        // lacks an id; setupWebView checks for a null container before using it.
        webViewContainer = getActivity().findViewById(ViewIds.search_result_web_view_container);
        progressBar = getActivity().findViewById(ViewIds.search_result_progress_bar);
        videoViewContainer = getActivity().findViewById(ViewIds.search_result_video_view);
        contentView = getActivity().findViewById(ViewIds.search_result_content_view);

        fabMenu = getActivity().findViewById(ViewIds.search_result_fab);
        favouriteButton = getActivity().findViewById(ViewIds.search_result_fab_action_favourite);
        shareButton = getActivity().findViewById(ViewIds.search_result_fab_action_share);
        fabShim = getActivity().findViewById(ViewIds.search_result_fab_shim);
        titleView = getActivity().findViewById(ViewIds.search_result_title);

        Log.d(TAG, "view created, current url: " + currentUrl);

        // Must run after contentView and videoViewContainer are found, because the chrome client
        // is built from them and the web view is added to the container.
        setupWebView();

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null) {
                    // toggle favourite
                    result.favorite = !result.favorite;
                    KitClient.database
                            .upsertPreservingFavorite(result, false);

                    updateFavouriteButton();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUrl != null)
                {
                    fabMenu.collapse();
                    ShareHelper.share(getContext(), currentUrl);
                }
            }
        });

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is expanded, the shim fades in and becomes clickable, so a tap
                // outside the menu collapses it; onMenuCollapsed reverses this so the shim stops
                // catching touches.
                fabShim.animate().alpha(1).withLayer().start();
                fabShim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabMenu.collapse();
                    }
                });
                fabShim.setClickable(true);
            }

            @Override
            public void onMenuCollapsed() {
                fabShim.animate().alpha(0).withLayer().start();
                fabShim.setOnClickListener(null);
                fabShim.setClickable(false);
            }
        });

        // When the view is rebuilt on the same fragment instance without saved state, the last
        // requested URL is loaded into the newly built web view.
        if (savedInstanceState == null && currentUrl != null)
        {
            loadContent(Uri.parse(currentUrl), null);
        }
        loadResult();
    }

    @Override
    public void onDestroy()
    {
        // The chrome client is reused across view rebuilds by setupWebView, so it is released only
        // when the fragment itself is destroyed.
        if (webChromeClient != null)
        {
            webChromeClient.release();
            webChromeClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        if (webViewContainer != null)
        {
            // The web view is detached from its parent here, before the destroy call below.
            webViewContainer.removeAllViews();
            webViewContainer = null;
        }
        if (webView != null)
        {
            if (!webView.isShown())
            {
                webView.stopLoading();
            }
            // Clearing both clients before destroy stops callbacks from reaching the fragment once
            // the view is gone; the client objects stay in their fields for the next setupWebView.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on to the web view, whose download handler asked for them
        // through requestPermissions in setupWebView.
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            // Keeps the web view's paused state in step with the fragment's; onResume undoes it.
            webView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            webView.onResume();
        }
    }


    /*
     * helper methods
     */

    @Nullable
    public String getCurrentUrl() {
        // The web view's own URL follows redirects and in-page navigation, so it can differ from
        // currentUrl.
        if (webView == null) {
            return null;
        }
        return webView.getUrl();
    }

    public void setSubFragment(Fragment fragment) {
        subFragment = fragment;
    }

    public boolean handleBackPressed() {
        // Back is handled in order: first collapse an open menu, then step back in web history,
        // and otherwise return false so that the activity handles it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
            return true;
        }
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setWebViewVisibility(int visibility) {
        // Acts only when the visibility actually changes, so repeated calls do not pause or resume
        // the web view twice; before setupWebView has run, nothing happens.
        if (webView != null && visibility != webViewContainer.getVisibility()) {
            webViewContainer.setVisibility(visibility);
            if (visibility != View.VISIBLE) {
                webView.onPause();
            } else {
                webView.onResume();
            }
        }
    }

    private void loadContent(Uri url, String htmlBody)
    {
        final String oldUrl = getCurrentUrl();
        // Recorded even when HTML is shown, so sharing and popup recovery still use the payload
        // URL.
        currentUrl = url == null ? null : url.toString();
        final boolean useLocalContent = !TextUtils.isEmpty(htmlBody);

        setWebViewVisibility(View.VISIBLE);

        if (useLocalContent) {
            // Local content rebuilds the web view every time, which drops whatever page was shown
            // before.
            setupWebView();
            if (webView == null) {
                return;
            }

            // History is cleared after the next page finishes, so back cannot return to the
            // previous content.
            webViewClient.clearHistoryOnNextPage();

            // Base64, so that '%' and '#' in the body are not read as URL escapes or a fragment;
            // the charset is given in the MIME type.
            webView.loadData(Base64.encodeToString(htmlBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
        }
        else {
            // shouldOverrideUrl returns false for null, so a null url moves on to the next check.
            if (shouldOverrideUrl(url))
            {
                // if we have an intent for the url, then we don't need to load it via webview
                return;
            }
            if (url == null)
            {
                if (webView != null) {
                    webViewClient.clearHistoryOnNextPage();
                }
                return;
            }
            if (webView != null && oldUrl != currentUrl && (oldUrl == null || !oldUrl.equals(currentUrl))) {
                webViewClient.clearHistoryOnNextPage();
                webView.loadUrl(currentUrl);
            }
            else {
                return;
            }
        }
        // Reached only after HTML was rendered or a new URL started loading.
        webView.requestFocus();
    }

    private String getCachePath() {
        return getActivity().getCacheDir().getAbsolutePath();
    }

    /**
     * Checks if a (potential) popup webview has loaded url signaling the popup should close.
     *
     * @param url the url
     *
     * @return true if the url is a close popup signal.
     */
    private static boolean isPopupCloseUrl(Uri url)
    {
        // Hosts are matched by substring of the authority, so subdomains match too, and a URL
        // without an authority, such as "about:blank", is never a close signal.
        String authority = url.getAuthority();
        final String path = url.getEncodedPath();

        if (authority == null)
        {
            return false;
        }

        // The first host family is judged by its encoded path, while the second checks the whole
        // URL string, including its query.
        if (authority.contains("facebook.com") && path != null)
        {
            return path.contains("dialog/return/close") || path.contains("plugins/close_popup");
        }

        if (authority.contains("cnn.com"))
        {
            return url.toString().contains("/bookmark.aspx?close=true");
        }

        return false;
    }

    /**
     * Opens any activity that handles a VIEW intent with the browsable category, not only
     * browsers; returns false when no activity matches or when another exception is caught and
     * logged.
     */
    private boolean openInBrowser(Uri uri)
    {
        try
        {
            final Intent intent =
                    new Intent(Intent.ACTION_VIEW, uri)
                            .addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException ignored)
        {
            // no activity can handle the url
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error opening browsable URL: " + uri + " " + e);
        }
        return false;
    }

    private void setProgress(int newProgress)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(newProgress);
        }
    }

    private void setProgressVisibility(int visibility)
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(visibility);
        }
    }

    private void setFabVisible(boolean visible)
    {
        if (fabMenu != null)
        {
            if (visible)
            {
                fabMenu.show();
            }
            else
            {
                fabMenu.hide();
            }
        }
    }

    /**
     * Builds a new web view on every call and destroys the previous one, but the client objects
     * are created only once per fragment and reused, so page listeners added earlier, such as the
     * popup one-shot, survive a rebuild.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        if (webViewContainer == null)
        {
            Log.e(TAG, "setupWebView -- web view container is null");
            return;
        }

        // The old web view is removed from the container before it is paused and destroyed, so the
        // new one is the container's only child.
        webViewContainer.removeAllViews();

        if (webView != null)
        {
            Log.d(TAG, "destroy old web view");

            webView.onPause();
            webView.destroy();
            webView = null;
        }

        Log.d(TAG, "initialising web view");
        webView = new IqWebView(getActivity());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setDownloadHandler(true, new IqWebView.PermissionRequester() {
            @Override
            public void requestPermissions(@NonNull String[] permissions, int requestCode)
            {
                SearchResultFragment.this.requestPermissions(permissions, requestCode);
            }
        });

        final WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCachePath());
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webViewContainer.addView(webView);

        // Created only on the first call; later rebuilds attach the same client, including the
        // page listener that drives the progress bar and menu.
        if (webViewClient == null)
        {
            webViewClient = new IqWebViewClient(getActivity());
            webViewClient.addPageListener(new IqWebViewClient.PageListener() {
                @Override
                public void onPageStarted(WebView view, String url) {
                    setProgress(0);
                    setProgressVisibility(View.VISIBLE);
                    setFabVisible(false);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setProgress(100);
                    setProgressVisibility(View.GONE);
                    setFabVisible(true);
                }

                @Override
                public boolean shouldOverrideUrl(String url) {
                    return SearchResultFragment.this.shouldOverrideUrlString(url);
                }
            });
        }

        if (webChromeClient == null)
        {
            webChromeClient = new ProgressTrackingChromeClient(this, contentView, videoViewContainer);
            webChromeClient.setFullscreenListener(new IqWebChromeClient.FullscreenListener() {
                @Override
                public void onFullscreenToggled(boolean fullscreen) {
                    toggleFullScreen(fullscreen);
                }
            });
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setScrollChangeListener(new WebViewCompat.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(WebView v, int l, int t, int oldl, int oldt) {
                // A positive diff means the content scrolled down. Moves of 20 pixels or less in
                // either direction leave the menu as it is. For example, t 300 and oldt 270 give a
                // diff of 30, which hides the menu, while t 260 and oldt 270 give a diff of -10,
                // which changes nothing.
                final int diff = t - oldt;
                if (diff > 20) {
                    setFabVisible(false);
                } else if (diff < -20) {
                    setFabVisible(true);
                }
            }
        });
    }

    private void loadResult()
    {
        if (result != null)
        {
            // The result is saved with true as the second argument each time the view is created,
            // before the button reflects its favourite state.
            KitClient.database
                       .upsertPreservingFavorite(result, true);
            updateFavouriteButton();
        }

        Log.d(TAG, "load search result: " + result);

        if (result == null)
            return;

        // Non-empty payload data is rendered as HTML; otherwise the payload URL is loaded.
        loadContent(Uri.parse(result.payload.getPayloadUrl()), result.payload.getPayloadData());

        showTitle(result);
    }

    private void updateFavouriteButton()
    {
        // A null result shows the empty icon and the "add" title.
        final boolean isFavourite = result != null && result.favorite;
        favouriteButton.setIcon(isFavourite ? Drawables.ic_hearts_filled : Drawables.ic_hearts_empty);
        favouriteButton.setTitle(isFavourite ? Strings.remove_from_favourites : Strings.add_to_favourites);
        favouriteButton.setVisibility(View.VISIBLE);
    }

    private void showTitle(@NonNull SearchResult result) {
        final String title = result.payload.getTriggerName();
        // The title is shown and the dialog opened only for results without inline HTML whose
        // title UrlChecks.isIgnored does not flag.
        if (TextUtils.isEmpty(result.payload.getPayloadData()) && !UrlChecks.isIgnored(title)) {
            if (titleView != null) {
                titleView.setText(title);
            }

            final NotificationDialogFragment dialog = new NotificationDialogFragment();
            dialog.setMessage(title);
            dialog.show((AppCompatActivity) getActivity());
        }
    }
}
