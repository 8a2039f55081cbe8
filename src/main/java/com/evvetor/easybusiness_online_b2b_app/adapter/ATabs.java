/*
 * Binds a list of tabs to rows that each show the tab's name, a button that opens ProductSeeAll,
 * and a horizontal inner list of that tab's products. Each bind tags the inner list with the tab
 * id and POSTs that id with Volley. The JSON reply's "result" array becomes MProducts objects,
 * which go to a new AProducts adapter on the inner list. Replies and retries whose tab id no
 * longer matches the list's tag are dropped, so a recycled row shows only its current tab. Every
 * row of the adapter shares the product list field and the retry counter.
 */
package com.evvetor.easybusiness_online_b2b_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.model.MProducts;
import com.evvetor.easybusiness_online_b2b_app.model.MTabs;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
import com.evvetor.easybusiness_online_b2b_app.view.ProductSeeAll;
import com.android.volley.AuthFailureError;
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

public class ATabs extends RecyclerView.Adapter<ATabs.TabViewHolder>{

    private Context context;
    private ArrayList<MTabs> mTabsArrayList;
    /**
     * Replaced with a fresh list on each accepted reply, so it holds the products of whichever tab
     * answered last; each inner adapter keeps the list it was built with.
     */
    private ArrayList<MProducts> mProductsArrayList;
    private Session_ThemeColors sessionThemeColors;
    /**
     * One counter for all rows and binds. Errors from any tab add to it, and the shown code only
     * increments it, so once it reaches VollyNetwork.RETRIES no further request is retried.
     */
    private int retries;

    public ATabs(Context context, ArrayList<MTabs> mTabsArrayList) {
        this.context = context;
        this.mTabsArrayList = mTabsArrayList;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_tabs,viewGroup,false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder tabViewHolder, final int position) {

        sessionThemeColors = new Session_ThemeColors(context);
        sessionThemeColors.getTheme();

        tabViewHolder.txt_tabname.setText(mTabsArrayList.get(position).getTABNAME());

        tabViewHolder.btn_seeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound; tab_position is passed
                // 1-based as a string, so the first row sends "1".
                Intent intentProductSeeAll = new Intent(context,ProductSeeAll.class);
                intentProductSeeAll.putExtra("app_bar_name",mTabsArrayList.get(position).getTABNAME());
                intentProductSeeAll.putExtra("tab_id",mTabsArrayList.get(position).getTABID());
                intentProductSeeAll.putExtra("tab_position",String.valueOf(position+1));
                context.startActivity(intentProductSeeAll);
            }
        });

        // Every bind sends a new request, including when a recycled row is bound again. The list
        // is tagged with its tab, so a reply for the tab the row showed before is dropped.
        tabViewHolder.recyclerview_products.setTag(mTabsArrayList.get(position).getTABID());
        getAllProducts(mTabsArrayList.get(position).getTABID(),tabViewHolder.recyclerview_products);
    }

    @Override
    public int getItemCount() {
        return mTabsArrayList.size();
    }

    /**
     * Posts the tab id to the product endpoint and fills recyclerView when the reply arrives;
     * Volley runs both listeners on the main thread, so they may touch the view directly.
     */
    private void getAllProducts(final String tabid, final RecyclerView recyclerView) {
        String URL = "https://shop.example/androiddata/get_all_products_with_tab_id.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // getTag returns the id set at bind time; if the row was rebound to another tab
                // meanwhile, this reply belongs to the old tab and is ignored.
                if (!tabid.equals(recyclerView.getTag())) {
                    return;
                }
                mProductsArrayList = new ArrayList<>();

                Log.d("Response",response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply that is not a JSON object, or that lacks a "result" array, throws
                    // here and reaches the catch below; an empty array yields an empty inner list.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // Products keep the server's order, and each image name becomes a full URL by
                    // prefixing the uploads path.
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // getString throws if any key is missing. The catch then empties the inner
                        // list.
                        mProductsArrayList.add(new MProducts(
                                jsonObject1.getString("product_id"),
                                jsonObject1.getString("name"),
                                jsonObject1.getString("model"),
                                jsonObject1.getString("hsn"),
                                jsonObject1.getString("gst"),
                                jsonObject1.getString("price"),
                                jsonObject1.getString("tot_price"),
                                jsonObject1.getString("special_dis"),
                                "https://shop.example/assets/uploads/products/"+jsonObject1.getString("image"),
                                jsonObject1.getString("pro_qty"),
                                jsonObject1.getString("weight"),
                                jsonObject1.getString("nogstprice")
                        ));
                    }

                    // A new adapter per reply replaces any adapter the recycled list held for an
                    // earlier tab.
                    AProducts aProducts = new AProducts(context,mProductsArrayList);
                    recyclerView.setAdapter(aProducts);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing the adapter stops the row from showing products left over from the
                    // tab it displayed before.
                    recyclerView.setAdapter(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error queues the same request again with the same tab id and target
                // view, VollyNetwork.RETRIES times at most, while the view still shows that tab.
                if (tabid.equals(recyclerView.getTag()) && retries++ < VollyNetwork.RETRIES) {
                    getAllProducts(tabid,recyclerView);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as a form-encoded POST body with the single key tabid.
                Map<String,String> params = new HashMap<>();
                params.put("tabid",tabid);
                return params;
            }
        };

        // Queued on the shared VollyNetwork queue; the method returns at once and the result
        // arrives through the listeners above.
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Inner rather than static because it builds its layout manager with the adapter's context.
     */
    class TabViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView txt_tabname;
        private CustomButton btn_seeall;
        private RecyclerView recyclerview_products;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_tabname = itemView.findViewById(R.id.txt_tabname);
            btn_seeall = itemView.findViewById(R.id.btn_seeall);
            recyclerview_products = itemView.findViewById(R.id.recyclerview_products);

            // Tells the list that its own size does not depend on its adapter's contents, so
            // product changes skip a full relayout.
            recyclerview_products.setHasFixedSize(true);

            // Products scroll sideways in normal, not reversed, order.
            recyclerview_products.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        }
    }
}
