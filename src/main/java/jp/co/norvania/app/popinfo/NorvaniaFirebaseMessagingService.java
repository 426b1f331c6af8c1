/*
 * Forwards Firebase Cloud Messaging callbacks to the Popinfo SDK, with this service as the
 * Context. Both incoming messages and refreshed tokens are passed on unchanged.
 */
package jp.co.norvania.app.popinfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.quavalor.popinfo.sdk.Popinfo;

public final class NorvaniaFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //
        //  for quavaLor SDK
        //
        Popinfo.fcmMessageHandler(this, remoteMessage);
    }

    /**
     * Runs whenever FCM issues a new token, so Popinfo always holds the current one.
     */
    @Override
    public void onNewToken(String token) {
        //
        //  for quavaLor SDK
        //
        Popinfo.setToken(this, token);
    }
}
