/*
 * Drives MainActivity against StubApiServer to check the startup sequence: a client id is fetched
 * and kept in the "cfg" preferences unless one is already stored, the newest version is then
 * requested, and a newer version leads to a settings page being opened. Each test clears the
 * static MyApplication ids and starts a fresh server through launchAgainst, and the @After hook
 * stops that server. Request failures are checked by sending OkHttpHelper a request name the
 * server refuses, then the same request with the server down. A last test pins how dotted versions
 * compare.
 */
package com.zaldaria.enjoybetlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zaldaria.enjoybetlite.data.entity.base.ErrorMsg;
import com.zaldaria.enjoybetlite.ui.MainActivity;

import app.net.request.EncryptedRequest;
import app.net.request.HttpManager;
import app.net.request.OkHttpHelper;
import app.net.request.ResultCallback;
import app.net.stub.StubApiServer;
import support.common.util.PermissionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientIdUpdateTest {
    private StubApiServer server;

    /**
     * clientId and sessionId are static, so clearing them keeps one test's ids from reaching the
     * next, where a leftover cid would skip get_client_id. The wait ends once MainActivity has
     * stored the get_newest_version answer in updateMessage, so callers can assert on the whole
     * startup sequence.
     */
    private MainActivity launchAgainst(String newestVersion) throws Exception {
        MyApplication.clientId = null;
        MyApplication.sessionId = null;
        server = LaunchApp.startStubServer(newestVersion, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LaunchApp.idleUntil(() -> activity.updateMessage != null);
        return activity;
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call launchAgainst, such as
        // versionsCompareNumberByNumber.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstLaunchStoresTheServersClientIdThenChecksForUpdate() throws Exception {
        MainActivity activity = launchAgainst("1.0.0");
        SharedPreferences cfg = activity.getSharedPreferences("cfg", Context.MODE_PRIVATE);
        // The server hands out cids per imei as cid-1, cid-2 and so on, so only the prefix is
        // checked.
        assertTrue(cfg.getString("cid", "").startsWith("cid-"));
        assertEquals(cfg.getString("cid", ""), MyApplication.clientId);
        assertTrue(cfg.getString("sid", "").startsWith("session-"));
        assertEquals("1.0.0", activity.updateMessage.version_num);
        // Offering 1.0.0 must start no activity for result, unlike the 1.0.1 case below.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void storedClientIdSkipsTheRequestAndANewerVersionAsksForPermissions() throws Exception {
        // commit writes synchronously, so the cid is in place before MainActivity reads it during
        // setup; the test then expects the same value back, unchanged by any request.
        RuntimeEnvironment.getApplication().getSharedPreferences("cfg", Context.MODE_PRIVATE).edit().putString("cid", "stored-cid").commit();
        MainActivity activity = launchAgainst("1.0.1");
        assertEquals("stored-cid", activity.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("cid", ""));
        assertEquals("stored-cid", MyApplication.clientId);
        // The settings page is opened only after the version answer arrives, so the test waits on
        // the looper again.
        LaunchApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void refusedAndFailedRequestsReachTheirCallbacks() throws Exception {
        MainActivity activity = launchAgainst("1.0.0");
        // Slot 0 records onRequestError and slot 1 onRespDataError; the array lets the anonymous
        // callback write results the test can read.
        ErrorMsg[] errors = new ErrorMsg[2];
        ResultCallback callback = new ResultCallback() {
            public void onSuccess(String result) {
            }

            public void onRequestError(ErrorMsg errorMsg) {
                errors[0] = errorMsg;
            }

            public void onRespDataError(ErrorMsg errorMsg) {
                errors[1] = errorMsg;
            }
        };
        // StubApiServer does not know this name and answers with a 404 error inside a normal 200
        // response, which the helper reports through onRespDataError, never onFinished.
        EncryptedRequest unknown = new EncryptedRequest() {
            public String getReqestId() {
                return "99";
            }

            public String getReqestName() {
                return "no_such_request";
            }

            public JSONObject getRequestParameters() {
                return null;
            }

            public void onFinished(String response) {
                throw new AssertionError("a refused request is not finished");
            }
        };
        // Constructing the helper is enough to send the request; its outcome arrives only through
        // callback.
        new OkHttpHelper(activity, activity.getSupportFragmentManager(), unknown, callback, false, false);
        LaunchApp.idleUntil(() -> errors[1] != null);
        assertEquals(404, errors[1].code);

        // With the server stopped the connection itself fails, and that reaches onRequestError
        // with code -1.
        server.stop();
        new OkHttpHelper(activity, activity.getSupportFragmentManager(), unknown, callback, false, false);
        LaunchApp.idleUntil(() -> errors[0] != null);
        assertEquals(-1, errors[0].code);
        server.start();
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // isNewerVersion holds when the second argument is later: parts compare as numbers, so
        // 1.10 is later than 1.9; the extra part makes 1.0.1 later than 1.0; 1.0 is not later than
        // 1.0.0; and 1.99 is not later than 2.0.
        assertTrue(PermissionUtils.Impl.isNewerVersion("1.9", "1.10"));
        assertTrue(PermissionUtils.Impl.isNewerVersion("1.0", "1.0.1"));
        assertFalse(PermissionUtils.Impl.isNewerVersion("1.0.0", "1.0"));
        assertFalse(PermissionUtils.Impl.isNewerVersion("2.0", "1.99"));
    }
}
