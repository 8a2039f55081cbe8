/*
 * Loads the logged-in user's order history from the server and lists it, or shows a no-orders
 * panel. getMyOrders posts the session's phone number and store id through Volley. A successful
 * reply is parsed into MMyOrders entries and added to the list the adapter shares. Errors either
 * resend the request or open a dialog that can finish the screen or start over, and the retries
 * field counts resends across calls. Like the cart screens, this one finishes on a "clear_all"
 * local broadcast, registered at the end of onCreate and removed in onDestroy.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.AMyOrders;
import com.evvetor.easybusiness_online_b2b_app.model.MMyOrders;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders extends AppCompatActivity {

    private ImageButton imgbtn_back;
    private Session_AppUser sessionAppUser;
    private HashMap<String, String> APPUSER;
    private LinearLayout line_noorders;
    private RecyclerView recyclerview_myorders;
    private ArrayList<MMyOrders> mMyOrdersArrayList;
    private AMyOrders aMyOrders;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;
    private RelativeLayout rela_pbar;
    /**
     * Starts at 0 and is only incremented in the error path. Nothing resets it, so once it reaches
     * VollyNetwork.RETRIES, every later non-connection error goes straight to the dialog,
     * including after Try again.
     */
    private int retries;

    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionThemeColors = new Session_ThemeColors(MyOrders.this);
        THEME = sessionThemeColors.getTheme();
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_myorders);
        sessionAppUser = new Session_AppUser(MyOrders.this);
        APPUSER = sessionAppUser.getUserDetails();
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        line_noorders = findViewById(R.id.line_noorders);
        rela_pbar = findViewById(R.id.rela_pbar);
        recyclerview_myorders = findViewById(R.id.recyclerview_myorders);
        recyclerview_myorders.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyOrders.this);
        recyclerview_myorders.setLayoutManager(linearLayoutManager);
        mMyOrdersArrayList = new ArrayList<>();
        // The adapter holds this same list instance, so adding to it and calling
        // notifyDataSetChanged is enough to refresh the screen.
        aMyOrders = new AMyOrders(MyOrders.this, mMyOrdersArrayList);
        recyclerview_myorders.setAdapter(aMyOrders);
        findViewById(R.id.contshoppingbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getMyOrders();
        LocalBroadcastManager.getInstance(MyOrders.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    private void getMyOrders() {
        // The spinner stays visible through every resend and while the error dialog is up; only
        // the success listener hides it.
        rela_pbar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/androiddata/get_all_my_orders_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hides the spinner one second after any reply, "Failed" or not, while the
                        // list or no-orders panel updates at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rela_pbar.setVisibility(View.GONE);
                            }
                        }, 1000);
                        // The plain text "Failed", ignoring surrounding whitespace, is treated as
                        // an empty history and shows the no-orders panel; any other body must be
                        // JSON.
                        if (response.toString().trim().equals("Failed")) {
                            line_noorders.setVisibility(View.VISIBLE);
                        } else {
                            line_noorders.setVisibility(View.GONE);
                            try {
                                // Expected shape: an object whose "result" array holds objects
                                // with orderno, order_id, total, orderstatusid and date_added,
                                // each read as a string. A missing key throws JSONException.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray all_orders = jsonObject.getJSONArray("result");
                                for (int k = 0; k < all_orders.length(); k++) {
                                    JSONObject jsonObject_k = all_orders.getJSONObject(k);
                                    mMyOrdersArrayList.add(new MMyOrders(jsonObject_k.getString("orderno"), jsonObject_k.getString("order_id"),
                                            jsonObject_k.getString("total"), jsonObject_k.getString("orderstatusid"), jsonObject_k.getString("date_added")));
                                }
                                aMyOrders.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // With no connection, a dialog the user cannot cancel offers two choices: OK
                // closes the screen, and Try again dismisses it and repeats the request. Any other
                // error sends the request again straight away, VollyNetwork.RETRIES times at most
                // before the same dialog shows.
                if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES) {
                    final Dialog dialog = new Dialog(MyOrders.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    // Not cancelable, so back presses and outside taps cannot dismiss it; the user
                    // must pick OK or Try again.
                    dialog.setCancelable(false);
                    CustomButton btn_try = dialog.findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    btn_try.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Try again starts a fresh request through the same method, so a
                            // further failure comes back to this listener.
                            getMyOrders();
                        }
                    });
                    // A transparent window background lets the dialog layout's own shape show
                    // without the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    getMyOrders();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Both values come from the stored user details; the server receives them as the
                // form fields pnum and storeuid.
                params.put("pnum", APPUSER.get("pnum"));
                params.put("storeuid", APPUSER.get("store_uid"));
                return params;
            }
        };
        // The request joins the app-wide queue held by the VollyNetwork singleton.
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
