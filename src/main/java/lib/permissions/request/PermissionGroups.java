/*
 * Both names in REQUIRED are special permissions, granted on their own settings pages rather than
 * through a runtime dialog.
 */
package lib.permissions.request;

public class PermissionGroups {
    /**
     * What the update needs: all-files storage for the download and the right to install it.
     */
    public static final String[] REQUIRED = {
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.REQUEST_INSTALL_PACKAGES"
    };
}
