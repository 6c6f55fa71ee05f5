/*
 * What PermissionRequester reports once asking is done; both methods may be called for one
 * request, with onDenied first.
 */
package lib.permissions.request;

import java.util.List;

public interface PermissionCallback {
    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> granted, boolean all);

    /**
     * @param never true when the user can no longer be asked in place and only the settings can
     *              grant them
     */
    void onDenied(List<String> denied, boolean never);
}
