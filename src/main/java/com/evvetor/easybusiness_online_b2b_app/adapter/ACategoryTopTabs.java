package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MCatTabs;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;

import java.util.ArrayList;
import java.util.HashMap;

public class ACategoryTopTabs extends RecyclerView.Adapter<ACategoryTopTabs.CatViewHolder> {

    private Context context;
    private ArrayList<MCatTabs> mCatTabsArrayList;
    /**
     * Compared against each row's id parsed as an int, so it must use the same numbering as
     * getCID().
     */
    private int index;

    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    public ACategoryTopTabs(Context context,
                            ArrayList<MCatTabs> mCatTabsArrayList,
                            int index){
        this.context = context;
        this.mCatTabsArrayList = mCatTabsArrayList;
        this.index = index;
    }

    @NonNull
    @Override
    public CatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_seealltabs, parent, false);
        return new CatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CatViewHolder holder, final int position) {

        // The theme map is read again from the session on every bind.
        sessionThemeColors = new Session_ThemeColors(context);
        THEME = sessionThemeColors.getTheme();

        holder.btn_tabs.setText(mCatTabsArrayList.get(position).getCNAME());

        holder.btn_tabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCID() must be an integer string, or parseInt throws NumberFormatException.
                index = Integer.parseInt(mCatTabsArrayList.get(position).getCID());
                // A full rebind is needed so the previously marked row repaints white, not only
                // the tapped one.
                notifyDataSetChanged();

                Intent intent = new Intent("cat_products");
                intent.putExtra("cat_id", mCatTabsArrayList.get(position).getCID());
                intent.putExtra("cat_name", mCatTabsArrayList.get(position).getCNAME());
                // Zero-based, unlike the one-based position sent by ACategories.
                intent.putExtra("catpos", String.valueOf(position));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });


        // With index 5, only the row whose id is "5" gets PRIMARYCOLOR. That value must be a
        // colour string that Color.parseColor accepts, or it throws IllegalArgumentException.
        if(index == Integer.parseInt(mCatTabsArrayList.get(position).getCID())){
            holder.view_active.setBackgroundColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        }else{
            holder.view_active.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
        }
    }

    @Override
    public int getItemCount() {
        return mCatTabsArrayList.size();
    }

    class CatViewHolder extends RecyclerView.ViewHolder{

        private CustomButton btn_tabs;
        private View view_active;

        public CatViewHolder(View itemView) {
            super(itemView);
            btn_tabs = itemView.findViewById(R.id.btn_tabs);
            view_active = itemView.findViewById(R.id.view_active);
        }
    }
}
