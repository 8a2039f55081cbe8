/*
 * Shows one category's products in a two-column grid, with a horizontal strip of sibling
 * categories above it and a cart badge in the app bar. onCreate applies the stored theme and reads
 * cid, cname and cat_position from the launching intent. It then calls getTopCat for the strip and
 * getCatProducts for page 0, and an InfiniteScroll listener asks for later pages using countStart.
 * A local "cat_products" broadcast switches category by putting in a fresh list and adapter, and
 * getCatProducts checks the list it captured against mProductsTwoArrayList so that replies for the
 * old category are ignored. Other local broadcasts update or hide the cart badge or close the
 * screen, and onDestroy unregisters all four receivers.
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
import com.evvetor.easybusiness_online_b2b_app.adapter.ACategoryTopTabs;
import com.evvetor.easybusiness_online_b2b_app.adapter.AProductsTwo;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.model.MCatTabs;
import com.evvetor.easybusiness_online_b2b_app.model.MProductsTwo;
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

public class CategoryProducts extends AppCompatActivity {
    private CustomTextView cartQty,appbar_name;
    private Animation animation;
    private ImageButton btn_cart,imgbtn_back,imgbtn_indicator;
    private ArrayList<MCatTabs> mCatTabsArrayList;
    private ArrayList<MProductsTwo> mProductsTwoArrayList;
    /**
     * CID and CNAME come from the "cid" and "cname" extras. CID stays the launch category even
     * after a "cat_products" broadcast switches the grid, because that receiver passes its own
     * cat_id straight to getCatProducts.
     */
    private String CID,CNAME;
    private RecyclerView recyclerview_all_categories, recyclerview_catproducts;
    private ACategoryTopTabs aCategoryTopTabs;
    private RelativeLayout relative_refresh;
    private ProgressBar loading_pro;
    private AProductsTwo aProductsTwo;
    private CartDatabase cartDatabase;
    private SQLiteDatabase sqLiteDatabase;
    private Cursor cursor;
    private Session_AppUser sessionAppUser;
    /**
     * APPUSER supplies store_uid for every request. THEME supplies a style resource id under
     * "THEME" and the store mode under "STORETYPE".
     */
    private HashMap<String, String> APPUSER,THEME;
    /**
     * Holds the index of the next page onLoadMore asks for. Page 0 is fetched directly, so this
     * starts at 1, and the catproducts receiver sets it back to 1.
     */
    private int countStart = 1;
    /**
     * getTopCat and getCatProducts share this re-send counter and neither resets it, so all their
     * retries draw on one budget for the life of the activity.
     */
    private int retries;
    private Session_ThemeColors sessionThemeColors;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(CategoryProducts.this);
        THEME = sessionThemeColors.getTheme();
        // The style is applied before setContentView so the inflated views pick it up. THEME must
        // hold a numeric resource id, or parseInt throws.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_all_category);

        sessionAppUser = new Session_AppUser(CategoryProducts.this);
        APPUSER = sessionAppUser.getUserDetails();


        CID = getIntent().getStringExtra("cid");
        CNAME = getIntent().getStringExtra("cname");


        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });

        appbar_name = findViewById(R.id.appbar_name);
        appbar_name.setText(CNAME);

        relative_refresh = findViewById(R.id.relative_refresh);
        // relative_refresh covers the grid until the first page of products succeeds or finally
        // fails.
        relative_refresh.setVisibility(View.VISIBLE);

        loading_pro = findViewById(R.id.loading_pro);
        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // In "productlisting" mode the button only shows a toast, and any other STORETYPE
                // opens MyCart. STORETYPE must be present, or equals throws NullPointerException.
                if(THEME.get("STORETYPE").equals("productlisting")){

                    Toast.makeText(CategoryProducts.this, "Ooops!!! Store allows only to view products, you can't have access to mycart.", Toast.LENGTH_LONG).show();

                }else{

                    startActivity(new Intent(CategoryProducts.this, MyCart.class));

                }




            }
        });

        recyclerview_all_categories = findViewById(R.id.recyclerview_all_categories);
        recyclerview_all_categories.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CategoryProducts.this,
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerview_all_categories.setLayoutManager(linearLayoutManager);



        recyclerview_catproducts = findViewById(R.id.recyclerview_catproducts);
        recyclerview_catproducts.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CategoryProducts.this,2);
        recyclerview_catproducts.setLayoutManager(gridLayoutManager);
        // The spacing is 2dp converted by dpToPx, for example 6px on a screen with density 3.0.
        recyclerview_catproducts.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerview_catproducts.setItemAnimator(new DefaultItemAnimator());



        mProductsTwoArrayList = new ArrayList<>();
        // cat_position must be a numeric string, because a missing or non-numeric extra makes
        // parseInt throw and onCreate fail.
        aProductsTwo = new AProductsTwo(CategoryProducts.this,mProductsTwoArrayList,Integer.parseInt(getIntent().getStringExtra("cat_position")));
        recyclerview_catproducts.setAdapter(aProductsTwo);



        // The two requests run independently. Page 0 is requested here, so the scroll listener
        // starts from countStart 1.
        getTopCat();
        getCatProducts(0,CID);


        recyclerview_catproducts.addOnScrollListener(new InfiniteScroll() {
            @Override
            public void onLoadMore() {
                // Sends the current countStart and then advances it, so successive loads ask for
                // pages 1, 2, 3 and so on. This listener always uses the launch CID.
                getCatProducts(countStart,CID);
                countStart++;
            }
        });




        LocalBroadcastManager.getInstance(CategoryProducts.this).registerReceiver(catproducts, new IntentFilter("cat_products"));
        LocalBroadcastManager.getInstance(CategoryProducts.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));

        // Fades the indicator from transparent to opaque over 700ms and back again, forever. It is
        // started only when the cart has rows or a cart_total_qty broadcast arrives.
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        imgbtn_indicator = findViewById(R.id.imgbtn_indicator);
        imgbtn_indicator.setColorFilter(getResources().getColor(R.color.pure_white));

        cartQty = findViewById(R.id.item_count);
        cartQty.bringToFront();

        cartDatabase = new CartDatabase(CategoryProducts.this);
        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // Any row in the local products table means the cart has items. With no rows, the badge
        // and indicator are hidden.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);
        if (cursor.getCount() <= 0) {

            cartQty.setVisibility(View.GONE);
            imgbtn_indicator.setVisibility(View.GONE);
            animation.cancel();

        } else {


            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            // Sums qty over all cart rows into a single row. For example, rows with qty 2 and 3
            // give 5, which is read as text, parsed and shown on the badge.
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
            cursor.moveToNext();

            cartQty.setVisibility(View.VISIBLE);
            imgbtn_indicator.setVisibility(View.VISIBLE);
            imgbtn_indicator.startAnimation(animation);

            final int totalQty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

            if (cursor != null && cursor.moveToFirst()) {

                cartQty.setText(String.valueOf(totalQty));


            }


        }

        // These receivers keep the badge current after onCreate, since the count above is read
        // only once.
        LocalBroadcastManager.getInstance(CategoryProducts.this).registerReceiver(cartTotalQty, new IntentFilter("cart_total_qty"));
        LocalBroadcastManager.getInstance(CategoryProducts.this).registerReceiver(clearcartproducts, new IntentFilter("clear_all_cart_items"));


        // The badge text has already been set, so the database and cursor are closed before
        // onCreate returns.
        cartDatabase.close();
        sqLiteDatabase.close();
        cursor.close();


    }

    /**
     * Loads sibling categories for the tab strip, posting storeuid and cat_id. On
     * NoConnectionError a blocking dialog offers a retry or leaving the screen; any other error
     * re-sends the request immediately, VollyNetwork.RETRIES times at most before the dialog shows.
     */
    private void getTopCat(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store-backend.example/androiddata/get_all_subcat_cat_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Each reply builds a fresh list, so a repeated call replaces the tabs instead of
                // appending to them.
                mCatTabsArrayList = new ArrayList<>();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        mCatTabsArrayList.add(new MCatTabs(jsonObject1.getString("category_id"), jsonObject1.getString("name")));

                    }


                    // The tab adapter gets the launch cid parsed as an int, so the "cid" extra
                    // must be numeric.
                    aCategoryTopTabs = new ACategoryTopTabs(CategoryProducts.this,mCatTabsArrayList, Integer.parseInt(getIntent().getStringExtra("cid")));
                    recyclerview_all_categories.setAdapter(aCategoryTopTabs);


                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A NoConnectionError short-circuits before retries is touched and goes straight
                // to the dialog. With RETRIES at 2 and retries at 0, the next two other errors
                // re-send (0 to 1, 1 to 2) and the one after that fails 2 >= 2 and shows the
                // dialog.
                if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES) {

                    final Dialog dialog = new Dialog(CategoryProducts.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_nointernetconnection);
                    // The dialog is not cancelable, so back presses and outside taps do not
                    // dismiss it, and the user must choose one of the two buttons.
                    dialog.setCancelable(false);

                    CustomButton btn_tryagain = dialog.findViewById(R.id.btn_tryagain);
                    CustomButton btn_ok = dialog.findViewById(R.id.btn_ok);

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            // This finishes the whole activity, not only the dialog.
                            CategoryProducts.this.finish();

                        }
                    });

                    btn_tryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            // Retrying leaves retries where it is, so a later non-connection error
                            // opens this dialog again at once.
                            getTopCat();

                        }
                    });

                    dialog.show();


                } else {

                    getTopCat();

                }




            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();


                map.put("storeuid", APPUSER.get("store_uid"));
                map.put("cat_id", CID);



                return map;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Fetches one page of products for CATID, sending the page index as "count". Rows are appended
     * to the shared list. Any error re-sends the same page with the same arguments, at most
     * VollyNetwork.RETRIES times. A page of a category the screen has since left is dropped.
     */
    private void getCatProducts(final int countStart, final String CATID){
        // This captures the list object that is current at call time. It is compared by reference,
        // not by contents: the catproducts receiver assigns a new object, so even an empty new
        // list counts as different.
        final ArrayList<MProductsTwo> list = mProductsTwoArrayList;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store-backend.example/androiddata/get_all_cat_products_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (list != mProductsTwoArrayList) {
                    return;
                }
                // Both loaders hide on the first reply for the current list, even if parsing then
                // fails.
                relative_refresh.setVisibility(View.GONE);
                loading_pro.setVisibility(View.GONE);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);


                        // The image field is joined to the uploads path to make a full URL, and
                        // every other field is passed as the string the server sent. A missing key
                        // throws JSONException, leaving the earlier rows of this page in the list.
                        mProductsTwoArrayList.add(new MProductsTwo(jsonObject1.getString("product_id"),
                                jsonObject1.getString("name"), jsonObject1.getString("model"),
                                jsonObject1.getString("hsn"), jsonObject1.getString("gst"),
                                jsonObject1.getString("price"), jsonObject1.getString("tot_price"),
                                jsonObject1.getString("special_dis"), "https://store-backend.example/assets/uploads/products/"+jsonObject1.getString("image"),
                                jsonObject1.getString("pro_qty"), jsonObject1.getString("weight"), jsonObject1.getString("nogstprice")));

                    }


                    // Reached only when the whole page parsed.
                    aProductsTwo.notifyDataSetChanged();



                } catch (JSONException e) {

                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

              // The same identity check runs on errors, so no retry is spent on a category the
              // screen has left.
              if (list != mProductsTwoArrayList) {
                  return;
              }
              // With RETRIES at 2 and retries at 0, two errors re-send the same page (0 to 1, 1 to
              // 2) and the third fails 2 < 2 and shows the toast. Retries used by getTopCat count
              // toward this too.
              if (retries++ < VollyNetwork.RETRIES) {
                  getCatProducts(countStart,CATID);
              } else {
                  relative_refresh.setVisibility(View.GONE);
                  loading_pro.setVisibility(View.GONE);
                  Toast.makeText(CategoryProducts.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
              }



            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();



                map.put("storeuid", APPUSER.get("store_uid"));
                map.put("cat_id", CATID);
                // The page index is sent as text, for example "0" from onCreate and "1" from the
                // first onLoadMore.
                map.put("count", String.valueOf(countStart));

                return map;
            }
        };

        VollyNetwork.getInstance().addToRequestQueue(stringRequest);





    }


    /**
     * Multiplies dp by the screen density and rounds to whole pixels: 2dp is 3px at density 1.5
     * and 6px at 3.0.
     */
    private int dpToPx(int dp) {

        Resources r = getApplicationContext().getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));

    }

    /**
     * Shows the cartQty extra exactly as sent, without parsing it, and restarts the blinking
     * indicator.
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
     * On "clear_all_cart_items" it hides the badge and indicator and stops the animation. The
     * badge text itself is left unchanged.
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
     * Finishes this activity whenever a "clear_all" broadcast arrives.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every receiver registered in onCreate is removed here, so none fires into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(catproducts);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartTotalQty);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearcartproducts);
    }

    /**
     * Handles a category switch. The cat_name, catpos and cat_id extras describe the new category,
     * and catpos must be numeric for parseInt.
     */
    public BroadcastReceiver catproducts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            relative_refresh.setVisibility(View.VISIBLE);
            // This is reset first so that the new listener starts at page 1, after the page 0
            // request below.
            countStart = 1;
            appbar_name.setText(intent.getStringExtra("cat_name"));

            mProductsTwoArrayList.clear();
            // A new list object, not just a cleared one, is what lets getCatProducts tell old
            // replies from new ones.
            mProductsTwoArrayList = new ArrayList<>();
            aProductsTwo = new AProductsTwo(CategoryProducts.this,mProductsTwoArrayList,Integer.parseInt(intent.getStringExtra("catpos")));
            recyclerview_catproducts.setAdapter(aProductsTwo);
            // Called after the swap so that this request captures the new list.
            getCatProducts(0,intent.getStringExtra("cat_id"));

            // Drop the previous category's paging listener so it no longer loads into the new list
            recyclerview_catproducts.clearOnScrollListeners();
            // Pages here follow the broadcast's cat_id, and loading_pro is shown while each one
            // loads.
            recyclerview_catproducts.addOnScrollListener(new InfiniteScroll() {
                @Override
                public void onLoadMore() {
                    loading_pro.setVisibility(View.VISIBLE);
                    getCatProducts(countStart,intent.getStringExtra("cat_id"));
                    countStart++;
                }
            });

        }
    };



}
