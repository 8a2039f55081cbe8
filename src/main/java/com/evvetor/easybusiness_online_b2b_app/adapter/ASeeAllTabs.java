/*
 * Renders tab buttons, each with an indicator view, and tracks the selected tab in index as a tab
 * id. Tapping a button stores that tab's id, rebinds every row so only the matching indicator
 * takes the theme's PRIMARYCOLOR, and broadcasts "tab_products" locally with the tab's id, name
 * and list position. All other rows get a white indicator.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MTabs;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;

import java.util.ArrayList;
import java.util.HashMap;

public class ASeeAllTabs extends RecyclerView.Adapter<ASeeAllTabs.TabsViewHolder> {

    private ArrayList<MTabs> mTabsArrayList;
    private Context context;
    /**
     * Holds a TABID value, not a list position. With tabs whose ids are "5" and "7", tapping the
     * second sets index to 7, and only that row is highlighted.
     */
    private int index;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    public ASeeAllTabs(Context context, ArrayList<MTabs> mTabsArrayList, int index) {
        this.context = context;
        this.mTabsArrayList = mTabsArrayList;
        this.index = index;
    }

    @Override
    public TabsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_seealltabs, parent, false);
        return new TabsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabsViewHolder holder, final int position) {

        sessionThemeColors = new Session_ThemeColors(context);
        THEME = sessionThemeColors.getTheme();

        holder.btn_tabs.setText(mTabsArrayList.get(position).getTABNAME());
        holder.btn_tabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt throws NumberFormatException if a TABID is not a plain integer,
                // so every TABID must be numeric; the same holds for the comparison below.
                index = Integer.parseInt(mTabsArrayList.get(position).getTABID());
                // Rebinding every row is needed here: both the old and the new selection have to
                // be redrawn, and this clears the previous highlight.
                notifyDataSetChanged();
                Intent seealltabs = new Intent("tab_products");
                seealltabs.putExtra("tab_id",mTabsArrayList.get(position).getTABID());
                seealltabs.putExtra("tab_name",mTabsArrayList.get(position).getTABNAME());
                // The position is sent as a String, so the receiver has to parse it.
                seealltabs.putExtra("tabpos", String.valueOf(position));
                LocalBroadcastManager.getInstance(context).sendBroadcast(seealltabs);
            }
        });

        if(index == Integer.parseInt(mTabsArrayList.get(position).getTABID())){
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for text it cannot parse, so the stored PRIMARYCOLOR must be in that form.
            holder.view_active.setBackgroundColor(Color.parseColor(THEME.get("PRIMARYCOLOR")));
        } else {
            holder.view_active.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
        }
    }

    @Override
    public int getItemCount() {
        return mTabsArrayList.size();
    }

    class TabsViewHolder extends RecyclerView.ViewHolder {

        private CustomButton btn_tabs;
        private View view_active;

        public TabsViewHolder(View itemView) {
            super(itemView);

            btn_tabs = itemView.findViewById(R.id.btn_tabs);
            view_active = itemView.findViewById(R.id.view_active);
        }
    }
}
