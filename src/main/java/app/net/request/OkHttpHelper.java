/*
 * Posts one EncryptedRequest and brings its result back to the main thread. The constructor
 * encrypts the request and enqueues it on the shared client, with itself as OkHttp's callback.
 * onResponse decrypts and parses the reply on OkHttp's thread, then posts deliver, which stores
 * any new session id and picks one ResultCallback method. Every failure along the way becomes an
 * ErrorMsg posted to onRequestError.
 */
package app.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.zaldaria.enjoybetlite.MyApplication;
import com.zaldaria.enjoybetlite.data.entity.base.ErrorMsg;
import com.zaldaria.enjoybetlite.data.entity.base.ResponseMsg;
import com.zaldaria.enjoybetlite.tools.Json2JavaTool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends one EncryptedRequest as soon as it is made and hands the answer to its callback on the
 * main thread. The fragment manager and the two flags are for a loading dialog that no caller
 * shows.
 */
public class OkHttpHelper implements Callback {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private final Context context;
    private final EncryptedRequest request;
    private final ResultCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OkHttpHelper(Context context, FragmentManager fragmentManager, EncryptedRequest request,
                        ResultCallback callback, boolean showDialog, boolean cancelable) {
        // The application context is kept because the answer may arrive after the calling activity
        // is gone; deliver only needs it for preferences.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
        // request and callback are already set at this point, because both a failure here and a
        // reply on OkHttp's thread use them.
        try {
            Request httpRequest = new Request.Builder().url(HttpManager.serverUrl)
                    .post(RequestBody.create(TEXT, request.toRequestText())).build();
            HttpManager.getClient().newCall(httpRequest).enqueue(this);
        } catch (Exception e) {
            // Failures in building or encrypting the body, such as a JSONException, arrive here
            // with code -1, just as transport failures do.
            reportRequestError(-1, e.toString());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        reportRequestError(-1, e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes the error code itself: 503 gives code 503 with the
                // message "HTTP 503".
                reportRequestError(response.code(), "HTTP " + response.code());
                return;
            }
            JSONObject json = new JSONObject(EncryptedRequest.decrypt(response.body().string()));
            // An absent sid gives an empty string, which deliver ignores.
            String sid = json.optString("sid");
            ResponseMsg msg = Json2JavaTool.parseObject(ResponseMsg.class, json);
            handler.post(() -> deliver(sid, msg));
        } catch (Exception e) {
            reportRequestError(-1, e.toString());
        } finally {
            response.close();
        }
    }

    private void deliver(String sid, ResponseMsg msg) {
        // The session id is saved to the "cfg" preferences and to MyApplication before the
        // callback runs, so any request started from the callback already carries it in its
        // envelope.
        if (!TextUtils.isEmpty(sid)) {
            context.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit().putString("sid", sid).apply();
            MyApplication.sessionId = sid;
        }
        // The order decides the outcome: a top-level error comes first, then a missing resp, then
        // an error inside resp. Only an answer with none of these calls request.onFinished and
        // then onSuccess with the same data.
        if (msg.error != null) {
            callback.onRequestError(msg.error);
        } else if (msg.resp == null) {
            callback.onRequestError(errorMsg(-1, "no resp in the answer"));
        } else if (msg.resp.error != null) {
            callback.onRespDataError(msg.resp.error);
        } else {
            request.onFinished(msg.resp.data);
            callback.onSuccess(msg.resp.data);
        }
    }

    private void reportRequestError(int code, String message) {
        Log.e("EnjoyBetLite", request.getReqestName() + " failed: " + message);
        // The log is written at once on the calling thread; the callback comes later on the main
        // thread.
        handler.post(() -> callback.onRequestError(errorMsg(code, message)));
    }

    private static ErrorMsg errorMsg(int code, String message) {
        ErrorMsg error = new ErrorMsg();
        error.code = code;
        error.message = message;
        return error;
    }
}
