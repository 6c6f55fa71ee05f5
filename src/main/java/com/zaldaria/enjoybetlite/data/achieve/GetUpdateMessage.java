/*
 * Request for the newest app version, sent with no parameters; onFinished maps the JSON reply onto
 * an UpdateMessage via Json2JavaTool and keeps it for getUpdateMessage.
 */
package com.zaldaria.enjoybetlite.data.achieve;

import android.util.Log;

import com.zaldaria.enjoybetlite.data.entity.UpdateMessage;
import com.zaldaria.enjoybetlite.tools.Json2JavaTool;

import app.net.request.EncryptedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateMessage extends EncryptedRequest {
    public UpdateMessage updateMessage;

    public String getReqestId() {
        return "34";
    }

    public String getReqestName() {
        return "get_newest_version";
    }

    public JSONObject getRequestParameters() {
        return null;
    }

    public UpdateMessage getUpdateMessage() {
        return this.updateMessage;
    }

    public void onFinished(String response) {
        Log.d("EnjoyBetLite", response);
        try {
            // On a reply that is not valid JSON, the exception is printed and updateMessage keeps
            // its previous value, which is null before any successful reply.
            this.updateMessage = Json2JavaTool.parseObject(UpdateMessage.class, new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
