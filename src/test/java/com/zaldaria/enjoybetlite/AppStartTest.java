/*
 * Robolectric tests of MyApplication's start-up. The first checks the ROM name and version that
 * attachBaseContext finds, either from a system property or from the manufacturer. The second
 * checks the version, screen size and stored ids that onCreate puts into its static fields.
 */
package com.zaldaria.enjoybetlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.util.system.SystemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void detectRom() {
        // romName is cleared first, so a value left by an earlier detection cannot satisfy the
        // assertions.
        SystemHelper.RomInfo.romName = null;
        new MyApplication().attachBaseContext(context);
    }

    @Test
    public void romIsFoundFromItsPropertyElseFromTheManufacturer() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1");
        detectRom();
        assertEquals("EMUI", SystemHelper.RomInfo.romName);
        assertEquals("EmotionUI_10.1", SystemHelper.RomInfo.romVersion);

        // With the property removed, the manufacturer is expected in upper case and the version as
        // "unknown".
        ShadowSystemProperties.override("ro.build.version.emui", null);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        detectRom();
        assertEquals("ACME", SystemHelper.RomInfo.romName);
        assertEquals("unknown", SystemHelper.RomInfo.romVersion);
    }

    @Test
    public void onCreateReadsVersionScreenAndStoredIds() {
        // commit writes at once, so onCreate reads both ids from the "cfg" preferences.
        context.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit().putString("cid", "cid-7").putString("sid", "session-3").commit();
        ((MyApplication) context).onCreate();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals("1.0.0", MyApplication.appVersion);
        // The expected format is width, "x", then height, for example "1080x1920".
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, MyApplication.screenResolution);
        assertEquals("cid-7", MyApplication.clientId);
        assertEquals("session-3", MyApplication.sessionId);
    }
}
