/*
 * onRequestError covers transport and envelope failures, and onRespDataError covers an error that
 * the server put inside resp.
 */
package app.net.request;

import com.zaldaria.enjoybetlite.data.entity.base.ErrorMsg;

/**
 * The answer to one request; OkHttpHelper calls it on the main thread.
 */
public interface ResultCallback {
    void onSuccess(String result);

    void onRequestError(ErrorMsg errorMsg);

    void onRespDataError(ErrorMsg errorMsg);
}
