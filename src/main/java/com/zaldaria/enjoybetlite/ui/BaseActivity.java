/*
 * Base activity that pushes each created instance onto ActivityStackManager's shared stack and
 * removes it in onDestroy. onCreate casts this to MainActivity, so a subclass that is not a
 * MainActivity fails there. It fills MainActivity's views, cookie handling, WebView clients and
 * home page, then reuses the client id stored in the cfg preferences or requests one over the
 * network. A touch outside the focused EditText hides the soft keyboard.
 */
package com.zaldaria.enjoybetlite.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldaria.androideasywinnga.lite.R;
import com.zaldaria.enjoybetlite.MyApplication;
import com.zaldaria.enjoybetlite.data.achieve.GetClientId;

import base.core.app.manager.ActivityStackManager;
import app.net.request.OkHttpHelper;
import app.webview.ClientIdCallback;
import app.webview.MainWebChromeClient;
import app.webview.MainWebViewClient;
import support.common.util.PermissionUtils;

import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so the keyboard is hidden at most once per gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)){
                if (v != null){
                    IBinder token = v.getWindowToken();
                    if (token != null){
                        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (im != null){
                            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }
        }
        // The event is always passed on, so the tapped view still receives the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds,
     * edges counting as outside. Example: an EditText at (100,200) sized 300x50 returns false for
     * a touch at (150,220), but true at (50,220) or at exactly x=100.
     */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager and its shared stack are created on first use, since later code assumes both
        // exist.
        if (ActivityStackManager.instance == null) {
            ActivityStackManager.instance = new ActivityStackManager();
        }
        if (ActivityStackManager.activityStack == null) {
            ActivityStackManager.activityStack = new Stack<>();
        }
        ActivityStackManager.activityStack.add(this);
        // The cast ties every use of this base class to MainActivity and its fields.
        MainActivity activity = (MainActivity) this;
        activity.appContext = activity;
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_main);
        activity.progressBar = activity.findViewById(R.id.pb_main);
        activity.webContainer = activity.findViewById(R.id.fl_main);
        activity.webView = activity.findViewById(R.id.wv_main);
        activity.extractHost(activity.homeUrl);
        CookieSyncManager.createInstance(activity.appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled only when a non-empty "cookie" string is saved in the
        // EnjoyBetLite preferences.
        if (!TextUtils.isEmpty(activity.appContext.getSharedPreferences("EnjoyBetLite", Context.MODE_PRIVATE).getString("cookie", ""))) {
            cookieManager.setAcceptThirdPartyCookies(activity.webView, true);
            cookieManager.acceptThirdPartyCookies(activity.webView);
            cookieManager.flush();
        }
        activity.webView.setBackgroundColor(Color.WHITE);
        // Settings and both clients are set before loadUrl, so the first page load already uses
        // them.
        activity.configureWebSettings(activity.webView.getSettings());
        activity.webView.setWebViewClient(new MainWebViewClient(activity));
        activity.webView.setWebChromeClient(new MainWebChromeClient(activity));
        activity.webView.loadUrl(activity.homeUrl);
        String clientId = activity.appContext.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("cid", "");
        if (TextUtils.isEmpty(clientId)) {
            // no stored client id yet: request one
            if (PermissionUtils.Impl.isNetworkAvailable(activity.appContext)) {
                GetClientId getClientId = new GetClientId(activity.appContext);
                ClientIdCallback callback = new ClientIdCallback(activity, getClientId);
                // Without a network no request is made and checkForUpdate is not called here.
                new OkHttpHelper(activity.appContext, activity.getSupportFragmentManager(), getClientId, callback, false, false);
            }
        } else {
            // The stored id is published to MyApplication before checkForUpdate runs.
            MyApplication.clientId = clientId;
            Log.d("EnjoyBetLite", "cid = " + clientId);
            activity.checkForUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ActivityStackManager.instance == null) {
            ActivityStackManager.instance = new ActivityStackManager();
        }
        // Removing the entry keeps the shared stack from holding a destroyed activity.
        ActivityStackManager.activityStack.remove(this);
        finish();
    }
}
