/*
 * Shows one row per store from a list of retailers, marks the store the logged-in session already
 * points at, and lets the user switch the session to another store. Each bind reloads the user
 * session, theme session and cart database into adapter fields, and the row's click listener reads
 * those fields when it fires. A tap on any other store opens a yes/no dialog. On "yes", an open
 * store (status "1") is saved into the login session after a one-second progress dialog. Its theme
 * is saved when its name is known, the cart table is emptied, EasyBusiness is started, a
 * "closeactivity" local broadcast goes out, and the hosting activity finishes.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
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

/**
 * Keeps the caller's list by reference rather than a copy, so getItemCount and every bind read
 * whatever that list holds at the time of the call.
 */
public class ADealers extends RecyclerView.Adapter<ADealers.DealerMyViewHolder> {
    private ArrayList<MRetailers> mRetailersArrayList;
    /**
     * Used to build the sessions, the database and the dialogs, and later cast to Activity to
     * finish it, so it must be an Activity and not an application context.
     */
    private Context context;
    /**
     * The next four fields are replaced on every bind. A click listener reads them when it runs,
     * so it uses the objects from the most recent bind of any row, not necessarily its own.
     */
    private Session_AppUser sessionAppUser;
    private Session_ThemeColors sessionThemeColors;
    /**
     * Snapshot of the user details taken at bind time. Keys read here are "store_uid" for the
     * current store and "pnum" for the user's number carried into the new session.
     */
    private HashMap<String, String> APPUSER;
    private CartDatabase cartDatabase;

    public ADealers(Context context, ArrayList<MRetailers> mRetailersArrayList) {
        this.context = context;
        this.mRetailersArrayList = mRetailersArrayList;
    }

