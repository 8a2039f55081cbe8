/*
 * Shows the empty-cart screen, tinted with the stored theme, and closes it on three paths: the
 * continue-shopping button, the back button, or a local "clear_all" broadcast. The receiver is
 * registered at the end of onCreate and removed in onDestroy, so it lives as long as the activity
 * does.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;

import java.util.HashMap;

public class EmptyCart extends AppCompatActivity {

    private ImageButton back_btn;
    private CustomButton contshoppingbtn;
    private ImageView img_cart;
    private HashMap<String, String> THEME;
    private Session_ThemeColors sessionThemeColors;

    /**
     * Finishes on any "clear_all" local broadcast, so one send closes this screen together with
     * the other screens that listen for the same action.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionThemeColors = new Session_ThemeColors(EmptyCart.this);
        THEME = sessionThemeColors.getTheme();
        // The style resource id is stored as text under "THEME". It must be applied before
        // setContentView so the inflated views pick up its attributes, and parseInt throws if the
        // value is missing or not a number.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_emptycart);
        img_cart = findViewById(R.id.img_cart);
        // Tints the cart icon with the stored primary colour; Color.parseColor accepts forms such
        // as "#RRGGBB" and throws on anything else.
        img_cart.setColorFilter(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        contshoppingbtn = findViewById(R.id.contshoppingbtn);
        contshoppingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LocalBroadcastManager.getInstance(EmptyCart.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
