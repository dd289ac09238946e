/*
 * Hosts a plain WebView in a fragment, loading the URL passed in its arguments and showing load
 * progress in a bar. onCreate reads the URL. onViewCreated creates the WebView, adds it to the
 * layout container and calls setupWebView. onDestroyView detaches the WebView and destroys it.
 */
package tech.cytetro.kit.ui.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Objects;

import app.component.ViewIds;
import tech.cytetro.kit.ui.app.BaseFragment;

@SuppressLint("SetJavaScriptEnabled") public class WebFragment extends BaseFragment {
  private String url;
  private ViewGroup container;
  private ProgressBar progressBar;

  protected WebView webView;

  /**
   * Passing url and title as arguments lets them survive re-creation of the fragment.
   */
  public static WebFragment newInstance(String url, String title) {
    WebFragment fragment = new WebFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    args.putString("title", title);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Needs webView to exist, so it can run only after onViewCreated. Clients are installed before
   * loadUrl so that the first page's start and progress callbacks already reach the bar.
   */
  public void setupWebView() {
    webView.setWebViewClient(new WebViewClient() {

      // The bar resets to 0 and shows when a page starts, follows the chrome client's progress,
      // and is filled and hidden when the page finishes.
      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (progressBar != null) {
          progressBar.setProgress(100);
          progressBar.setVisibility(View.GONE);
        }
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (progressBar != null) {
          progressBar.setProgress(0);
          progressBar.setVisibility(View.VISIBLE);
        }
      }

    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (progressBar != null) {
          progressBar.setProgress(newProgress);
        }
      }
    });

    webView.loadUrl(url);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.url = getArguments().getString("url");
    String title = getArguments().getString("title");

    // A missing url argument throws here, at creation, rather than later in loadUrl.
    Objects.requireNonNull(this.url);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(app.component.Layouts.web_fragment, container, false);
  }

  @Override public void onDestroyView() {
    if (this.container != null) {
      this.container.removeAllViews();
      this.container = null;
    }
    if (webView != null) {
      // A WebView that is no longer on screen stops its load before its clients are cleared and it
      // is destroyed. Nulling the field keeps later calls from reaching the destroyed view.
      if (!webView.isShown())
        webView.stopLoading();
      webView.setWebChromeClient(null);
      webView.setWebViewClient(null);
      webView.destroy();
      webView = null;
    }
    super.onDestroyView();
  }

  @Override public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    container = getView().findViewById(ViewIds.web_view_container);

    progressBar = getView().findViewById(ViewIds.web_progress_bar);

    // Built with the host activity as context each time the view is created, so a re-created view
    // gets a fresh WebView and reloads the URL.
    webView = new WebView(getActivity());
    WebSettings wSet = webView.getSettings();
    wSet.setDomStorageEnabled(true);
    wSet.setDatabaseEnabled(true);
    wSet.setAppCacheEnabled(true);
    wSet.setBuiltInZoomControls(true);
    wSet.setDisplayZoomControls(false);
    wSet.setJavaScriptEnabled(true);

    container.addView(webView);
    setupWebView();
  }
}
