/*
 * Receives Firebase instance ID token refreshes and writes the current token to the debug log
 * under the tag MyRefreshedToken, without storing or sending it.
 */
package com.evvetor.easybusiness_online_b2b_app.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMServiceId extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String recents_token = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyRefreshedToken",recents_token);
    }
}
