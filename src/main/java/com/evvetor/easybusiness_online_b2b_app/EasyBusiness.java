/*
 * Builds the home screen of the store the retailer chose: the store's theme and name, a horizontal
 * row of categories, the first tab's products in a two-column grid, and a list of the remaining
 * tabs. onCreate applies the stored theme before inflating the layout, then starts the category
 * and tab requests, which run in parallel. The tab response starts the first tab's product
 * request. Local broadcasts keep the cart badge in step with the cart table. The login and theme
 * sessions are read once into APPUSER and THEME, and every request and check after that uses these
 * snapshots.
 */
package com.evvetor.easybusiness_online_b2b_app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvetor.easybusiness_online_b2b_app.adapter.ACategories;
import com.evvetor.easybusiness_online_b2b_app.adapter.AFirstTab;
import com.evvetor.easybusiness_online_b2b_app.adapter.ATabs;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.model.MCategory;
import com.evvetor.easybusiness_online_b2b_app.model.MProductsTwo;
import com.evvetor.easybusiness_online_b2b_app.model.MTabs;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.AcLogin;
import com.evvetor.easybusiness_online_b2b_app.view.ChatActivity;
import com.evvetor.easybusiness_online_b2b_app.view.DealersActivity;
import com.evvetor.easybusiness_online_b2b_app.view.MyCart;
import com.evvetor.easybusiness_online_b2b_app.view.MyOrders;
import com.evvetor.easybusiness_online_b2b_app.view.PrivacyPolicy;
import com.evvetor.easybusiness_online_b2b_app.view.SearchProducts;
import com.evvetor.easybusiness_online_b2b_app.view.TermsOfUse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TITLE       : EASY BUSINESS
 * TYPE        : BUYER
 * DESCRIPTION : THE HOME OF THE CHOSEN STORE: ITS CATEGORIES, THE FIRST TAB'S PRODUCTS AND ITS TABS
 */

public class EasyBusiness extends AppCompatActivity {

    /**
     * cartQty is the badge that shows the summed cart quantity; it is shown or hidden together
     * with imgbtn_indicator.
     */
    private CustomTextView cartQty, txt_storename, txt_firsttab;
    private Animation animation;
    private ImageButton btn_cart, imgbtn_indicator, imgbtn_search, imgbtn_menu;
    private RecyclerView recyclerview_categories, recyclerview_firsttab, recyclerview_tabs;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    /**
     * These maps are filled once in onCreate and never reloaded, so changes to either session made
     * later by other screens are not seen here.
     */
    private HashMap<String, String> APPUSER, THEME;
    /**
     * Retry count shared by the error listeners of all three loaders; each resend adds one, so
     * failures in one request use up retries for the others.
     */
    private int retries;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(EasyBusiness.this);
        THEME = sessionThemeColors.getTheme();
        // The style must be applied before setContentView so the inflated views pick up the
        // store's colours. The stored value is a style resource id saved as text, which is why it
        // is parsed back to an int.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_home);

        sessionAppUser = new Session_AppUser(EasyBusiness.this);
        APPUSER = sessionAppUser.getUserDetails();

        txt_storename = findViewById(R.id.txt_storename);
        // Shows null text if no store has been saved, since getUserDetails stores null for missing
        // keys.
        txt_storename.setText(APPUSER.get("store_name"));
        txt_firsttab = findViewById(R.id.txt_firsttab);

