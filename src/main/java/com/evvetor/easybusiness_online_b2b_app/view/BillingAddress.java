/*
 * Shows the signed-in user's billing address before payment, lets the user add or edit an address,
 * apply or remove a coupon, and passes the coupon details on to the payment screen. onCreate
 * applies the theme, builds the views, reads the cart item count from the local products table and
 * wires the buttons. onResume calls getBillingData every time the screen becomes visible, so the
 * address is reloaded after returning from the address editor. Applying a coupon sums the cart
 * totals from the same table and posts them with the code through checkCouponData; its response
 * fills the C-prefixed fields that the continue button puts into the payment Intent. A local
 * "clear_all" broadcast finishes the activity, and both network calls share one retries counter.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddress extends AppCompatActivity
{
    private Session_ThemeColors sessionThemeColors;
    private Session_AppUser sessionAppUser;
    /**
     * User session map; its "pnum" entry is the only user value sent in both POST requests.
     */
    private HashMap<String, String> USERSESS;
    /**
     * Theme map from Session_ThemeColors: "THEME" holds a style resource id as text, parsed to
     * int, and "PRIMARYCOLOR" is a color string for Color.parseColor.
     */
    private HashMap<String, String> THEME;
    private CustomButton btn_continuepayment,btn_addnewaddr,btn_edit;
    private CustomTextView txt_cusname,txt_cusemail,txt_addrtype,txt_addr,txt_citycode;
    private ProgressBar progressBar2;
    private CardView cardview,cardview2;
    private ImageButton btn_cart, back_btn;
    private CustomTextView mycart,item_count;
    private CustomTextView txt_promocode;
    private CustomButton btn_promocode,btn_removecode;
    private LinearLayout linear_code;
    /**
     * Coupon details from the last successful coupon check, forwarded unchanged as extras to
     * PaymentMethod. They are null until a coupon is applied; after removal CCODE is null and the
     * rest are empty strings.
     */
    private String CNAME,CCODE,CDIS,CTYPE,CTOTAL,CPRICE;
    private CartDatabase cartDatabase;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * One cursor field reused by the badge queries in onCreate and the sum query in the apply
     * handler; each use closes it before finishing.
     */
    private Cursor cursor;
    /**
     * Count of failed attempts, incremented by the error listeners of both getBillingData and
     * checkCouponData and compared against VollyNetwork.RETRIES.
     */
    private int retries;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(BillingAddress.this);
        THEME = sessionThemeColors.getTheme();

        // The style must be applied before setContentView so the inflated layout picks up its
        // attributes; parseInt throws NumberFormatException if the stored value is not numeric.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_billingaddr);

        sessionAppUser = new Session_AppUser(BillingAddress.this);
        USERSESS = sessionAppUser.getUserDetails();

        btn_continuepayment = findViewById(R.id.btn_continuepayment);
        back_btn = findViewById(R.id.back_btn);
        btn_cart = findViewById(R.id.btn_cart);

        btn_edit=findViewById(R.id.btn_edit);
        btn_edit.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the
        // underline, so the button reads like a link; the promo buttons below use the same
        // pattern.
        btn_edit.setPaintFlags(btn_edit.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        mycart = findViewById(R.id.mycart);
        item_count = findViewById(R.id.item_count);
        // Raises the badge above its siblings so it draws on top of the cart button.
        item_count.bringToFront();

        cartDatabase = new CartDatabase(BillingAddress.this);
        sqLiteDatabase = cartDatabase.getReadableDatabase();

        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);

        // An empty products table hides the badge; otherwise a second query sums the qty column.
        // For example, rows with qty 2 and 3 give a badge of "5".
        if (cursor.getCount() <= 0)
        {
            item_count.setVisibility(View.GONE);
        }
        else {
            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
            cursor.moveToNext();

            item_count.setVisibility(View.VISIBLE);
            // The total is read by its alias "qty" as text and parsed to int.
            int s = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

            if (cursor != null && cursor.moveToFirst())
                item_count.setText(String.valueOf(s));
        }
        // Closes whichever cursor is current, the row query or the sum query.
        cursor.close();

        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        back_btn.setColorFilter(getResources().getColor(R.color.pure_white));

        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(BillingAddress.this, MyCart.class));
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cardview = findViewById(R.id.cardview);
        cardview2 = findViewById(R.id.cardview2);

        progressBar2 = findViewById(R.id.progressBar2);

        txt_cusname = findViewById(R.id.txt_cusname);
        txt_cusemail = findViewById(R.id.txt_cusemail);
        txt_addrtype = findViewById(R.id.txt_addrtype);
        txt_addr = findViewById(R.id.txt_addr);
        txt_citycode = findViewById(R.id.txt_citycode);

        btn_addnewaddr = findViewById(R.id.btn_addnewaddr);

        txt_promocode = findViewById(R.id.txt_promocode);

        btn_continuepayment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // All six extras come from the coupon fields, so with no coupon applied they are
                // null.
                Intent intent = new Intent(BillingAddress.this, PaymentMethod.class);
                intent.putExtra("cname", CNAME);
                intent.putExtra("ccode", CCODE);
                intent.putExtra("cdis", CDIS);
                intent.putExtra("ctype", CTYPE);
                intent.putExtra("cprice", CPRICE);
                intent.putExtra("ctotal", CTOTAL);

                startActivity(intent);
            }
        });

        btn_addnewaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BillingAddress.this, AddAddress.class);
                // AddAddress is also opened by the edit button with "edit"; the empty value here
                // is what tells the two launches apart.
                intent.putExtra("bstatus", "");

                startActivity(intent);

            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BillingAddress.this, AddAddress.class);
                intent.putExtra("bstatus", "edit");

                startActivity(intent);

            }
        });

        btn_promocode=findViewById(R.id.btn_promocode);
        btn_promocode.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        btn_promocode.setPaintFlags(btn_promocode.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        btn_removecode=findViewById(R.id.btn_removecode);
        btn_removecode.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        btn_removecode.setPaintFlags(btn_removecode.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        btn_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A new dialog and new views are built on each click; the dialog reference is
                // passed to checkCouponData so the response can dismiss it.
                final Dialog dialog = new Dialog(BillingAddress.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_promocode);

                CustomButton dia_cancel = dialog.findViewById(R.id.dia_cancel);
                CustomButton dia_apply = dialog.findViewById(R.id.dia_apply);

                final CustomEditText dia_edit = dialog.findViewById(R.id.dia_edit);

                final CustomTextView txt_cerr = dialog.findViewById(R.id.txt_cerr);
                CustomTextView txt_coupon = dialog.findViewById(R.id.txt_coupon);
                txt_coupon.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));

                dia_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });

                dia_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // An empty code only shows the inline error and sends no request.
                        if (dia_edit.getText().toString().equals(""))
                        {
                            txt_cerr.setVisibility(View.VISIBLE);
                            txt_cerr.setText("Coupon code is required!");
                        }
                        else
                        {
                            sqLiteDatabase = cartDatabase.getReadableDatabase();
                            // The total sent to the server is the sum of prod_total_price over all
                            // cart rows, e.g. rows 150 and 250 give "400". On an empty table SUM
                            // yields SQL NULL, and String.valueOf turns that null string into the
                            // text "null".
                            cursor = sqLiteDatabase.rawQuery("SELECT SUM(prod_total_price) AS prod_total_price FROM products", null);
                            cursor.moveToNext();

                            if (cursor != null && cursor.moveToFirst())
                            {

                                txt_cerr.setVisibility(View.GONE);

                                // Not cancelable; it is dismissed only in checkCouponData, by the
                                // response or after the retries run out.
                                ProgressDialog pDialog = ProgressDialog.show(BillingAddress.this, "", "Please wait..", false, false);
                                checkCouponData(dia_edit,pDialog,String.valueOf(cursor.getString(cursor.getColumnIndex("prod_total_price"))),dialog);
                            }
                            // Safe to close here because the total has already been read into a
                            // String and passed on.
                            cursor.close();
                        }
                    }
                });

                dialog.show();

            }
        });

        btn_removecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final ProgressDialog pDialog = ProgressDialog.show(BillingAddress.this, "", "Please wait..", false, false);
                // Nothing is sent to the server on removal; the one-second delay only shows the
                // progress dialog before the fields are cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // After this, continuing to payment sends empty coupon extras and a null
                        // ccode.
                        CNAME="";
                        CCODE=null;
                        CDIS="";
                        CTYPE="";
                        CPRICE="";
                        CTOTAL="";

                        // linear_code is assigned later in onCreate, before any click can run
                        // this.
                        linear_code.setVisibility(View.GONE);
                        btn_promocode.setVisibility(View.VISIBLE);
                        pDialog.dismiss();

                    }
                }, 1000);
            }
        });

        // Closed once setup is done; the apply handler reopens it through getReadableDatabase.
        sqLiteDatabase.close();
        linear_code=findViewById(R.id.linear_code);
        // Start state: the promo button is shown and the applied-code row is hidden until a coupon
        // succeeds.
        btn_promocode.setVisibility(View.VISIBLE);
        linear_code.setVisibility(View.GONE);

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(BillingAddress.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on each resume, including the first one after onCreate, so changes made in
        // AddAddress show on return.
        getBillingData();
    }

    private void getBillingData()
    {
        // Both cards stay hidden while loading; the response then shows exactly one of them.
        cardview.setVisibility(View.GONE);
        cardview2.setVisibility(View.GONE);
        progressBar2.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/androiddata/get_billing_details_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar2.setVisibility(View.GONE);

                // A plain "Failed" body shows cardview2 in place of the address card. Any other
                // body is parsed as JSON whose "result" array holds the address in its first
                // element.
                if (response.toString().equals("Failed"))
                {
                    cardview2.setVisibility(View.VISIBLE);
                    cardview.setVisibility(View.GONE);
                }
                else
                {
                    cardview.setVisibility(View.VISIBLE);
                    cardview2.setVisibility(View.GONE);

                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray jsonArray = obj.getJSONArray("result");

                        JSONObject object = jsonArray.getJSONObject(0);

                        txt_cusname.setText(object.getString("name"));
                        txt_cusemail.setText(object.getString("email"));
                        txt_addrtype.setText(object.getString("type"));
                        txt_addr.setText(object.getString("address"));
                        // City and pincode share one line, joined by a space.
                        txt_citycode.setText(object.getString("city") + " " + object.getString("pincode"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        cardview.setVisibility(View.GONE);
                        cardview2.setVisibility(View.VISIBLE);
                    }
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A NoConnectionError short-circuits the test, so it shows the dialog at
                        // once without touching retries. Other errors compare retries before
                        // incrementing; with RETRIES = 3 the counts 0, 1 and 2 retry and the
                        // fourth failure shows the dialog.
                        if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES)
                        {
                            final Dialog dialog3 = new Dialog(BillingAddress.this);
                            dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog3.setContentView(R.layout.dialog_nointernetconnection);
                            // Not cancelable, so the user must pick OK or try again.
                            dialog3.setCancelable(false);

                            CustomButton btn_tryagain = (CustomButton) dialog3.findViewById(R.id.btn_tryagain);
                            CustomButton btn_ok = (CustomButton) dialog3.findViewById(R.id.btn_ok);

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog3.dismiss();
                                    // OK leaves the screen entirely, since no address can be
                                    // shown.
                                    finish();
                                }
                            });

                            btn_tryagain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog3.dismiss();
                                    // retries is not reset here, so once it has reached the limit
                                    // any later non-connection error goes straight back to this
                                    // dialog.
                                    getBillingData();
                                }
                            });

                            dialog3.show();

                        }
                        else
                        {
                            // Any other error: retry right away, at most VollyNetwork.RETRIES times
                            getBillingData();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                HashMap<String, String> params = new HashMap<>();
                // The user's pnum is the only parameter; the server identifies whose address to
                // return by it.
                params.put("pnum", USERSESS.get("pnum"));
                return params;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    private void checkCouponData(final CustomEditText couponCode, final ProgressDialog pDialog, final String TOTALPRICE, final Dialog dialog)
    {
        // Posts the code, pnum and cart total; the server answers with "Invalid" or a JSON
        // "result" array describing the coupon.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://shop.example/androiddata/get_coupon_code_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();

                // A literal "Invalid" body closes the dialog, shows a toast and leaves the coupon
                // fields as they were.
                if(response.toString().equals("Invalid"))
                {
                    dialog.dismiss();
                    Toast.makeText(BillingAddress.this,"Invalid coupon code!",Toast.LENGTH_LONG).show();
                    linear_code.setVisibility(View.GONE);
                }
                else {

                    dialog.dismiss();

                    btn_promocode.setVisibility(View.GONE);
                    linear_code.setVisibility(View.VISIBLE);

                    try {

                        JSONObject obj = new JSONObject(response);
                        JSONArray jsonArray = obj.getJSONArray("result");

                        JSONObject object = jsonArray.getJSONObject(0);

                        // Type "F" is shown as a rupee amount off, using "price", and CDIS is set
                        // empty. Any other type is shown as a percentage from "dis", e.g. code
                        // SAVE10 with dis 10 gives "SAVE10 10% OFF on your order".
                        if (object.getString("type").equals("F")) {
                            txt_promocode.setText(object.getString("code") + " " + getResources().getString(R.string.rupee) + object.getString("price") + " OFF on your order");
                            CNAME = object.getString("name");
                            CCODE = object.getString("code");
                            CDIS = "";
                            CTYPE = object.getString("type");
                            CPRICE = object.getString("price");
                            CTOTAL = object.getString("total");
                        }
                        else {
                            txt_promocode.setText(object.getString("code") + " " + object.getString("dis") + "% OFF on your order");
                            CNAME = object.getString("name");
                            CCODE = object.getString("code");
                            CDIS = object.getString("dis");
                            CTYPE = object.getString("type");
                            CPRICE = object.getString("price");
                            CTOTAL = object.getString("total");
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure restores the promo button and hides the applied-code
                        // row.
                        linear_code.setVisibility(View.GONE);
                        btn_promocode.setVisibility(View.VISIBLE);
                    }

                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Unlike getBillingData there is no special case for NoConnectionError.
                        // Each retry resends with the same captured arguments while the progress
                        // dialog stays up, and it ends only when the shared counter reaches the
                        // limit.
                        if (retries++ < VollyNetwork.RETRIES) {
                            checkCouponData(couponCode,pDialog,TOTALPRICE,dialog);
                        } else {
                            pDialog.dismiss();
                            Toast.makeText(BillingAddress.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                HashMap<String, String> param=new HashMap<String, String>();
                // The code is read from the edit text each time the body is built, so every retry
                // sends the text as it is at that moment.
                param.put("ccode",couponCode.getText().toString());
                param.put("pnum",USERSESS.get("pnum"));
                param.put("total_price",TOTALPRICE);
                return param;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Public so other screens can close this one through the local "clear_all" broadcast; it only
     * finishes the activity.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingAddress.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the destroyed activity from receiving later "clear_all" broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
