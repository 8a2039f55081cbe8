/*
 * Shows products as cards with an image and a name, and opens ProductDetails for the tapped
 * product. Images are loaded by Glide from each product's PIMG value. The tap copies the product's
 * fields into string-keyed intent extras, so the receiving screen gets its data from the intent.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MProducts;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.ProductDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * The list is kept by reference; the caller must notify the adapter after changing it.
 */
public class ASearchProducts extends RecyclerView.Adapter<ASearchProducts.SearchViewHolder> {

    private ArrayList<MProducts> mProductsArrayList;
    private Context context;

    public ASearchProducts(Context context, ArrayList<MProducts> mProductsArrayList){
        this.context = context;
        this.mProductsArrayList = mProductsArrayList;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_layout, parent,false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, final int position) {

        // Glide keeps the downloaded source data in its disk cache, skips its own transformations
        // so the image is used as decoded, and cross-fades it in. The same drawable is shown both
        // while loading and when the load fails, so a broken link looks like a load still in
        // progress.
        Glide.with(context)
                .load(mProductsArrayList.get(position).getPIMG())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .crossFade()
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.img_product);
        holder.txt_proname.setText(mProductsArrayList.get(position).getPNAME());

        // The position is captured at bind time, so it stays correct only while the list is
        // re-notified after every change.
        holder.cardview_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys are the link to ProductDetails; renaming a key here needs the
                // same change wherever that screen reads it. Starting an activity from a
                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the context passed in is
                // expected to be an Activity.
                Intent products = new Intent(context, ProductDetails.class);
                products.putExtra("pid",mProductsArrayList.get(position).getPID());
                products.putExtra("pname",mProductsArrayList.get(position).getPNAME());
                products.putExtra("pmodel",mProductsArrayList.get(position).getPMODEL());
                products.putExtra("phsn",mProductsArrayList.get(position).getPHSN());
                products.putExtra("pgst",mProductsArrayList.get(position).getPGST());
                products.putExtra("pimg",mProductsArrayList.get(position).getPIMG());
                products.putExtra("pprice",mProductsArrayList.get(position).getPPRICE());
                products.putExtra("gstprice",mProductsArrayList.get(position).getPPRICE());
                // The key name differs from the getter: "pdisprice" carries the value of
                // PTOTPRICE.
                products.putExtra("pdisprice",mProductsArrayList.get(position).getPTOTPRICE());
                products.putExtra("pdis",mProductsArrayList.get(position).getPDIS());
                products.putExtra("pqty",mProductsArrayList.get(position).getPQTY());
                products.putExtra("pweight",mProductsArrayList.get(position).getPWEIGHT());
                context.startActivity(products);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProductsArrayList.size();
    }

    /**
     * Caches the image, the name text and the card that takes taps, found once per inflated row.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder{

        private ImageView img_product;
        private CustomTextView txt_proname;
        private CardView cardview_search;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            img_product = itemView.findViewById(R.id.img_product);
            txt_proname = itemView.findViewById(R.id.txt_proname);
            cardview_search = itemView.findViewById(R.id.cardview_search);
        }
    }
}
