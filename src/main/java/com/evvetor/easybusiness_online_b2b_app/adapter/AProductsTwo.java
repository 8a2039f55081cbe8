/*
 * Binds a list of product models to card rows in a RecyclerView and ties each row to a local
 * SQLite cart table named products. For each row, onBindViewHolder reads that product's cart
 * quantity to choose between an add button and a plus/minus counter, fills in the name, price,
 * weight, discount and image, and attaches click handlers. The add, plus and minus handlers
 * insert, update or delete the cart row for the product id. They then sum qty across the whole
 * table and send the total in a local "cart_total_qty" broadcast for the hosting screen. The
 * database helper, connection and cursor are fields shared by binding and by every handler, so a
 * handler uses whatever instances the latest bind or click assigned.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.model.MProductsTwo;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.ProductDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AProductsTwo extends RecyclerView.Adapter<AProductsTwo.ProViewHolderTwo> {

    /**
     * Backing list read by position in every bind and click handler; getItemCount returns its
     * size.
     */
    private ArrayList<MProductsTwo> mProductsTwoArrayList;
    private Context context;
    /**
     * Reassigned on every bind; the click handlers read this field when clicked, not when
     * attached, so they use the helper from the most recent bind.
     */
    private CartDatabase cartDatabase;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Shared by bind and all handlers; each query assigns it and each path closes it before
     * returning.
     */
    private Cursor cursor;
    private Session_ThemeColors sessionThemeColors;
    /**
     * A value of 0 makes every broadcast carry productType "firsttab"; any other value sends
     * "commontabs", so receivers can tell the first tab apart from the others.
     */
    private int TABID;

    public AProductsTwo(Context context, ArrayList<MProductsTwo> mProductsTwoArrayList, int tabid) {
        this.context = context;
        this.mProductsTwoArrayList = mProductsTwoArrayList;
        this.TABID = tabid;
    }

    @Override
    public ProViewHolderTwo onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_products_two, parent, false);
        return new ProViewHolderTwo(convertView);
    }

    @Override
    public void onBindViewHolder(final ProViewHolderTwo holder, final int position) {

        // Both objects are created again on every bind, and the stored cartDatabase field is what
        // the click handlers below reach.
        cartDatabase = new CartDatabase(context);
        sessionThemeColors = new Session_ThemeColors(context);

        // STORETYPE must be present in this map, since equals is called on its value here and
        // again in the add handler.
        HashMap<String, String> THEME = sessionThemeColors.getTheme();

        if (THEME.get("STORETYPE").equals("productlisting")) {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_listing));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn_listing));
        } else {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_btn));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn));
        }


        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // Looks up this product's cart row by pid to decide which button group the row starts
        // with.
        cursor = sqLiteDatabase.rawQuery("SELECT qty, price FROM products WHERE pid= ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});
        cursor.moveToNext();
        // moveToFirst repositions to the first row whatever the earlier moveToNext did. A false
        // result means this pid has no cart row, and the add button shows.
        if (cursor != null && cursor.moveToFirst()) {

            // qty is read as a string and parsed, so a non-numeric stored value throws
            // NumberFormatException.
            int i = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

            // A quantity of 1 or more shows the counter with that number; 0 or less falls back to
            // the add button.
            if (i > 0) {
                holder.relative_addbtn.setVisibility(View.GONE);
                holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                holder.txt_count.setText(String.valueOf(i));
            } else {
                holder.relative_addbtn.setVisibility(View.VISIBLE);
                holder.relative_plusminusbtn.setVisibility(View.GONE);
                holder.txt_count.setText(String.valueOf(i));
            }
        } else {
            holder.relative_addbtn.setVisibility(View.VISIBLE);
            holder.relative_plusminusbtn.setVisibility(View.GONE);
        }
        cursor.close();

        // An empty PQTY hides the weight line; otherwise PQTY and PWEIGHT are joined by a space,
        // e.g. "2" and "kg" show "2 kg".
        if (mProductsTwoArrayList.get(position).getPQTY().equals("")) {
            holder.txt_proweight.setVisibility(View.GONE);
        } else {
            holder.txt_proweight.setVisibility(View.VISIBLE);
            holder.txt_proweight.setText(mProductsTwoArrayList.get(position).getPQTY() + " " + mProductsTwoArrayList.get(position).getPWEIGHT());
        }

        // Caches the source image on disk, skips Glide's transformations, and shows image_loading
        // both while loading and when loading fails.
        Glide.with(context)
                .load(mProductsTwoArrayList.get(position).getPIMG())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.img_pro);

        holder.txt_proname.setText(mProductsTwoArrayList.get(position).getPNAME());
        // PPRICE must be a numeric string, because rupeeFormat parses it with BigDecimal.
        holder.txt_proprice.setText(rupeeFormat(mProductsTwoArrayList.get(position).getPPRICE()));

        // A discount of exactly "0" hides the badge and the struck-through price; any other value
        // shows "N% OFF" and PTOTPRICE with the rupee string, drawn with a strike-through flag.
        if (mProductsTwoArrayList.get(position).getPDIS().equals("0")) {
            holder.txt_prodis.setVisibility(View.GONE);
            holder.txt_proprice2.setVisibility(View.GONE);
        } else {
            holder.txt_prodis.setText(mProductsTwoArrayList.get(position).getPDIS() + "% OFF");
            holder.txt_proprice2.setText(context.getResources().getString(R.string.rupee) + mProductsTwoArrayList.get(position).getPTOTPRICE());
            holder.txt_proprice2.setPaintFlags(holder.txt_proprice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A listing-only store shows a toast and leaves the cart table and the row's
                // buttons unchanged.
                if (THEME.get("STORETYPE").equals("productlisting")) {
                    Toast.makeText(context, "Ooops!!! Store allows only to view products, you can't have access to add products in cart.", Toast.LENGTH_LONG).show();
                } else {
                    holder.relative_addbtn.setVisibility(View.GONE);
                    holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                    holder.txt_count.setText("1");

                    // GST amount is the percent times the pre-GST price, e.g. PGST "18" and
                    // NOGSTPRICE "100" give 18 / 100 * 100 = 18.0.
                    double gstprice = Double.parseDouble(mProductsTwoArrayList.get(position).getPGST()) / 100 * Double.parseDouble(
                            mProductsTwoArrayList.get(position).getNOGSTPRICE());

                    // The cart row is inserted with quantity "1", and its last two arguments are
                    // both the pre-GST price plus GST, so the example above stores "118.0" twice.
                    cartDatabase.insProducts(new ProductsSQL(
                            mProductsTwoArrayList.get(position).getPID(),
                            mProductsTwoArrayList.get(position).getPNAME(), mProductsTwoArrayList.get(position).getPMODEL(),
                            mProductsTwoArrayList.get(position).getPHSN(), mProductsTwoArrayList.get(position).getPGST(),
                            mProductsTwoArrayList.get(position).getNOGSTPRICE(),
                            mProductsTwoArrayList.get(position).getPPRICE(), "1", mProductsTwoArrayList.get(position).getPDIS(),
                            mProductsTwoArrayList.get(position).getPIMG(),
                            String.valueOf(Double.parseDouble(mProductsTwoArrayList.get(position).getNOGSTPRICE()) + gstprice),
                            String.valueOf(gstprice + Double.parseDouble(mProductsTwoArrayList.get(position).getNOGSTPRICE()))
                    ));

                    sqLiteDatabase = cartDatabase.getReadableDatabase();
                    // Sums qty over every cart row, so the broadcast carries the whole cart's item
                    // count, not just this product's.
                    cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);

                    cursor.moveToNext();
                    if (cursor != null && cursor.moveToFirst()) {
                        int totalqty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                        Intent intent = new Intent("cart_total_qty");
                        if (TABID == 0) {
                            intent.putExtra("productType", "firsttab");
                        } else {
                            intent.putExtra("productType", "commontabs");
                        }
                        // The total is sent as a string under "cartQty", e.g. "3".
                        intent.putExtra("cartQty", String.valueOf(totalqty));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    cartDatabase.close();
                    sqLiteDatabase.close();
                    cursor.close();
                }
            }
        });

        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                // The counter is shown only after add inserted the row or bind found qty above
                // zero, so a row for this pid is expected here; moveToFirst's result is not
                // checked.
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid= ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});
                cursor.moveToFirst();
                int oldqty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                // Line total is the stored unit gstprice times the new quantity, e.g. 118.0 with
                // qty 2 becomes 118.0 * 3 = 354.0.
                double gst = cursor.getDouble(cursor.getColumnIndex("gstprice")) * (cursor.getInt(cursor.getColumnIndex("qty")) + 1);

                ContentValues contentValues = new ContentValues();
                contentValues.put("qty", oldqty + 1);
                contentValues.put("prod_total_price", gst);
                // The update goes through a writable connection and matches on pid, so it touches
                // only this product's row.
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", contentValues, "pid = ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // Re-summed after the update, so the broadcast total already includes this
                // increment.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor != null && cursor.moveToFirst()) {
                    int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent intent = new Intent("cart_total_qty");
                    if (TABID == 0) {
                        intent.putExtra("productType", "firsttab");
                    } else {
                        intent.putExtra("productType", "commontabs");
                    }
                    intent.putExtra("cartQty", String.valueOf(qty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                // The count is set from the local oldqty + 1 rather than re-read from the table.
                holder.txt_count.setText(String.valueOf(oldqty + 1));
                cartDatabase.close();
                sqLiteDatabase.close();
                cursor.close();
            }
        });

        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid= ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});
                cursor.moveToFirst();
                int oldqty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                // Line total is unit gstprice times the decremented quantity, e.g. 118.0 with qty
                // 3 becomes 118.0 * 2 = 236.0, and qty 1 becomes 0.0.
                double gst = cursor.getDouble(cursor.getColumnIndex("gstprice")) *
                        (cursor.getInt(cursor.getColumnIndex("qty")) - 1);

                ContentValues contentValues = new ContentValues();
                contentValues.put("qty", oldqty - 1);
                contentValues.put("prod_total_price", gst);
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", contentValues, "pid = ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The sum runs before the possible delete below, so a row just lowered to 0 still
                // counts with qty 0.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor != null && cursor.moveToFirst()) {
                    int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent intent = new Intent("cart_total_qty");
                    if (TABID == 0) {
                        intent.putExtra("productType", "firsttab");
                    } else {
                        intent.putExtra("productType", "commontabs");
                    }
                    intent.putExtra("cartQty", String.valueOf(qty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // A total below 1 means the cart is empty, and a second broadcast,
                    // "clear_all_cart_items", tells receivers to reset, tagged with the same tab
                    // type.
                    if (qty < 1) {
                        Intent intentCart = new Intent("clear_all_cart_items");
                        if (TABID == 0) {
                            intentCart.putExtra("productType", "firsttab");
                        } else {
                            intentCart.putExtra("productType", "commontabs");
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentCart);
                    }
                }

                holder.txt_count.setText(String.valueOf(oldqty - 1));

                // An old quantity of 1 means the row is now at 0, so the add button returns and
                // the row is deleted; a zero-qty row therefore exists only between the update and
                // this delete.
                if (oldqty < 2) {
                    holder.relative_addbtn.setVisibility(View.VISIBLE);
                    holder.relative_plusminusbtn.setVisibility(View.GONE);
                    sqLiteDatabase = cartDatabase.getWritableDatabase();
                    sqLiteDatabase.delete("products", "pid=?", new String[]{mProductsTwoArrayList.get(position).getPID()});
                }

                cartDatabase.close();
                sqLiteDatabase.close();
                cursor.close();
            }
        });

        holder.prod_cardview_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the product fields to ProductDetails as string extras; "gstprice" carries
                // PPRICE, the same value as "pprice", and "pdisprice" carries PTOTPRICE.
                Intent intent = new Intent(context, ProductDetails.class);
                intent.putExtra("pid", mProductsTwoArrayList.get(position).getPID());
                intent.putExtra("pname", mProductsTwoArrayList.get(position).getPNAME());
                intent.putExtra("pmodel", mProductsTwoArrayList.get(position).getPMODEL());
                intent.putExtra("phsn", mProductsTwoArrayList.get(position).getPHSN());
                intent.putExtra("pgst", mProductsTwoArrayList.get(position).getPGST());
                intent.putExtra("pimg", mProductsTwoArrayList.get(position).getPIMG());
                intent.putExtra("pprice", mProductsTwoArrayList.get(position).getPPRICE());
                intent.putExtra("gstprice", mProductsTwoArrayList.get(position).getPPRICE());
                intent.putExtra("pdisprice", mProductsTwoArrayList.get(position).getPTOTPRICE());
                intent.putExtra("pdis", mProductsTwoArrayList.get(position).getPDIS());
                intent.putExtra("pqty", mProductsTwoArrayList.get(position).getPQTY());
                intent.putExtra("pweight", mProductsTwoArrayList.get(position).getPWEIGHT());
                context.startActivity(intent);
            }
        });

        // Closes the connections opened during bind; the handlers call getReadableDatabase or
        // getWritableDatabase again when clicked.
        cartDatabase.close();
        sqLiteDatabase.close();
    }

    @Override
    public int getItemCount() {
        return mProductsTwoArrayList.size();
    }

    /**
     * Formats a decimal string as currency for a locale with an empty language and country code
     * "in". BigDecimal keeps the string's digits exact before formatting, and an empty or
     * non-numeric value throws NumberFormatException.
     */
    private String rupeeFormat(String value) {
        Locale locale = new Locale("", "in");
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        return (format.format(new BigDecimal(value)));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores the type and inflates the same layout every time.
        return position;
    }

    /**
     * Looks up every child view once when the row is created, so binding only reads these fields.
     */
    class ProViewHolderTwo extends RecyclerView.ViewHolder {

        private ImageView img_pro;
        private CustomTextView txt_prodis, txt_proname, txt_proweight, txt_proprice, txt_proprice2, txt_count;
        /**
         * btn_cart_plus only has its background set in this adapter and has no click listener
         * here.
         */
        private CustomButton btn_add, btn_plus, btn_minus, btn_cart_plus;
        /**
         * Only one of these two groups is visible at a time: the add button when the product is
         * not in the cart, the plus/minus counter when it is.
         */
        private RelativeLayout relative_addbtn, relative_plusminusbtn;
        private CardView prod_cardview_id;

        public ProViewHolderTwo(View itemView) {
            super(itemView);

            img_pro = itemView.findViewById(R.id.img_pro);
            txt_prodis = itemView.findViewById(R.id.txt_prodis);
            txt_proname = itemView.findViewById(R.id.txt_proname);
            txt_proweight = itemView.findViewById(R.id.txt_proweight);
            txt_proprice = itemView.findViewById(R.id.txt_proprice);
            txt_proprice2 = itemView.findViewById(R.id.txt_proprice2);
            txt_count = itemView.findViewById(R.id.txt_count);
            btn_add = itemView.findViewById(R.id.btn_add);
            btn_plus = itemView.findViewById(R.id.btn_plus);
            btn_minus = itemView.findViewById(R.id.btn_minus);
            btn_cart_plus = itemView.findViewById(R.id.btn_cart_plus);
            relative_addbtn = itemView.findViewById(R.id.relative_addbtn);
            relative_plusminusbtn = itemView.findViewById(R.id.relative_plusminusbtn);
            prod_cardview_id = itemView.findViewById(R.id.prod_cardview_id);
        }
    }
}
