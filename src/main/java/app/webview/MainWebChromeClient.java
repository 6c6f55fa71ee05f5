/*
 * Drives MainActivity's progress bar while pages load, and handles pages that open new windows.
 * onCreateWindow builds a popup WebView with the main view's settings and clients, lays it over
 * the main view in webContainer, and records it as popupWebView. onCloseWindow removes it again.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zaldaria.enjoybetlite.ui.MainActivity;

/**
 * Shows the loading progress, and opens a page's window.open in a WebView above the main one.
 */
public class MainWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // WebView reports progress from 0 to 100, the same range as a ProgressBar's default
        // maximum.
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = new WebView(activity);
        activity.configureWebSettings(popup.getSettings());
        popup.setWebViewClient(new MainWebViewClient(activity));
        // Reusing this client lets the popup open popups of its own.
        popup.setWebChromeClient(this);
        activity.webContainer.addView(popup, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.popupWebView = popup;
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        // The transport carries the new WebView back to the page that asked for it, and
        // sendToTarget completes that hand-over. Returning true tells WebView that a window was
        // made.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        activity.webContainer.removeView(window);
        // Only the popup currently recorded is cleared, so closing an older window leaves
        // popupWebView pointing at the newer one.
        if (window == activity.popupWebView) {
            activity.popupWebView = null;
        }
    }
}
