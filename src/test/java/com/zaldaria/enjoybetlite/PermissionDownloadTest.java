/*
 * Follows the update path when the server offers version 9.0.0 with a real file: permissions are
 * requested, the APK is downloaded into the public Downloads directory, and an install intent is
 * started. launch writes a temporary APK for the server to serve, sets whether all-files storage
 * access is granted through AppOpsManager, and lets the app request package installs.
 * assertInstallStarts then checks the started ACTION_VIEW intent and that the downloaded file
 * matches byte for byte. The other tests cover the settings round trip after a denial, the
 * argument checks in requestPermissions, and a failed download.
 */
package com.zaldaria.enjoybetlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.zaldaria.androideasywinnga.lite.R;
import com.zaldaria.enjoybetlite.data.entity.UpdateMessage;
import com.zaldaria.enjoybetlite.ui.MainActivity;

import app.net.request.DownloadCallback;
import app.net.request.HttpManager;
import app.net.request.MainThreadListener;
import app.net.stub.StubApiServer;
import app.update.ApkInstaller;
import app.update.DownloadCallbackImpl;
import lib.permissions.request.PermissionGroups;
import lib.permissions.request.PermissionHelper;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionDownloadTest {
    /**
     * The content need not be a real package, since only byte-for-byte equality with the
     * downloaded file is checked.
     */
    private final byte[] apkBytes = "new version of the app".getBytes();
    private StubApiServer server;

    private MainActivity launch(boolean storageGranted) throws Exception {
        // The temp file's name becomes the /download/ path the server answers, and the file is
        // deleted when the JVM exits.
        File apk = File.createTempFile("enjoybetlite", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), apkBytes);
        server = LaunchApp.startStubServer("9.0.0", apk);
        grantStorage(storageGranted);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // debugMode is static and one test sets it to true, so each launch puts it back to null
        // first.
        PermissionHelper.debugMode = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void grantStorage(boolean granted) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // All-files access is an app-op, not a runtime permission, so it is granted or refused by
        // setting the op's mode for this app's uid and package; MODE_ERRORED is the refused state.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getPackageManager().getPackageUid(app.getPackageName(), 0), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void assertInstallStarts(MainActivity activity) throws Exception {
        LaunchApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The last segment of the install uri is taken as the file name in Downloads, where the
        // app's download must have written it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                install.getData().getLastPathSegment());
        assertArrayEquals(apkBytes, Files.readAllBytes(file.toPath()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void grantedPermissionsDownloadTheNewVersionAndStartItsInstall() throws Exception {
        assertInstallStarts(launch(true));
    }

    @Test
    public void deniedForGoodOpensTheStorageSettingsAndGrantingThereDownloads() throws Exception {
        MainActivity activity = launch(false);
        // With storage refused, the app opens the all-files access settings page instead of
        // downloading.
        LaunchApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent storagePage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, storagePage.getAction());
        // Returning RESULT_CANCELED while the op is still refused must show the denied tip and
        // start that settings page once more, now under request code 1024, and start nothing else.
        shadowOf(activity).receiveResult(storagePage, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permission_setting_denied_tips), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settingsPage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1024, settingsPage.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settingsPage.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Clearing leaves the later assertNull checks to see only what the following
        // onActivityResult calls start.
        shadowOf(activity).clearNextStartedActivities();

        // While storage is still refused, a further result for 1024 must start neither another
        // settings page nor the install.
        activity.onActivityResult(1024, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivity());

        grantStorage(true);
        // The same RESULT_CANCELED now leads to the download, so the app decides from the app-op
        // itself and not from the result code.
        activity.onActivityResult(1024, Activity.RESULT_CANCELED, null);
        assertInstallStarts(activity);
    }

    @Test
    public void requestRefusesStorageBesideLegacyStorageAndChecksTheManifest() throws Exception {
        MainActivity activity = launch(true);
        // The install from the launch download is awaited and cleared first, so it does not mix
        // with what requestPermissions does below.
        LaunchApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).clearNextStartedActivities();
        activity.updateMessage = new UpdateMessage();
        PermissionHelper.debugMode = true;
        // With debugMode true and the normal groups, this call must return without throwing.
        activity.requestPermissions();

        // Putting READ_EXTERNAL_STORAGE in slot 1 must make requestPermissions throw
        // IllegalArgumentException; REQUIRED is a shared static array, so the finally block
        // restores the entry even when the assertion fails.
        String install = PermissionGroups.REQUIRED[1];
        PermissionGroups.REQUIRED[1] = "android.permission.READ_EXTERNAL_STORAGE";
        try {
            assertThrows(IllegalArgumentException.class, activity::requestPermissions);
        } finally {
            PermissionGroups.REQUIRED[1] = install;
        }
    }

    @Test
    public void failedDownloadStartsNoInstallAndResetsDownloading() throws Exception {
        MainActivity activity = launch(true);
        LaunchApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).clearNextStartedActivities();
        // A separate installer is given a download the server answers with 404, because
        // missing.apk is not the file it serves.
        ApkInstaller installer = new ApkInstaller(activity, activity.getSupportFragmentManager());
        // downloading is set by hand as if a download were running, and the test ends when the
        // failure path sets it back to false.
        installer.downloading = true;
        String url = server.baseUrl() + "/download/missing.apk";
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The call is wired as the app's download is: DownloadCallback writes into dir and reports
        // through MainThreadListener to DownloadCallbackImpl, and so to the installer.
        HttpManager.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new DownloadCallback(
                HttpManager.getInstance(), new MainThreadListener(new DownloadCallbackImpl(installer)), dir, url));
        LaunchApp.idleUntil(() -> !installer.downloading);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No partial file may be left in Downloads after the 404.
        assertFalse(new File(dir, "missing.apk").exists());
    }
}
