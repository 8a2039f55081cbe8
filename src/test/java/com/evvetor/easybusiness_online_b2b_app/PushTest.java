/*
 * Drives the app's two Firebase services through Robolectric. The token service must log the
 * instance token under the tag MyRefreshedToken. The messaging service must post notification 1
 * with the push's title and body, and tapping it must open EasyBusiness as an activity.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvetor.easybusiness_online_b2b_app.fcm.FCMMessagingService;
import com.evvetor.easybusiness_online_b2b_app.fcm.FCMServiceId;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aRefreshedTokenIsLogged() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // The service base class calls onTokenRefresh only for this action, so any other action
        // leaves the log empty and get(0) below throws.
        Robolectric.buildService(FCMServiceId.class, event).create().startCommand(0, 1);
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("MyRefreshedToken").get(0);
        // getToken keeps the token it made first, so this call sees the same value the service
        // logged.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), logged.msg);
    }

    @Test
    public void aPushMessageIsShownAndOpensTheHome() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "New offers").putExtra("body", "Oils 10% off today");
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This is null if nothing was posted under id 1, and the next line then fails.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New offers", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Oils 10% off today", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EasyBusiness.class.getName(), tap.getComponent().getClassName());
        assertTrue(shadowOf(shown.contentIntent).isActivity());
    }
}
