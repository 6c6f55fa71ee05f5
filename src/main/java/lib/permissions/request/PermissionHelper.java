/*
 * Checks permissions through PermissionUtils. isGranted is true only when every permission in the
 * array is granted, and it is true for an empty array.
 */
package lib.permissions.request;

import android.content.Context;

import support.common.util.PermissionUtils;

public class PermissionHelper {
    /**
     * Whether requests check the manifest; null until the first request sets it from the app's
     * debuggable flag.
     */
    public static Boolean debugMode = null;

    public static boolean isGranted(Context context, String[] permissions) {
        return PermissionUtils.Impl.isGrantedPermissions(context, PermissionUtils.Impl.asList(permissions));
    }
}
