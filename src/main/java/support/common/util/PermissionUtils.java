/*
 * Static helpers around Android permissions, plus a few device and version checks.
 * isGrantedPermission knows how each special permission is checked on each Android version, and
 * uses checkSelfPermission for the rest. isGrantedPermissions and PermissionRequester build on it.
 * The Intent methods build the settings pages where special permissions are granted, most of them
 * aimed at this app by a "package:" URI.
 */
package support.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    public static class Impl {
        /**
         * Permissions that are granted on a settings page of their own, not at run time.
         */
        private static final List<String> SPECIAL_PERMISSIONS = Arrays.asList(
                "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.REQUEST_INSTALL_PACKAGES",
                "android.permission.SYSTEM_ALERT_WINDOW",
                "android.permission.ACCESS_NOTIFICATION_POLICY",
                "android.permission.WRITE_SETTINGS");

        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and a missing active network both give false.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /**
         * True when remote is a higher dotted version than local, each part compared as a number
         * (1.10 is newer than 1.9, and a missing part counts as 0).
         */
        public static boolean isNewerVersion(String local, String remote) {
            String[] localParts = local.split("\\.");
            String[] remoteParts = remote.split("\\.");
            // For local "1.9" and remote "1.10", the first parts 1 and 1 are equal, then 9 against
            // 10 differ and give true. For "1.0" against "1", the loop runs out with every part
            // equal and gives false.
            for (int i = 0; i < Math.max(localParts.length, remoteParts.length); i++) {
                int l = i < localParts.length ? parsePart(localParts[i]) : 0;
                int r = i < remoteParts.length ? parsePart(remoteParts[i]) : 0;
                if (l != r) {
                    return r > l;
                }
            }
            return false;
        }

        private static int parsePart(String part) {
            try {
                // A part that is not a plain number counts as 0, so "2-beta" compares as 0, and so
                // does the empty part that splitting "" produces.
                return Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * A list that the caller may add to.
         */
        public static List<String> asList(String[] permissions) {
            // The result is copied into an ArrayList because Arrays.asList has a fixed size.
            return new ArrayList<>(Arrays.asList(permissions));
        }

        public static boolean isSpecialPermission(String permission) {
            // Matching is by exact name.
            return SPECIAL_PERMISSIONS.contains(permission);
        }

        public static boolean containsSpecialPermission(List<String> permissions) {
            for (String permission : permissions) {
                if (isSpecialPermission(permission)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isAndroid10() {
            // Q is API 29, and R below is API 30.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }

        public static boolean isAndroid11() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        }

        /**
         * The permissions that the manifest requests, or null when they cannot be read.
         */
        public static List<String> getManifestPermissions(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                // A manifest that requests no permissions gives null, not an empty list.
                return info.requestedPermissions == null ? null : new ArrayList<>(Arrays.asList(info.requestedPermissions));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public static boolean isGrantedPermission(Context context, String permission) {
            switch (permission) {
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    // From Android 11, all-files access is a switch of its own. Below that, it
                    // counts as granted when both storage runtime permissions are, and those go
                    // through the default branch.
                    if (isAndroid11()) {
                        return Environment.isExternalStorageManager();
                    }
                    return isGrantedPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
                            && isGrantedPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    // Before Android 8 there is no per-app install switch, so the answer is true.
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || context.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
                case "android.permission.WRITE_SETTINGS":
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
                default:
                    // Before Android 6, permissions are granted at install, so every check there
                    // gives true.
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        }

        public static boolean isGrantedPermissions(Context context, List<String> permissions) {
            for (String permission : permissions) {
                // The first permission that is not granted ends the check; an empty list gives
                // true.
                if (!isGrantedPermission(context, permission)) {
                    return false;
                }
            }
            return true;
        }

        private static Intent settingsIntent(Context context, String action) {
            // The "package:" URI opens the page for this app rather than the list of all apps.
            return new Intent(action, Uri.parse("package:" + context.getPackageName()));
        }

        public static Intent getInstallPermissionIntent(Context context) {
            return settingsIntent(context, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        }

        public static Intent getWindowPermissionIntent(Context context) {
            return settingsIntent(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }

        public static Intent getNotifyPolicyIntent(Context context) {
            // This action takes no package URI and opens the general page for all apps.
            return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        }

        public static Intent getSettingPermissionIntent(Context context) {
            return settingsIntent(context, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        }

        public static Intent getApplicationDetailsIntent(Context context) {
            return settingsIntent(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }

        public static Intent getStoragePermissionIntent(Context context) {
            // This action exists only from Android 11 on.
            return settingsIntent(context, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        }
    }
}
