/*
 * Asks for a list of permissions in two stages and reports once. request adds a RequestFragment to
 * the activity. Its onCreate walks the list and opens the settings page for each special
 * permission not yet granted, resuming in onActivityResult after each page. It then asks for the
 * remaining runtime permissions in one system dialog. report checks the state again, removes the
 * fragment and calls the callback.
 */
package lib.permissions.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import support.common.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for permissions through a headless fragment, so the answers reach it without the
 * activity handing them on.
 */
public class PermissionRequester {
    /**
     * activity must be a FragmentActivity or the cast throws; commitAllowingStateLoss lets the
     * request go ahead even after the activity has saved its state.
     */
    public static void request(Activity activity, ArrayList<String> permissions, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission-request").commitAllowingStateLoss();
    }

    /**
     * Opens the settings page of each special permission that is not granted, one after the
     * other, then asks for the runtime ones together and reports.
     */
    public static class RequestFragment extends Fragment {
        private static final int SPECIAL_REQUEST = 1025;
        private static final int RUNTIME_REQUEST = 1026;

        ArrayList<String> permissions;
        PermissionCallback callback;
        /**
         * The index of the next permission to look at. It persists between settings pages, so each
         * permission is visited once. For [A, B] with A special and not granted, askNext opens A's
         * page with next at 1, and the return resumes at B.
         */
        private int next = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            askNext();
        }

        private void askNext() {
            while (next < permissions.size()) {
                String permission = permissions.get(next++);
                // Special permissions that are already granted, and all runtime ones, are passed
                // over here.
                if (PermissionUtils.Impl.isSpecialPermission(permission)
                        && !PermissionUtils.Impl.isGrantedPermission(requireContext(), permission)) {
                    startActivityForResult(settingsPage(permission), SPECIAL_REQUEST);
                    return;
                }
            }
            // Runtime permissions are gathered from the whole list, and only after every needed
            // settings page has been shown.
            List<String> runtime = new ArrayList<>();
            for (String permission : permissions) {
                if (!PermissionUtils.Impl.isSpecialPermission(permission)
                        && !PermissionUtils.Impl.isGrantedPermission(requireContext(), permission)) {
                    runtime.add(permission);
                }
            }
            // With nothing left to ask, the report is made at once, without a dialog.
            if (runtime.isEmpty()) {
                report();
            } else {
                requestPermissions(runtime.toArray(new String[0]), RUNTIME_REQUEST);
            }
        }

        private Intent settingsPage(String permission) {
            switch (permission) {
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    return PermissionUtils.Impl.getStoragePermissionIntent(requireContext());
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    return PermissionUtils.Impl.getInstallPermissionIntent(requireContext());
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    return PermissionUtils.Impl.getWindowPermissionIntent(requireContext());
                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    return PermissionUtils.Impl.getNotifyPolicyIntent(requireContext());
                default:
                    // Any other special permission, which in this list is WRITE_SETTINGS, gets the
                    // write-settings page.
                    return PermissionUtils.Impl.getSettingPermissionIntent(requireContext());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The result code is not used, because askNext and report read back what the user did
            // from the actual permission state.
            if (requestCode == SPECIAL_REQUEST) {
                askNext();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // grantResults is ignored for the same reason; report checks each permission itself.
            if (requestCode == RUNTIME_REQUEST) {
                report();
            }
        }

        /**
         * A special permission refused on its page, or a runtime one whose rationale may no
         * longer be shown, can only be granted in the settings: that is "never".
         */
        private void report() {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (PermissionUtils.Impl.isGrantedPermission(requireContext(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= PermissionUtils.Impl.isSpecialPermission(permission)
                            || !shouldShowRequestPermissionRationale(permission);
                }
            }
            // The fragment removes itself before reporting, so it is gone whatever the callback
            // does next.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!denied.isEmpty()) {
                // For [A, B] with only A granted, onDenied([B], never) comes first, then
                // onGranted([A], false). onGranted is not called when nothing is granted, and
                // onDenied is not called when nothing is denied.
                callback.onDenied(denied, never);
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
        }
    }
}
