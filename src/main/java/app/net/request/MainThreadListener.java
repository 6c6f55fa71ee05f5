/*
 * Moves download reports from OkHttp's thread to the main thread. Each method posts a lambda to a
 * Handler on the main looper, and the lambda calls DownloadCallbackImpl's method of the same name.
 * Because the posts run in the order they were made, progress always comes before finish or
 * failure.
 */
package app.net.request;

import android.os.Handler;
import android.os.Looper;

import app.update.DownloadCallbackImpl;

import java.io.File;

/**
 * Hands the reports of a download, made on OkHttp's thread, to DownloadCallbackImpl on the main
 * thread.
 */
public class MainThreadListener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DownloadCallbackImpl callback;

    public MainThreadListener(DownloadCallbackImpl callback) {
        this.callback = callback;
    }

    public void onProgress(long done, long total) {
        handler.post(() -> callback.onProgress(done, total));
    }

    public void onFinished(File file) {
        handler.post(() -> callback.onFinished(file));
    }

    public void onFailed(String reason) {
        handler.post(() -> callback.onFailed(reason));
    }

    /**
     * Tells of the start of the download.
     */
    public static class StartTask implements Runnable {
        private final MainThreadListener listener;

        public StartTask(MainThreadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // onStart is called directly, not posted, so it runs on whichever thread runs this
            // task.
            listener.callback.onStart();
        }
    }
}
