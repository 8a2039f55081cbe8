/*
 * Shows the products of one store tab in a paged two-column grid, with a horizontal strip of the
 * store's tabs above it and a cart badge in the app bar. onCreate reads the tab id, title and
 * position from the launching intent, asks the server for the tab list and page 0 of the products,
 * and reads the local cart table to decide whether the badge shows. Picking another tab arrives as
 * a local broadcast, which swaps in a fresh product list and adapter and restarts paging.
 * Scrolling to the end asks for the next page number. Both network calls use the shared Volley
 * queue and one retry counter, and all four receivers registered in onCreate are removed in
 * onDestroy.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.AProductsTwo;
import com.evvetor.easybusiness_online_b2b_app.adapter.ASeeAllTabs;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.model.MProductsTwo;
import com.evvetor.easybusiness_online_b2b_app.model.MTabs;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.util.GridSpacingItemDecoration;
import com.evvetor.easybusiness_online_b2b_app.util.InfiniteScroll;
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

public class ProductSeeAll extends AppCompatActivity {


    private ImageButton imgbtn_back,btn_cart,imgbtn_indicator;
    private CustomTextView appbar_name,cartQty;
    private RecyclerView recyclerview_all_tabs,recyclerview_seeall;
    private ASeeAllTabs aSeeAllTabs;
    private AProductsTwo aProductsTwo;
    private ArrayList<MTabs> mTabsArrayList;
    private ArrayList<MProductsTwo> mProductsTwoArrayList;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> APPUSER,THEME;
    private RelativeLayout relative_refresh;
    private ProgressBar loading_pro;
    /**
     * Next page number sent when the grid scrolls to its end. Page 0 is requested directly, so
     * scrolling starts at 1 and each load moves it up by one.
     */
    private int countStart=1;
    /**
     * Failure count shared by the tab request and every product request. It only grows, so once it
     * reaches VollyNetwork.RETRIES no tab failure is resent and every product failure goes
     * straight to the dialog.
     */
    private int retries;
    /**
     * Reused for two cart queries in onCreate and closed at the end of it.
     */
    private Cursor cursor;
    private SQLiteDatabase sqLiteDatabase;
    private CartDatabase cartDatabase;
    private Animation animation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionThemeColors = new Session_ThemeColors(this);
        THEME = sessionThemeColors.getTheme();
        // The stored theme is a style resource id kept as text. It is applied before
        // setContentView so the inflated layout picks up its attributes.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_seeall);

        sessionAppUser = new Session_AppUser(this);
        APPUSER = sessionAppUser.getUserDetails();

        appbar_name = findViewById(R.id.appbar_name);
        appbar_name.setText(getIntent().getStringExtra("app_bar_name"));

        recyclerview_all_tabs = findViewById(R.id.recyclerview_all_tabs);
        recyclerview_all_tabs.setHasFixedSize(true);
        recyclerview_all_tabs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTabsArrayList = new ArrayList<>();
        // The tab id extra is parsed to an int for the strip adapter, so a missing or non-numeric
        // "tab_id" stops onCreate with a NumberFormatException.
        aSeeAllTabs = new ASeeAllTabs(this,mTabsArrayList,(Integer.parseInt(getIntent().getStringExtra("tab_id"))));
        recyclerview_all_tabs.setAdapter(aSeeAllTabs);

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store type "productlisting" only allows browsing, so for it the cart screen is
                // never opened; any other value opens MyCart.
                if(THEME.get("STORETYPE").equals("productlisting")){
                    Toast.makeText(ProductSeeAll.this,"Ooops!!! Store allows only to view products, you can't have access to mycart.", Toast.LENGTH_LONG).show();
                }else {
                    startActivity(new Intent(ProductSeeAll.this, MyCart.class));
                }
            }
        });

        relative_refresh = findViewById(R.id.relative_refresh);
        relative_refresh.setVisibility(View.VISIBLE);
        loading_pro =findViewById(R.id.loading_pro);

        recyclerview_seeall = findViewById(R.id.recyclerview_seeall);
        recyclerview_seeall.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerview_seeall.setLayoutManager(layoutManager);
        // Item spacing is 2 dp, turned into pixels for this display by dpToPx.
        recyclerview_seeall.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerview_seeall.setItemAnimator(new DefaultItemAnimator());
        mProductsTwoArrayList = new ArrayList<>();
        // The product adapter gets the tab position from the intent, parsed the same way as the
        // tab id.
        aProductsTwo=new AProductsTwo(this,mProductsTwoArrayList,(Integer.parseInt(getIntent().getStringExtra("tab_position"))));
        recyclerview_seeall.setAdapter(aProductsTwo);
        recyclerview_seeall.addOnScrollListener(new InfiniteScroll() {
            @Override
            public void onLoadMore() {
                loading_pro.setVisibility(View.VISIBLE);
                getAllProducts(countStart,getIntent().getStringExtra("tab_id"));
                // The page is sent before the increment, and the request keeps the value it was
                // built with because getAllProducts reads its own final parameter. For example,
                // page 1 is sent and the field becomes 2 for the next load.
                countStart++;
            }
        });



        getAllTabs();

        // Page 0 shows no bottom spinner. The full-screen refresh layer made visible above stays
        // until a response or the error dialog hides it.
        getAllProducts(0,getIntent().getStringExtra("tab_id"));

        // Tab picks from the strip arrive as "tab_products" broadcasts handled by tabdata.
        LocalBroadcastManager.getInstance(this).registerReceiver(tabdata, new IntentFilter("tab_products"));

        // Blink for the cart indicator: it fades in over 700 ms after a 20 ms offset, then
        // reverses. One fade in and out takes 1400 ms and repeats until cancelled.
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        imgbtn_indicator = findViewById(R.id.imgbtn_indicator);
        imgbtn_indicator.setColorFilter(getResources().getColor(R.color.pure_white));
        cartQty = findViewById(R.id.item_count);
        cartQty.bringToFront();
        cartDatabase = new CartDatabase(this);
        sqLiteDatabase= cartDatabase.getReadableDatabase();
        // Any row in the products table means the cart is not empty. With no rows the badge and
        // indicator stay hidden.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products",null);
        if (cursor.getCount()<=0){
            cartQty.setVisibility(View.GONE);
            imgbtn_indicator.setVisibility(View.GONE);
            animation.cancel();
        }else{
            sqLiteDatabase= cartDatabase.getReadableDatabase();
            cursor.close();
            // The sum of qty over all rows is the badge number; rows with qty 2 and 3 show 5.
            // moveToNext puts the cursor on the single result row before it is read.
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products",null);
            cursor.moveToNext();
            cartQty.setVisibility(View.VISIBLE);
            imgbtn_indicator.setVisibility(View.VISIBLE);
            imgbtn_indicator.startAnimation(animation);
            int COUNT = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
            if ((cursor != null) && cursor.moveToFirst()) {
                cartQty.setText(String.valueOf(COUNT));
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(cartTotalQty,new IntentFilter("cart_total_qty"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clearcartproducts,new IntentFilter("clear_all_cart_items"));

        // The database and cursor serve only this count. Later badge changes come from the cart
        // broadcasts registered just above.
        cartDatabase.close();
        sqLiteDatabase.close();
        cursor.close();

        // A "clear_all" broadcast finishes this screen through clearBacktrace.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }


    /**
     * Posts the store uid and appends one tab per entry of the "result" array, each with an id and
     * a name. A JSON error leaves the strip as it was, with only a stack trace printed.
     */
    private void getAllTabs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store-host.example/androiddata/get_all_tabs_for_see_all_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        mTabsArrayList.add(new MTabs(object.getString("tab_id"),object.getString("name")));
                    }
                    aSeeAllTabs.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure reissues the same tab request at once, VollyNetwork.RETRIES times at
                // most.
                if (retries++ < VollyNetwork.RETRIES) {
                    getAllTabs();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> Params = new HashMap<>();
                Params.put("storeuid",APPUSER.get("store_uid"));
                return Params;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Closes this screen when the app broadcasts "clear_all".
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here, so no further broadcast
        // reaches the finished activity.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabdata);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartTotalQty);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearcartproducts);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }

    /**
     * Posts the store uid, tab id and page number, then appends the returned products to the list
     * that was current when the call was made.
     */
    private void getAllProducts(final int countStart, final String TABID) {
        // A page of a tab the screen has since left is dropped, and not retried.
        final ArrayList<MProductsTwo> list = mProductsTwoArrayList;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store-host.example/androiddata/get_all_tab_products_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The captured list is compared by identity with the field, which tabdata replaces
                // on a tab switch. For example, page 3 of tab A is in flight and the user picks
                // tab B. When page 3 arrives it still holds tab A's list and returns without
                // touching tab B's grid.
                if (list != mProductsTwoArrayList) {
                    return;
                }
                // Any response for the current tab hides both the refresh layer and the bottom
                // spinner, even one with an empty array, so an empty page simply ends the load.
                relative_refresh.setVisibility(View.GONE);
                loading_pro.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each field is read as a string, and the image file name is prefixed with
                        // the upload folder URL. A missing key throws JSONException: products
                        // already added stay in the list, but the adapter is not notified.
                        mProductsTwoArrayList.add(new MProductsTwo(
                                object.getString("product_id"),
                                object.getString("name"),
                                object.getString("model"),
                                object.getString("hsn"),
                                object.getString("gst"),
                                object.getString("price"),
                                object.getString("tot_price"),
                                object.getString("special_dis"),
                                "https://store-host.example/assets/uploads/products/"+object.getString("image"),
                                object.getString("pro_qty"),
                                object.getString("weight"),
                                object.getString("nogstprice")
                        ));
                    }
                    aProductsTwo.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Only a lost connection, or VollyNetwork.RETRIES failed resends, asks the user. The
                // dialog cannot be cancelled, so the user must either retry or leave the screen.
                if (list != mProductsTwoArrayList) {
                    return;
                }
                // The || short-circuits, so a NoConnectionError shows the dialog without raising
                // the retry counter. Other errors raise it on every check.
                if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES){
                    relative_refresh.setVisibility(View.GONE);
                    final Dialog dialog = new Dialog(ProductSeeAll.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    dialog.setCancelable(false);
                    CustomButton btn_tryagain,btn_ok;
                    btn_tryagain = dialog.findViewById(R.id.btn_tryagain);
                    btn_ok = dialog.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    btn_tryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            relative_refresh.setVisibility(View.VISIBLE);
                            // Try again shows the refresh layer and resends the same page and tab.
                            // The new call captures the list current at that moment.
                            getAllProducts(countStart,TABID);
                        }
                    });
                    dialog.show();
                }else{
                    // Other failures below the limit are resent at once with the same page and
                    // tab, without telling the user.
                    getAllProducts(countStart,TABID);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> Params = new HashMap<>();
                Params.put("storeuid",APPUSER.get("store_uid"));
                Params.put("tab_id",TABID);
                // The page is sent as text, 0 for a tab's first page.
                Params.put("count",String.valueOf(countStart));
                return Params;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Handles a tab picked in the strip. The title, product list, adapter, page counter and scroll
     * listener are all reset for the new tab before its page 0 is requested.
     */
    public BroadcastReceiver tabdata = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            relative_refresh.setVisibility(View.VISIBLE);
            countStart=1;
            appbar_name.setText(intent.getStringExtra("tab_name"));
            // The old adapter holds the emptied list until setAdapter below. The new list object
            // is what marks pending responses of the previous tab as stale.
            mProductsTwoArrayList.clear();
            mProductsTwoArrayList = new ArrayList<>();
            aProductsTwo=new AProductsTwo(ProductSeeAll.this,mProductsTwoArrayList,(Integer.parseInt(intent.getStringExtra("tabpos"))));
            recyclerview_seeall.setAdapter(aProductsTwo);
            // The tab id and position come from this broadcast, not from the launching intent.
            // Later pages of this tab also use the broadcast's id.
            getAllProducts(0,intent.getStringExtra("tab_id"));
            // drop the paging listener of the previous tab so it no longer loads its products
            recyclerview_seeall.clearOnScrollListeners();
            recyclerview_seeall.addOnScrollListener(new InfiniteScroll() {
                @Override
                public void onLoadMore() {
                    loading_pro.setVisibility(View.VISIBLE);
                    getAllProducts(countStart,intent.getStringExtra("tab_id"));
                    countStart++;
                }
            });
        }
    };



    /**
     * Shows the badge with the quantity text sent by the cart code, unparsed, and starts the
     * indicator blinking.
     */
    public BroadcastReceiver cartTotalQty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartQty.setVisibility(View.VISIBLE);
            cartQty.setText(intent.getStringExtra("cartQty"));
            imgbtn_indicator.setVisibility(View.VISIBLE);
            imgbtn_indicator.startAnimation(animation);
        }

    };
    /**
     * Hides the badge and stops and hides the blinking indicator when the cart is emptied.
     */
    public BroadcastReceiver clearcartproducts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartQty.setVisibility(View.GONE);
            animation.cancel();
            imgbtn_indicator.setVisibility(View.GONE);
        }
    };


    /**
     * Converts density-independent pixels to whole pixels for the current display, rounding to the
     * nearest integer. For example, 2 dp at density 2.0 gives 4 px.
     */
    private int dpToPx(int dp) {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
