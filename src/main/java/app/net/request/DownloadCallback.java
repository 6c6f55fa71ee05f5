/*
 * Saves an HTTP download to disk and reports on it through a MainThreadListener. OkHttp calls
 * onFailure or onResponse on its own thread. onResponse streams the body in 8 KB chunks into the
 * file and reports the running byte count after each chunk, then reports the finished file. A
 * non-2xx status or an IOException goes to onFailed instead of onFinished.
 */
package app.net.request;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Writes a downloaded file into dir, under the last path segment of its url. The download runs on
 * HttpManager's client, which the caller has already used to start it.
 */
public class DownloadCallback implements Callback {
    private final MainThreadListener listener;
    private final String dir;
    private final String url;

    public DownloadCallback(HttpManager httpManager, MainThreadListener listener, String dir, String url) {
        this.listener = listener;
        this.dir = dir;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onFailed(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                listener.onFailed("HTTP " + response.code() + " for " + url);
                return;
            }
            File folder = new File(dir);
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists, and that would otherwise count as a failure.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            // The name is the URL's last path segment without the query: for
            // .../files/app-2.apk?x=1 the file is dir/app-2.apk, and an existing file of that name
            // is overwritten.
            File file = new File(folder, Uri.parse(url).getLastPathSegment());
            // OkHttp gives -1 when the length is unknown, so the total passed to onProgress can be
            // -1.
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            }
            listener.onFinished(file);
        } catch (IOException e) {
            listener.onFailed(e.toString());
        } finally {
            // Closing in finally releases the connection on every path, including the early return
            // for a bad status.
            response.close();
        }
    }
}
