/*
 * Passes every scroll change of this WebView on to the single listener set by
 * setScrollChangeListener; setting another replaces it, and null stops the reports.
 */
package tech.cytetro.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to one listener.
 */
public class WebViewCompat extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChanged(WebView v, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener scrollChangeListener;

    public WebViewCompat(Context context) {
        super(context);
    }

    public WebViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs the WebView's own handling first, then gives the listener this view with the new
        // left and top offsets, followed by the old ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