        imgbtn_menu = findViewById(R.id.imgbtn_menu);
        imgbtn_menu.setColorFilter(getResources().getColor(R.color.pure_white));
        imgbtn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });

        imgbtn_search = findViewById(R.id.imgbtn_search);
        imgbtn_search.setColorFilter(getResources().getColor(R.color.pure_white));
        imgbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EasyBusiness.this, SearchProducts.class));
            }
        });

        btn_cart = findViewById(R.id.btn_cart);
        btn_cart.setColorFilter(getResources().getColor(R.color.pure_white));
        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // STORETYPE defaults to an empty string in Session_ThemeColors, so this equals
                // call always has a value to work on; only "productlisting" stores are kept out of
                // the cart.
                if (THEME.get("STORETYPE").equals("productlisting")) {
                    Toast.makeText(EasyBusiness.this, "Ooops!!! Store allows only to view products, you can't have access to mycart.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(EasyBusiness.this, MyCart.class));
                }
            }
        });

        recyclerview_categories = findViewById(R.id.recyclerview_categories);
        // Categories scroll sideways, the first tab's products form a grid of two columns, and the
        // other tabs stack vertically.
        recyclerview_categories.setLayoutManager(new LinearLayoutManager(EasyBusiness.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerview_firsttab = findViewById(R.id.recyclerview_firsttab);
        recyclerview_firsttab.setLayoutManager(new GridLayoutManager(EasyBusiness.this, 2));
        recyclerview_tabs = findViewById(R.id.recyclerview_tabs);
        recyclerview_tabs.setLayoutManager(new LinearLayoutManager(EasyBusiness.this));

        // Both requests are queued at once and may finish in either order; each sets the adapter
        // of its own list.
        getCategories();
        getTabs();

        // The badge indicator blinks while the cart holds products.
        animation = new AlphaAnimation(0.0f, 1.0f);
        // The indicator fades from invisible to opaque in 700 ms and then back, repeating without
        // end, so one full blink takes 1.4 s.
        animation.setDuration(700);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        imgbtn_indicator = findViewById(R.id.imgbtn_indicator);
        imgbtn_indicator.setColorFilter(getResources().getColor(R.color.pure_white));

        cartQty = findViewById(R.id.item_count);
        cartQty.bringToFront();

        CartDatabase cartDatabase = new CartDatabase(EasyBusiness.this);
        SQLiteDatabase sqLiteDatabase = cartDatabase.getReadableDatabase();
        // SUM over an empty table gives one row holding NULL, not zero rows, so the null check
        // below is what hides the badge for an empty cart. For example, two rows with qty 2 and 3
        // give "5".
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
        if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("qty")) != null) {
            cartQty.setVisibility(View.VISIBLE);
            cartQty.setText(cursor.getString(cursor.getColumnIndex("qty")));
            imgbtn_indicator.setVisibility(View.VISIBLE);
            imgbtn_indicator.startAnimation(animation);
        } else {
            cartQty.setVisibility(View.GONE);
            imgbtn_indicator.setVisibility(View.GONE);
        }
        // The cursor and helper are closed at once because the badge only needs this first count;
        // later counts arrive by broadcast.
        cursor.close();
        cartDatabase.close();

        // The home's own lists send the "_home" actions, the other screens the plain ones.
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(cartTotalQty, new IntentFilter("cart_total_qty_home"));
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(cartTotalQty, new IntentFilter("cart_total_qty"));
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(clearcartproducts, new IntentFilter("clear_all_cart_items_home"));
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(clearcartproducts, new IntentFilter("clear_all_cart_items"));
        // Both actions close this screen, so other screens can end the home from the back stack.
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(clearBacktrace, new IntentFilter("closeactivity"));
        LocalBroadcastManager.getInstance(EasyBusiness.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    /**
     * Builds the overflow menu in code; items are told apart by their titles, so a title changed
     * here must also be changed in the matching branch below.
     */
    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(EasyBusiness.this, anchor);
        popupMenu.getMenu().add("My Orders");
        popupMenu.getMenu().add("Dealers");
        popupMenu.getMenu().add("Chat");
        popupMenu.getMenu().add("Privacy Policy");
        popupMenu.getMenu().add("Terms of Use");
        popupMenu.getMenu().add("Logout");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                if (title.equals("My Orders")) {
                    startActivity(new Intent(EasyBusiness.this, MyOrders.class));
                } else if (title.equals("Dealers")) {
                    startActivity(new Intent(EasyBusiness.this, DealersActivity.class));
                } else if (title.equals("Chat")) {
                    startActivity(new Intent(EasyBusiness.this, ChatActivity.class));
                } else if (title.equals("Privacy Policy")) {
                    startActivity(new Intent(EasyBusiness.this, PrivacyPolicy.class));
                } else if (title.equals("Terms of Use")) {
                    startActivity(new Intent(EasyBusiness.this, TermsOfUse.class));
                } else {
                    // Every title not matched above ends up here; of the six items added, only
                    // "Logout" does.
                    logout();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Asks first; Yes ends the login session, empties the cart and opens the login screen.
     */
    private void logout() {
        final Dialog dialog = new Dialog(EasyBusiness.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);
        // Back cannot close the dialog; only No or Yes can.
        dialog.setCancelable(false);
        CustomButton btn_no = dialog.findViewById(R.id.btn_no);
        CustomButton btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The session is cleared and the cart table emptied before the login screen opens,
                // so the next user starts with no store and an empty cart. finish removes the home
                // from the stack.
                sessionAppUser.logoutUser();
                CartDatabase cartDatabase = new CartDatabase(EasyBusiness.this);
                cartDatabase.getWritableDatabase().delete("products", null, null);
                cartDatabase.close();
                startActivity(new Intent(EasyBusiness.this, AcLogin.class));
                finish();
            }
        });
        // The window's default background is made transparent so only the shape drawn by the
        // dialog layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Loads the store's categories: category_id, name and image.
     */
    private void getCategories() {
        // Posts the store uid and turns each item of the "result" array into an MCategory. The
        // image name is appended to a fixed uploads path to form the image URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_all_category_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<MCategory> mCategoryArrayList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mCategoryArrayList.add(new MCategory(jsonObject.getString("category_id"), jsonObject.getString("name"), "",
                                "https://store.example/assets/uploads/products/" + jsonObject.getString("image")));
                    }
                    // A new adapter is set on each successful response, replacing any earlier
                    // list.
                    recyclerview_categories.setAdapter(new ACategories(EasyBusiness.this, mCategoryArrayList));
                } catch (JSONException e) {
                    // If the JSON cannot be parsed, the category row keeps its earlier content and
                    // no retry is made.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A NoConnectionError skips the increment and shows the dialog at once. Otherwise,
                // with retries at 0, 1 and 2 the request is resent (3 resends in total); at 3 the
                // test passes and the dialog opens, leaving retries at 4.
                if (error instanceof NoConnectionError || retries++ >= VollyNetwork.RETRIES) {
                    showNoConnection();
                } else {
                    getCategories();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it sends the request, so the store uid is read from
                // the snapshot at that point.
                map.put("storeuid", APPUSER.get("store_uid"));
                return map;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Loads the store's tabs: the first one's products fill the first row, the others are ATabs rows.
     */
    private void getTabs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_all_tabs_for_see_all_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<MTabs> mTabsArrayList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mTabsArrayList.add(new MTabs(jsonObject.getString("tab_id"), jsonObject.getString("name")));
                    }
                    // With no tabs the first-tab title, grid and tab list are all left empty.
                    if (!mTabsArrayList.isEmpty()) {
                        txt_firsttab.setText(mTabsArrayList.get(0).getTABNAME());
                        getFirstTabProducts(mTabsArrayList.get(0).getTABID());
                        // The first tab is shown above in its own grid, so the list gets only tabs
                        // 1 onward. A store with a single tab gives an empty list. The sublist is
                        // copied into a new list, so the adapter does not hold a view of
                        // mTabsArrayList.
                        recyclerview_tabs.setAdapter(new ATabs(EasyBusiness.this, new ArrayList<>(mTabsArrayList.subList(1, mTabsArrayList.size()))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resends while the error is not a lost connection and the shared count is below
                // RETRIES. On a lost connection, or once the count is used up, it stops without
                // showing the dialog.
                if (!(error instanceof NoConnectionError) && retries++ < VollyNetwork.RETRIES) {
                    getTabs();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("storeuid", APPUSER.get("store_uid"));
                return map;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Loads the products of the given tab into the grid. tabId is final so the listeners and
     * getParams can use it, and a retry sends the same tab again.
     */
    private void getFirstTabProducts(final String tabId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/androiddata/get_all_tab_products_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<MProductsTwo> mProductsTwoArrayList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        mProductsTwoArrayList.add(new MProductsTwo(jsonObject1.getString("product_id"),
                                jsonObject1.getString("name"), jsonObject1.getString("model"),
                                jsonObject1.getString("hsn"), jsonObject1.getString("gst"),
                                jsonObject1.getString("price"), jsonObject1.getString("tot_price"),
                                jsonObject1.getString("special_dis"), "https://store.example/assets/uploads/products/" + jsonObject1.getString("image"),
                                jsonObject1.getString("pro_qty"), jsonObject1.getString("weight"), jsonObject1.getString("nogstprice")));
                    }
                    // Each of the twelve fields is read with getString, so one missing key in any
                    // product throws and the whole grid is skipped.
                    recyclerview_firsttab.setAdapter(new AFirstTab(EasyBusiness.this, mProductsTwoArrayList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Follows the same resend rule as getTabs and draws on the same shared count.
                if (!(error instanceof NoConnectionError) && retries++ < VollyNetwork.RETRIES) {
                    getFirstTabProducts(tabId);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("storeuid", APPUSER.get("store_uid"));
                map.put("tab_id", tabId);
                map.put("count", "0");
                return map;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Tells the user the data could not be loaded. OK closes the home, and Try again runs both
     * loaders once more.
     */
    private void showNoConnection() {
        final Dialog dialog = new Dialog(EasyBusiness.this);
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
                // retries is not reset, so after the limit has been reached once, the next failed
                // category request that is not a lost connection opens this dialog again without
                // resending. The first-tab products are reloaded through getTabs.
                getCategories();
                getTabs();
            }
        });
        dialog.show();
    }

    /**
     * Shows the badge with the text of the "cartQty" extra and restarts the blink. It is
     * registered for both the home's action and the other screens' action.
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

    public BroadcastReceiver clearcartproducts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartQty.setVisibility(View.GONE);
            // Cancelling stops the endless repeat; hiding the view alone would not stop it.
            animation.cancel();
            imgbtn_indicator.setVisibility(View.GONE);
        }
    };

    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the home for either "closeactivity" or "clear_all".
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered once, which removes it from every action it was registered
        // for in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartTotalQty);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearcartproducts);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
