/*
 * Takes a phone number, checks that it is present and at least 10 characters long, then makes a
 * 4-digit code on the device. It posts the code, the number and the app name to the server, and on
 * a "Success" reply opens OTPCode with the number, the code and the incoming "from" extra. Network
 * failures are retried through a counter and then an error dialog. SMS permissions are requested
 * when the screen is created, and local broadcasts under four actions close it.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomEditText;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PhoneNumber extends AppCompatActivity {

    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;
    private ProgressDialog pDialog;

    /**
     * Replaced on every valid tap of Next. Retries send the same value, which is the value passed
     * on to OTPCode.
     */
    private String CODE;
    /**
     * Starts at 0 and is never reset, so the budget spent by one tap still counts against later
     * taps and against retries started from the dialog.
     */
    private int retries;
    /**
     * The set of characters a code is drawn from; each of the 10 is equally likely.
     */
    private String DIGITS = "1234567890";

    private CustomEditText edittxt_pnum;
    private CustomButton btn_nxt;
    private CustomTextView txt_errpnum, txt_bottom;

    /**
     * The request code passed with the permission request.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Registered under three actions in onCreate; clearBacktraceGrccery is a separate object so it
     * can be registered under its own action.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            finish();
        }
    };

    private ImageButton imgbtn_back;

    public BroadcastReceiver clearBacktraceGrccery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(PhoneNumber.this);
        THEME = sessionThemeColors.getTheme();
        // Applied before setContentView so the inflated layout uses the stored style.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);

        setContentView(R.layout.layout_phone_number);

        // Runs on every creation and asks only for the SMS permissions not yet granted; the answer
        // arrives later, asynchronously.
        checkAndRequestPermissions();

        txt_bottom = findViewById(R.id.txt_bottom);
        // Color.parseColor throws IllegalArgumentException if the stored primary colour is not in
        // a format it accepts.
        txt_bottom.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));


        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        edittxt_pnum = findViewById(R.id.edittxt_pnum);
        txt_errpnum = findViewById(R.id.txt_errpnum);

        btn_nxt = findViewById(R.id.btn_nxt);
        btn_nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The two checks run in order: an empty field shows "required", and only non-empty
                // input reaches the length check.
                if (edittxt_pnum.getText().toString().equals("")) {

                    txt_errpnum.setVisibility(View.VISIBLE);
                    txt_errpnum.setText("Phone Number is required!");

                } else {
                    txt_errpnum.setVisibility(View.GONE);

                    // Only the length is tested: "12345" is rejected, while any text of 10 or more
                    // characters passes.
                    if (edittxt_pnum.getText().toString().length() < 10) {

                        txt_errpnum.setVisibility(View.VISIBLE);
                        txt_errpnum.setText("Invalid Phone Number!");

                    } else {

                        txt_errpnum.setVisibility(View.GONE);

                        // The progress dialog cannot be cancelled, so it stays up until a response
                        // path in getOTP dismisses it.
                        pDialog = ProgressDialog.show(PhoneNumber.this, "", "Requesting code...", false, false);

                        CODE = generateRandomNum(4);

                        getOTP(CODE, edittxt_pnum);
                    }

                }
            }
        });


        // clearBacktrace is registered under three actions and clearBacktraceGrccery under one;
        // any of them finishes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_backtrace"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktraceGrccery, new IntentFilter("clear_backtrace_grocery"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("removeLoginActivity"));

    }


    /**
     * PNUM is the field itself, so both the parameters and the extra read its text when they run,
     * not when the request was created.
     */
    private void getOTP(final String CODE, final CustomEditText PNUM) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://b2b-backend.example/androiddata/get_otp_from_server_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The whole body must be exactly "Success"; any other text counts as a
                        // failure.
                        if (response.toString().equals("Success")) {

                            pDialog.dismiss();

                            Intent intent = new Intent(PhoneNumber.this, OTPCode.class);
                            intent.putExtra("pnum", PNUM.getText().toString());
                            intent.putExtra("code", CODE);
                            // Passes on the extra this screen was started with, or null if there
                            // was none.
                            intent.putExtra("from", getIntent().getStringExtra("from"));
                            startActivity(intent);

                        } else {
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Something went wrong try again!", Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // NoConnectionError shows the dialog at once without counting. Other
                        // errors re-send silently until the counter already equals RETRIES, with
                        // the progress dialog still showing.
                        if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES) {

                            pDialog.dismiss();

                            final Dialog dialog = new Dialog(PhoneNumber.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_nointernetconnection);
                            dialog.setCancelable(false);

                            CustomButton btn_try_again = dialog.findViewById(R.id.btn_tryagain);
                            CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Try again re-sends the same code but does not reset the counter or
                            // show the progress dialog again, so another non-connection error goes
                            // straight back to this dialog.
                            btn_try_again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    getOTP(CODE, PNUM);
                                }
                            });

                            dialog.show();
                        } else {
                            getOTP(CODE, PNUM);
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // The business name sent is the app's app_name string resource.
                map.put("business", getResources().getString(R.string.app_name));
                map.put("pnum", PNUM.getText().toString());
                map.put("code", CODE);
                return map;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Builds len characters, each picked by SecureRandom from DIGITS, so a call with 4 gives one
     * of 10,000 codes and may start with zero, e.g. "0427".
     */
    private String generateRandomNum(int len) {
        Random rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(DIGITS.charAt(rnd.nextInt(DIGITS.length())));
        return sb.toString();
    }


    /**
     * Collects the ungranted permissions in the order receive, read, send. It requests them in one
     * call and returns false, or returns true when all three are already granted.
     */
    private boolean checkAndRequestPermissions() {

        int sendSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int receiveSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (sendSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver removes a receiver from every filter it was registered under, so this
        // one call covers all three of clearBacktrace's actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktraceGrccery);
    }
}
