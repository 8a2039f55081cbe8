/*
 * Shows the checkout screen for the cart in the local cart database, works out the amount payable
 * and places the order with the store server. onCreate reads an optional coupon from the launching
 * intent, lists each cart row with its GST-added price, writes that price back to the row, and
 * posts the product ids to the shipping-weight endpoint; that reply decides how getShipping sets
 * SHIPPING and FINALSUBTOTAL. Meanwhile getMinimumOrder fills MINIMUM_ORDER, which the confirm
 * button compares with SUB_TOTAL. Confirming with an accepted payment method and terms builds the
 * order JSON in insOrder and posts it in insCompleteOrder. On success that call empties the cart,
 * opens OrderComplete and broadcasts "clear_all" so this screen closes.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.AConfirmProducts;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod extends AppCompatActivity
{
    private CartDatabase      cartDatabase;
    private SQLiteDatabase    sqLiteDatabase;
    private Cursor            cursor;

    private ImageButton       imgbtn_back;
    private CustomButton      btn_confirmorder;
    private CustomTextView    txt_totalprice, txt_subtotal, txt_tax, txt_total, txt_shipping, err_payment, err_tc, txt_couponcode;
    private Session_AppUser   sessionAppUser;
    private HashMap<String, String> APPUSER;

    private JSONArray       orderidArray, orderjsonArray;
    private JSONObject      orderidObj, orderjsonObj;

    /**
     * PID to PTOTAL are sized in insOrder, while the PRO arrays are filled in onCreate as parallel
     * arrays, one slot per cart row in getAllOrders order, and handed to AConfirmProducts.
     */
    private String[] PID, PNAME, PMODEL, PDIS, PQTY, PPRICE, PTOTAL;
    private String[] PRONAME, PROIMG, PROGST, PROTOTAL, PROGSTPRICEC, PROQTY, PROGRANDTOTAL;
    private int TOTAL = 0;
    private String SUBTOTAL;
    private double SUB_TOTAL;
    /**
     * SHIPPING and FINALSUBTOTAL stay null until getShipping has run, and MINIMUM_ORDER stays null
     * until getMinimumOrder gets a reply; insCompleteOrder sends FINALSUBTOTAL and SHIPPING as
     * text.
     */
    private Double TAX, SHIPPING, FINALSUBTOTAL, MINIMUM_ORDER;
    /**
     * One counter shared by the error handlers of every request in this screen; it is only ever
     * increased, so failures of one request use up the retries of the others.
     */
    private int retries;

    private Typeface          typeface;
    private RecyclerView      recyclerview_orderproducts;
    private RadioGroup        payment_radiogroup;
    private RadioButton       radio_cod, radio_debit;
    private CheckBox          checkbox_tc;

    private CustomButton      btn_removecode;
    private RelativeLayout    relative_couponcode;
    private View              view_coupon;
    /**
     * Coupon fields come from the intent and are all empty when no coupon applies; CPRICE is then
     * "0" so it can still be parsed and subtracted from the total. STYPE and SCOST start empty and
     * are only set by a server shipping-rate reply.
     */
    private String            CNAME, CCODE, CDIS, CTYPE, CPRICE, CTOTAL, STYPE = "", SCOST = "";

    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    private ProgressBar       progressBar;
    private LinearLayout      linar_payment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(this);
        THEME = sessionThemeColors.getTheme();
        // The session stores the theme as a style resource id in string form; it is applied before
        // setContentView so the layout inflates with that style.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_payment_method);

        CNAME  = getIntent().getStringExtra("cname");
        CCODE  = getIntent().getStringExtra("ccode");
        CDIS   = getIntent().getStringExtra("cdis");
        CTYPE  = getIntent().getStringExtra("ctype");
        CPRICE = getIntent().getStringExtra("cprice");
        CTOTAL = getIntent().getStringExtra("ctotal");

        sessionAppUser = new Session_AppUser(PaymentMethod.this);
        APPUSER      = sessionAppUser.getUserDetails();
        cartDatabase = new CartDatabase(PaymentMethod.this);
        typeface     = Typeface.createFromAsset(getAssets(), "fonts/Celias_Regular.ttf");

        btn_confirmorder    = findViewById(R.id.btn_confirmorder);
        checkbox_tc         = findViewById(R.id.checkbox_tc);
        checkbox_tc.setTypeface(typeface);
        checkbox_tc.setPaintFlags(checkbox_tc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        imgbtn_back         = findViewById(R.id.imgbtn_back);
        txt_totalprice      = findViewById(R.id.txt_totalprice);
        txt_subtotal        = findViewById(R.id.txt_subtotal);
        txt_tax             = findViewById(R.id.txt_tax);
        txt_total           = findViewById(R.id.txt_total);
        txt_shipping        = findViewById(R.id.txt_shipping);
        err_payment         = findViewById(R.id.err_payment);

        linar_payment       = findViewById(R.id.linar_payment);
        // The payment section stays hidden, with the progress bar showing, until sendProductId
        // gets its first reply.
        linar_payment.setVisibility(View.GONE);
        progressBar         = findViewById(R.id.progressBar);

        radio_cod           = findViewById(R.id.radio_cod);
        radio_cod.setTypeface(typeface);
        radio_debit         = findViewById(R.id.radio_debit);
        radio_debit.setTypeface(typeface);
        payment_radiogroup  = findViewById(R.id.payment_radiogroup);

        checkbox_tc  = findViewById(R.id.checkbox_tc);
        checkbox_tc.setTypeface(typeface);
        err_tc       = findViewById(R.id.err_tc);

        relative_couponcode = findViewById(R.id.relative_couponcode);
        btn_removecode      = findViewById(R.id.btn_removecode);
        txt_couponcode      = findViewById(R.id.txt_couponcode);
        view_coupon         = findViewById(R.id.view_coupon);

        // A missing "ccode" extra means no coupon was applied, so the fields are blanked and the
        // coupon row is hidden.
        if(CCODE == null)
        {
            CNAME  = CCODE = CDIS = CTYPE = CTOTAL = "";
            CPRICE = "0";
            relative_couponcode.setVisibility(View.GONE);
            view_coupon.setVisibility(View.GONE);
        }
        else
        {
            CNAME  = CNAME;
            CCODE  = CCODE;
            CDIS   = CDIS;
            CTYPE  = CTYPE;
            CPRICE = CPRICE;
            CTOTAL = CTOTAL;
            relative_couponcode.setVisibility(View.VISIBLE);
            view_coupon.setVisibility(View.VISIBLE);
            // An empty CDIS marks a flat coupon, otherwise a percentage one; for example code
            // SAVE, CDIS "10", CPRICE "50" shows "SAVE (10%) OFF - 50.0". Either way CPRICE is the
            // amount later subtracted.
            if (CDIS.equals("")) {
                txt_couponcode.setText(CCODE+" (Rs"+CPRICE+") OFF - "+CPRICE+".0");
            } else {
                txt_couponcode.setText(CCODE+" ("+CDIS+"%) OFF - "+CPRICE+".0");
            }

        }

        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerview_orderproducts  = findViewById(R.id.recyclerview_orderproducts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PaymentMethod.this);
        recyclerview_orderproducts.setHasFixedSize(true);
        recyclerview_orderproducts.setLayoutManager(linearLayoutManager);

        // Each cart row is read once here both to fill the list and to build the id list sent for
        // the shipping lookup.
        List<ProductsSQL> ReadOrders = cartDatabase.getAllOrders();

        PRONAME     = new String[ReadOrders.size()];
        PROQTY      = new String[ReadOrders.size()];
        PROIMG      = new String[ReadOrders.size()];
        PROGST      = new String[ReadOrders.size()];
        PROTOTAL    = new String[ReadOrders.size()];
        PROGRANDTOTAL   = new String[ReadOrders.size()];
        PROGSTPRICEC    = new String[ReadOrders.size()];

        orderidArray = new JSONArray();

        int i = 0;
        for(ProductsSQL productsSQL : ReadOrders)
        {

            double GST;
            // GST is a percentage of the row's PTP value; for GST "18" and PTP "500" this gives
            // 0.18 * 500 = 90, so the grand total becomes "590.0".
            GST = Double.parseDouble(productsSQL.getSQL_GST()) / 100.00;
            GST = GST * Double.parseDouble(productsSQL.getSQL_PTP());

            PRONAME[i]      = productsSQL.getSQL_NAME();
            PROQTY[i]       = productsSQL.getSQL_QTY();
            PROIMG[i]       = productsSQL.getSQL_IMG();
            PROGST[i]       = productsSQL.getSQL_GST();
            PROTOTAL[i]     = productsSQL.getSQL_PRICE();
            PROGRANDTOTAL[i]= String.valueOf(Double.parseDouble(productsSQL.getSQL_PTP()) + GST);
            PROGSTPRICEC[i] = productsSQL.getSQL_GSTPRICE();

            // The GST-added total is stored back into prod_grand_total of the row with the same
            // pid, so later reads of the cart see it.
            ContentValues cv = new ContentValues();
            cv.put("prod_grand_total", (String.valueOf(GST + Double.parseDouble(productsSQL.getSQL_PTP()))));

            sqLiteDatabase = cartDatabase.getReadableDatabase();
            String select = "pid=?";
            sqLiteDatabase.update("products", cv, select, new String[]{String.valueOf(productsSQL.getSQL_PID())});

            // Each entry carries the product id, its quantity and the user's pnum, and goes into
            // the "pidArray" that sendProductId posts.
            JSONObject newObject = new JSONObject();
            try {
                newObject.put("sproID", productsSQL.getSQL_PID());
                newObject.put("sproQTY",  productsSQL.getSQL_QTY());
                newObject.put("pnum",  APPUSER.get("pnum"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            orderidArray .put(newObject);

            i++;
        }

        orderidObj = new JSONObject();
        try {
            orderidObj.put("pidArray", orderidArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The shipping lookup starts before the adapter is set; its reply arrives later on the
        // main thread and needs SUB_TOTAL, which is computed further down in this method.
        sendProductId(String.valueOf(orderidObj));

        AConfirmProducts aConfirmProducts = new AConfirmProducts(
                PaymentMethod.this,
                PRONAME,
                PROQTY,
                PROIMG,
                PROGST,
                PROTOTAL,
                PROGRANDTOTAL,
                PROGSTPRICEC);
        recyclerview_orderproducts.setAdapter(aConfirmProducts);

        txt_totalprice.setTextColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));

        // GET SUM OF THE PRODUCTS PRICE
        sqLiteDatabase  = cartDatabase.getReadableDatabase();
        // SUM over every cart row returns a single row, aliased prod_grand_total, which moveToNext
        // positions on.
        cursor          = sqLiteDatabase.rawQuery("SELECT SUM(prod_total_price) AS prod_grand_total FROM products", null);
        cursor .moveToNext();

        SUBTOTAL        = String.valueOf(cursor.getString(cursor.getColumnIndex("prod_grand_total")));

        txt_subtotal    .setText("Sub Total - "+rupeeFormat(String.valueOf(cursor.getString(cursor.getColumnIndex("prod_grand_total")))));
        // SUB_TOTAL is the sum of prod_total_price, not of the GST-added totals written above; it
        // drives the minimum-order check and the shipping totals.
        SUB_TOTAL       = Double.parseDouble(SUBTOTAL);
        cursor.close();

        btn_confirmorder.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onClick(View v)
            {

                // MINIMUM_ORDER must already have arrived from getMinimumOrder; the progress
                // dialog shown at the end of onCreate is non-cancelable until then. For example,
                // with a minimum of 500 and a subtotal of 450 only the toast is shown.
                if(SUB_TOTAL >= MINIMUM_ORDER)
                {

                    if (payment_radiogroup.getCheckedRadioButtonId() < 0 && !checkbox_tc.isChecked()) {
                        err_payment.setVisibility(View.VISIBLE);
                        err_tc.setVisibility(View.VISIBLE);
                        err_payment.setText("Please select payment method!");
                        err_tc.setText("Please accept the terms & conditions!");
                    }

                    // Each error label is shown or hidden on its own, so a second tap after fixing
                    // one input clears only that message.
                    if (payment_radiogroup.getCheckedRadioButtonId() < 0) {
                        err_payment.setVisibility(View.VISIBLE);
                        err_payment.setText("Please select payment method!");
                    } else {
                        err_payment .setVisibility(View.GONE);
                    }

                    if (!checkbox_tc.isChecked()) {
                        err_tc.setVisibility(View.VISIBLE);
                        err_tc.setText("Please accept the terms & conditions!");
                    } else {
                        err_tc .setVisibility(View.GONE);
                    }

                    // Only when both a payment button is checked and the terms are accepted does
                    // it go on to the order.
                    if (payment_radiogroup.getCheckedRadioButtonId() > 0 && checkbox_tc.isChecked())
                    {
                        int selectedId = payment_radiogroup.getCheckedRadioButtonId();
                        // The checked button is looked up by its id and its label decides the
                        // path: the card label only shows an error, any other label places the
                        // order.
                        radio_cod = findViewById(selectedId);

                        if (radio_cod.getText().equals("Debit/Credit Card")) {
                            err_payment.setVisibility(View.VISIBLE);
                            err_payment.setText("Debit / Credit Card is not available please select COD!");
                        } else {
                            err_payment .setVisibility(View.GONE);
                            try {

                                // This dialog is not cancelable, so the screen stays blocked until
                                // insCompleteOrder dismisses it.
                                ProgressDialog pDialog = ProgressDialog.show(PaymentMethod.this, "", "Please wait..", false, false);
                                insOrder(pDialog);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(PaymentMethod.this, "Your total products price is less then minimum order price of Rs"+String.valueOf(MINIMUM_ORDER), Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_removecode  .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Removing the coupon waits one second behind a blocking dialog, then clears every
                // coupon field.
                final ProgressDialog pDialog = ProgressDialog.show(PaymentMethod.this, "", "Please wait..", false, false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pDialog .dismiss();

                        relative_couponcode .setVisibility(View.GONE);
                        view_coupon         .setVisibility(View.GONE);

                        CNAME   = "";
                        CCODE   = "";
                        CDIS    = "";
                        CTYPE   = "";
                        // CPRICE goes back to "0" so the totals recomputed by the next
                        // sendProductId call carry no discount.
                        CPRICE  = "0";
                        CTOTAL  = "";

                        // Posting the saved id list again runs the shipping lookup and
                        // getShipping, which rewrites both total labels and FINALSUBTOTAL.
                        sendProductId(String.valueOf(orderidObj));
                    }
                }, 1000);

            }
        });

        // The receiver lets the "clear_all" broadcast sent after a placed order close this screen;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));

        ProgressDialog pDialog = ProgressDialog.show(PaymentMethod.this, "", "Please wait..", false, false);
        getMinimumOrder(pDialog);
    }

    /**
     * Fetches the minimum order value as a plain number string and stores it in MINIMUM_ORDER,
     * dismissing the dialog opened by onCreate.
     */
    private void getMinimumOrder(final ProgressDialog pDialog)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://store.example/androiddata/get_minimum_order_data.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                pDialog.dismiss();
                MINIMUM_ORDER = Double.parseDouble(response.toString());
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // A lost connection goes straight to the dialog and, by short-circuit, does not
                // raise retries; other errors retry at once while the counter's old value is below
                // RETRIES, and show the dialog after that.
                if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES)
                {
                    pDialog .dismiss();
                    final Dialog dialog = new Dialog(PaymentMethod.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    dialog.setCancelable(false);
                    final CustomButton btn_tryagain     = (CustomButton) dialog .findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok                 = (CustomButton) dialog .findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    btn_tryagain.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Try again shows the same progress dialog again before the new
                            // request, so the confirm button stays blocked until MINIMUM_ORDER
                            // arrives; OK closes the screen.
                            pDialog.show();
                            getMinimumOrder(pDialog);
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                else
                {
                    getMinimumOrder(pDialog);
                }
            }
        });

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Reads tax rows from the server and shows the last one; a plain "Failed" reply hides the tax
     * label instead.
     */
    private void getTax()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://store.example/androiddata/get_tax_data.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                JSONArray arrayMain;
                String msg = response.toString();
                if (msg.equals("Failed"))
                {
                    txt_tax .setVisibility(View.GONE);
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        arrayMain = jsonObject.getJSONArray("result");
                        for (int i = 0; i < arrayMain.length(); i++) {
                            JSONObject object = arrayMain.getJSONObject(i);

                            // total_tax is a percentage and is multiplied by SUBTOTAL parsed as an
                            // int, so SUBTOTAL must be a whole-number string; for 18 on 1000,
                            // ceil(0.18 * 1000) gives a TAX of 180.0.
                            double tax = Double.parseDouble(object.getString("total_tax")) / 100;
                            double totalprice = Integer.parseInt(SUBTOTAL);
                            TAX = Math.ceil(tax * totalprice);
                            txt_tax.setText(object.getString("name") + " - " + String.valueOf(TAX));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // Same retry rule as getMinimumOrder, but with no progress dialog to close; Try
                // again starts the request again directly.
                if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES)
                {
                    final Dialog dialog = new Dialog(PaymentMethod.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    dialog.setCancelable(false);
                    final CustomButton btn_tryagain     = (CustomButton) dialog .findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok                 = (CustomButton) dialog .findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    btn_tryagain.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            getTax();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    getTax();
                }
            }
        });

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * SP is the shipping cost text from sendProductId, or empty when that reply was "Failed". An
     * empty SP asks the server for a rate by total price; otherwise SP is used as the cost.
     */
    private void getShipping(final Double SUB_TOTAL, final String SP)
    {
        if(SP.equals(""))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_shipping_data.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONArray arrayMain;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        arrayMain = jsonObject.getJSONArray("result");
                        // Only the first rate in "result" is used; its type and cost are kept in
                        // STYPE and SCOST for the order request.
                        JSONObject object = arrayMain.getJSONObject(0);

                        txt_shipping.setText(object.getString("type") + " Shipping Rate - " + (object.getString("cost")+".0"));
                        SHIPPING = Double.parseDouble(object.getString("cost"));
                        // Total is subtotal plus shipping minus the coupon; for example 1000 + 50
                        // - 100 gives 950.
                        txt_totalprice.setText(rupeeFormat(String.valueOf((SUB_TOTAL + SHIPPING) - Double.parseDouble(CPRICE))));
                        txt_total.setText(rupeeFormat(String.valueOf((SUB_TOTAL + SHIPPING) - Double.parseDouble(CPRICE))));

                        FINALSUBTOTAL = (SUB_TOTAL + SHIPPING) - Double.parseDouble(CPRICE);

                        STYPE = object.getString("type");
                        SCOST = object.getString("cost");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the other requests, this one never shows the retry dialog: it retries
                    // while the shared counter is below RETRIES and then only shows a toast.
                    if (retries++ < VollyNetwork.RETRIES) {
                        getShipping(SUB_TOTAL, SP);
                    } else {
                        Toast.makeText(PaymentMethod.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The subtotal goes out as Double text, so 1200 is sent as "1200.0".
                    params.put("total_price", String.valueOf(SUB_TOTAL));
                    return params;
                }
            };

            VollyNetwork.getInstance().addToRequestQueue(stringRequest);
        }
        else
        {
            // With a cost taken from SP, STYPE keeps its earlier value, empty unless a server rate
            // was fetched before.
            txt_shipping.setText("Shipping Rate - " + (SP+".0"));
            SHIPPING = Double.parseDouble(SP);

            txt_totalprice.setText(rupeeFormat(String.valueOf((SUB_TOTAL + Double.parseDouble(SP)) - Double.parseDouble(CPRICE))));
            txt_total.setText(rupeeFormat(String.valueOf((SUB_TOTAL + Double.parseDouble(SP)) - Double.parseDouble(CPRICE))));

            FINALSUBTOTAL = (SUB_TOTAL + Double.parseDouble(SP)) - Double.parseDouble(CPRICE);
        }
    }

    /**
     * Re-reads the cart so the order reflects the rows as they are now, including the grand totals
     * written in onCreate, then posts them through insCompleteOrder. A JSONException from any put
     * reaches the confirm handler, which only prints it, so the progress dialog then stays open.
     */
    private void insOrder(final ProgressDialog pDialog) throws JSONException
    {
        List<ProductsSQL> ReadOrders = cartDatabase.getAllOrders();

        PID         = new String[ReadOrders.size()];
        PNAME       = new String[ReadOrders.size()];
        PMODEL      = new String[ReadOrders.size()];
        PDIS        = new String[ReadOrders.size()];
        PQTY        = new String[ReadOrders.size()];
        PPRICE      = new String[ReadOrders.size()];
        PTOTAL      = new String[ReadOrders.size()];

        orderjsonArray = new JSONArray();

        JSONObject OrderObject;

        for(ProductsSQL productsSQL : ReadOrders)
        {
            OrderObject = new JSONObject();
            OrderObject.put("prodID"        , productsSQL.getSQL_PID());
            OrderObject.put("prodNAME"      , productsSQL.getSQL_NAME());
            OrderObject.put("prodMODEL"     , productsSQL.getSQL_MODEL());
            OrderObject.put("prodHSN"       , productsSQL.getSQL_HSN());
            OrderObject.put("prodGST"       , productsSQL.getSQL_GST());
            OrderObject.put("prodDIS"       , productsSQL.getSQL_DIS());
            OrderObject.put("prodQTY"       , productsSQL.getSQL_QTY());
            // The unit price field is filled from the GST price and the total from PTP, matching
            // the server's field names rather than the local ones.
            OrderObject.put("prodPRICE"     , productsSQL.getSQL_GSTPRICE());
            OrderObject.put("prodTOTAL"     , productsSQL.getSQL_PTP());
            OrderObject.put("prodGRANDTOTAL", productsSQL.getSQL_GTP());

            orderjsonArray.put(OrderObject);
        }

        orderjsonObj = new JSONObject();
        orderjsonObj .put("result", orderjsonArray);

        insCompleteOrder(pDialog);
    }

    /**
     * Posts the order with the coupon, shipping and user fields. A reply of any content counts as
     * success, so the cart table is cleared before the next screen opens.
     */
    private void insCompleteOrder(final ProgressDialog pDialog)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/ins_orders_data.php", new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                pDialog .dismiss();
                // The cart is emptied only after the server answered, so a failed request leaves
                // the items in place for another try.
                cartDatabase.getWritableDatabase().delete("products", null, null);
                cartDatabase.close();

                Intent intent = new Intent(PaymentMethod.this, OrderComplete.class);
                startActivity(intent);

                // The broadcast reaches every receiver registered for "clear_all", including
                // clearBacktrace here, so earlier screens listening for it close as well.
                Intent broadcastintent = new Intent("clear_all");
                LocalBroadcastManager.getInstance(PaymentMethod.this).sendBroadcast(broadcastintent);

                finish();
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only a request that never reached the server is sent again, so an order the
                // server may have stored is not placed twice.
                if (error instanceof NoConnectionError && retries++ < VollyNetwork.RETRIES) {
                    insCompleteOrder(pDialog);
                } else {
                    pDialog.dismiss();
                    Toast.makeText(PaymentMethod.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonorder"  , String.valueOf(orderjsonObj));
                params.put("pnum"       , String.valueOf(APPUSER.get("pnum")));
                // FINALSUBTOTAL is the discounted total with shipping set by getShipping; it is
                // sent as the text "null" if shipping never arrived.
                params.put("subtotal"   , String.valueOf(FINALSUBTOTAL));
                params.put("business"   , getResources().getString(R.string.app_name));
                params.put("cname"      , CNAME);
                params.put("ccode"      , CCODE);
                params.put("cdis"       , CDIS);
                params.put("ctype"      , CTYPE);
                params.put("ctotal"     , CTOTAL);
                params.put("stype"      , STYPE);
                params.put("scost"      , String.valueOf(SHIPPING));
                params.put("storeuid"   , APPUSER.get("store_uid"));
                return params;
            }
        };

        // Volley's own retries are set to zero so a timed-out POST is not sent again
        // automatically; only the manual resend above may repeat it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Closes this activity when the "clear_all" local broadcast arrives; it is registered in
     * onCreate and removed in onDestroy.
     */
    public BroadcastReceiver clearBacktrace         = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }

    private String rupeeFormat(String value)
    {
        // The value is parsed exactly by BigDecimal and formatted in the currency of the country
        // code "in", so "950.0" shows as a rupee amount with that locale's grouping.
        return NumberFormat.getCurrencyInstance(new Locale("", "in")).format(new BigDecimal(value));
    }

    /**
     * Posts the JSON id list with the store uid; the reply is either "Failed" or a shipping cost
     * string, and either way it goes on to getShipping with SUB_TOTAL.
     */
    private void sendProductId(final String jsonPID)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_shipping_weight_data.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The first reply of any kind reveals the payment section, even before the
                // shipping totals are filled in.
                linar_payment.setVisibility(View.VISIBLE);
                progressBar .setVisibility(View.GONE);

                String msg = response.toString();
                if (msg.equals("Failed"))
                {
                    getShipping(SUB_TOTAL, "");
                }
                else
                {
                    getShipping(SUB_TOTAL, msg);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Same retry rule as getMinimumOrder; Try again resends the same id list, and OK
                // closes the screen.
                if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES)
                {
                    final Dialog dialog = new Dialog(PaymentMethod.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    dialog.setCancelable(false);
                    final CustomButton btn_tryagain = dialog.findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    btn_tryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sendProductId(jsonPID);
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
                else
                {
                    sendProductId(jsonPID);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("jsonpid", jsonPID);
                params.put("storeuid", APPUSER.get("store_uid"));
                return params;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }
}
