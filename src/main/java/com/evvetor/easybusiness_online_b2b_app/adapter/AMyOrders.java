/*
 * Lists past orders from a list of MMyOrders, showing each order's number, rupee-formatted total
 * and status, and tinting the row icon with the theme's primary colour. Tapping the details button
 * opens OrderDetails with the order's identifiers, total and date passed as intent extras.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MMyOrders;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.OrderDetails;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AMyOrders extends RecyclerView.Adapter<AMyOrders.MyOrderViewHolder> {

    private Context context;
    /**
     * Rows are read by index from this list and its size sets the item count; changes to the list
     * show only after the adapter is notified.
     */
    private ArrayList<MMyOrders> mMyOrdersArrayList;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEME;

    public AMyOrders(Context context, ArrayList<MMyOrders> mMyOrdersArrayList) {
        this.context = context;
        this.mMyOrdersArrayList = mMyOrdersArrayList;
    }

    @NonNull
    @Override
    public MyOrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_my_orders, viewGroup, false);
        return new MyOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AMyOrders.MyOrderViewHolder holder, final int position) {

        // Theme colours are reloaded from the session on every bind and kept in fields. THEME must
        // hold a PRIMARYCOLOR entry that Color.parseColor accepts, such as "#RRGGBB", or binding
        // throws.
        sessionThemeColors = new Session_ThemeColors(context);
        THEME = sessionThemeColors.getTheme();

        // The order number is shown with a leading #, so OID 1024 shows as #1024.
        holder.txt_orderno.setText("#" + mMyOrdersArrayList.get(position).getOID());
        holder.txt_ototal.setText(rupeeFormat(mMyOrdersArrayList.get(position).getOTOTAL()));
        holder.txt_order_processing.setText(mMyOrdersArrayList.get(position).getOSTATUS());
        // The status text is drawn in green_primary whatever the status string is.
        holder.txt_order_processing.setTextColor(context.getResources().getColor(R.color.green_primary));

        holder.img_myorders.setColorFilter(Color.parseColor(THEME.get("PRIMARYCOLOR")));

        // order details button
        holder.btn_vieworderdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetails.class);
                // The extra named orderId carries getONO and orderNo carries getOID, so
                // OrderDetails receives the number shown in this row as orderNo. The order is
                // looked up by the position captured at bind time.
                intent.putExtra("orderId", mMyOrdersArrayList.get(position).getONO());
                intent.putExtra("orderNo", mMyOrdersArrayList.get(position).getOID());
                intent.putExtra("orderTotal", mMyOrdersArrayList.get(position).getOTOTAL());
                intent.putExtra("orderDate", mMyOrdersArrayList.get(position).getODATE());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMyOrdersArrayList.size();
    }

    // method to convert Strings to Rupee format
    private String rupeeFormat(String value) {
        // Formats the same way as the cart adapter: country IN currency, with the total parsed as
        // a BigDecimal, so a non-numeric total throws.
        Locale locale = new Locale("", "in");
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        return format.format(new BigDecimal(value));
    }

    /**
     * Looks up the row's views once, so that each bind only sets text, colour and the click
     * listener.
     */
    class MyOrderViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txt_orderno, txt_ototal, txt_order_processing;
        private CustomButton btn_vieworderdetails;
        private ImageView img_myorders;

        public MyOrderViewHolder(View itemView) {
            super(itemView);
            txt_orderno = itemView.findViewById(R.id.txt_orderno);
            txt_ototal = itemView.findViewById(R.id.txt_ototal);
            txt_order_processing = itemView.findViewById(R.id.txt_order_processing);
            img_myorders = itemView.findViewById(R.id.img_myorders);
            btn_vieworderdetails = itemView.findViewById(R.id.btn_vieworderdetails);

        }
    }
}
