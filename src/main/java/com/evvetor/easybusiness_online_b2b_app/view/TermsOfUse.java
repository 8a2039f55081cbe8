/*
 * Shows the terms of use from a fixed web address in a WebView, styled with the saved theme. A
 * progress bar follows page loading and hides when it is complete. The activity closes when a
 * "clear_all" local broadcast arrives, and it unregisters that receiver in onDestroy.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;

import java.util.HashMap;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THIS ACTIVITY IS USED TO SHOW THE TERMS OF USE
 */

public class TermsOfUse extends AppCompatActivity{

    private String WEBURL = "https://terms.example/common/termsouse";

    private ImageButton imgbtn_back;
    private ProgressBar progressBar;
    private WebView webview_termsofuse;

    private HashMap<String, String> THEME;
    private Session_ThemeColors sessionThemeColors;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //THEME-SETTINGS
        sessionThemeColors = new Session_ThemeColors(this);
        THEME = sessionThemeColors.getTheme();
        // The style is applied before super.onCreate and setContentView so the window and layout
        // both use it; parseInt throws if the stored entry is not a number.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_termsofuse);

        webview_termsofuse = findViewById(R.id.webview_termsofuse);
        progressBar = findViewById(R.id.progressBar);

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webview_termsofuse.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is turned on for the loaded page.
        webview_termsofuse.getSettings().setJavaScriptEnabled(true);
        webview_termsofuse.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview_termsofuse.setHorizontalScrollBarEnabled(false);
        // Links open inside this view.
        webview_termsofuse.setWebViewClient(new WebViewClient());
        webview_termsofuse.loadUrl(WEBURL);
        webview_termsofuse.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar hides only at exactly 100 and shows again for any lower value, so it
                // reappears whenever another page starts loading.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // A "clear_all" broadcast closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
