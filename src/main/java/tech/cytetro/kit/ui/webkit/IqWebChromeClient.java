package tech.cytetro.kit.ui.webkit;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen (custom) view, such as an HTML5 video, in the video container and
 * hides the content view meanwhile; hiding the custom view undoes both.
 */
public class IqWebChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenToggled(boolean fullscreen);
    }

    private View contentView;
    private ViewGroup videoContainer;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener fullscreenListener;

    public IqWebChromeClient(View contentView, ViewGroup videoContainer) {
        this.contentView = contentView;
        this.videoContainer = videoContainer;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null || videoContainer == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenToggled(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        videoContainer.removeView(customView);
        videoContainer.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenToggled(false);
        }
    }

    /**
     * Closes a showing custom view; true when Back was used up that way.
     */
    public boolean handleBackPressed() {
        if (isCustomViewShowing()) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * Closes a showing custom view and lets go of the views.
     */
    public void release() {
        onHideCustomView();
        fullscreenListener = null;
        contentView = null;
        videoContainer = null;
    }
}
