/*
 * Shows the privacy policy page from a fixed address in a WebView with JavaScript enabled. A
 * progress bar tracks each page load and hides once loading reaches 100. A back button and a local
 * "clear_all" broadcast both close the screen.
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

public class PrivacyPolicy extends AppCompatActivity {

    private Session_ThemeColors sessionThemeColors;
    private HashMap<String,String>THEME;

    private WebView webview_privacypolicy;
    private ProgressBar progressBar;

    /**
     * Loaded once in onCreate.
     */
    private String WEBURL = "https://policy-host.example/common/ppolicy";

    private ImageButton imgbtn_back;


    /**
     * Registered for "clear_all" at the end of onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            finish();
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(PrivacyPolicy.this);
        THEME = sessionThemeColors.getTheme();
        // Applied before setContentView so the inflated layout picks up the stored style.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);

        setContentView(R.layout.layout_privacypolicy);

        webview_privacypolicy = findViewById(R.id.webview_privacypolicy);
        progressBar = findViewById(R.id.progressBar);


        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webview_privacypolicy.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript must be on for pages whose content is rendered by script.
        webview_privacypolicy.getSettings().setJavaScriptEnabled(true);
        webview_privacypolicy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview_privacypolicy.setHorizontalScrollBarEnabled(false);
        // Links open inside this view.
        webview_privacypolicy.setWebViewClient(new WebViewClient());
        webview_privacypolicy.loadUrl(WEBURL);
        webview_privacypolicy.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress value (0 to 100) drives the bar; each new page load makes it
                // visible again until that load finishes.
                progressBar.setProgress(progress);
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

        // Lets a screen-wide "clear_all" broadcast close this page too.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
