/*
 * Request that asks the server for a client id, sending the device's android_id under the key
 * "imei". The constructor reads that id, and the getters return the request's id, name and
 * parameters. onFinished parses the reply and caches a non-empty cid both in the "cfg" preferences
 * and in MyApplication.clientId, where MyApplication.onCreate reads it back on the next start.
 */
package com.zaldaria.enjoybetlite.data.achieve;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaldaria.enjoybetlite.MyApplication;

import app.net.request.EncryptedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClientId extends EncryptedRequest {
    public String cid = null;
    public Context context;
    public String imei = null;

    public GetClientId(Context context) {
        this.context = context;
        try {
            this.imei = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or empty lookup is sent as an empty string rather than null.
        if (TextUtils.isEmpty(this.imei)) {
            this.imei = "";
        }
        Log.d("EnjoyBetLite", "imei = " + this.imei);
    }

    public String getCid() {
        return this.cid;
    }

    public String getReqestId() {
        return "31";
    }

    public String getReqestName() {
        return "get_client_id";
    }

    public JSONObject getRequestParameters() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("imei", this.imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    public void onFinished(String response) {
        Log.d("EnjoyBetLite", response);
        try {
            // optString yields "" for a missing key, so the check below skips storing. Invalid
            // JSON throws here and leaves cid unchanged.
            this.cid = new JSONObject(response).optString("cid");
            if (!TextUtils.isEmpty(this.cid)) {
                SharedPreferences.Editor edit = this.context.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit();
                edit.putString("cid", this.cid);
                edit.apply();
                MyApplication.clientId = this.cid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
