/*
 * Shows a web page in an activity with an optional titled toolbar. createIntent packs the title, a
 * fullscreen flag and the page Uri. onCreate builds an IqWebView, loads that Uri and offers each
 * navigation first to the app's JsonStore, which may handle it in place of the WebView. Lifecycle
 * calls and permission results are forwarded to the WebView, and the back key walks its history
 * before leaving the activity.
 */
package tech.cytetro.kit.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.component.IQKitComponent;
import app.component.ViewIds;
import app.component.data.store.JsonStore;

import tech.cytetro.kit.ui.app.BaseActivity;
import tech.cytetro.kit.ui.webkit.IqWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

  private ViewGroup container;
  private Toolbar toolbar;
  private TextView titleView;
  private ImageView backButton;

  private IqWebView webView;
  JsonStore jsonStore;

  private String getCachePath() {
    return getCacheDir().getAbsolutePath();
  }

  /**
   * The title extra is left out when null. The page Uri travels as the intent data, which onCreate
   * needs to be non-null.
   */
  public static Intent createIntent(Context context, String title,
                                    Uri uri, boolean fullscreen) {
    Intent wIntent = new Intent(context, WebActivity.class);
    if (title != null)
      wIntent.putExtra("title", title);
    wIntent.putExtra("force_fullscreen", fullscreen);
    wIntent.setData(uri);
    return wIntent;
  }

  public static void start(Context context, String title, Uri uri) {
    context.startActivity(createIntent(context, title, uri, false));
  }

  private boolean handleUrl(String url) {
    Log.d("WebActivity", "try handle uri " + url);
    // Relies on jsonStore, which is assigned at the end of onCreate.
    return jsonStore.handleUri(this, Uri.parse(url));
  }

  protected int getLayoutResId() {
    return app.component.Layouts.web_activity;
  }

  /**
   * Back first steps through the page history, and the activity closes only once there is no page
   * to go back to. The toolbar button finishes directly.
   */
  @Override public void onBackPressed() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(getLayoutResId());

    container = findViewById(ViewIds.web_view_container);
    titleView = findViewById(ViewIds.web_toolbar_title_view);
    backButton = findViewById(ViewIds.web_toolbar_back_img);
    toolbar = findViewById(ViewIds.web_tool_bar);


    Intent intent = getIntent();
    if (intent != null) {
      // Fullscreen mode hides the toolbar and ignores any title; otherwise the title extra,
      // possibly null, is shown.
      if (intent.getBooleanExtra("force_fullscreen", false)) {
        setImmersiveMode(true);
        toolbar.setVisibility(View.GONE);
      } else {
        String title = intent.getStringExtra("title");
        titleView.setText(title);
        toolbar.setVisibility(View.VISIBLE);
      }
    }

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // Built with the activity: a denied download permission shows its dialog on it.
    webView = new IqWebView(this);
    webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    container.addView(webView);
    WebSettings wSet = webView.getSettings();
    wSet.setDomStorageEnabled(true);
    wSet.setDatabaseEnabled(true);
    wSet.setAppCacheEnabled(true);
    // The app cache lives under the activity's cache directory.
    wSet.setAppCachePath(getCachePath());
    wSet.setBuiltInZoomControls(true);
    wSet.setDisplayZoomControls(false);
    wSet.setJavaScriptEnabled(true);
    wSet.setUseWideViewPort(true);
    wSet.setLoadWithOverviewMode(true);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports 0 to 100, while Activity.setProgress expects 0 to 10000, so 45 percent
        // becomes 4500.
        int progress = Math.round(newProgress * 100);
        WebActivity.this.setProgress(progress);
      }
      @Override public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.i("WebActivity","show custom view: " + view);
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override public void onReceivedSslError(WebView v, final SslErrorHandler handler,
                                               SslError error) {
        // After logging, the default handling applies, which cancels the load.
        Log.w("WebActivity", "ssl error: " + error);
        super.onReceivedSslError(v, handler, error);
      }
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When jsonStore handles the URI, true stops the WebView from loading it.
        return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
      }
    });

    // Permission requests raised by the WebView for downloads go through the activity. Their
    // results return in onRequestPermissionsResult, which hands them back to the WebView.
    webView.setDownloadHandler(true, new IqWebView.PermissionRequester() {
      @Override
      public void requestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(WebActivity.this, permissions, requestCode);
      }
    });
    // Assumes the intent carries a data Uri, as createIntent sets.
    webView.loadUrl(getIntent().getData().toString());
    jsonStore = IQKitComponent.getInstance().getRepository();
  }

  @Override protected void onDestroy() {
    // The WebView leaves the view tree before it is destroyed.
    container.removeAllViews();
    if (webView != null) {
      webView.setWebChromeClient(null);
      webView.setWebViewClient(null);
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
    // Pausing with the activity stops the page's extra work while it is hidden; onResume restarts
    // it.
    if (webView != null) {
      webView.onPause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards every result, whatever its request code, so the WebView can match the codes it
    // used.
    webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override protected void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
    }
  }
}
