/*
 * Shows one order's details. The date, number and total come straight from the launching intent.
 * Products, payment and delivery info, and the price summary come from three separate POST
 * requests queued in onCreate. Each response handler reads a "result" array from a JSON object and
 * writes only its own views, so the responses can arrive in any order. All three error handlers
 * draw on one shared retry counter, and the screen finishes itself when a local "clear_all"
 * broadcast arrives.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.AOrderProducts;
import com.evvetor.easybusiness_online_b2b_app.model.MProducts;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends AppCompatActivity {

    private Session_AppUser sessionAppUser;
    /**
     * Both maps are read once in onCreate from the session helpers. THEME's "THEME" entry holds a
     * style resource id stored as text. APPUSER supplies store_uid and pnum to the request
     * parameters.
     */
    private HashMap<String,String>APPUSER,THEME;
    private Session_ThemeColors sessionThemeColors;

    private CardView cardview_information;

    private ArrayList<MProducts> mProductsArrayList;
    private RecyclerView recyclerview_order_products;
    private AOrderProducts aOrderProducts;

    /**
     * Copied from the intent extras in onCreate. ONO is both shown on screen and sent as "orderno"
     * to the products and summary endpoints.
     */
    private String OID,ONO,ODATE,OTOTAL;
    /**
     * One counter for all three requests, starting at 0 and never reset, so failures in any one
     * request use up the budget of the others.
     */
    private int retries;

    private CustomTextView txt_odate,txt_ono,txt_ototal,txt_paymentinfo,txt_deliberyaddr,txt_ordersammry;

    private CustomTextView appbar_name;

    private ImageButton imgbtn_back;


    /**
     * Registered for "clear_all" at the end of onCreate and unregistered in onDestroy, so any
     * local broadcast of that action closes this screen.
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

        sessionThemeColors = new Session_ThemeColors(OrderDetails.this);
        THEME = sessionThemeColors.getTheme();
        // The style is applied before setContentView so that the inflated layout picks up its
        // attributes; the stored value must parse as an int, or onCreate throws
        // NumberFormatException.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);

        setContentView(R.layout.layout_order_details);

        sessionAppUser = new Session_AppUser(OrderDetails.this);
        APPUSER = sessionAppUser.getUserDetails();


        cardview_information = findViewById(R.id.cardview_information);
        // Kept hidden until getPaymentDeliveryInfo gets a response.
        cardview_information.setVisibility(View.GONE);


        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        OID = getIntent().getStringExtra("orderId");
        ONO = getIntent().getStringExtra("orderNo");
        ODATE = getIntent().getStringExtra("orderDate");
        OTOTAL = getIntent().getStringExtra("orderTotal");

        txt_odate = findViewById(R.id.txt_odate);
        txt_ono = findViewById(R.id.txt_ono);
        txt_ototal = findViewById(R.id.txt_ototal);
        txt_ordersammry = findViewById(R.id.txt_ordersammry);
        txt_paymentinfo = findViewById(R.id.txt_paymentinfo);
        txt_deliberyaddr = findViewById(R.id.txt_deliberyaddr);

        txt_odate.setText("Order date - "+ODATE);
        txt_ono.setText("Order no - #"+ONO);
        // rupeeFormat builds a BigDecimal from the extra, so a missing or non-decimal orderTotal
        // makes onCreate throw.
        txt_ototal.setText("Order total - "+ rupeeFormat(OTOTAL));

        appbar_name = findViewById(R.id.appbar_name);
        appbar_name.setText("#"+getIntent().getStringExtra("orderNo"));

        recyclerview_order_products = findViewById(R.id.recyclerview_order_products);
        recyclerview_order_products.setHasFixedSize(true);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(OrderDetails.this);
        recyclerview_order_products.setLayoutManager(layoutmanager);


        // The three requests are queued back to back without waiting for each other; nothing below
        // depends on which one answers first.
        getOrderProducts();

        getPaymentDeliveryInfo();

        getOrderSummary();



        // Registered last, so a failure earlier in onCreate leaves nothing for onDestroy to
        // unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));

    }


    /**
     * Posts the store uid and order number, turns each element of the "result" array into an
     * MProducts, and installs a new adapter holding that list.
     */
    private void getOrderProducts() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://b2b-backend.example/androiddata/get_order_products_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A new list for each response, so a response to a re-sent request never
                        // appends to earlier items.
                        mProductsArrayList = new ArrayList<MProducts>();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArrayresult = jsonObject.getJSONArray("result");

                            for (int i = 0; i < jsonArrayresult.length(); i++) {

                                JSONObject jsonObjectproduct = jsonArrayresult.getJSONObject(i);

                                // The fields are passed as strings in the order the MProducts
                                // constructor takes them; only "image" changes, since it is
                                // appended to the fixed uploads path to form a full URL.
                                mProductsArrayList.add(new MProducts(jsonObjectproduct.getString("product_id"),
                                        jsonObjectproduct.getString("name"),
                                        jsonObjectproduct.getString("model"),
                                        jsonObjectproduct.getString("hsn"),
                                        jsonObjectproduct.getString("gst"),
                                        jsonObjectproduct.getString("price"),
                                        jsonObjectproduct.getString("tot_price"),
                                        jsonObjectproduct.getString("special_dis"),
                                        "https://b2b-backend.example/assets/uploads/products/" + jsonObjectproduct.getString("image"),
                                        jsonObjectproduct.getString("pro_qty"),
                                        jsonObjectproduct.getString("weight"),
                                        jsonObjectproduct.getString("nogstprice")));

                            }

                            // The adapter is set only after every element parses; a missing key in
                            // any element jumps to the catch, so nothing is listed and the toast
                            // shows instead.
                            aOrderProducts = new AOrderProducts(OrderDetails.this, mProductsArrayList);
                            recyclerview_order_products.setAdapter(aOrderProducts);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(OrderDetails.this, "Something went wrong try again!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError gives up at once without counting. Otherwise the check
                        // compares and then increments: at 0 it re-sends and the counter becomes
                        // 1, and so on until the counter already equals RETRIES, when it shows the
                        // message.
                        if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES) {
                            Toast.makeText(OrderDetails.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                        } else {
                            getOrderProducts();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("storeuid", APPUSER.get("store_uid"));
                map.put("orderno", ONO);
                return map;
            }
        };


        VollyNetwork.getInstance().addToRequestQueue(stringRequest);

    }



    /**
     * Posts only the session's pnum, not the order number, and fills the payment method and the
     * delivery address from the first result element.
     */
    private void getPaymentDeliveryInfo() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://b2b-backend.example/androiddata/get_payment_delivery_info_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Shown before parsing, so the card appears even when the body fails to
                        // parse.
                        cardview_information.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArrayresult = jsonObject.getJSONArray("result");
                            // Only element 0 is read. An empty array throws JSONException, which
                            // is caught below with no message to the user.
                            JSONObject jsonObjectValue = jsonArrayresult.getJSONObject(0);
                            txt_paymentinfo.setText(jsonObjectValue.getString("method"));
                            // Builds four lines, e.g. name, then "type: address", then city, then
                            // pincode, each field taken as text.
                            txt_deliberyaddr.setText(jsonObjectValue.getString("name")+"\n"
                                    +jsonObjectValue.getString("type")+": "
                                    +jsonObjectValue.getString("address")+"\n"
                                    +jsonObjectValue.getString("city")+"\n"
                                    +jsonObjectValue.getString("pincode"));

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same budget as in getOrderProducts, written as a "less than" test on
                        // the shared counter; when it runs out, nothing is shown to the user.
                        if (retries++ < VollyNetwork.RETRIES) {
                            getPaymentDeliveryInfo();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pnum", APPUSER.get("pnum"));
                return map;
            }
        };


        VollyNetwork.getInstance().addToRequestQueue(stringRequest);

    }



    /**
     * Posts the order number and writes the subtotal, shipping, optional coupon and bold total
     * into one text view.
     */
    private void getOrderSummary() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://b2b-backend.example/androiddata/get_all_order_summary_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArrayresult = jsonObject.getJSONArray("result");
                            JSONObject jsonObjectValue = jsonArrayresult.getJSONObject(0);
                            // The coupon line is left out when the field reads as the text "null".
                            if(jsonObjectValue.getString("coupon").equals("null")) {
                                // The subtotal gets a literal ".0" suffix, e.g. "500" shows as
                                // "Sub Total - 500.0", and shipping is shown as received.
                                // TextUtils.concat keeps the bold span from Html.fromHtml on the
                                // formatted total.
                                txt_ordersammry.setText(TextUtils.concat("Sub Total - " + jsonObjectValue.getString("subtotal") + ".0\n"
                                        + jsonObjectValue.getString("shipping") + "\n",
                                        Html.fromHtml("<b>(Inclusive of all taxes) " + rupeeFormat(jsonObjectValue.getString("total")) + "</b>")));
                            }
                            else{
                                txt_ordersammry.setText(TextUtils.concat("Sub Total - " + jsonObjectValue.getString("subtotal") + ".0\n"
                                        + jsonObjectValue.getString("shipping") + "\n"
                                        + jsonObjectValue.getString("coupon") + "\n",
                                        Html.fromHtml("<b>(Inclusive of all taxes) " + rupeeFormat(jsonObjectValue.getString("total")) + "</b>")));
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < VollyNetwork.RETRIES) {
                            getOrderSummary();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("orderno", ONO);
                return map;
            }
        };


        VollyNetwork.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Parses the text as a BigDecimal, so the value reaches the formatter without a trip through
     * double. It then formats the number as currency for the locale below. Input that is not a
     * decimal string throws NumberFormatException.
     */
    private String rupeeFormat(String value){

        // A locale with an empty language and the country code "in"; the currency instance takes
        // its symbol and digit grouping from that country.
        Locale locale = new Locale("", "in");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        value = numberFormat.format(new BigDecimal(value));

        return value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
