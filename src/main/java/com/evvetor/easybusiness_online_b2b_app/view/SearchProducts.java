/*
 * Lets a buyer search the store's products by text and lists the matches. Each submitted query and
 * each text change is sent as a POST to the search endpoint, and the results are shown in a
 * RecyclerView. On creation the screen applies the saved theme and reads the local cart table to
 * set the quantity badge. It also registers three local broadcast receivers that keep the badge
 * current or close the screen, and onDestroy unregisters all three. getSearchData shows the
 * loading view, and its callbacks build a fresh product list and adapter for each reply that still
 * matches the search box.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.ASearchProducts;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THIS FILE IS USED TO SEARCH A PRODUCTS
 */

public class SearchProducts extends AppCompatActivity{

    /**
     * User details from the session; only the "store_uid" entry is read, and it is sent with every
     * search request.
     */
    private HashMap<String, String> APPUSER;
    /**
     * Saved theme values; the "THEME" entry holds a style resource id stored as text.
     */
    private HashMap<String, String> THEME;
    private ImageButton imgbtn_back, btn_cart;
    private RelativeLayout relative_refresh;
    private CustomTextView txt_failed;
    private SearchView searchView;
    private ASearchProducts aSearchProducts;
    /**
     * Replaced by a new list on each accepted reply, so every adapter gets its own list.
     */
    private ArrayList<MProducts> mProductsArrayList;
    private RecyclerView recyclerview_search;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    private Typeface typeface;

    private CustomTextView cartQty;
    private Cursor cursor;
    private CartDatabase cartDatabase;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Counts the resends made by the error handler; this one field is shared by every query made
     * while the screen lives.
     */
    private int retries;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //THEME-SETTINGS
        sessionThemeColors = new Session_ThemeColors(this);
        THEME = sessionThemeColors.getTheme();
        // The style must be applied before setContentView so the layout inflates with it;
        // Integer.parseInt throws NumberFormatException if the entry is missing or not a number.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_search);

        sessionAppUser = new Session_AppUser(this);
        APPUSER = sessionAppUser.getUserDetails();

        //CustomFonts
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Celias_Regular.ttf");

        //Header
        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        relative_refresh = findViewById(R.id.relative_refresh);
        txt_failed = findViewById(R.id.txt_failed);

        cartQty = findViewById(R.id.item_count);
        cartQty.bringToFront();
        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchProducts.this, MyCart.class);
                startActivity(intent);
            }
        });

        //Create object for the cart database
        cartDatabase = new CartDatabase(this);

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // Only the row count is checked here; with no rows in products the badge is hidden.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);

        //Check the cursor
        if(cursor.getCount() <= 0){
            cartQty.setVisibility(View.GONE);
        }else{
            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            // The badge shows the sum of the qty column, not the number of rows; for example, rows
            // with qty 2 and 3 give 5.
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
            cursor.moveToNext();
            cartQty.setVisibility(View.VISIBLE);
            // SUM comes back as text and is parsed to an int.
            int TotalQty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

            //Check if cursor is not null or empty and
            //assign cartCount value to cartQty textView
            if(cursor != null && cursor.moveToFirst()){
                cartQty.setText(String.valueOf(TotalQty));
            }
        }
        // Closes whichever cursor is current: the row-count one if the cart was empty, otherwise
        // the SUM one.
        cursor.close();

        // "cart_total_qty" carries the new total in the extra "cartQty" and shows the badge, while
        // "clear_all_cart_items" hides it.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartTotalQty, new IntentFilter("cart_total_qty"));
        LocalBroadcastManager.getInstance(this).registerReceiver(clearcartproducts, new IntentFilter("clear_all_cart_items"));

        recyclerview_search = findViewById(R.id.recyclerview_search);
        recyclerview_search.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview_search.setLayoutManager(linearLayoutManager);

        searchView = findViewById(R.id.searchview_products);
        // Both callbacks send a request, so typing "pen" sends three requests, for "p", "pe" and
        // "pen". Once the box holds "pen", the replies for "p" and "pe" are dropped by the check
        // in onResponse. Returning false lets SearchView run its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //API METHOD CALL
                getSearchData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //API METHOD CALL
                getSearchData(newText);
                return false;
            }
        });

        // A "clear_all" broadcast finishes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public BroadcastReceiver cartTotalQty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartQty.setVisibility(View.VISIBLE);
            // The extra is shown as sent, with no parsing.
            cartQty.setText(intent.getStringExtra("cartQty"));
        }
    };

    public BroadcastReceiver clearcartproducts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartQty.setVisibility(View.GONE);
        }
    };

    /**
     * THIS METHOD WILL GIVE THE SEARCH PRODUCTS
     * **/
    private void getSearchData(final String Query){
        // The loading view stays up until a matching reply arrives or the error handler gives up;
        // a dropped stale reply leaves it for the newer request to hide.
        relative_refresh.setVisibility(View.VISIBLE);
        txt_failed.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_all_product_search_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply to text that is no longer in the search box is dropped, so the list
                // shows the results of the text the box holds.
                if (!Query.equals(searchView.getQuery().toString())) {
                    return;
                }
                mProductsArrayList = new ArrayList<>();
                relative_refresh.setVisibility(View.GONE);
                // After trimming, the literal reply "Failed" shows the failure text instead of
                // parsing JSON.
                if(response.toString().trim().equals("Failed")){
                    mProductsArrayList.clear();
                    txt_failed.setVisibility(View.VISIBLE);
                }else{
                    try {
                        //convert responce into JSON OBJECT AND GET THE ARRAY ("result")
                        JSONObject jsonObject = new JSONObject(response);
                        // Expects a body of the form {"result":[...]}; a missing key or a non-JSON
                        // body throws JSONException, which is caught below after the loading view
                        // has already been hidden.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        //GET THE DATA INTO JSON OBJECT FROM THE JSON ARRAY
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject result = jsonArray.getJSONObject(i);
                            //INTIALSIE THE MODEL CLASS AND SET THE DATA INTO IT
                            mProductsArrayList.add(new MProducts(result.getString("product_id"),
                                    result.getString("name"),
                                    result.getString("model"),
                                    result.getString("hsn"),
                                    result.getString("gst"),
                                    result.getString("price"),
                                    result.getString("tot_price"),
                                    result.getString("special_dis"),
                                    "https://store.example/assets/uploads/products/"+result.getString("image"),
                                    result.getString("pro_qty"),
                                    result.getString("weight"),
                                    result.getString("nogstprice")));
                        }

                        // A new adapter is built per reply rather than the old one being updated.
                        aSearchProducts = new ASearchProducts(SearchProducts.this, mProductsArrayList);
                        recyclerview_search.setAdapter(aSearchProducts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no connection, a toast shows and nothing more is sent. Any other error
                // resends the same query at once, VollyNetwork.RETRIES times at most, while the
                // box still holds it.
                if (!Query.equals(searchView.getQuery().toString())) {
                    return;
                }
                // The post-increment compares the old value. With RETRIES at 2, the counter reads
                // 0 and then 1 on the first two errors, which resend, and reads 2 on the third,
                // which gives up. Because the counter is shared, once it passes RETRIES every
                // later error for any query gives up at once.
                if(error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES){
                    relative_refresh.setVisibility(View.GONE);
                    Toast.makeText(SearchProducts.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }else{
                    getSearchData(Query);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // POST body fields: storeuid from the session and the query text captured when the
                // request was built.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("storeuid", APPUSER.get("store_uid"));
                map.put("query", Query);
                return map;
            }
        };
        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the three registerReceiver calls in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartTotalQty);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearcartproducts);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
