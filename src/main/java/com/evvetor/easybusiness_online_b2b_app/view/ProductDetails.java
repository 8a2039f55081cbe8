/*
 * Shows one product passed in through intent extras, keeps its quantity in the local cart table in
 * step with the screen, and loads the product's images and HTML description over the network.
 * onCreate reads the extras and the theme session, fills the views, then queries the products
 * table to set the cart badge and to choose between the add button and the plus/minus stepper. The
 * add, plus and minus handlers write the row, re-sum qty over the whole table, update the badge
 * and send the new total as a "cart_total_qty" local broadcast. All queries reuse the single
 * cursor field, and a "clear_all" local broadcast finishes the activity until onDestroy
 * unregisters it.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity {
//productdetails

    private RelativeLayout rela_add_btns, rela_plus_btns, rela_proweight;
    /**
     * Raw string extras from the launching intent, read once in onCreate; the price and GST fields
     * must parse as numbers, because the add handler and rupeeFormat parse them.
     */
    private String PID, PNAME, PMODEL, PHSN, PGST, PIMG, PPRICE, GSTPRICE, PDISPRICE, PDIS, PQTY, PWEIGHT;
    private CustomTextView txt_specialdis, txt_proname, txt_price, txt_dis_price, txt_pro_weight, txt_count;
    private CustomTextView txt_description, item_count, appbar_name;
    private CustomButton btn_add, btn_plus, imgbtn_minus, imgbtn_plus;
    private ProgressBar pbar_desc;
    private ImageButton  imgbtn_removezoom;
    private ImageButton imgbtn_indicator, imgbtn_back, shopping_cart;
    /**
     * cartDatabase opens the products table; sqLiteDatabase and cursor are reassigned on every
     * query, and each step closes the previous cursor before opening a new one, so only the latest
     * result stays open.
     */
    private CartDatabase cartDatabase;
    private Cursor cursor;
    private SQLiteDatabase sqLiteDatabase;
    private Session_ThemeColors sessionThemeColors;
    /**
     * Theme session values; this class reads the keys "THEME" (a style resource id as text),
     * "PRIMARYCOLOR" (a colour string) and "STORETYPE".
     */
    private HashMap<String, String> THEME;
    private SliderLayout slider_proimages;
    private Animation anim;

    private int mShortAnimationDuration;
    private Animator mCurrentAnimator;
    /**
     * One counter shared by jRequestImg and jRequestDesc and never reset, so failures of either
     * request count toward the same VollyNetwork.RETRIES limit.
     */
    private int retries;
    /**
     * Closes this screen when a "clear_all" intent arrives; it is registered at the end of
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionThemeColors = new Session_ThemeColors(this);
        THEME = sessionThemeColors.getTheme();
        // The stored style id is applied before setContentView, so the layout inflates with the
        // session theme; a missing or non-numeric "THEME" value throws here.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_product_details);
        cartDatabase = new CartDatabase(this);
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Every product field comes from string extras; nothing is fetched for them, so the caller
        // must supply all of them.
        PID = getIntent().getStringExtra("pid");
        PNAME = getIntent().getStringExtra("pname");
        PMODEL = getIntent().getStringExtra("pmodel");
        PHSN = getIntent().getStringExtra("phsn");
        PGST = getIntent().getStringExtra("pgst");
        PIMG = getIntent().getStringExtra("pimg");
        PPRICE = getIntent().getStringExtra("pprice");
        GSTPRICE = getIntent().getStringExtra("gstprice");
        PDISPRICE = getIntent().getStringExtra("pdisprice");
        PDIS = getIntent().getStringExtra("pdis");
        PQTY = getIntent().getStringExtra("pqty");
        PWEIGHT = getIntent().getStringExtra("pweight");
        appbar_name = findViewById(R.id.appbar_name);
        appbar_name.setText(PNAME);

        imgbtn_removezoom = findViewById(R.id.imgbtn_removezoom);
        imgbtn_removezoom.setColorFilter(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        btn_add = findViewById(R.id.btn_add);
        btn_plus = findViewById(R.id.btn_plus);

        txt_specialdis = findViewById(R.id.txt_specialdis);
        txt_proname = findViewById(R.id.txt_proname);
        txt_price = findViewById(R.id.txt_price);
        txt_dis_price = findViewById(R.id.txt_dis_price);
        txt_pro_weight = findViewById(R.id.txt_pro_weight);
        txt_count = findViewById(R.id.txt_count);
        txt_description = findViewById(R.id.txt_description);
        pbar_desc = findViewById(R.id.pbar_desc);
        item_count = findViewById(R.id.item_count);
        item_count.bringToFront();
        imgbtn_minus = findViewById(R.id.imgbtn_minus);
        imgbtn_plus = findViewById(R.id.imgbtn_plus);
        txt_count = findViewById(R.id.txt_count);
        imgbtn_indicator = findViewById(R.id.imgbtn_indicator);
        imgbtn_indicator.setColorFilter(getResources().getColor(R.color.pure_white));
        shopping_cart = findViewById(R.id.btn_cart);
        shopping_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "productlisting" store is view-only: the cart screen is refused with a toast
                // instead of being opened.
                if (THEME.get("STORETYPE").equals("productlisting")) {
                    Toast.makeText(ProductDetails.this, "Ooops!!! Store allows only to view products, you can't have access to mycart.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(ProductDetails.this, MyCart.class));
                }

            }
        });
        // Blinking cart indicator, fading from transparent to opaque and back without end; it is
        // started only while the cart has items and cancelled when the cart empties.
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(700); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        imgbtn_indicator.setVisibility(View.INVISIBLE);

        // PDIS is shown as given with "% OFF" appended, so an extra of "10" reads "10% OFF".
        txt_specialdis.setText(PDIS + "% OFF");
        txt_proname.setText(PNAME);
        // txt_price gets PPRICE through rupeeFormat, while txt_dis_price gets PDISPRICE with only
        // a rupee prefix and is drawn struck through by the paint flag on the next line.
        txt_price.setText(rupeeFormat(PPRICE));
        txt_dis_price.setText(getResources().getString(R.string.rupee) + PDISPRICE);
        txt_dis_price.setPaintFlags(txt_dis_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txt_pro_weight.setText(PQTY + " " + PWEIGHT);
        rela_proweight = findViewById(R.id.rela_proweight);

        // An empty quantity hides the weight row; otherwise it shows quantity and unit joined by a
        // space, e.g. "500 g".
        if (PQTY.equals("")) {
            rela_proweight.setVisibility(View.GONE);
        } else {
            rela_proweight.setVisibility(View.VISIBLE);
        }

        // Listing-only stores get separate button drawables, so the add controls look different
        // even though the add handler still refuses them.
        if (THEME.get("STORETYPE").equals("productlisting")) {
            btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_cart_half_listing));
            btn_plus.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_cart_left_btn_listing));
        } else {
            btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_cart_half_btn));
            btn_plus.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_to_cart_left_btn));
        }
        rela_add_btns = findViewById(R.id.rela_add_btns);
        rela_plus_btns = findViewById(R.id.rela_plus_btns);

        slider_proimages = findViewById(R.id.slider_proimages);
        // Auto-cycling is stopped, so the slides change only when the user swipes.
        slider_proimages.stopAutoCycle();
        slider_proimages.setCustomAnimation(new DescriptionAnimation());
        slider_proimages.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // The selected indicator dot uses the theme's primary colour; the second argument is the
        // colour for unselected dots.
        slider_proimages.getPagerIndicator().setDefaultIndicatorColor(Color.parseColor(THEME.get("PRIMARYCOLOR")), Color.parseColor("#88000000"));

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // The row count decides whether the badge and blinking indicator show; when there are
        // rows, SUM(qty) gives the total cart quantity for the badge.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);
        if (cursor.getCount() > 0) {

            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
            cursor.moveToNext();
            int tot_qty;
            item_count.setVisibility(View.VISIBLE);
            imgbtn_indicator.setVisibility(View.VISIBLE);
            imgbtn_indicator.startAnimation(anim);
            tot_qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
            if (cursor != null && cursor.moveToFirst()) {
                item_count.setText(String.valueOf(tot_qty));
            }
        } else {
            item_count.setVisibility(View.GONE);
            anim.cancel();
            imgbtn_indicator.setVisibility(View.INVISIBLE);
        }

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        cursor.close();
        // Looks up this product's own cart row. If a row exists with qty above zero, the
        // plus/minus stepper replaces the add button and shows that qty. With no row, neither
        // branch runs and the layout's default visibility decides which buttons show.
        cursor = sqLiteDatabase.rawQuery("SELECT qty, price FROM products WHERE pid= ?", new String[]{String.valueOf(PID)});
        cursor.moveToNext();
        if (cursor != null && cursor.moveToFirst()) {
            int qty = 0;
            qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
            if (qty > 0) {
                rela_add_btns.setVisibility(View.GONE);
                rela_plus_btns.setVisibility(View.VISIBLE);
                item_count.setVisibility(View.VISIBLE);
                txt_count.setText(String.valueOf(qty));
            } else {
                rela_add_btns.setVisibility(View.VISIBLE);
                rela_plus_btns.setVisibility(View.GONE);
                item_count.setVisibility(View.GONE);
                txt_count.setText(String.valueOf(qty));
            }
        }

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In a listing-only store the add button only shows a toast and writes nothing.
                if (THEME.get("STORETYPE").equals("productlisting")) {
                    Toast.makeText(ProductDetails.this, "Ooops!!! Store allows only to view products, you can't have access to add products in cart.", Toast.LENGTH_LONG).show();
                } else {
                    rela_add_btns.setVisibility(View.GONE);
                    rela_plus_btns.setVisibility(View.VISIBLE);
                    txt_count.setText("1");
                    imgbtn_indicator.setVisibility(View.VISIBLE);
                    imgbtn_indicator.startAnimation(anim);
                    // Price with GST, worked from the GST percentage and PDISPRICE: PGST "18" and
                    // PDISPRICE "100" give datgst 18.0, so the last constructor argument is
                    // "118.0".
                    Double datgst = (Double.parseDouble(PGST) / 100) * Double.parseDouble(PDISPRICE);
                    // The new row carries the string "1", which matches the "1" already shown in
                    // txt_count.
                    cartDatabase.insProducts(new ProductsSQL(PID, PNAME, PMODEL, PHSN, PGST, PPRICE, GSTPRICE, "1", PDIS, PIMG, GSTPRICE, String.valueOf(datgst + Double.parseDouble(PDISPRICE))));

                    sqLiteDatabase = cartDatabase.getReadableDatabase();
                    cursor.close();
                    // The total is re-summed after the insert, so it includes the new row before
                    // it is broadcast and shown on the badge.
                    cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                    int tot_qty;
                    cursor.moveToNext();
                    if (cursor != null && cursor.moveToFirst()) {
                        tot_qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                        Intent i = new Intent("cart_total_qty");
                        i.putExtra("productType", "firsttab");
                        // Intent extras are keyed, so this put replaces "firsttab" and receivers
                        // see "productType" as "commontabs"; the same holds for every broadcast
                        // below.
                        i.putExtra("productType", "commontabs");
                        i.putExtra("cartQty", String.valueOf(tot_qty));
                        LocalBroadcastManager.getInstance(ProductDetails.this).sendBroadcast(i);
                        item_count.setVisibility(View.VISIBLE);
                        item_count.setText(String.valueOf(tot_qty));
                    }
                }
            }
        });

        imgbtn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus handler requires this product's row to exist, which the add button or
                // the initial lookup guarantees before the stepper is visible.
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                String selectQuery = "SELECT qty, gstprice FROM products WHERE pid= ?";
                cursor.close();
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(PID)});
                cursor.moveToFirst();
                int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                double prod_total_price = 0.0;
                // The row total is recomputed from the stored gstprice times the new quantity
                // rather than adding to the old total; gstprice 118.0 and qty 2 give qty 3 and
                // prod_total_price 354.0.
                prod_total_price = price * (cursor.getInt(cursor.getColumnIndex("qty")) + 1);
                ContentValues value = new ContentValues();
                value.put("qty", qty + 1);
                value.put("prod_total_price", prod_total_price);
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", value, "pid = ?", new String[]{String.valueOf(PID)});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // After the update, the summed quantity over all products is broadcast to other
                // screens and shown on the badge.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                int tot_qty;
                cursor.moveToNext();

                if (cursor != null && cursor.moveToFirst()) {
                    tot_qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

                    Intent i = new Intent("cart_total_qty");
                    i.putExtra("productType", "firsttab");
                    i.putExtra("productType", "commontabs");
                    i.putExtra("cartQty", String.valueOf(tot_qty));
                    LocalBroadcastManager.getInstance(ProductDetails.this).sendBroadcast(i);

                    item_count.setText(String.valueOf(tot_qty));
                }
                // The stepper shows qty + 1 computed from the value read before the update, not a
                // fresh read.
                txt_count.setText(String.valueOf((qty + 1)));

            }
        });

        imgbtn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                String selectQuery = "SELECT qty, gstprice FROM products WHERE pid= ?";
                cursor.close();
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(PID)});
                cursor.moveToFirst();
                int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                double prod_total_price = 0.0;
                // Mirrors the plus handler: with gstprice 118.0 and qty 3 the row becomes qty 2
                // with total 236.0.
                prod_total_price = price * (cursor.getInt(cursor.getColumnIndex("qty")) - 1);
                ContentValues value = new ContentValues();
                value.put("qty", qty - 1);
                value.put("prod_total_price", prod_total_price);
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", value, "pid = ?", new String[]{String.valueOf(PID)});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The sum is taken before any deletion below, so a row just set to zero adds
                // nothing to it.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                int tot_qty;
                cursor.moveToNext();
                if (cursor != null && cursor.moveToFirst()) {
                    tot_qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent i = new Intent("cart_total_qty");
                    i.putExtra("productType", "firsttab");
                    i.putExtra("productType", "commontabs");
                    i.putExtra("cartQty", String.valueOf(tot_qty));
                    LocalBroadcastManager.getInstance(ProductDetails.this).sendBroadcast(i);
                    item_count.setText(String.valueOf(tot_qty));
                    // When the cart total falls below one, a second local broadcast,
                    // "clear_all_cart_items", goes out in addition to the quantity update.
                    if (tot_qty < 1) {
                        Intent j = new Intent("clear_all_cart_items");
                        j.putExtra("productType", "firsttab");
                        j.putExtra("productType", "commontabs");
                        LocalBroadcastManager.getInstance(ProductDetails.this).sendBroadcast(j);
                    }
                }
                txt_count.setText(String.valueOf((qty - 1)));
                // qty is the value before the decrement, so below two means the row now holds zero
                // or less; e.g. qty 1 is updated to 0, then the row is deleted and the add button
                // shows again.
                if (qty < 2) {
                    rela_add_btns.setVisibility(View.VISIBLE);
                    rela_plus_btns.setVisibility(View.GONE);
                    sqLiteDatabase = cartDatabase.getWritableDatabase();
                    sqLiteDatabase.delete("products", "pid=?", new String[]{PID});
                }

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // A fresh row count taken after any deletion hides the badge and stops the
                // blinking indicator once the cart table is empty.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);
                if (cursor.getCount() <= 0) {
                    item_count.setVisibility(View.GONE);
                    anim.cancel();
                    imgbtn_indicator.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Both network loads start after the cart state is drawn and run asynchronously; their
        // callbacks fill the slider and the description later.
        jRequestImg();
        jRequestDesc();
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    private void jRequestImg() {
        // The product id is appended to the request URL as the pid query value.
        StringRequest jsonObjectRequest = new StringRequest("https://shop.example/androiddata/get_all_product_images_data.php?pid=" + PID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a JSON object whose "result" array holds objects with an "image"
                    // file name; each one becomes a slide whose image is that name appended to the
                    // upload base path.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject obj = jsonArray.getJSONObject(i);
                        DefaultSliderView sliderView = new DefaultSliderView(getApplicationContext());
                        sliderView
                                .image("https://shop.example/assets/uploads/products/" + obj.getString("image"))
                                .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        try {
                                            Intent intent = new Intent(ProductDetails.this, ZoomImage.class);
                                            intent.putExtra("image", "https://shop.example/assets/uploads/products/" + obj.getString("image"));
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .bundle(new Bundle())
                                .getBundle();
                        slider_proimages.addSlider(sliderView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error the same request is queued again, at most VollyNetwork.RETRIES times.
                if (retries++ < VollyNetwork.RETRIES) {
                    jRequestImg();
                }
            }
        });
        VollyNetwork.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void jRequestDesc() {
        // The spinner stays visible until a response arrives or the shared retry budget runs out.
        pbar_desc.setVisibility(View.VISIBLE);
        StringRequest jsonObjectRequest = new StringRequest("https://shop.example/androiddata/get_product_description_data.php?pid=" + PID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbar_desc.setVisibility(View.GONE);
                // The body is treated as HTML, trimmed and rendered with Html.fromHtml into the
                // description view.
                txt_description.setText(Html.fromHtml(response.toString().trim()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Like the image request, this retries at most VollyNetwork.RETRIES times; then the
                // progress bar hides.
                if (retries++ < VollyNetwork.RETRIES) {
                    jRequestDesc();
                } else {
                    pbar_desc.setVisibility(View.GONE);
                }
            }
        });
        VollyNetwork.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, so the "clear_all" receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }

    private String rupeeFormat(String value) {
        // Formats the string as currency for the locale with country code "in", going through
        // BigDecimal so the parsed value keeps its exact decimal digits; a value that is not a
        // number throws NumberFormatException.
        return NumberFormat.getCurrencyInstance(new Locale("", "in")).format(new BigDecimal(value));
    }

}
