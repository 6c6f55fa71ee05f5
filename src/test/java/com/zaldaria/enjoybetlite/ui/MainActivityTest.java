/*
 * Exercises MainActivity's WebView screen while a StubApiServer, started before and stopped after
 * each test, answers its startup requests. Tests build the activity through Robolectric's
 * lifecycle. They check its view fields, WebView settings and loaded url, its place in
 * ActivityStackManager, and its wake lock across pause and destroy. Further tests cover when a
 * touch hides the keyboard, popup windows created through the WebChromeClient, and the progress
 * bar and cookie handling in the WebViewClient.
 */
package com.zaldaria.enjoybetlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zaldaria.androideasywinnga.lite.R;

import app.net.stub.StubApiServer;
import base.core.app.manager.ActivityStackManager;

import com.zaldaria.enjoybetlite.LaunchApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = LaunchApp.startStubServer("1.0.0", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainScreenShowsTheConfiguredWebViewOnTheHomeUrl() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The public fields must be the very views inflated from the layout.
        assertSame(activity.findViewById(R.id.wv_main), activity.webView);
        assertSame(activity.findViewById(R.id.fl_main), activity.webContainer);
        assertSame(activity.findViewById(R.id.pb_main), activity.progressBar);
        WebSettings settings = activity.webView.getSettings();
        // A fixed suffix is appended to the WebView's user agent, and popups must carry the same
        // suffix.
        assertTrue(settings.getUserAgentString().endsWith(";is258Lite"));
        // File-URL access from pages and mixed content are both switched off, so these assertions
        // fail if either is loosened.
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // setup runs onCreate through onResume, and by then homeUrl has been loaded into the
        // WebView.
        assertEquals(activity.homeUrl, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(ActivityStackManager.activityStack.contains(activity));
        assertTrue(activity.wakeLock.isHeld());

        // The wake lock is held only while the activity is resumed: pause leaves the field null,
        // and destroy removes the activity from the stack.
        controller.pause();
        assertNull(activity.wakeLock);
        controller.stop().destroy();
        assertFalse(ActivityStackManager.activityStack.contains(activity));
    }

    @Test
    public void keyboardHidesOnlyForTouchesOutsideAFocusedTextField() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText field = new EditText(activity);
        // The field spans x 0 to 100 and y 0 to 50, and the touches below use those coordinates.
        field.layout(0, 0, 100, 50);
        assertFalse(activity.isShouldHideKeyboard(field, touch(50, 25)));
        // A touch at x 0 or x 100 counts as outside, so both edges are excluded, as is y 60 below
        // the field.
        assertTrue(activity.isShouldHideKeyboard(field, touch(0, 25)));
        assertTrue(activity.isShouldHideKeyboard(field, touch(100, 25)));
        assertTrue(activity.isShouldHideKeyboard(field, touch(50, 60)));
        // A view that is not an EditText never hides the keyboard, however far away the touch.
        assertFalse(activity.isShouldHideKeyboard(activity.webView, touch(500, 500)));
    }

    private static MotionEvent touch(float x, float y) {
        // Only the position differs between these touches.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void popupOpensFromWindowOpenAndBackClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Progress reported to the chrome client goes straight to the progress bar.
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());

        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // onCreateWindow must return true and put its new WebView into the transport the message
        // carries, adding that view to webContainer with the same user agent suffix.
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message));
        assertSame(activity.popupWebView, transport.getWebView());
        assertSame(activity.webContainer, activity.popupWebView.getParent());
        assertTrue(activity.popupWebView.getSettings().getUserAgentString().endsWith(";is258Lite"));

        WebView popup = activity.popupWebView;
        // Back with a popup open closes the popup: it is detached from webContainer and the field
        // is cleared.
        activity.onBackPressed();
        assertNull(activity.popupWebView);
        assertNull(popup.getParent());
    }

    @Test
    public void progressBarShowsWhilePageLoadsAndPageCookieIsKept() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String page = "https://m.sportsbook.example/lobby";
        // The cookie is set on the shared CookieManager for the page, and onPageFinished must copy
        // it into the app's preferences under cookie.
        CookieManager.getInstance().setCookie(page, "session=abc");
        // onPageStarted shows the bar, and onPageFinished hides it with GONE, so it takes no
        // layout space.
        client.onPageStarted(activity.webView, page, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webView, page);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("session=abc", activity.getSharedPreferences("EnjoyBetLite", Context.MODE_PRIVATE).getString("cookie", ""));
    }
}
