/*
 * Starts the install of a downloaded APK by handing it to the system package installer.
 * DownloadCallbackImpl calls install once a download has finished, and clears the downloading flag
 * when a download ends.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;

/**
 * Downloads a new version of the app and starts its install. The fragment manager is for a
 * progress dialog that this app does not show.
 */
public class ApkInstaller {
    public Context context;
    public boolean downloading = false;
    public String downloadUrl;

    public ApkInstaller(Context context, FragmentManager fragmentManager) {
        this.context = context;
    }

    /**
     * Hands the APK to the package installer through the app's FileProvider.
     */
    public void install(File apk) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".fileprovider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed when the
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
