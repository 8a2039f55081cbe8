/*
 * Shows a list of products as cards and keeps each card in step with a local SQLite cart table
 * named "products", keyed by pid. When a card is bound, the adapter looks up that product's cart
 * row to choose between an add button and a plus/minus counter. It also fills in the name, price,
 * discount and weight text and loads the image with Glide. The add, plus and minus listeners
 * insert, update or delete the row, then sum qty over the whole table and send the total as a
 * local broadcast. Tapping the card opens ProductDetails with the product's fields as extras. The
 * database helper, database and cursor are fields shared by every bind and every listener, and
 * each bind and click reassigns them.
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
import com.evvetor.easybusiness_online_b2b_app.model.MProducts;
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
 * The adapter is built from a context and the product list. The list is used as given, so the item
 * count always follows its current size.
 */
public class AProducts extends RecyclerView.Adapter<AProducts.ProViewHolder> {

    private Context context;
    private ArrayList<MProducts> mProductsArrayList;
    /**
     * One cursor field is shared by the bind query and all click handlers. Each user closes it
     * before the next query reassigns it.
     */
    private Cursor cursor;
    private CartDatabase cartDatabase;
    /**
     * Each bind and each click reassigns this database handle, switching between readable and
     * writable as needed.
     */
    private SQLiteDatabase sqLiteDatabase;
    private int currentPosition = -1;
    private Session_ThemeColors sessionThemeColors;

    public AProducts(Context context, ArrayList<MProducts> mProductsArrayList) {
        this.context = context;
        this.mProductsArrayList = mProductsArrayList;
    }

