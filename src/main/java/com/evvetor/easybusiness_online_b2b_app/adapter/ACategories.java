/*
 * Feeds a RecyclerView with category rows, each showing an image loaded by Picasso and the
 * category name from the list passed to the constructor. The adapter reads that list by position
 * and never changes it. Tapping a row starts CategoryProducts with that category's name, id and
 * place in the list.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MCategory;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.CategoryProducts;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ACategories extends RecyclerView.Adapter<ACategories.CatViewHolder> {

    private Context context;
    /**
     * Source of every row; the position given by the RecyclerView indexes straight into this list.
     */
    private ArrayList<MCategory> MCategoryArrayList;

    public ACategories(Context context, ArrayList<MCategory> MCategoryArrayList) {
        this.context = context;
        this.MCategoryArrayList = MCategoryArrayList;
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category, parent, false);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CatViewHolder holder, final int position) {

        // The same loading drawable is shown while the image loads and stays there if the load
        // fails.
        Picasso.with(context).load(MCategoryArrayList.get(position).getCIMG() )
                .error(R.drawable.image_loading)
                .placeholder(R.drawable.image_loading)
                .into(holder.img_category);

        holder.txt_catname.setText(MCategoryArrayList.get(position).getCNAME());

        // The listener keeps the position it was bound with, so the extras always describe this
        // row as it was at bind time.
        holder.linear_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent products = new Intent(context, CategoryProducts.class);
                products.putExtra("cname", MCategoryArrayList.get(position).getCNAME());
                products.putExtra("cid", MCategoryArrayList.get(position).getCID());
                // Sent one-based as a string: the row at position 0 sends "1".
                products.putExtra("cat_position", String.valueOf(position+1));
                context.startActivity(products);
            }
        });
    }

    @Override
    public int getItemCount() {
        return MCategoryArrayList.size();
    }

    class CatViewHolder extends RecyclerView.ViewHolder{

        private CustomTextView txt_catname;
        private CircularImageView img_category;
        private LinearLayout linear_category;

        public CatViewHolder(View itemView) {
            super(itemView);
            img_category = itemView.findViewById(R.id.img_category);
            txt_catname = itemView.findViewById(R.id.txt_catname);
            linear_category = itemView.findViewById(R.id.linear_category);
        }
    }
}
