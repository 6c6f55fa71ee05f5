/*
 * Serves both the main WebView and its popups. It keeps all navigation inside the WebView, shows
 * MainActivity's progress bar from the start of a page to its finish, and then stores the cookie
 * for the finished URL.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldaria.enjoybetlite.ui.MainActivity;

/**
 * Keeps every page in the app's WebView, shows the progress bar while a page loads and keeps the
 * page's cookie for the next start.
 */
public class MainWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        // getCookie returns null when the URL has no cookie. Both null and empty skip the write,
        // so an earlier stored cookie stays; it is stored under "cookie", in preferences separate
        // from "cfg".
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            activity.getSharedPreferences("EnjoyBetLite", Context.MODE_PRIVATE).edit().putString("cookie", cookie).apply();
        }
    }
}
