/*
 * Holds the launch helpers the other tests share, along with a runnable launch that prints what
 * the app did. startStubServer must run before MainActivity is built, because it sets the static
 * HttpManager.serverUrl that the app's requests go to. idleUntil is how every test waits for work
 * the app posts back to the main looper.
 */
package com.zaldaria.enjoybetlite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldaria.enjoybetlite.ui.MainActivity;

import app.net.request.HttpManager;
import app.net.stub.StubApiServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host: the stub API server on a loopback port, the app
 * pointed at it, then MyApplication and MainActivity as Android would start them. The app's log
 * goes to the console. Run it with {@code mvn -q test -Dtest=LaunchApp}; the system properties
 * newestVersion and apk give the stub server the version and APK file that it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        String apk = System.getProperty("apk");
        // Without the apk property the server offers no download and sends an empty url.
        StubApiServer server = startStubServer(System.getProperty("newestVersion", "1.0.0"), apk == null ? null : new File(apk));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            idleUntil(() -> activity.updateMessage != null);
            System.out.println("client id: " + MyApplication.clientId + ", newest version: "
                    + activity.updateMessage.version_num + ", this version: " + MyApplication.appVersion);
            ShadowActivity.IntentForResult page = shadowOf(activity).peekNextStartedActivityForResult();
            System.out.println("settings page opened: " + (page == null ? "none" : page.intent.getAction()));
            // Taking the activity through pause, stop and destroy runs its teardown too, so that
            // part of the app also shows in the log.
            controller.pause().stop().destroy();
        } finally {
            // The finally block stops the server even when the wait times out.
            server.stop();
        }
    }

    /**
     * The host's part: the device's external storage, and the stub server that the app is
     * pointed at.
     */
    public static StubApiServer startStubServer(String newestVersion, File apk) throws IOException {
        // One directory serves as both the external storage root and the base of the public
        // directories, so the Downloads directory that PermissionDownloadTest reads from lies
        // under it.
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        StubApiServer server = new StubApiServer(newestVersion, apk);
        server.start();
        // apiUrl is only known after start, since the port is chosen when the server binds port 0.
        HttpManager.serverUrl = server.apiUrl();
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10 000 ms wall-clock deadline; the condition is tested before each idle, so one that
        // already holds returns at once without running the looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // Idling runs the tasks posted to the main looper so far; the short sleep gives the
            // HTTP threads time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
