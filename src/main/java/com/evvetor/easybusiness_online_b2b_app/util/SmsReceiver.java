package com.evvetor.easybusiness_online_b2b_app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands the text of an arriving SMS to OTPCode as the "otpCode" broadcast, in "message"; the
 * code the server sends is its first four characters.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder message = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            message.append(part.getMessageBody());
        }
        Intent otpCode = new Intent("otpCode");
        otpCode.putExtra("message", message.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(otpCode);
    }
}
