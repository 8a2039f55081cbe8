/*
 * Lists the retailers available to the current user in a two-column grid. onCreate binds the back
 * button, shows a full-screen loader and calls getDealers once. getDealers posts the user's pnum,
 * turns each "result" row into an MRetailers and hands the filled list to a new ADealers adapter.
 * The loader hides on the first reply or when retrying stops, and retries counts re-sends for the
 * life of the activity.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;
import android.widget.RelativeLayout;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.adapter.ADealers;
import com.evvetor.easybusiness_online_b2b_app.model.MRetailers;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.util.GridSpacingItemDecoration;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealersActivity extends AppCompatActivity {
    private RelativeLayout rela_loader;
    private RecyclerView recyclerview_dealers;
    private Session_AppUser sessionAppUser;
    private HashMap<String, String> APPUSER;
    private ArrayList<MRetailers> mRetailersArrayList;
    /**
     * Counts re-sends in getDealers. It is never reset, so the retry budget is spent once per
     * activity.
     */
    private int retries;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dealers);

        sessionAppUser = new Session_AppUser(DealersActivity.this);
        APPUSER = sessionAppUser.getUserDetails();


        findViewById(R.id.imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

        rela_loader = findViewById(R.id.rela_loader);
        // Brought to the front so the loader covers the grid until getDealers hides it.
        rela_loader.bringToFront();
        rela_loader.setVisibility(View.VISIBLE);



        recyclerview_dealers = findViewById(R.id.recyclerview_dealers);
        recyclerview_dealers.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DealersActivity.this, 2);
        recyclerview_dealers.setLayoutManager(gridLayoutManager);

        // The spacing is 2dp in pixels, for example 6px at density 3.0.
        recyclerview_dealers.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(2), true));
        recyclerview_dealers.setItemAnimator(new DefaultItemAnimator());

        // Only getDealers fills this list. A network error adds nothing to it, so a re-send starts
        // from an empty list.
        mRetailersArrayList = new ArrayList<>();

        getDealers();



    }

    /**
     * Posts the user's "pnum". Each "result" row becomes an MRetailers built from nine string
     * fields in the constructor's order. Any error but NoConnectionError re-sends the request
     * immediately, at most VollyNetwork.RETRIES times; after that, or on NoConnectionError, the
     * loader hides and a toast asks the user to check the connection.
     */
    private void getDealers() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store-backend.example/androiddata/get_all_retailer_data.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The loader is hidden before parsing, so a malformed reply still removes it and
                // leaves the toast below as the only feedback.
                rela_loader.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // getString throws JSONException on any missing key. That aborts the loop
                        // before the adapter is set, so no dealers appear even if earlier rows
                        // parsed.
                        mRetailersArrayList.add(new MRetailers(jsonObject1.getString("store_uid"),
                                jsonObject1.getString("store_name"), jsonObject1.getString("city"),
                                jsonObject1.getString("spnum"), jsonObject1.getString("status"), jsonObject1.getString("theme"), jsonObject1.getString("pcolor"), jsonObject1.getString("pdcolor") , jsonObject1.getString("type")));

                    }


                    // The adapter is created only after the full list is built, so the grid fills
                    // in one step.
                    ADealers aDealers = new ADealers(DealersActivity.this,mRetailersArrayList);
                    recyclerview_dealers.setAdapter(aDealers);



                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(DealersActivity.this, "Something went wrong try again!", Toast.LENGTH_LONG).show();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A NoConnectionError skips the counter and stops at once. Otherwise, with RETRIES
                // at 2, the first two errors re-send (retries 0 to 1, 1 to 2) and the third fails
                // 2 < 2 and shows the toast.
                if (!(error instanceof NoConnectionError) && retries++ < VollyNetwork.RETRIES) {

                    getDealers();

                } else {
                    rela_loader.setVisibility(View.GONE);
                    Toast.makeText(DealersActivity.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                // The session's pnum is the only form field posted.
                map.put("pnum", APPUSER.get("pnum"));


                return map;
            }
        };


        VollyNetwork.getInstance().addToRequestQueue(stringRequest);



    }

    /**
     * Multiplies dp by the screen density and rounds to whole pixels: 2dp gives 3px at density 1.5
     * and 4px at 2.0.
     */
    private int dpToPx(int dp) {

        Resources r = getApplicationContext().getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));

    }
}
