/*
 * Shows the shopping cart kept in the local SQLite "products" table. onCreate copies every row
 * into parallel arrays for the list adapter, then sums qty and prod_total_price to get the item
 * count and subtotal. If the table has no rows, it hands over to EmptyCart and finishes. Later
 * changes arrive as a "cart_total_qty" local broadcast carrying the new count, which either
 * redirects to EmptyCart at zero or re-runs the subtotal query. Checkout goes to billing when the
 * session says the user is logged in, and to phone-number entry otherwise.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.AMyCart;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyCart extends AppCompatActivity {

    private ImageButton back_btn, arrowright;
    private RecyclerView mycartrecyclerview;
    private AMyCart adapterMyCart;
    /**
     * Parallel arrays filled from the same cart rows: index i of each one describes the same
     * product, and each array's length is the row count.
     */
    private String[] MPID, MNAME, MPRICE, MQTY, MDIS, MIMG, MGSTPRICE;
    private CustomTextView cartitem, subtotal_cost, txt_checkout, subtotal2;
    private CartDatabase cartDatabase;
    private ArrayList<ProductsSQL> productsSQLArrayList;
    private SQLiteDatabase sqLiteDatabase;
    private Cursor cursor;
    private RelativeLayout checkoutbottom;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    /**
     * Expects the "cartQty" extra as a decimal string. The exact text "0" means the cart was
     * emptied; anything else triggers a fresh SUM over prod_total_price so both subtotal labels
     * match the table.
     */
    public BroadcastReceiver totalQty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cartitem.setText("Total items " + intent.getStringExtra("cartQty"));
            if (intent.getStringExtra("cartQty").equals("0")) {
                startActivity(new Intent(MyCart.this, EmptyCart.class));
                finish();
            } else {
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(prod_total_price) AS prod_total_price FROM products", null);
                cursor.moveToNext();
                // moveToFirst rewinds to the single row an aggregate query returns, so the value
                // read is the sum even after the earlier moveToNext.
                if (cursor != null && cursor.moveToFirst()) {
                    subtotal_cost.setText(rupeeFormat(cursor.getString(cursor.getColumnIndex("prod_total_price"))));
                    subtotal2.setText(rupeeFormat(cursor.getString(cursor.getColumnIndex("prod_total_price"))));
                }
                cursor.close();
            }
        }
    };

    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionThemeColors = new Session_ThemeColors(MyCart.this);
        THEME = sessionThemeColors.getTheme();
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_mycart);
        sessionAppUser = new Session_AppUser(this);
        txt_checkout = findViewById(R.id.txt_checkout);
        // The label is fixed at creation from the session, while the click handler below checks
        // the login state again when the bar is tapped.
        if (sessionAppUser.isUserLoggedIn()) {
            txt_checkout.setText("Checkout");
        } else {
            txt_checkout.setText("Login to Checkout");
        }
        arrowright = findViewById(R.id.arrowright);
        arrowright.setColorFilter(getResources().getColor(R.color.pure_white));
        cartDatabase = new CartDatabase(MyCart.this);
        productsSQLArrayList = new ArrayList<>();
        mycartrecyclerview = findViewById(R.id.mycartrecyclerview);
        mycartrecyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyCart.this);
        mycartrecyclerview.setLayoutManager(layoutManager);
        List<ProductsSQL> getallitems = cartDatabase.getAllOrders();
        MPID = new String[getallitems.size()];
        MNAME = new String[getallitems.size()];
        MPRICE = new String[getallitems.size()];
        MGSTPRICE = new String[getallitems.size()];
        MQTY = new String[getallitems.size()];
        MDIS = new String[getallitems.size()];
        MIMG = new String[getallitems.size()];
        int i = 0;
        // i advances once per row, so with three cart rows the arrays get indices 0, 1 and 2.
        for (ProductsSQL productsSQL : getallitems) {
            MPID[i] = productsSQL.getSQL_PID();
            MNAME[i] = productsSQL.getSQL_NAME();
            MPRICE[i] = productsSQL.getSQL_PRICE();
            MGSTPRICE[i] = productsSQL.getSQL_GSTPRICE();
            MQTY[i] = productsSQL.getSQL_QTY();
            MDIS[i] = productsSQL.getSQL_DIS();
            MIMG[i] = productsSQL.getSQL_IMG();
            i++;
        }
        adapterMyCart = new AMyCart(this, MPID, MNAME, MPRICE, MQTY, MDIS, MIMG, MGSTPRICE);
        mycartrecyclerview.setAdapter(adapterMyCart);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        subtotal_cost = findViewById(R.id.subtotal_cost);
        subtotal2 = findViewById(R.id.subtotal2);
        cartitem = findViewById(R.id.cartitem);
        checkoutbottom = findViewById(R.id.checkoutbottom);
        checkoutbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionAppUser.isUserLoggedIn()) {
                    // Logged-in users go to the billing address. Others are sent to phone-number
                    // entry with "from" set to "myCart", so that screen can tell where it was
                    // opened from.
                    startActivity(new Intent(MyCart.this, BillingAddress.class));
                } else {
                    Intent intent_phoneno = new Intent(MyCart.this, PhoneNumber.class);
                    intent_phoneno.putExtra("from", "myCart");
                    startActivity(intent_phoneno);
                }
            }
        });

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM products", null);
        // With no rows, the cart screen is replaced by EmptyCart. finish() does not stop onCreate,
        // so the receiver registration below still runs and the unregister calls in onDestroy stay
        // balanced.
        if (cursor.getCount() <= 0) {
            startActivity(new Intent(MyCart.this, EmptyCart.class));
            finish();
        } else {
            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
            cursor.moveToNext();
            cartitem.setVisibility(View.VISIBLE);
            // SUM(qty) comes back as text and is parsed to an int; for two rows with qty 2 and 3,
            // the label reads "Total items 5".
            int last_qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

            if (cursor != null && cursor.moveToFirst()) {
                cartitem.setText("Total items " + String.valueOf(last_qty));
            }

            sqLiteDatabase = cartDatabase.getReadableDatabase();
            cursor.close();
            cursor = sqLiteDatabase.rawQuery("SELECT SUM(prod_total_price) AS prod_total_price FROM products", null);
            cursor.moveToNext();
            if (cursor != null && cursor.moveToFirst()) {
                // Both labels show the same subtotal, one in each place the layout shows it.
                subtotal_cost.setText(rupeeFormat(String.valueOf(cursor.getString(cursor.getColumnIndex("prod_total_price")))));
                subtotal2.setText(rupeeFormat(String.valueOf(cursor.getString(cursor.getColumnIndex("prod_total_price")))));
            }
        }
        // Closes whichever cursor is current: the SELECT * one when the cart is empty, the
        // subtotal one otherwise.
        cursor.close();
        //register the broadcast
        LocalBroadcastManager.getInstance(MyCart.this).registerReceiver(totalQty, new IntentFilter("cart_total_qty"));
        LocalBroadcastManager.getInstance(MyCart.this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    /**
     * Formats a decimal string as currency for country India; the language is empty, so only the
     * country picks the currency and grouping. For "1250.5", BigDecimal keeps the exact value and
     * the formatter pads to the currency's two fraction digits, giving 1,250.50 with the rupee
     * sign or code. The input must be a decimal string: null or non-numeric text throws.
     */
    private String rupeeFormat(String value) {
        Locale locale = new Locale("", "in");
        NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
        return fmt.format(new BigDecimal(value));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(totalQty);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
