/*
 * Sends downloads started by a page to the system DownloadManager after a storage-permission
 * check, and lets a full-screen video view take back navigation. setDownloadHandler installs a
 * listener that calls startDownload. When permission is missing, startDownload caches the request
 * in fields, asks the PermissionRequester with REQUEST_CODE_STORAGE and returns. The owner must
 * then pass the result to onRequestPermissionsResult, which replays the cached request. Each load
 * method registers a script bridge before loading, so page scripts can call notifyVideoEnd to hide
 * the video view kept by setWebChromeClient.
 */
package tech.cytetro.kit.ui.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

import tech.cytetro.kit.ui.widget.WebViewCompat;

/**
 * IqWebView to enable video support on HTML5 and handle downloads
 */
public class IqWebView extends WebViewCompat {

    /**
     * These fields hold the last download request so it can be replayed after a grant; each
     * startDownload call overwrites them, so only the most recent pending download survives.
     */
    String downloadUrl;
    String downloadUserAgent;
    String downloadContentDisposition;
    String downloadMimeType;
    long downloadContentLength;

    /**
     * A generic interface so WebView owner may delegate permission request.
     */
    public interface PermissionRequester {
        void requestPermissions(String[] permission, int reqCode);
    }

    /**
     * When null, a missing permission produces only a toast and the download is dropped.
     */
    PermissionRequester permissionRequester;

    /**
     * Set only when setWebChromeClient receives an IqWebChromeClient; back handling and the script
     * bridge do nothing while it is null.
     */
    private IqWebChromeClient videoChromeClient;

    /**
     * Lets every load override call addJsInterfaceOnce without registering the bridge twice.
     */
    private boolean jsInterfaceAdded = false;

    /**
     * Runs before the load reaches the superclass, so the bridge object is in place before the
     * first page loads.
     */
    private void addJsInterfaceOnce() {
        if (!jsInterfaceAdded) {
            addJavascriptInterface(new JsVideoBridge(), JsVideoBridge.NAME);
            jsInterfaceAdded = true;
        }
    }

    public IqWebView(Context context) {
        super(context);
    }

    public IqWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IqWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The request fields are stored before the permission check, because a denied check returns
     * early and the replay reads them back.
     */
    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        downloadUrl = url;
        downloadUserAgent = userAgent;
        downloadContentDisposition = contentDisposition;
        downloadMimeType = mimetype;
        downloadContentLength = contentLength;

        // If Android Marshmallow, ask for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] perm = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // A missing permission ends this call; nothing is enqueued until
            // onRequestPermissionsResult sees a grant.
            if (!hasStoragePermission(getContext(), perm)) {
                if (permissionRequester != null) {
                    permissionRequester.requestPermissions(perm, REQUEST_CODE_STORAGE);
                } else {
                    Toast.makeText(getContext(), "App needs write permission to download file", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

        try {
            // Uri.parse and the request setup throw IllegalArgumentException for URLs
            // DownloadManager cannot take; the catch below turns that into a toast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name comes from URLUtil.guessFileName using the URL, content disposition
            // and MIME type, and is placed in the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e("IqWebView", "@@@error downloading file: " + url);
            Toast.makeText(getContext(), "Cannot download this file", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true below Marshmallow or when ctx or permissions is null, and false at the first
     * permission not granted.
     */
    private boolean hasStoragePermission(Context ctx, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ctx != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean canGoBack() {
        // Reports true while a custom view is showing even with no page history, so the back
        // action reaches goBack, which lets the chrome client close that view.
        return super.canGoBack() || isCustomViewShowing();
    }

    /**
     * Indicates if the chrome client currently shows a custom (full screen) view, so we can know
     * if we should leave current page or close that view.
     * both see {@link #goBack()} and {@link #canGoBack()}
     *
     * @return true if the chrome client shows a custom view, false otherwise.
     */
    public boolean isCustomViewShowing() {
        return (videoChromeClient !=null && videoChromeClient.isCustomViewShowing());
    }


    /**
     * Only REQUEST_CODE_STORAGE is handled; any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {

            // Only the first result is checked, matching the one-entry array sent by
            // startDownload.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Replays the cached request; the permission now passes, so the download is
                // enqueued.
                startDownload(downloadUrl, downloadUserAgent, downloadContentDisposition, downloadMimeType, downloadContentLength);
            } else {
                // An interrupted request delivers empty arrays
                if (permissions.length == 0) {
                    return;
                }
                // Rationale shown means the user has not chosen never to be asked again, so a
                // toast is enough; otherwise the dialog below offers the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), permissions[0])) {
                    Toast.makeText(getContext(), "App need permission to write in your storage to able download the file", Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("App need permission to write in your storage to able download the file. Go to Settings now?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI opens this app's own details screen, where the
                        // permission can be granted by hand.
                        i.setData(Uri.parse("package:" + getContext().getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        getContext().startActivity(i);
                    }
                });
                // A null listener means Later only closes the dialog, and the cached download
                // stays pending.
                builder.setNegativeButton("Later", null);
                builder.show();
            }
        }
    }

    @Override
    public void goBack() {
        // The chrome client may consume the back action first.
        if (videoChromeClient == null || !videoChromeClient.handleBackPressed()) {
            // Page history is used only when there is no IqWebChromeClient or it did not consume
            // the back action.
            super.goBack();
        }
    }

    /**
     * Passed to the requester and matched in onRequestPermissionsResult.
     */
    static final int REQUEST_CODE_STORAGE = 43232;

    /**
     * With autoDownloadOnFile false a null listener is installed, removing any earlier download
     * listener; the requester is stored either way.
     */
    public void setDownloadHandler(boolean autoDownloadOnFile, PermissionRequester requester) {
        permissionRequester = requester;
        DownloadListener dlHandler = null;
        if (autoDownloadOnFile) {
            dlHandler = new DownloadListener() {

                @Override
                public void onDownloadStart(final String url, final String userAgent,
                                            final String contentDisposition, final String mimetype,
                                            final long contentLength) {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                }

            };
        }
        setDownloadListener(dlHandler);
    }


    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJsInterfaceOnce();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJsInterfaceOnce();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJsInterfaceOnce();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJsInterfaceOnce();
        super.loadUrl(url, additionalHttpHeaders);
    }


    /**
     * Exposed to page scripts under NAME once addJsInterfaceOnce has run.
     */
    public class JsVideoBridge {
        public static final String NAME = "_VideoEnabledWebView";

        @JavascriptInterface
        public void notifyVideoEnd() {
            // JavascriptInterface methods are called off the UI thread, so hiding the view is
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (videoChromeClient != null) {
                        videoChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    /**
     * Enables JavaScript and keeps a reference to the client when it is an {@link IqWebChromeClient}.
     *
     * @param client client for page and video display tuning;
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is turned on for any client passed here, including a null one, since the
        // bridge and video handling need it.
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof IqWebChromeClient) {
            videoChromeClient = (IqWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }
}
