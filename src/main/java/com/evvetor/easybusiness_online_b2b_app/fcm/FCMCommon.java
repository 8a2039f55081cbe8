/*
 * Builds and posts one local notification that opens the EasyBusiness activity when tapped;
 * callers get the shared object from getmInstance, then pass the title and body to
 * displayNotification.
 */
package com.evvetor.easybusiness_online_b2b_app.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evvetor.easybusiness_online_b2b_app.EasyBusiness;
import com.evvetor.easybusiness_online_b2b_app.R;

public class FCMCommon {

    private static FCMCommon mInstance;
    private Context context;

    public FCMCommon (Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads can't build separate objects; only the first call's Context is
     * kept, and the Context passed to any later call is ignored.
     */
    public static synchronized FCMCommon getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FCMCommon(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String body) {

        // On Android 8 and later the notification only appears in a registered channel; the one
        // with this id is registered below, before posting.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "EasyBusiness_Id")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setLights(Color.RED, 1000, 1000);

        Intent intent = new Intent(context, EasyBusiness.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, updating it instead
        // of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            // Channels exist only from API 26; re-creating an existing id on later calls does not
            // reset its settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel("EasyBusiness_Id", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Fixed id 1, so each new notification replaces the one before.
            nm.notify(1,builder.build());
        }
    }
}