    @Override
    public ProViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_products, parent, false);
        return new ProViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProViewHolder holder, final int position) {
        // A final copy of the position, captured by the add, plus and minus listeners.
        final int PS = position;
        // A fresh cart helper and theme session are created on every bind. Listeners read the
        // cartDatabase field at click time, so they use whichever helper the latest bind stored.
        cartDatabase = new CartDatabase(context);
        sessionThemeColors = new Session_ThemeColors(context);
        final HashMap<String, String> THEME = sessionThemeColors.getTheme();

        // STORETYPE "productlisting" selects the listing-style button backgrounds. The same value
        // makes the add button show a toast instead of adding to the cart.
        if (THEME.get("STORETYPE").equals("productlisting")) {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_listing));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn_listing));
        } else {
            holder.btn_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_half_btn));
            holder.btn_cart_plus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_to_cart_left_btn));
        }

        sqLiteDatabase = cartDatabase.getReadableDatabase();
        // Reads this product's cart row, if any. Its qty decides which button group the card
        // shows.
        cursor = sqLiteDatabase.rawQuery("SELECT qty, price FROM products WHERE pid= ? ", new String[]{String.valueOf(mProductsArrayList.get(position).getPID())});
        cursor.moveToNext();
        // moveToFirst repositions the cursor whatever the earlier move did, and its result decides
        // whether this product has a cart row. With no row, the add button shows, also on a row
        // recycled from a product in the cart.
        if (cursor!=null && cursor.moveToFirst()) {
            // qty is read as text and parsed. A stored 0 still shows the add button, but the count
            // text is set to 0 anyway.
            int qtyint=Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
            if (qtyint > 0) {
                holder.relative_addbtn.setVisibility(View.GONE);
                holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                holder.txt_count.setText(String.valueOf(qtyint));
            } else {
                holder.relative_addbtn.setVisibility(View.VISIBLE);
                holder.relative_plusminusbtn.setVisibility(View.GONE);
                holder.txt_count.setText(String.valueOf(qtyint));
            }
        } else {
            holder.relative_addbtn.setVisibility(View.VISIBLE);
            holder.relative_plusminusbtn.setVisibility(View.GONE);
        }
        cursor.close();

        // An empty PQTY hides the weight line. Otherwise quantity and unit are joined with a
        // space, for example "500" and "g" give "500 g".
        if(mProductsArrayList.get(position).getPQTY().equals("")){
            holder.txt_proweight.setVisibility(View.GONE);
        }else{
            holder.txt_proweight.setVisibility(View.VISIBLE);
            holder.txt_proweight.setText(mProductsArrayList.get(position).getPQTY()+" "+mProductsArrayList.get(position).getPWEIGHT());
        }

        // The same loading drawable serves as both placeholder and error image, so a failed load
        // looks like one still in progress.
        Glide.with(context).load(mProductsArrayList.get(position).getPIMG())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.img_pro);
        holder.txt_proname.setText(mProductsArrayList.get(position).getPNAME());
        holder.txt_proprice.setText(rupeeFormat(mProductsArrayList.get(position).getPPRICE()));

        // A discount of exactly "0" hides the discount label and the original price. Any other
        // value shows, for example, "10% OFF" and the rupee sign plus PTOTPRICE, drawn struck
        // through.
        if(mProductsArrayList.get(position).getPDIS().equals("0")){
            holder.txt_prodis.setVisibility(View.GONE);
            holder.txt_proprice2.setVisibility(View.GONE);
        }else{
            holder.txt_prodis.setText(mProductsArrayList.get(position).getPDIS()+"% OFF");
            holder.txt_proprice2.setText(context.getResources().getString(R.string.rupee)+mProductsArrayList.get(position).getPTOTPRICE());
            holder.txt_proprice2.setPaintFlags(holder.txt_proprice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View-only stores get a toast and nothing changes. Otherwise the card switches to
                // the counter showing 1 and a cart row is inserted.
                if(THEME.get("STORETYPE").equals("productlisting")){
                    Toast.makeText(context,"Ooops!!! Store allows only to view products, you can't have access to add products in cart.",Toast.LENGTH_LONG).show();
                }else {
                    holder.relative_addbtn.setVisibility(View.GONE);
                    holder.relative_plusminusbtn.setVisibility(View.VISIBLE);
                    holder.txt_count.setText("1");

                    // for gst price
                    double gst_amount=((Double.parseDouble(mProductsArrayList.get(PS).getPGST())/100)* Double.parseDouble(mProductsArrayList.get(PS).getNOGSTPRICE()));
                    // GST is PGST percent of NOGSTPRICE. With PGST "18" and NOGSTPRICE "100",
                    // gst_amount is 0.18 * 100 = 18.0, so both of the last two arguments become
                    // "118.0". The quantity argument is the literal "1". A non-numeric PGST or
                    // NOGSTPRICE throws NumberFormatException before the insert.
                    ProductsSQL productsSQL = new ProductsSQL(mProductsArrayList.get(PS).getPID(),
                            mProductsArrayList.get(PS).getPNAME(),
                            mProductsArrayList.get(PS).getPMODEL(),
                            mProductsArrayList.get(PS).getPHSN(),
                            mProductsArrayList.get(PS).getPGST(),
                            mProductsArrayList.get(PS).getNOGSTPRICE(),
                            mProductsArrayList.get(PS).getPPRICE(),
                            "1",
                            mProductsArrayList.get(PS).getPDIS(),
                            mProductsArrayList.get(PS).getPIMG(),
                            String.valueOf((Double.parseDouble(mProductsArrayList.get(PS).getNOGSTPRICE())+gst_amount)),
                            String.valueOf((gst_amount+Double.parseDouble(mProductsArrayList.get(PS).getNOGSTPRICE())))); // gst price added

                    cartDatabase.insProducts(productsSQL);

                    sqLiteDatabase = cartDatabase.getReadableDatabase();
                    // SUM(qty) over every row is the cart-wide item count. Listeners of
                    // "cart_total_qty_home" receive it as the string extra "cartQty".
                    cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                    cursor.moveToNext();
                    if (cursor!=null && cursor.moveToFirst()) {
                        int cartqty=Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                        Intent intent = new Intent("cart_total_qty_home");
                        intent.putExtra("cartQty", String.valueOf(cartqty));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    cursor.close();
                }
            }
        });
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                // The plus button only shows when a row exists, so moveToFirst is assumed to land
                // on it. Its result is not checked.
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid= ? ", new String[]{String.valueOf(mProductsArrayList.get(PS).getPID())});
                cursor.moveToFirst();
                int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                Double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));

                // The line total is recomputed from the stored GST-inclusive unit price. With
                // gstprice 118.0 and qty 2, the new qty is 3 and prod_total_price is 118.0 * 3 =
                // 354.0.
                Double totalPrice = price * (cursor.getInt(cursor.getColumnIndex("qty")) + 1);

                ContentValues contentValues = new ContentValues();

                contentValues.put("qty", (qty + 1));
                contentValues.put("prod_total_price", totalPrice);
                // The update goes through a writable handle, while the reads before and after use
                // readable ones.
                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", contentValues, "pid = ?", new String[]{String.valueOf(mProductsArrayList.get(PS).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // The total is summed again after the update, so the broadcast count already
                // includes the +1.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor!=null && cursor.moveToFirst()) {
                    int totalqty=Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent intent = new Intent("cart_total_qty_home");
                    intent.putExtra("cartQty", String.valueOf(totalqty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                cursor.close();

                // The counter text is set from the qty read before the update plus one, not read
                // back from the table.
                holder.txt_count.setText(String.valueOf(qty + 1));
            }
        });

        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT qty, gstprice FROM products WHERE pid= ? ", new String[]{String.valueOf(mProductsArrayList.get(PS).getPID())});
                cursor.moveToFirst();
                int qty = Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                Double price = cursor.getDouble(cursor.getColumnIndex("gstprice"));
                // The decrement mirrors the plus handler. With qty 1, the row is first updated to
                // qty 0 with prod_total_price 0.0, and then deleted further down.
                Double totalPrice = price * (cursor.getInt(cursor.getColumnIndex("qty")) - 1);

                ContentValues contentValues = new ContentValues();
                contentValues.put("qty", (qty - 1));
                contentValues.put("prod_total_price", totalPrice);

                sqLiteDatabase = cartDatabase.getWritableDatabase();
                sqLiteDatabase.update("products", contentValues, "pid = ?", new String[]{String.valueOf(mProductsArrayList.get(PS).getPID())});

                sqLiteDatabase = cartDatabase.getReadableDatabase();
                cursor.close();
                // This sum runs after the update but before any delete. A row just brought to 0
                // adds nothing, so the total is already correct.
                cursor = sqLiteDatabase.rawQuery("SELECT SUM(qty) AS qty FROM products", null);
                cursor.moveToNext();
                if (cursor!=null && cursor.moveToFirst()) {
                    int totalqty=Integer.parseInt(cursor.getString(cursor.getColumnIndex("qty")));
                    Intent intent = new Intent("cart_total_qty_home");
                    intent.putExtra("cartQty", String.valueOf(totalqty));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    // A total below 1 means the cart is now empty. A second broadcast,
                    // "clear_all_cart_items_home", reports that.
                    if(totalqty<1){
                        Intent in = new Intent("clear_all_cart_items_home");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    }
                }
                cursor.close();

                holder.txt_count.setText(String.valueOf(qty - 1));

                // qty is the value before decrementing, so qty < 2 means the new count is 0 or
                // less. The card then goes back to the add button and the row is removed, so no
                // zero-quantity row stays in the table.
                if (qty < 2) {
                    holder.relative_addbtn.setVisibility(View.VISIBLE);
                    holder.relative_plusminusbtn.setVisibility(View.GONE);
                    sqLiteDatabase = cartDatabase.getWritableDatabase();
                    sqLiteDatabase.delete("products", "pid=?", new String[]{mProductsArrayList.get(PS).getPID()});
                }
            }
        });
        holder.prod_cardview_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses position rather than PS. Both hold the same bound value, captured when the
                // listener was created.
                Intent intent=new Intent(context, ProductDetails.class);
                intent.putExtra("pid",mProductsArrayList.get(position).getPID());
                intent.putExtra("pname",mProductsArrayList.get(position).getPNAME());
                intent.putExtra("pmodel",mProductsArrayList.get(position).getPMODEL());
                intent.putExtra("phsn",mProductsArrayList.get(position).getPHSN());
                intent.putExtra("pgst",mProductsArrayList.get(position).getPGST());
                intent.putExtra("pimg",mProductsArrayList.get(position).getPIMG());
                intent.putExtra("pprice",mProductsArrayList.get(position).getPPRICE());
                intent.putExtra("gstprice",mProductsArrayList.get(position).getPPRICE());
                intent.putExtra("pdisprice",mProductsArrayList.get(position).getPTOTPRICE());
                intent.putExtra("pdis",mProductsArrayList.get(position).getPDIS());
                intent.putExtra("pqty",mProductsArrayList.get(position).getPQTY());
                intent.putExtra("pweight",mProductsArrayList.get(position).getPWEIGHT());
                context.startActivity(intent);
            }
        });

        // Both handles are closed once binding finishes. The click listeners later call
        // getReadableDatabase or getWritableDatabase on the helper field, which opens a connection
        // again.
        cartDatabase.close();
        sqLiteDatabase.close();

    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so changes to it show only after the owner
        // notifies the adapter.
        return mProductsArrayList.size();
    }

    /**
     * Looks up every child view once, when the holder is created, so binding only sets values and
     * listeners.
     */
    class ProViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_pro;
        private CustomTextView txt_prodis,txt_proname,txt_proweight,txt_proprice,txt_proprice2,txt_count;
        private CustomButton btn_add,btn_plus,btn_minus,btn_cart_plus;
        private RelativeLayout relative_addbtn,relative_plusminusbtn;
        private CardView prod_cardview_id;
        public ProViewHolder(View itemView) {
            super(itemView);
            img_pro=itemView.findViewById(R.id.img_pro);
            txt_prodis=itemView.findViewById(R.id.txt_prodis);
            txt_proname=itemView.findViewById(R.id.txt_proname);
            txt_proweight=itemView.findViewById(R.id.txt_proweight);
            txt_proprice=itemView.findViewById(R.id.txt_proprice);
            txt_proprice2=itemView.findViewById(R.id.txt_proprice2);
            txt_count=itemView.findViewById(R.id.txt_count);

            btn_add=itemView.findViewById(R.id.btn_add);
            btn_plus=itemView.findViewById(R.id.btn_plus);
            btn_minus=itemView.findViewById(R.id.btn_minus);
            btn_cart_plus=itemView.findViewById(R.id.btn_cart_plus);

            relative_addbtn=itemView.findViewById(R.id.relative_addbtn);
            relative_plusminusbtn=itemView.findViewById(R.id.relative_plusminusbtn);
            prod_cardview_id=itemView.findViewById(R.id.prod_cardview_id);
        }
    }

    /**
     * Formats a price string as currency for the country "in" with an empty language. BigDecimal
     * keeps the string's decimal digits exactly, without rounding through double. A non-numeric
     * value throws NumberFormatException and stops the bind.
     */
    private String rupeeFormat(String value){
        String result="";
        NumberFormat num = NumberFormat.getCurrencyInstance(new Locale("", "in"));
        result = num.format(new BigDecimal(value));
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
