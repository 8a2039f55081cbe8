/*
 * A RecyclerView adapter that shows a list of products as cards and keeps each card's add / plus /
 * minus controls in sync with a local SQLite cart table. On bind it looks up the product's cart
 * row to decide whether to show the "add" button or the quantity stepper, fills in the name,
 * price, discount and image, and attaches click listeners. Each listener changes the cart table
 * directly, then sums every row's quantity and sends the total as a local broadcast for other
 * screens to pick up. The binding code and all listeners share the database, helper and cursor
 * fields and reassign them on each use.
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

/**
 * Listeners attached in onBindViewHolder read the shared fields below when they are clicked, not
 * when they are bound, so they work with whichever CartDatabase the most recent bind created.
 */
public class AFirstTab extends RecyclerView.Adapter<AFirstTab.FirstViewHolder> {
    private Context context;
    private SQLiteDatabase sqLiteDatabase;
    private CartDatabase cartDatabase;
    private Session_ThemeColors sessionThemeColors;
    private Cursor cursor;
    private ArrayList<MProductsTwo> mProductsTwoArrayList;

    /**
     * Keeps the caller's list by reference, so getItemCount and every bind follow changes the
     * caller makes to that list.
     */
    public AFirstTab(Context context, ArrayList<MProductsTwo> mProductsTwoArrayList) {
        this.context = context;
        this.mProductsTwoArrayList = mProductsTwoArrayList;
    }

