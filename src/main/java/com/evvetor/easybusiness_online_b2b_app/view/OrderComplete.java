/*
 * Shows an order-confirmation screen tinted with the stored theme, whose only exits lead to the
 * EasyBusiness activity. The style and primary color are read from Session_ThemeColors before the
 * layout is inflated, and both buttons start EasyBusiness and finish this screen.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.evvetor.easybusiness_online_b2b_app.EasyBusiness;
import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;

import java.util.HashMap;

public class OrderComplete extends AppCompatActivity {

    private ImageView img_thumbsup;
    private CustomButton btn_myorders,btn_continueshopping;
    private CustomTextView txt_bottom;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(OrderComplete.this);
        THEME = sessionThemeColors.getTheme();
        // Applied before setContentView so the inflated views pick up the stored style; the
        // "THEME" value has to be a numeric style resource id, or parseInt throws.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_complete_order);
        img_thumbsup = findViewById(R.id.img_thumbsup);
        txt_bottom = findViewById(R.id.txt_bottom);


        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for text it cannot parse.
        img_thumbsup.setColorFilter(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        btn_myorders = findViewById(R.id.btn_myorders);
        btn_continueshopping = findViewById(R.id.btn_continueshopping);
        btn_myorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons do the same thing: open EasyBusiness and finish this screen, so
                // going back does not return here.
                Intent i = new Intent(OrderComplete.this,EasyBusiness.class);
                startActivity(i);
                OrderComplete.this.finish();
            }
        });

        btn_continueshopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderComplete.this,EasyBusiness.class);
                startActivity(i);
                OrderComplete.this.finish();
            }
        });

        txt_bottom.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
    }

    @Override
    public void onBackPressed() {
    }
}
