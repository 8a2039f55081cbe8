/*
 * Login screen for a user who is not logged in. Its one button opens PhoneNumber. The screen stays
 * on the back stack until the "removeLoginActivity" local broadcast arrives, then closes itself.
 * The receiver is registered in onCreate and removed in onDestroy, so it only listens while the
 * screen exists.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THE LOGIN SCREEN FOR A USER WHO IS NOT LOGGED IN; IT LEADS TO THE PHONE NUMBER
 */

public class AcLogin extends AppCompatActivity {

    private CustomButton btn_login;

    /**
     * ARetailers sends "removeLoginActivity" once a store is chosen.
     */
    public BroadcastReceiver removeLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AcLogin.this, PhoneNumber.class));
            }
        });

        // Registered here rather than in onResume, so the screen can still be closed while
        // PhoneNumber and later screens are on top of it.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeLogin, new IntentFilter("removeLoginActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps LocalBroadcastManager from holding a reference to the finished
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeLogin);
    }
}
