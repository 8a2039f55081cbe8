package com.evvetor.easybusiness_online_b2b_app.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and shows each one's title and body as a notification.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FCMCommon.getmInstance(getApplicationContext()).displayNotification(
                remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }
}
