/*
 * Lists order lines for confirmation from parallel string arrays that are read by the same
 * position. Each row shows the product name, a "quantity x price" label, and the line total of
 * quantity times price as rupee currency. The product image is loaded with Glide. The row count
 * comes from PRONAME, so every array that is read must be at least that long.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class AConfirmProducts extends RecyclerView.Adapter<AConfirmProducts.CMyViewHolder>  {

    private Context context;
    private String[] PRONAME, PROQTY, PROIMG, PROGST, PROTOTAL, PROGRANDTOTAL, PROGSTPRICE;

    public AConfirmProducts(Context context,
                            String[] PRONAME,
                            String[] PROQTY,
                            String[] PROIMG,
                            String[] PROGST,
                            String[] PROTOTAL,
                            String[] PROGRANDTOTAL,
                            String[] PROGSTPRICE) {
        this.context = context;
        this.PRONAME = PRONAME;
        this.PROQTY = PROQTY;
        this.PROIMG = PROIMG;
        this.PROGST = PROGST;
        this.PROTOTAL = PROTOTAL;
        this.PROGRANDTOTAL = PROGRANDTOTAL;
        this.PROGSTPRICE = PROGSTPRICE;
    }

    @NonNull
    @Override
    public CMyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_confirm_order_details, parent, false);
        return new CMyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CMyViewHolder holder, int position) {

        // If any array is shorter than PRONAME, this row throws ArrayIndexOutOfBoundsException.
        holder.txt_proname.setText(PRONAME[position]);
        holder.txt_gst.setText(PROQTY[position] + " x " + PROGSTPRICE[position]);

        // Both strings must parse as numbers, or NumberFormatException is thrown during binding.
        double p1 = Double.parseDouble(PROGSTPRICE[position]);
        double p2 = Double.parseDouble(PROQTY[position]);

        // Quantity "3" at price "12.5" gives 37.5, formatted with two decimals. A large product
        // turns into exponent text such as "1.0E7", which the BigDecimal constructor still
        // accepts.
        holder.txt_total.setText(rupeeFormat(String.valueOf(p1*p2)));

        // dontTransform leaves the image without Glide's default fit or crop transformation.
        Glide.with(context).load(PROIMG[position])
                .crossFade()
                .dontTransform()
                .into(holder.img_proimg);
    }

    @Override
    public int getItemCount() {
        // Only PRONAME sets the count, and the other arrays are not checked against it.
        return PRONAME.length;
    }

    // Formats the amount as currency using the Indian locale
    private String rupeeFormat(String value) {
        // The empty-language locale takes its currency from country "in", normalised to "IN". The
        // formatter rounds to that currency's fraction digits using HALF_EVEN.
        return NumberFormat.getCurrencyInstance(new Locale("", "in")).format(new BigDecimal(value));
    }

    /**
     * Caches the views of one custom_confirm_order_details row so binding does not search the
     * layout again.
     */
    class CMyViewHolder extends RecyclerView.ViewHolder{

        CustomTextView txt_proname, txt_total, txt_gst, txt_proqty;
        CircularImageView img_proimg;

        public CMyViewHolder(View itemView) {
            super(itemView);

            txt_proname = itemView.findViewById(R.id.txt_proname);
            txt_total = itemView.findViewById(R.id.txt_total);
            txt_gst = itemView.findViewById(R.id.txt_gst);
            txt_proqty = itemView.findViewById(R.id.txt_proqty);
            img_proimg = itemView.findViewById(R.id.img_proimg);
        }
    }
}
