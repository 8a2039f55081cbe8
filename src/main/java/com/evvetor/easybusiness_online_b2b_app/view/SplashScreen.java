/*
 * Shows the logo for two seconds, then routes the user. A logged-out user goes to login. For a
 * logged-in user, the screen fetches the store's theme, saves it in the theme session and opens
 * EasyBusiness. A "Failed" reply shows a blocking dialog whose OK closes this screen. Errors
 * resend the request until the retry limit, then a no-connection dialog offers try-again or OK.
 * Each path that moves on calls finish, so Back does not return here.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.EasyBusiness;
import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THIS IS SPLASH SCREEN CLASS WHERE THE LOGO WILL SHOW AND FETCH THE THEME DATA
 */

public class SplashScreen extends AppCompatActivity {

    /**
     * Only "store_uid" is read, as the POST field.
     */
    private HashMap<String, String> APPUSER;
    private ImageView image_logo;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    /**
     * Shared by the first request, the automatic resends and every try-again press. Try-again does
     * not reset it, so once it passes RETRIES each later error shows the dialog at once.
     */
    private int retries;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        sessionThemeColors = new Session_ThemeColors(this);
        sessionAppUser = new Session_AppUser(this);
        APPUSER = sessionAppUser.getUserDetails();

        //INTIALSIE LOGO
        image_logo = findViewById(R.id.img_logo);

        // The login check runs only after the 2000 ms delay, so it reads the session as it stands
        // at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //if the user is logged in, load the theme data
                if(sessionAppUser.isUserLoggedIn()){
                    getThemeData();
                }else{
                    //move to login activity
                    startActivity(new Intent(SplashScreen.this, AcLogin.class));
                    // Finishing here keeps Back from the login screen from returning to the
                    // splash.
                    finish();
                }
            }
        }, 2000);
    }

    public void getThemeData(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_all_theme_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is not cancelable, so OK is the only way out; it finishes this screen
                // and opens nothing else.
                if(response.toString().trim().equals("Failed")){
                    final Dialog dialog = new Dialog(SplashScreen.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_block_store);
                    dialog.setCancelable(false);
                    CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           dialog.dismiss();
                           finish();
                        }
                    });
                    // A transparent window background leaves only the layout's own background
                    // drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }else{
                    try {
                        //convert responce into JSON OBJECT AND GET THE ARRAY ("result")
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        //GET THE DATA INTO JSON OBJECT FROM THE JSON ARRAY
                        JSONObject result = jsonArray.getJSONObject(0);
                        // The theme name is matched case-sensitively against eighteen names. For
                        // example, "TEAL" saves String.valueOf(R.style.TEAL) with pcolor, pdcolor
                        // and type; other screens later parse that text back into a style id. An
                        // unknown name saves nothing, but the app still moves on to EasyBusiness.
                        // pcolor, pdcolor and type are read only inside a matching branch, so a
                        // missing one fails only for a known theme.
                        if(result.getString("theme").equals("RED"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.RED), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("PINK"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.PINK), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("PURPLE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.PURPLE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("DEEP_PURPLE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.DEEP_PURPLE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("INDIGO"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.INDIGO), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("BLUE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.BLUE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("LIGHT_BLUE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.LIGHT_BLUE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("CYAN"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.CYAN), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("TEAL"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.TEAL), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("GREEN"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.GREEN), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("LIGHT_GREEN"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.LIGHT_GREEN), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("LIME"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.LIME), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("AMBER"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.AMBER), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("ORANGE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.ORANGE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("DEEP_ORANGE"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.DEEP_ORANGE), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("BROWN"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.BROWN), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("GREY"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.GREY), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));
                        if(result.getString("theme").equals("BLUE_GREY"))
                            sessionThemeColors.createTheme(String.valueOf(R.style.BLUE_GREY), result.getString("pcolor"), result.getString("pdcolor"), result.getString("type"));

                        // Reached only after a theme has been handled, or none matched; finish
                        // removes the splash from the back stack.
                        startActivity(new Intent(SplashScreen.this, EasyBusiness.class));
                        finish();
                    } catch (JSONException e) {
                        // On a JSON error the toast shows and the screen stays on the splash, with
                        // no resend and no dialog.
                        e.printStackTrace();
                        Toast.makeText(SplashScreen.this, "Something went wrong try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no connection, or after VollyNetwork.RETRIES failed resends, "try again"
                // resends the request and OK closes this screen.
                if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES){
                    final Dialog dialog = new Dialog(SplashScreen.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    dialog.setCancelable(false);
                    CustomButton btn_tryagain = dialog.findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    btn_tryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The counter is kept, so a retried request that fails again goes
                            // straight back to this dialog once the limit is reached.
                            getThemeData();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }else{
                    // Any other error resends the request at once.
                    getThemeData();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // The only POST field is the store uid.
                map.put("storeuid", APPUSER.get("store_uid"));
                return map;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }
}
