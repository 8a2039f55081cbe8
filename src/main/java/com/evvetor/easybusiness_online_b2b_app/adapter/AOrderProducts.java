/*
 * Lists the products of one order, each with its image, name, quantity with weight unit,
 * rupee-formatted price and a struck-through second price. The return button only shows a toast
 * that points the user to the website. The buy-again button opens ProductDetails with the
 * product's fields copied into intent extras.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MProducts;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.ProductDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AOrderProducts extends RecyclerView.Adapter<AOrderProducts.OPViewHolder> {

    private Context context;
    /**
     * Rows are read by index from this list, and its size sets the item count.
     */
    private ArrayList<MProducts> mProductsArrayList;

    public AOrderProducts(Context context, ArrayList<MProducts> mProductsArrayList) {
        this.context = context;
        this.mProductsArrayList = mProductsArrayList;
    }

    @NonNull
    @Override
    public OPViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_order_product_details, viewGroup, false);
        return new OPViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OPViewHolder holder, final int position) {

        // Glide caches the source image on disk and shows the loading drawable both while the
        // image loads and when loading fails.
        Glide.with(context).load(mProductsArrayList.get(position).getPIMG())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE) .dontTransform().crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.img_pro);

        holder.txt_proname.setText(mProductsArrayList.get(position).getPNAME());
        // Quantity and weight are joined with one space, so PQTY 2 and PWEIGHT kg show as "2 kg".
        holder.txt_proqty.setText(mProductsArrayList.get(position).getPQTY() + " "  + mProductsArrayList.get(position).getPWEIGHT());
        // Only PPRICE goes through rupee formatting; PTOTPRICE is shown below as its raw string.
        holder.txt_proprice.setText(rupeeFormat(mProductsArrayList.get(position).getPPRICE()));
        holder.txt_proprice2.setText(mProductsArrayList.get(position).getPTOTPRICE());
        // OR-ing the strike-through flag onto the current paint flags keeps the other flags set. A
        // recycled holder already carries the flag, and setting it again leaves it unchanged.
        holder.txt_proprice2.setPaintFlags(holder.txt_proprice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A return only shows this message; the app name comes from the app_name string
                // resource.
                Toast.makeText(context, "Please login into the " + context.getResources().getString(R.string.app_name) + " website to return this product.", Toast.LENGTH_LONG).show();
            }
        });

        holder.btn_buyagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras mirror the product's fields, but gstprice is filled from PPRICE and
                // pdisprice from PTOTPRICE. ProductDetails therefore receives the order's price as
                // both its price and its GST price.
                Intent intent = new Intent(context, ProductDetails.class);
                intent.putExtra("pid", mProductsArrayList.get(position).getPID());
                intent.putExtra("pname", mProductsArrayList.get(position).getPNAME());
                intent.putExtra("pmodel", mProductsArrayList.get(position).getPMODEL());
                intent.putExtra("phsn", mProductsArrayList.get(position).getPHSN());
                intent.putExtra("pgst", mProductsArrayList.get(position).getPGST());
                intent.putExtra("pimg", mProductsArrayList.get(position).getPIMG());
                intent.putExtra("pprice", mProductsArrayList.get(position).getPPRICE());
                intent.putExtra("gstprice", mProductsArrayList.get(position).getPPRICE());
                intent.putExtra("pdisprice", mProductsArrayList.get(position).getPTOTPRICE());
                intent.putExtra("pdis", mProductsArrayList.get(position).getPDIS());
                intent.putExtra("pqty", mProductsArrayList.get(position).getPQTY());
                intent.putExtra("pweight", mProductsArrayList.get(position).getPWEIGHT());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProductsArrayList.size();
    }

    // method to convert Strings to Rupee format
    private String rupeeFormat(String value) {
        Locale locale = new Locale("", "in");
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        // Builds a locale with an empty language and country code IN, which selects India's
        // currency format. The price must be a plain decimal string, or new BigDecimal throws.
        return format.format(new BigDecimal(value));
    }

    /**
     * Looks up the row's views once, so that each bind only sets data and listeners on them.
     */
    class OPViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txt_proname, txt_proqty, txt_proprice, txt_proprice2;
        private CustomButton btn_return, btn_buyagain;
        private ImageView img_pro;

        public OPViewHolder(View itemView) {
            super(itemView);

            img_pro = itemView.findViewById(R.id.img_pro);
            txt_proname = itemView.findViewById(R.id.txt_proname);
            txt_proqty = itemView.findViewById(R.id.txt_proqty);
            txt_proprice = itemView.findViewById(R.id.txt_proprice);
            txt_proprice2 = itemView.findViewById(R.id.txt_proprice2);
            btn_return = itemView.findViewById(R.id.btn_return);
            btn_buyagain = itemView.findViewById(R.id.btn_buyagain);

        }
    }
}
