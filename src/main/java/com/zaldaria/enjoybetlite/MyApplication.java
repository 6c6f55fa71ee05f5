/*
 * Sets up process-wide state when the app starts. attachBaseContext runs first and, if not yet
 * cached, fills the ROM name and version in SystemHelper.RomInfo; on one ROM and API level it then
 * stops a runtime daemon by reflection. onCreate then fills the static fields other classes read:
 * app version, screen size, and the client and session ids saved in the "cfg" preferences, and
 * finally starts Firebase.
 */
package com.zaldaria.enjoybetlite;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.system.SystemHelper;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends Application {
    public static String appVersion = "";
    public static String clientId;
    public static String screenResolution;
    public static String sessionId;

    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Detect the ROM flavour once and cache its name and version
        String romName = SystemHelper.RomInfo.romName;
        // Probes system properties in a fixed order, and each test also assigns romVersion, so the
        // first non-empty property wins and its value is left there. Flyme is detected from
        // Build.DISPLAY instead. If nothing matches, the version becomes "unknown" and the name
        // becomes the upper-cased manufacturer.
        if (romName == null) {
            if (!TextUtils.isEmpty(SystemHelper.RomInfo.romVersion = SystemHelper.RomInfo.getSystemProperty("ro.miui.ui.version.name"))) {
                SystemHelper.RomInfo.romName = "MIUI";
            } else if (!TextUtils.isEmpty(SystemHelper.RomInfo.romVersion = SystemHelper.RomInfo.getSystemProperty("ro.build.version.emui"))) {
                SystemHelper.RomInfo.romName = "EMUI";
            } else if (!TextUtils.isEmpty(SystemHelper.RomInfo.romVersion = SystemHelper.RomInfo.getSystemProperty("ro.build.version.opporom"))) {
                SystemHelper.RomInfo.romName = "OPPO";
            } else if (!TextUtils.isEmpty(SystemHelper.RomInfo.romVersion = SystemHelper.RomInfo.getSystemProperty("ro.vivo.os.version"))) {
                SystemHelper.RomInfo.romName = "VIVO";
            } else if (!TextUtils.isEmpty(SystemHelper.RomInfo.romVersion = SystemHelper.RomInfo.getSystemProperty("ro.smartisan.version"))) {
                SystemHelper.RomInfo.romName = "SMARTISAN";
            } else if ((SystemHelper.RomInfo.romVersion = Build.DISPLAY).toUpperCase().contains("FLYME")) {
                SystemHelper.RomInfo.romName = "FLYME";
            } else {
                SystemHelper.RomInfo.romVersion = "unknown";
                SystemHelper.RomInfo.romName = Build.MANUFACTURER.toUpperCase();
            }
            romName = SystemHelper.RomInfo.romName;
        }
        // Stop the finalizer watchdog daemon on OPPO devices running API 21
        if (romName.equals("OPPO") && Build.VERSION.SDK_INT == 21) {
            try {
                // Looks up the watchdog's static INSTANCE and calls the stop method declared on
                // its superclass. Any failure, including the class being absent, is caught and
                // only printed.
                Class<?> cls = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method declaredMethod = cls.getSuperclass().getDeclaredMethod("stop");
                declaredMethod.setAccessible(true);
                Field declaredField = cls.getDeclaredField("INSTANCE");
                declaredField.setAccessible(true);
                declaredMethod.invoke(declaredField.get(null));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void onCreate() {
        super.onCreate();
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays the empty string if the package lookup throws.
        appVersion = versionName;
        screenResolution = getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels;
        String cid = getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("cid", "");
        // Each static id is set only when a saved value exists; otherwise it keeps its prior
        // value, which is null in a fresh process.
        if (!TextUtils.isEmpty(cid)) {
            clientId = cid;
        }
        String sid = getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("sid", "");
        if (!TextUtils.isEmpty(sid)) {
            sessionId = sid;
        }
        FirebaseApp.initializeApp(this);
    }
}
