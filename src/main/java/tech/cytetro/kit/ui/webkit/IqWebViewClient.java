/*
 * Extends WebViewClient to pass page start and finish events to registered PageListeners, let
 * those listeners claim URL loads, clear history once after a requested page finishes, and answer
 * certificate errors with a dialog. The listener list is copy-on-write, so callbacks iterate over
 * a snapshot and a listener may remove itself while being notified.
 */
package tech.cytetro.kit.ui.webkit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class IqWebViewClient extends  WebViewClient {

    /**
     * Set by clearHistoryOnNextPage and consumed by the next onPageFinished.
     */
    private boolean clearHistoryPending;

    public interface PageListener {
        boolean shouldOverrideUrl(String url);
        void onPageStarted(WebView view, String url);
        void onPageFinished(WebView view, String url);
    }

    /**
     * Supplies default no-ops for URL claiming and page start; subclasses must still implement
     * onPageFinished.
     */
    public abstract static class PageListenerAdapter implements PageListener {
        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url) {
        }
    }


    private Collection<PageListener> pageListeners=new CopyOnWriteArrayList<>();
    /**
     * Used only to build the certificate-error dialog.
     */
    private Context context;

    public IqWebViewClient(Context context) {
        this.context=context;
    }

    public void addPageListener(PageListener lst) { pageListeners.add(lst); }

    public void clearHistoryOnNextPage() {
        clearHistoryPending=true;
    }

    public void removePageListener(PageListener lst) {
        pageListeners.remove(lst);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        for (PageListener l: pageListeners) {
            l.onPageFinished(webView,url);
        }
        // Checked after the listeners run, and the flag is reset first so history is cleared only
        // once per request.
        if (clearHistoryPending) {
            clearHistoryPending = false;
            webView.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        for (PageListener l: pageListeners) {
            l.onPageStarted(webView,url);
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                   SslError error) {
        Log.w("IqWebViewClient", "onReceivedSslError " + view.getUrl());
        // The dialog is built from the stored context, not from the WebView.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tech.cytetro.kit.ui.R.string.dialog_title_ssl);
        builder.setMessage(tech.cytetro.kit.ui.R.string.dialog_message_ssl);
        builder.setNegativeButton(tech.cytetro.kit.ui.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        // The load never goes on past a certificate error: every way out of the dialog cancels it.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d("IqWebViewClient", "should override url loading? " + url);
        for (PageListener l: pageListeners) {
            // The first listener returning true claims the URL; later listeners are not asked, and
            // the default handling runs only when none claims it.
            if (l.shouldOverrideUrl(url)) return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
