/*
 * Handles MainActivity's answer to the client id request. On success, the update check starts only
 * when getClientId.getCid() is non-empty. Both kinds of error are only logged, so no update check
 * follows them.
 */
package app.webview;

import android.text.TextUtils;
import android.util.Log;

import com.zaldaria.enjoybetlite.data.achieve.GetClientId;
import com.zaldaria.enjoybetlite.data.entity.base.ErrorMsg;
import com.zaldaria.enjoybetlite.ui.MainActivity;

import app.net.request.ResultCallback;

/**
 * Once the server has given the app its client id, the update check starts.
 */
public class ClientIdCallback implements ResultCallback {
    private final MainActivity activity;
    private final GetClientId getClientId;

    public ClientIdCallback(MainActivity activity, GetClientId getClientId) {
        this.activity = activity;
        this.getClientId = getClientId;
    }

    @Override
    public void onSuccess(String result) {
        // The result string is not read; the decision rests on getCid() alone.
        if (!TextUtils.isEmpty(getClientId.getCid())) {
            MainActivity.startUpdateCheck(activity);
        }
    }

    @Override
    public void onRequestError(ErrorMsg errorMsg) {
        Log.e("EnjoyBetLite", "get_client_id failed: " + errorMsg.code + " " + errorMsg.message);
    }

    @Override
    public void onRespDataError(ErrorMsg errorMsg) {
        Log.e("EnjoyBetLite", "get_client_id refused: " + errorMsg.code + " " + errorMsg.message);
    }
}