    @Override
    public FirstViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_products_two, parent, false);
        FirstViewHolder firstViewHolder = new FirstViewHolder(v);
        return firstViewHolder;
    }

    @Override
    public void onBindViewHolder(final FirstViewHolder holder, final int position) {
        // A new cart helper and theme session are created on every bind; the theme map fetched
        // here is also the one the add listener checks later.
        cartDatabase = new CartDatabase(context);
        sessionThemeColors = new Session_ThemeColors(context);
        HashMap<String, String> THEME = sessionThemeColors.getTheme();

        // STORETYPE "productlisting" marks a view-only store: it picks the listing button
        // drawables here, and the add listener then shows a toast instead of inserting into the
        // cart.
        if (THEME.get("STORETYPE").equals("productlisting")) {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_listing));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn_listing));
        } else {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_btn));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn));
        }

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // Looks up this product's existing cart row by pid. If there is no row the cursor is
        // empty, moveToFirst returns false, and the else branch shows the add button without
        // touching txt_count.
        cursor = sqLiteDatabase.rawQuery("SELECT qty, price FROM products WHERE pid= ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});
        cursor.moveToNext();
        if (cursor != null && cursor.moveToFirst()) {
            // A stored qty above zero means the product is already in the cart, so the stepper
            // replaces the add button. For example, qty "3" shows the stepper with count 3.
            int TotalQTY1 = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
            if (TotalQTY1>0){
                holder.relative_addbtn.setVisibility(View.GONE);
                holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                holder.txt_count.setText(String.valueOf(TotalQTY1));
            }else {
                holder.relative_addbtn.setVisibility(View.VISIBLE);
                holder.relative_plusminusbtn.setVisibility(View.GONE);
                holder.txt_count.setText(String.valueOf(TotalQTY1));
            }
        } else {
            holder.relative_addbtn.setVisibility(View.VISIBLE);
            holder.relative_plusminusbtn.setVisibility(View.GONE);
        }
        cursor.close();

        // An empty PQTY hides the size line. Otherwise the size is joined to its unit with a
        // space, so PQTY "500" and PWEIGHT "g" display as "500 g".
        if (mProductsTwoArrayList.get(position).getPQTY().equals("")) {
            holder.txt_proweight.setVisibility(View.GONE);
        } else {
            holder.txt_proweight.setVisibility(View.VISIBLE);
            holder.txt_proweight.setText(mProductsTwoArrayList.get(position).getPQTY() + " " + mProductsTwoArrayList.get(position).getPWEIGHT());
        }
        Glide.with(context)
                .load(mProductsTwoArrayList.get(position).getPIMG())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.img_pro);

        holder.txt_proname.setText(mProductsTwoArrayList.get(position).getPNAME());
        // The selling price goes through rupeeFormat, so it must be a string that BigDecimal can
        // parse.
        holder.txt_proprice.setText(rupeeFormat(mProductsTwoArrayList.get(position).getPPRICE()));

        // A discount of exactly "0" hides both the percentage and the second price. Any other
        // value, such as "10", shows "10% OFF" and the PTOTPRICE amount with the rupee string in
        // front, drawn with a strikethrough.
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
                if (THEME.get("STORETYPE").equals("productlisting")) {
                    Toast.makeText(context, "Ooops!!! Store allows only to view products, you can't have access to add products in cart.", Toast.LENGTH_LONG).show();
                } else {
                    // The card switches to the stepper with a count of 1 before the insert, so the
                    // visible count matches the "1" written to the new row.
                    holder.relative_addbtn.setVisibility(View.GONE);
                    holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                    holder.txt_count.setText("1");

                    // The GST amount is the GST percentage applied to the pre-tax price. For
                    // example, PGST "18" and NOGSTPRICE "100" give 18 / 100 × 100 = 18.0. Both
                    // parse calls throw if either string is not numeric.
                    Double gstamount = (Double.parseDouble(mProductsTwoArrayList.get(position).getPGST())) / 100 * Double.parseDouble(mProductsTwoArrayList.get(position).getNOGSTPRICE());

                    cartDatabase.insProducts( new ProductsSQL(
                            mProductsTwoArrayList.get(position).getPID(),
                            mProductsTwoArrayList.get(position).getPNAME(),
                            mProductsTwoArrayList.get(position).getPMODEL(),
                            mProductsTwoArrayList.get(position).getPHSN(),
                            mProductsTwoArrayList.get(position).getPGST(),
                            mProductsTwoArrayList.get(position).getNOGSTPRICE(),
                            mProductsTwoArrayList.get(position).getPPRICE(),
                            "1",
                            mProductsTwoArrayList.get(position).getPDIS(),
                            mProductsTwoArrayList.get(position).getPIMG(),
                            String.valueOf(Double.parseDouble(mProductsTwoArrayList.get(position).getNOGSTPRICE()) + gstamount),
                            String.valueOf(gstamount + Double.parseDouble(mProductsTwoArrayList.get(position).getNOGSTPRICE()))
                    ));

                    sqLiteDatabase = cartDatabase.getReadableDatabase();
                    // SUM(qty) across every cart row gives the total item count for the badge. A
                    // row was just inserted, so the sum is not NULL and parseInt receives a
                    // number.
                    cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                    cursor.moveToNext();
                    if (cursor != null && cursor.moveToFirst()) {
                        int CartTotalQTY = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));

                        // Listeners registered for "cart_total_qty_home" receive the total as a
                        // string extra. For example, rows with qty 2 and 3 send "5".
                        Intent i = new Intent("cart_total_qty_home");
                        i.putExtra("cartQty", String.valueOf(CartTotalQTY));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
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
                // Reads the current quantity and the per-unit price with GST for this product. The
                // code assumes the row exists, because the stepper is only visible once the
                // product is in the cart.
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid= ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});
                cursor.moveToFirst();
                int _count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double gstPrice = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                // The line total is recomputed from the unit price rather than added to. For
                // example, gstprice 118 with qty 2 becomes qty 3 and prod_total_price 354.0.
                double newQty = cursor.getInt(cursor.getColumnIndex("qty")) + 1;
                Double price_result = gstPrice * newQty;

                ContentValues cv = new ContentValues();
                cv.put("qty", _count + 1);
                cv.put("prod_total_price", price_result);
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                // The update is keyed on pid, so every cart row with this pid receives the new qty
                // and total.
                sqLiteDatabase.update("products", cv, "pid = ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor != null && cursor.moveToFirst()) {
                    int CartTotalQTY = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent i = new Intent("cart_total_qty_home");
                    i.putExtra("cartQty", String.valueOf(CartTotalQTY));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }

                // The count label is set from the value read before the update, plus one, without
                // reading the table again.
                holder.txt_count.setText(String.valueOf(_count + 1));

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
                int _count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                double gstPrice = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                // Same calculation as plus, one lower. For example, gstprice 118 with qty 3
                // becomes qty 2 and prod_total_price 236.0. When qty is 1 the row is first written
                // with qty 0 and total 0.0.
                double newQty = cursor.getInt(cursor.getColumnIndex("qty")) - 1;
                Double price_result = gstPrice * newQty;

                ContentValues cv = new ContentValues();
                cv.put("qty", _count - 1);
                cv.put("prod_total_price", price_result);
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", cv, "pid = ?", new String[]{String.valueOf(mProductsTwoArrayList.get(position).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The row that was decremented is still in the table here, even at qty 0, so the
                // sum is never NULL. The delete further down only runs after this sum has been
                // read.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor != null && cursor.moveToFirst()) {
                    int CartTotalQTY = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent i = new Intent("cart_total_qty_home");
                    i.putExtra("cartQty", String.valueOf(CartTotalQTY));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    // When the whole cart sums to zero, an extra "clear_all_cart_items_home"
                    // broadcast is sent after the total, so the receivers get "0" first and the
                    // clear signal second.
                    if (CartTotalQTY<1){
                        Intent in = new Intent("clear_all_cart_items_home");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    }
                }

                holder.txt_count.setText(String.valueOf(_count - 1));
                // _count is the quantity before the decrement, so a value below 2 means the
                // product has just reached zero. The card goes back to the add button and the row
                // is deleted, which makes the next bind find no row.
                if (_count < 2) {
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
                // Opens the product detail screen and passes every field as a string extra.
                // "pdisprice" carries PTOTPRICE, the same value shown struck through on the card.
                Intent i = new Intent(context, ProductDetails.class);
                i.putExtra("pid", mProductsTwoArrayList.get(position).getPID());
                i.putExtra("pname", mProductsTwoArrayList.get(position).getPNAME());
                i.putExtra("pmodel", mProductsTwoArrayList.get(position).getPMODEL());
                i.putExtra("phsn", mProductsTwoArrayList.get(position).getPHSN());
                i.putExtra("pgst", mProductsTwoArrayList.get(position).getPGST());
                i.putExtra("pimg", mProductsTwoArrayList.get(position).getPIMG());
                i.putExtra("pprice", mProductsTwoArrayList.get(position).getPPRICE());
                i.putExtra("gstprice", mProductsTwoArrayList.get(position).getPPRICE());
                i.putExtra("pdisprice", mProductsTwoArrayList.get(position).getPTOTPRICE());
                i.putExtra("pdis", mProductsTwoArrayList.get(position).getPDIS());
                i.putExtra("pqty", mProductsTwoArrayList.get(position).getPQTY());
                i.putExtra("pweight", mProductsTwoArrayList.get(position).getPWEIGHT());
                context.startActivity(i);
            }
        });
        // Closes the helper and database opened during bind. The listeners call
        // getReadableDatabase or getWritableDatabase again whenever they are clicked.
        cartDatabase.close();
        sqLiteDatabase.close();
    }

    @Override
    public int getItemCount() {
        return mProductsTwoArrayList.size();
    }

    /**
     * Looks up every child view once per inflated item, so binding only sets values and listeners.
     */
    class FirstViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_pro;
        private CustomTextView txt_prodis, txt_proname, txt_proweight, txt_proprice, txt_proprice2, txt_count;
        private CustomButton btn_add, btn_plus, btn_minus, btn_cart_plus;
        private RelativeLayout relative_addbtn, relative_plusminusbtn;
        private CardView prod_cardview_id;

        public FirstViewHolder(View itemView) {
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

    /**
     * Formats an amount as Indian currency by asking NumberFormat for the currency format of
     * country "in". new BigDecimal throws NumberFormatException for an empty or non-numeric
     * string.
     */
    private String rupeeFormat(String value) {
        Locale loc = new Locale("", "in");
        NumberFormat INR = NumberFormat.getCurrencyInstance(loc);
        return INR.format(new BigDecimal(value));
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
