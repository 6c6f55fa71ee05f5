/*
 * Receives the download's reports on the main thread from MainThreadListener. Start and progress
 * are only logged. Finish and failure both clear the installer's downloading flag, and finish then
 * installs the file.
 */
package app.update;

import android.util.Log;

import java.io.File;

/**
 * What the app does with each report of the download, on the main thread.
 */
public class DownloadCallbackImpl {
    private final ApkInstaller installer;

    public DownloadCallbackImpl(ApkInstaller installer) {
        this.installer = installer;
    }

    public void onStart() {
        Log.d("EnjoyBetLite", "download started: " + installer.downloadUrl);
    }

    public void onProgress(long done, long total) {
        Log.d("EnjoyBetLite", "downloaded " + done + " of " + total);
    }

    public void onFinished(File file) {
        Log.d("EnjoyBetLite", "download finished: " + file);
        // The flag is cleared before install, so it is already false even if starting the
        // installer throws.
        installer.downloading = false;
        installer.install(file);
    }

    public void onFailed(String reason) {
        Log.e("EnjoyBetLite", "download failed: " + reason);
        installer.downloading = false;
    }
}