    @NonNull
    @Override
    public ADealers.DealerMyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // attaching here would add it twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_dealers, viewGroup, false);
        return new DealerMyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ADealers.DealerMyViewHolder dealerMyViewHolder, final int position) {
        // A new database helper and new session objects are created on each bind, so the highlight
        // below reflects the session as it is when the row is bound.
        cartDatabase = new CartDatabase(context);
        sessionAppUser = new Session_AppUser(context);
        APPUSER = sessionAppUser.getUserDetails();

        sessionThemeColors = new Session_ThemeColors(context);

        // The row for the store the session is already using gets the grey background, and a
        // recycled row of any other store loses it. If the session has no "store_uid", equals()
        // gets null and no row is highlighted.
        if (mRetailersArrayList.get(position).getSTOREUID().equals(APPUSER.get("store_uid"))) {
            dealerMyViewHolder.rela_cityname.setBackgroundColor(context.getResources().getColor(R.color.grey_primary));
        } else {
            dealerMyViewHolder.rela_cityname.setBackground(null);
        }

        // Only name and city are shown; the other store fields are read only when the row is
        // tapped.
        dealerMyViewHolder.txt_dealername.setText(mRetailersArrayList.get(position).getSTORENAME());
        dealerMyViewHolder.txt_city.setText(mRetailersArrayList.get(position).getSTORECITY());

        // setOnClickListener replaces the listener from the row's previous binding. The handlers
        // below use the position captured by this bind to look up the store.
        dealerMyViewHolder.cardview_dealers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same comparison as the highlight: tapping the store already in the session only
                // shows a toast and opens no dialog.
                if (mRetailersArrayList.get(position).getSTOREUID().equals(APPUSER.get("store_uid"))) {
                    Toast.makeText(context, "You have already selected this dealer!", Toast.LENGTH_LONG).show();
                } else {
                    // The confirmation reuses the dialog_logout layout, and its title and subtitle
                    // are overwritten just below with store-switch wording.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_logout);
                    // Not cancelable, so back or outside taps do nothing; only the yes and no
                    // buttons close it.
                    dialog.setCancelable(false);

                    ((CustomTextView) dialog.findViewById(R.id.text_title)).setText("Are your sure?");
                    ((CustomTextView) dialog.findViewById(R.id.txt_subtitle)).setText("You want to login into this dealer!");

                    dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed before the status check, so the dialog closes whether the
                            // store turns out open or closed.
                            dialog.dismiss();

                            // Only a status of exactly "1" lets the switch go ahead; any other
                            // value, including "0" or an empty string, falls to the closed-store
                            // toast.
                            if (mRetailersArrayList.get(position).getSTORESTATUS().equals("1")) {

                                // A non-cancelable progress dialog covers a fixed 1000 ms delay.
                                // The Handler posts to the looper of the thread running this
                                // click, so the runnable later runs on that same thread and may
                                // touch views.
                                final ProgressDialog pDialog = ProgressDialog.show(context, "", "Please wait..", false, false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.dismiss();
                                        // Rewrites the login session for the chosen store. The
                                        // user's own "pnum" from the snapshot is kept, and store
                                        // uid, name and phone number come from the tapped row.
                                        // This happens before the theme is saved.
                                        sessionAppUser.createUserLoginSession(
                                                APPUSER.get("pnum"),
                                                mRetailersArrayList.get(position).getSTOREUID(),
                                                mRetailersArrayList.get(position).getSTORENAME(),
                                                mRetailersArrayList.get(position).getSTOREPNUM());

                                        // Each if below compares the store theme name with one
                                        // fixed name and, on a match, saves that style's resource
                                        // id as a decimal string plus the store's primary colour,
                                        // primary-dark colour and type. The names differ, so at
                                        // most one branch runs; for "TEAL" only the TEAL branch
                                        // calls createTheme. When the name matches none of them,
                                        // createTheme is not called at all and the theme session
                                        // keeps its earlier values.
                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("RED")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.RED),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("PINK")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.PINK),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("PURPLE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.PURPLE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("DEEP_PURPLE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.DEEP_PURPLE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("INDIGO")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.INDIGO),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("BLUE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.BLUE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIGHT_BLUE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.LIGHT_BLUE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("CYAN")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.CYAN),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("TEAL")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.TEAL),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("GREEN")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.GREEN),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIGHT_GREEN")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.LIGHT_GREEN),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("LIME")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.LIME),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("AMBER")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.AMBER),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("ORANGE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.ORANGE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("DEEP_ORANGE")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.DEEP_ORANGE),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("BROWN")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.BROWN),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("GREY")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.GREY),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        if (mRetailersArrayList.get(position).getSTORETHEME().equals("BLUE_GREY")) {
                                            sessionThemeColors.createTheme(
                                                    String.valueOf(R.style.BLUE_GREY),
                                                    mRetailersArrayList.get(position).getSTOREPCOLOR(),
                                                    mRetailersArrayList.get(position).getSTOREPDCOLOR(),
                                                    mRetailersArrayList.get(position).getSTORETYPE());
                                        }

                                        // Deleting with a null where clause removes every row of
                                        // "products", so cart items picked for the previous store
                                        // are not carried into the new one. The helper is closed
                                        // right after, though the field keeps the object until the
                                        // next bind replaces it.
                                        cartDatabase.getWritableDatabase().delete("products", null, null);
                                        cartDatabase.close();

                                        // The new EasyBusiness screen is started first, then
                                        // "closeactivity" is sent to receivers registered with
                                        // LocalBroadcastManager, and last the host activity
                                        // finishes. A context that is not an Activity makes the
                                        // cast below throw ClassCastException.
                                        Intent intent = new Intent(context, EasyBusiness.class);
                                        context.startActivity(intent);
                                        // Sent only through LocalBroadcastManager, so only
                                        // receivers registered inside this app process with that
                                        // same action string get it.
                                        Intent intented = new Intent("closeactivity");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intented);
                                        ((Activity) context).finish();
                                    }
                                }, 1000);
                            } else {
                                // Shown for any store whose status is not "1"; the session, theme
                                // and cart are left untouched in this branch.
                                Toast.makeText(context, "Ooops, " + mRetailersArrayList.get(position).getSTORENAME() + " dealer is closed please contact dealer for more information.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // A transparent window background lets only the dialog layout's own drawing
                    // show, in place of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so the row count follows any change the caller
        // makes to that list.
        return mRetailersArrayList.size();
    }

    /**
     * Looks up the row's views once when a row is inflated, so each bind only sets text,
     * background and the listener on cached references.
     */
    class DealerMyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView txt_dealername, txt_city;
        private CardView cardview_dealers;
        private RelativeLayout rela_cityname;

        public DealerMyViewHolder(@NonNull View itemView) {
            super(itemView);

            // These ids must exist in custom_dealers; a missing id leaves the field null and the
            // first bind that uses it throws NullPointerException.
            txt_dealername = itemView.findViewById(R.id.txt_dealername);
            txt_city = itemView.findViewById(R.id.txt_city);
            cardview_dealers = itemView.findViewById(R.id.cardview_dealers);
            // This layout's background is the one the bind sets to grey for the current store and
            // clears for all others.
            rela_cityname = itemView.findViewById(R.id.rela_cityname);
        }
    }
}
