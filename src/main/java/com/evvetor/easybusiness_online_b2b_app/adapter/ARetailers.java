/*
 * Lists stores as cards showing each store's name and city, and turns a tap on an open store into
 * a switch to that store. The tap path writes a login session for the chosen store, saves a theme
 * built from the store's theme name and colours, empties the cart's "products" table, starts
 * EasyBusiness, sends a local "removeLoginActivity" broadcast and finishes the hosting activity. A
 * tap on any store whose status is not "1" only shows a toast. The session and theme helpers are
 * created in onBindViewHolder and read later by the click listener, so a bind always runs before
 * any tap can use them.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.EasyBusiness;
import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.model.MRetailers;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ARetailers extends RecyclerView.Adapter<ARetailers.RetailerMyViewHolder> {

    /**
     * Held by reference from the caller, so later changes to this list show up only after the
     * caller notifies the adapter.
     */
    private ArrayList<MRetailers> mRetailersArrayList;
    private Context context;
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    private HashMap<String, String> THEMECOLOR;
    private CartDatabase cartDatabase;

    /**
     * Passed unchanged as the first argument of createUserLoginSession, next to the tapped store's
     * STOREUID, STORENAME and STOREPNUM.
     */
    private String PNUM;

    /**
     * The context is used both to start activities and to call finish() after a cast to Activity,
     * so it must be the hosting Activity and not the application context.
     */
    public ARetailers(Context context, ArrayList<MRetailers> mRetailersArrayList, String PNUM) {
        this.context = context;
        this.mRetailersArrayList = mRetailersArrayList;
        this.PNUM = PNUM;
    }

    @NonNull
    @Override
    public RetailerMyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; attaching
        // here would fail when it adds the view again.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_retailer_layout, parent, false);
        return new RetailerMyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RetailerMyViewHolder holder, final int position) {

        // These fields are reassigned on every bind, and the click listener reads them when the
        // tap happens, so it uses the instances from the most recent bind; all of them are built
        // from the same context.
        cartDatabase = new CartDatabase(context);
        sessionAppUser = new Session_AppUser(context);
        sessionThemeColors = new Session_ThemeColors(context);
        THEMECOLOR = sessionThemeColors.getTheme();

        // Rows are recycled, so both texts are set on every bind to replace whatever a reused
        // holder showed before.
        holder.txt_retailername.setText(mRetailersArrayList.get(position).getSTORENAME());
        holder.txt_retailercity.setText(mRetailersArrayList.get(position).getSTORECITY());

        // The listener captures the position given at bind time, so the list must be re-notified
        // whenever items move or are removed, or a tap would act on a different store.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "1" counts as open; "0", an empty string or any other
                // value falls through to the toast, and a null status would throw a
                // NullPointerException here.
                if (mRetailersArrayList.get(position).getSTORESTATUS().equals("1")) {
                    // The session is written before the theme and the cart cleanup so both are
                    // already stored when EasyBusiness starts below.
                    sessionAppUser.createUserLoginSession(PNUM, mRetailersArrayList.get(position).getSTOREUID(), mRetailersArrayList.get(position).getSTORENAME(), mRetailersArrayList.get(position).getSTOREPNUM());

                    // Each branch does an exact, case-sensitive match and passes the style
                    // resource id as a decimal string together with the store's colours and type.
                    // For example, "LIGHT_BLUE" matches only the LIGHT_BLUE branch, because equals
                    // does not match it against "BLUE". If no name matches, for instance "blue" or
                    // "Red", createTheme is never called and the theme saved earlier stays in
                    // place.
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("RED")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.RED), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("PINK")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.PINK), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("PURPLE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.PURPLE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("DEEP_PURPLE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.DEEP_PURPLE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("INDIGO")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.INDIGO), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("BLUE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.BLUE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIGHT_BLUE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.LIGHT_BLUE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("CYAN")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.CYAN), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("TEAL")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.TEAL), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("GREEN")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.GREEN), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIGHT_GREEN")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.LIGHT_GREEN), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIME")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.LIME), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("AMBER")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.AMBER), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("ORANGE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.ORANGE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("DEEP_ORANGE")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.DEEP_ORANGE), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("BROWN")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.BROWN), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("GREY")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.GREY), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }
                    if (mRetailersArrayList.get(position).getSTORETHEME().equals("BLUE_GREY")) {
                        sessionThemeColors.createTheme(String.valueOf(R.style.BLUE_GREY), mRetailersArrayList.get(position).getSTOREPCOLOR(), mRetailersArrayList.get(position).getSTOREPDCOLOR(), mRetailersArrayList.get(position).getSTORETYPE());
                    }

                    // A delete with null where-clause and args removes every row of "products", so
                    // nothing collected before this store was chosen remains in the cart. The
                    // helper is closed right after, because it is created anew on each bind.
                    cartDatabase.getWritableDatabase().delete("products", null, null);
                    cartDatabase.close();

                    // The new screen is started before this activity finishes, so the user never
                    // sees an empty task between the two screens.
                    Intent login = new Intent(context, EasyBusiness.class);
                    context.startActivity(login);
                    // LocalBroadcastManager delivers only to receivers registered inside this
                    // app's process. The finish() that follows needs the Activity cast to succeed.
                    Intent broadcastIntent = new Intent("removeLoginActivity");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    ((Activity) context).finish();
                } else {
                    // Shown for every status other than "1"; nothing is written to the session and
                    // the cart is left untouched.
                    Toast.makeText(context, "Ooops, " + mRetailersArrayList.get(position).getSTORENAME() + " dealer is closed please contact dealer for more information.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Must stay in step with the list that onBindViewHolder indexes, or a bind could read past
        // the end.
        return mRetailersArrayList.size();
    }

    /**
     * Looks up the two texts and the card once per inflated row, so binds reuse them instead of
     * searching the view tree again; the card is the tap target.
     */
    class RetailerMyViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txt_retailername, txt_retailercity;
        private CardView card_view;

        public RetailerMyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_retailername = itemView.findViewById(R.id.txt_retailername);
            txt_retailercity = itemView.findViewById(R.id.txt_retailercity);
            card_view = itemView.findViewById(R.id.card_view);

        }
    }
}
