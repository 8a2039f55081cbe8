/*
 * Verifies a four-digit code for the phone number passed in the launching intent, then lets the
 * user pick a retailer. The expected code and number arrive as intent extras "code" and "pnum".
 * The code can come from two places: the user types it and taps the button, or a local "otpCode"
 * broadcast carries a message whose first four characters are checked. On a match, a
 * non-cancelable dialog is built, and checkRetailers posts the number to the server and fills the
 * dialog's list from the JSON reply. The resend button restarts a 30-second countdown and asks the
 * server, through getOTP, to send the same code again, while a local "clear_all" broadcast
 * finishes the activity.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.ARetailers;
import com.evvetor.easybusiness_online_b2b_app.model.MRetailers;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomEditText;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPCode extends AppCompatActivity {

    private CustomTextView txt_bottom, otp_waiting_text, otp_or_text, code_err_text,enter_four_digit_text;
    private CustomButton otp_button, btn_resend;
    private ImageButton imgbtn_back;
    private CustomEditText otp_code_edittext;
    private RecyclerView retailer_recyclerview;
    /**
     * IPNUM and ICODE are taken as-is from the intent extras and shared by both verification paths
     * and both network requests; ICODE is the value each typed or received code is compared
     * against, and it is sent back as the "code" parameter on resend.
     */
    private String IPNUM, TXT_MSG, ICODE;
    /**
     * Counts failed resend requests for the retry check in getOTP; it is incremented on each
     * failure and not reset in this class, so the allowance is shared by all resend taps of one
     * activity instance.
     */
    private int retries;
    private Session_AppUser sessionAppUser;
    private Typeface typeface;
    private Chronometer chronometer2;
    private CountDownTimer cT;
    /**
     * getOTP's callbacks dismiss whatever dialog this field holds when they run, whereas
     * checkRetailers captures the dialog passed to it as an argument.
     */
    private ProgressDialog pDialog;
    private ProgressBar progressBar;
    private HashMap<String, String> THEME;
    private Session_ThemeColors sessionThemeColors;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_code);
        sessionAppUser      = new Session_AppUser(OTPCode.this);
        typeface            = Typeface.createFromAsset(getAssets(),"fonts/Celias_Regular.ttf");

        IPNUM               = getIntent().getStringExtra("pnum");
        ICODE               = getIntent().getStringExtra("code");

        TXT_MSG             = "Enter 4 digit code send to your phone number "+IPNUM;

        otp_waiting_text    = findViewById(R.id.otp_waiting_text);
        otp_or_text         = findViewById(R.id.otp_or_text);
        code_err_text       = findViewById(R.id.code_err_text);
        enter_four_digit_text = findViewById(R.id.enter_four_digit_text);

        enter_four_digit_text.setText(TXT_MSG);
        chronometer2        = findViewById(R.id.chronometer2);
        chronometer2.setTypeface(typeface);

        progressBar         = findViewById(R.id.progressBar);

        otp_code_edittext   = findViewById(R.id.otp_code_edittext);
        otp_button          = findViewById(R.id.otp_button);
        txt_bottom          = findViewById(R.id.txt_bottom);
        btn_resend          = findViewById(R.id.btn_resend);

        // Thirty-second countdown ticking once per second; it only updates the chronometer text
        // and does nothing when it finishes.
        cT =   new CountDownTimer(30000, 1000){

            @Override
            public void onTick(long millis) {
                    // For a tick with 29000 ms left, 29000/30000 is 0 and (29000%30000)/1000 is
                    // 29, so the text reads 00:29.
                    String text = String.format("%02d", millis/30000);
                    String text2 = String.format("%02d", (int)(millis%30000)/1000);
                    chronometer2.setText(text + ":" + text2);


            }
            @Override
            public void onFinish() {
            }
        };
        cT.start();

        // Hides the progress bar one second after the screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        },1000);
        // Verification runs in two stages, each delayed one second: the first rejects empty input,
        // the second compares the trimmed entry with ICODE once the "Verifying" dialog is showing.
        otp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Empty or all-whitespace input only shows the error text; no dialog has
                        // been opened yet, so nothing needs dismissing.
                        if (otp_code_edittext.getText().toString().trim().equals("")){
                            progressBar.setVisibility(View.GONE);
                            code_err_text.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Shown non-cancelable, so it stays up until the mismatch branch or
                            // checkRetailers dismisses it.
                            pDialog = ProgressDialog.show(OTPCode.this,"","Verifying your code...", false,false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The entry is trimmed before an exact, case-sensitive
                                    // comparison, so typing " 1234 " matches a code of 1234.
                                    if (otp_code_edittext.getText().toString().trim().equals(ICODE)){
                                        progressBar.setVisibility(View.GONE);
                                        final Dialog dialog  = new Dialog(OTPCode.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_retailer);
                                        // Back presses and outside taps cannot close this dialog;
                                        // btn_cancel finishes the whole activity instead.
                                        dialog.setCancelable(false);
                                        retailer_recyclerview = dialog.findViewById(R.id.retailer_recyclerview);
                                        retailer_recyclerview.setHasFixedSize(true);
                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(OTPCode.this);
                                        retailer_recyclerview.setLayoutManager(layoutManager);
                                        CustomButton btn_cancel = dialog.findViewById(R.id.btn_cancel);
                                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                OTPCode.this.finish();
                                            }
                                        });
                                        // The "Verifying" dialog stays up until checkRetailers'
                                        // response or error dismisses it, and the countdown stops
                                        // once the typed code is accepted.
                                        checkRetailers(retailer_recyclerview,pDialog);
                                        cT.cancel();
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }
                                    else {
                                        // On a mismatch, the dialog opened in the first stage is
                                        // dismissed here and the error text gets the mismatch
                                        // message.
                                        progressBar.setVisibility(View.GONE);
                                        pDialog.dismiss();
                                        code_err_text.setVisibility(View.VISIBLE);
                                        code_err_text.setText("Invalid or Incorrect code.!");
                                    }
                                }
                            },1000);

                        }
                    }
                },1000);
            }
        });

        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the timer resets the countdown to 30 seconds even while it is still
                // running; the "Resending" dialog is dismissed by getOTP's callbacks.
                pDialog = ProgressDialog.show(OTPCode.this,"","Resending code...", false,false);
                cT.start();
                getOTP();
            }
        });

        // Registered for the whole life of the activity and removed in onDestroy, so a "clear_all"
        // broadcast can close it even while it is paused.
        LocalBroadcastManager.getInstance(OTPCode.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    public BroadcastReceiver clearBacktrace =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OTPCode.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The code receiver is active only between onResume and onPause, so an "otpCode" broadcast
        // sent while this screen is not in the foreground is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otpCode"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("otpCode")){
                String str = intent.getStringExtra("message");


                // The message's first four characters must equal ICODE exactly: a message like
                // "1234 is your code" matches a code of 1234, but any text before the digits does
                // not.
                if(ICODE.equals(str.substring(0, 4))){
                    // Builds the same dialog as the typed-code path; checkRetailers dismisses this
                    // "Verifying" dialog when its request ends.
                    pDialog = ProgressDialog.show(OTPCode.this,"","Verifying your code...", false,false);
                    final Dialog dialog  = new Dialog(OTPCode.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_retailer);
                    dialog.setCancelable(false);
                    retailer_recyclerview = dialog.findViewById(R.id.retailer_recyclerview);
                    retailer_recyclerview.setHasFixedSize(true);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(OTPCode.this);
                    retailer_recyclerview.setLayoutManager(layoutManager);
                    CustomButton btn_cancel = dialog.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OTPCode.this.finish();
                        }
                    });
                    checkRetailers(retailer_recyclerview,pDialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }else{
                    Toast.makeText(OTPCode.this, "Invalid or Incorrect Code, Please try resend code!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(OTPCode.this, "Invalid or Incorrect Code, Please try resend code!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posts the phone number and, on success, builds one MRetailers per element of the reply's
     * "result" array, reading nine string fields in a fixed order, then hands the list and number
     * to ARetailers for the dialog's list. The progress dialog is dismissed first on both success
     * and network error. A missing "result" key or field raises JSONException, which leaves the
     * list without an adapter and shows a retry toast.
     */
    private void checkRetailers(final RecyclerView retailer_recyclerview, final ProgressDialog pDialog) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://easybusiness.example/androiddata/get_all_retailer_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();

                ArrayList<MRetailers> data = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MRetailers modal = new MRetailers(jsonObject.getString("store_uid"),jsonObject.getString("store_name"),jsonObject.getString("city"),jsonObject.getString("spnum"), jsonObject.getString("status"), jsonObject.getString("theme"), jsonObject.getString("pcolor"), jsonObject.getString("pdcolor"), jsonObject.getString("type"));
                        data.add(modal);

                    }

                    ARetailers adapter = new ARetailers(OTPCode.this,data,IPNUM);
                    retailer_recyclerview.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OTPCode.this, "Something went wrong try again!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(OTPCode.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as form-encoded POST body parameters.
                HashMap<String, String> map = new HashMap<>();
                map.put("pnum", IPNUM);
                return map;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the server to send ICODE to IPNUM again; the reply body is not read, and a successful
     * response only dismisses the "Resending" dialog.
     */
    private void getOTP() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://easybusiness.example/androiddata/get_otp_from_server_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Post-increment compares the count before adding one, so with retries at 0 the
                // first failure re-sends whenever VollyNetwork.RETRIES is above 0; the dialog
                // stays up through each repeated request.
                if (retries++ < VollyNetwork.RETRIES) {
                    getOTP();
                } else {
                    // Only after the retry allowance is spent is the dialog dismissed and the
                    // failure reported.
                    pDialog.dismiss();
                    Toast.makeText(OTPCode.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("pnum", IPNUM);
                map.put("code", ICODE);
                return map;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(request);
    }
}
