/*
 * Shows the cart as a list of rows built from parallel string arrays, one index per product, and
 * lets the user raise or lower each product's quantity. Each plus or minus click reads that
 * product's row from the local products table, writes the new qty and prod_total_price back, then
 * sums qty over the whole table and sends the total as a local "cart_total_qty" broadcast. When a
 * product drops to zero, its row is hidden and deleted from the table. When the cart total reaches
 * zero, "clear_all_cart_items" is sent as well. The in-memory MQTY array is kept in step with the
 * table, so rebinding a row shows its latest count.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class AMyCart extends RecyclerView.Adapter<AMyCart.MyCartViewHolder> {

    private Context context;
    /**
     * Parallel arrays indexed by adapter position; each one must be at least as long as MPID,
     * whose length sets the item count.
     */
    private String MPID[], MNAME[], MPRICE[], MGSTPRICE[], MQTY[], MDIS[], MIMG[];
    private CartDatabase cartDatabase;
    /**
     * Shared by the click listeners of every row; each click reassigns both, so they hold only the
     * handle and cursor of the latest click.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Cursor cursor;

    /**
     * The GST price array is the last argument, after MIMG, even though it sits beside MPRICE in
     * the fields; callers must pass the arrays in this order.
     */
    public AMyCart(Context context, String[] MPID, String[] MNAME, String[] MPRICE, String[] MQTY, String[] MDIS, String[] MIMG, String[] MGSTPRICE
    ) {
        this.context = context;
        this.MPID = MPID;
        this.MNAME = MNAME;
        this.MPRICE = MPRICE;
        this.MGSTPRICE = MGSTPRICE;
        this.MQTY = MQTY;
        this.MDIS = MDIS;
        this.MIMG = MIMG;
    }

    @Override
    public MyCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_my_cart, parent, false);
        return new MyCartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCartViewHolder holder, final int position) {
        // A new helper is made on every bind and stored in the field; the listeners below read the
        // field, so a click uses whichever helper the latest bind created.
        cartDatabase = new CartDatabase(context);
        holder.mc_pro_name.setText(MNAME[position]);
        // The row shows the GST-inclusive price as rupees, so each MGSTPRICE entry must parse as a
        // BigDecimal, and each MQTY entry must parse as an int for the visibility check.
        holder.mc_pro_price.setText(rupeeFormat(MGSTPRICE[position]));
        holder.mc_itemCountText.setText(MQTY[position]);
        // A recycled row shows again unless this item's quantity went down to zero.
        holder.cart_section.setVisibility(Integer.parseInt(MQTY[position]) < 1 ? View.GONE : View.VISIBLE);

        // Glide caches the source image on disk and shows the loading drawable both while the
        // image loads and when loading fails.
        Glide.with(context).load(MIMG[position])
                .diskCacheStrategy(DiskCacheStrategy.SOURCE) .dontTransform().crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.mc_pro_img);

        holder.mc_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The product's row must exist in products, because qty and gstprice are read
                // straight after moveToFirst.
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid = ?", new String[] {MPID[position]});
                cursor.moveToFirst();
                int itemCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                // qty is the stored quantity plus one, so the line total uses the new count:
                // gstprice 50 and stored qty 2 give qty 3 and prod_total_price 150.
                double qty = cursor.getInt(cursor.getColumnIndex("qty")) + 1;

                Double itemTotalPrice = price * qty;

                //Add 1 to quantity
                itemCount = itemCount + 1;

                ContentValues cv = new ContentValues();
                //This is the column name and int value to insert
                cv.put("qty", itemCount);

                // This is the column name and item price to insert
                cv.put("prod_total_price", itemTotalPrice);

                sqLiteDatabase = cartDatabase.getWritableDatabase();
                // Only this product's row changes; pid is matched through a bound argument.
                sqLiteDatabase.update("products", cv, "pid = ?", new String[] {String.valueOf(MPID[position])});

                // Get total qty for cart
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The cart total is the sum of qty over every row in the products table.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();

                if (cursor != null && cursor.moveToFirst()) {
                    String total = cursor.getString(cursor.getColumnIndex("qty"));
                    int tqty = Integer.parseInt(total);

                    // Broadcast the new cart total
                    Intent intent = new Intent("cart_total_qty");
                    intent.putExtra("productType", "firsttab");
                    intent.putExtra("productType", "commontabs");
                    // The total goes out as a string; only receivers registered for
                    // "cart_total_qty" through LocalBroadcastManager get it, inside this app.
                    intent.putExtra("cartQty", String.valueOf(tqty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                cursor.close();
                // Update quantity
                MQTY[position] = String.valueOf(itemCount);
                holder.mc_itemCountText.setText(String.valueOf(itemCount));

            }
        });

        holder.mc_btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid = ?", new String[] {MPID[position]});
                cursor.moveToFirst();
                int itemCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                // Mirrors the add path with qty minus one: gstprice 50 and stored qty 1 give qty 0
                // and prod_total_price 0.
                double qty = cursor.getInt(cursor.getColumnIndex("qty")) - 1;

                Double itemTotalPrice = price * qty;

                //Minus 1 to quantity
                itemCount = itemCount - 1;

                ContentValues cv = new ContentValues();
                //This is the column name and int value to insert
                cv.put("qty", itemCount);

                // This is the column name and item price to insert
                cv.put("prod_total_price", itemTotalPrice);

                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", cv, "pid = ?", new String[] {String.valueOf(MPID[position])});

                // Get total qty from cart
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The sum runs after the update but before the delete below, so a product just
                // taken to zero still counts as a qty-0 row. For example, removing the last unit
                // of the only product gives tqty 0.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();

                if (cursor != null && cursor.moveToFirst()) {
                    String total = cursor.getString(cursor.getColumnIndex("qty"));
                    int tqty = Integer.parseInt(total);

                    // Broadcast the new cart total
                    Intent intent = new Intent("cart_total_qty");
                    intent.putExtra("productType", "firsttab");
                    intent.putExtra("productType", "commontabs");
                    intent.putExtra("cartQty", String.valueOf(tqty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // When total qty reach 0, clear all cart items
                    if (tqty < 1) {
                        // This broadcast is sent after the cart_total_qty one, not in place of it.
                        Intent i = new Intent("clear_all_cart_items");
                        i.putExtra("productType", "firsttab");
                        i.putExtra("productType", "commontabs");
                        i.putExtra("cartQty", String.valueOf(tqty));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    }
                }
                cursor.close();
                // Update quantity
                MQTY[position] = String.valueOf(itemCount);
                holder.mc_itemCountText.setText(String.valueOf(itemCount));

                // Remove the item once its quantity has dropped to zero
                if (itemCount < 1) {
                    holder.cart_section.setVisibility(View.GONE);

                    sqLiteDatabase = cartDatabase.getWritableDatabase();
                    // The delete runs after the broadcasts. The MPID entry stays in the array, so
                    // getItemCount does not change, and the row stays hidden on rebind because
                    // MQTY now holds 0.
                    sqLiteDatabase.delete("products", "pid=?", new String[]{MPID[position]});
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from MPID alone.
        return MPID.length;
    }

    // method to convert Strings to Rupee format
    private String rupeeFormat(String value) {
        // Builds a locale with an empty language and country code IN, which selects India's
        // currency format. new BigDecimal throws NumberFormatException on text that is not a
        // decimal number and fails on null.
        Locale locale = new Locale("", "in");
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        return format.format(new BigDecimal(value));
    }

    /**
     * Looks up the row's views once, so that each bind only sets data on them.
     */
    class MyCartViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView mc_pro_name, mc_pro_price, mc_itemCountText;
        private CustomButton mc_btn_add, mc_btn_remove;
        private ImageView mc_pro_img;
        private RelativeLayout cart_section;

        public MyCartViewHolder(View itemView) {
            super(itemView);
            mc_pro_name = itemView.findViewById(R.id.mc_pro_name);
            mc_pro_price = itemView.findViewById(R.id.mc_pro_price);
            mc_itemCountText = itemView.findViewById(R.id.mc_itemCountText);
            cart_section = itemView.findViewById(R.id.cart_section);
            mc_btn_add = itemView.findViewById(R.id.mc_btn_add);
            mc_btn_remove = itemView.findViewById(R.id.mc_btn_remove);
            mc_pro_img = itemView.findViewById(R.id.mc_pro_img);

        }
    }
}
