/*
 * Receives Firebase Cloud Messaging callbacks and only logs them under the "firebase" tag: each
 * incoming message after the default handling, and each newly issued registration token.
 */
package com.zaldaria.enjoybetlite;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmReceiverService extends FirebaseMessagingService {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("firebase", "remoteMessage : " + remoteMessage.toString());
    }

    public void onNewToken(String token) {
        Log.d("firebase", "token : " + token);
    }
}
