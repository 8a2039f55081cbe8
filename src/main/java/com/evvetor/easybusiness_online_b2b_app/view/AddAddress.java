/*
 * Screen for entering or editing one delivery address: a name, an optional email, a free-text
 * address, a city and a pincode picked from server lists, and an address type chosen by radio
 * button. On create it applies the stored theme and loads the cities. Each city selection then
 * loads that city's pincodes into the second spinner. When launched with bstatus "edit", it also
 * fetches the saved address by the user's pnum and prefills the form. The continue button
 * validates the fields and posts them with the chosen type, a success response closes the screen,
 * and a "clear_all" local broadcast finishes the activity.
 */
package com.evvetor.easybusiness_online_b2b_app.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evvetor.easybusiness_online_b2b_app.R;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.util.CustomButton;
import com.evvetor.easybusiness_online_b2b_app.util.CustomEditText;
import com.evvetor.easybusiness_online_b2b_app.util.CustomTextView;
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

public class AddAddress extends AppCompatActivity {

    private Session_ThemeColors sessionThemeColors;
    /**
     * Holds the stored theme settings; the "THEME" entry is a style resource id kept as text and
     * parsed in onCreate.
     */
    private HashMap<String, String> THEME;

    private CustomButton btn_addr_continue;

    private RadioGroup radiogroup_addrtype;
    private RadioButton radio_home, radio_office, radio_other;

    private Session_AppUser sessionAppUser;
    /**
     * User details from the session; only its "pnum" entry is read, and it identifies the user in
     * the update and load requests.
     */
    private HashMap<String, String> APPUSER;

    private CustomEditText edit_cus_name, edit_cus_email, edit_address;

    private CustomTextView txt_name_err, txt_email_err, txt_addr_err, txt_city_err, txt_pincode_err, txt_addrtype_err;

    /**
     * Email check used with String.matches, so the whole text must fit: letters, digits, dot,
     * underscore or hyphen, then @, lowercase letters, one or more dots, lowercase letters. A
     * domain of three lowercase labels fails, since only one run of dots may sit between two
     * letter runs, and an uppercase domain fails too.
     */
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    private ImageButton back_btn;

    private Spinner spinner_city, spinner_pincode;
    /**
     * One error counter shared by getLocation, getPincode, updateAddress and getDeliveryAddr. Each
     * error adds one and it is never reset here, so errors in earlier requests shrink the resend
     * budget of later ones.
     */
    private int retries;
    /**
     * cityName gains entries on each successful location response, while pinCode is rebuilt from
     * empty on each pincode response.
     */
    private ArrayList<String> cityName, pinCode;

    /**
     * The form container is hidden and progressBar2 shown while edit mode loads the saved address;
     * both flip back on response or final failure.
     */
    private RelativeLayout rela_addnewaddr;
    private ProgressBar progressBar2;

    private Typeface typeface;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionThemeColors = new Session_ThemeColors(AddAddress.this);
        THEME = sessionThemeColors.getTheme();
        // Applied before setContentView so the inflated views pick up the theme's attributes. A
        // missing or non-numeric stored value makes parseInt throw.
        getTheme().applyStyle(Integer.parseInt(THEME.get("THEME")), true);
        setContentView(R.layout.layout_addaddress);

        sessionAppUser = new Session_AppUser(AddAddress.this);
        APPUSER = sessionAppUser.getUserDetails();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Celias_Regular.ttf");

        init();
    }

    /**
     * Finishes this screen when a "clear_all" local broadcast arrives. It is registered at the end
     * of init and unregistered in onDestroy.
     */
    public BroadcastReceiver clearBacktrace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Binds views and listeners, starts the city load, starts the address load in edit mode, and
     * registers the clear_all receiver.
     */
    private void init() {
        btn_addr_continue = findViewById(R.id.btn_addr_continue);

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        radiogroup_addrtype = findViewById(R.id.radiogroup_addrtype);
        radio_home = findViewById(R.id.radio_home);
        radio_home.setTypeface(typeface);
        radio_office = findViewById(R.id.radio_office);
        radio_office.setTypeface(typeface);
        radio_other = findViewById(R.id.radio_other);
        radio_other.setTypeface(typeface);

        edit_cus_name = findViewById(R.id.edit_cus_name);
        edit_cus_email = findViewById(R.id.edit_cus_email);
        edit_address = findViewById(R.id.edit_address);

        txt_name_err = findViewById(R.id.txt_name_err);
        txt_email_err = findViewById(R.id.txt_email_err);
        txt_addr_err = findViewById(R.id.txt_addr_err);
        txt_city_err = findViewById(R.id.txt_city_err);
        txt_pincode_err = findViewById(R.id.txt_pincode_err);
        txt_addrtype_err = findViewById(R.id.txt_addrtype_err);

        progressBar2 = findViewById(R.id.progressBar2);
        rela_addnewaddr = findViewById(R.id.rela_addnewaddr);

        cityName = new ArrayList<>();
        spinner_city = findViewById(R.id.spinner_city);
        spinner_pincode = findViewById(R.id.spinner_pincode);
        // The city request is asynchronous and Volley delivers its response on the main thread
        // after init returns. The selection listener set below is therefore already attached when
        // the adapter lands.
        getLocation();

        // Spinner fires a selection for the first item once an adapter is set, so pincodes for the
        // first city load without any tap.
        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the city text from the spinner's current selection, which here matches the
                // position argument; the text is passed on as getPincode's argument.
                String Location = spinner_city.getItemAtPosition(spinner_city.getSelectedItemPosition()).toString();
                getPincode(Location);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // The launching intent must carry a "bstatus" extra, or this call fails on null. With
        // "edit", the form stays hidden until getDeliveryAddr answers.
        if (getIntent().getStringExtra("bstatus").equals("edit")) {
            rela_addnewaddr.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
            getDeliveryAddr();
        }


        btn_addr_continue.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {

                // Only when name and address are both empty and no type is checked are all five
                // errors shown together, city and pincode included. Any other state hides them
                // first, and the per-field checks below show what still applies.
                if (edit_cus_name.getText().toString().equals("") && edit_address.getText().toString().equals("") &&
                        radiogroup_addrtype.getCheckedRadioButtonId() < 0) {

                    txt_name_err.setVisibility(View.VISIBLE);
                    txt_addr_err.setVisibility(View.VISIBLE);
                    txt_city_err.setVisibility(View.VISIBLE);
                    txt_pincode_err.setVisibility(View.VISIBLE);
                    txt_addrtype_err.setVisibility(View.VISIBLE);
                    txt_name_err.setText("Full name is required");
                    txt_addr_err.setText("Address is required!");
                    txt_city_err.setText("City is required!");
                    txt_pincode_err.setText("Pincode is required!");
                    txt_addrtype_err.setText("Address Type is required!");

                } else {

                    txt_name_err.setVisibility(View.GONE);
                    txt_addr_err.setVisibility(View.GONE);
                    // City and pincode errors use INVISIBLE rather than GONE, so their layout
                    // space stays reserved. Only the all-empty case above, or a spinner with nothing
                    // loaded below, shows them.
                    txt_city_err.setVisibility(View.INVISIBLE);
                    txt_pincode_err.setVisibility(View.INVISIBLE);
                    txt_addrtype_err.setVisibility(View.GONE);

                }

                if (edit_cus_name.getText().toString().equals("")) {
                    txt_name_err.setVisibility(View.VISIBLE);
                    txt_name_err.setText("Full name is required");
                } else {
                    txt_name_err.setVisibility(View.GONE);
                }

                if (edit_address.getText().toString().equals("")) {
                    txt_addr_err.setVisibility(View.VISIBLE);
                    txt_addr_err.setText("Address is required!");
                } else {
                    txt_addr_err.setVisibility(View.GONE);
                }

                // A missing city or a missing pincode both show the pincode message. The city
                // error is not made visible by this check.
                if (spinner_city.getSelectedItem() == null || spinner_pincode.getSelectedItem() == null) {
                    txt_pincode_err.setVisibility(View.VISIBLE);
                    txt_pincode_err.setText("Pincode is required!");
                }

                if (radiogroup_addrtype.getCheckedRadioButtonId() < 0) {
                    txt_addrtype_err.setVisibility(View.VISIBLE);
                    txt_addrtype_err.setText("Address Type is required!");
                } else {
                    txt_addrtype_err.setVisibility(View.GONE);
                }

                // Submission gate: name and address must be non-empty, a type must be checked, and
                // both spinners must have an item. Email is optional.
                if (!edit_cus_name.getText().toString().equals("") && !edit_address.getText().toString().equals("") &&
                        radiogroup_addrtype.getCheckedRadioButtonId() > 0 && spinner_city.getSelectedItem() != null
                        && spinner_pincode.getSelectedItem() != null) {

                    // Empty email passes. Non-empty email must match emailPattern, or the error
                    // shows and nothing is sent.
                    if (!edit_cus_email.getText().toString().equals("") && !edit_cus_email.getText().toString().matches(emailPattern)) {
                        txt_email_err.setVisibility(View.VISIBLE);
                        txt_email_err.setText("Invalid email address!");
                    } else {
                        txt_email_err.setVisibility(View.GONE);
                        // The checked button's id is looked up, and that button's text, Shop,
                        // Hotel or Other, decides which branch below runs and which type string is
                        // sent. Each branch opens a non-cancelable progress dialog that
                        // updateAddress dismisses.
                        int checkedRadioButtonId = radiogroup_addrtype.getCheckedRadioButtonId();
                        radio_home = findViewById(checkedRadioButtonId);
                        radio_office = findViewById(checkedRadioButtonId);
                        radio_other = findViewById(checkedRadioButtonId);

                        if (radio_home.getText().equals("Shop")) {
                            final ProgressDialog pDialog = ProgressDialog.show(AddAddress.this, "",
                                    "Updating address details...", false, false);
                            updateAddress("Shop", pDialog);
                        }
                        if (radio_office.getText().equals("Hotel")) {
                            final ProgressDialog pDialog = ProgressDialog.show(AddAddress.this, "",
                                    "Updating address details...", false, false);
                            updateAddress("Hotel", pDialog);
                        }
                        if (radio_other.getText().equals("Other")) {
                            final ProgressDialog pDialog = ProgressDialog.show(AddAddress.this, "",
                                    "Updating address details...", false, false);
                            updateAddress("Other", pDialog);
                        }
                    }
                }
            }
        });

        //CLEAR BACKTRACE
        LocalBroadcastManager.getInstance(this).registerReceiver(clearBacktrace, new IntentFilter("clear_all"));
    }

    /**
     * Fills the city spinner from the server. Every error, connection or otherwise, re-issues the
     * same request immediately, VollyNetwork.RETRIES times at most in all; then a toast shows.
     */
    private void getLocation() {
        // GET with no parameters. The body is expected as {"result":[{"name":...},...]}, and each
        // name becomes one spinner entry in server order.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://shop-backend.example/androiddata/get_all_location_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jArray = jobj.getJSONArray("result");
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject object = jArray.getJSONObject(i);
                                String data = object.getString("name");
                                cityName.add(data);

                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddAddress.this,
                                    android.R.layout.simple_spinner_dropdown_item, cityName);
                            // A malformed body skips this line, so the city spinner stays empty
                            // and no pincode request follows.
                            spinner_city.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Post-increment compares the old count. With RETRIES set to N, errors seen at
                // counts 0 to N-1 resend and the one at count N shows the toast, so at most N
                // resends. Both remaining branches resend the same way, whatever kind of error
                // arrived.
                if (retries++ >= VollyNetwork.RETRIES) {
                    Toast.makeText(AddAddress.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    getLocation();
                } else {
                    getLocation();
                }
            }
        });
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The parameter holds the selected city text, not a pincode. It is posted under the key
     * "location" and the server answers with that city's pincodes.
     */
    private void getPincode(final String PINCODE) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/androiddata/get_all_pincode_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Rebuilt on each response, so choosing another city replaces the pincode
                        // list rather than appending to it.
                        pinCode = new ArrayList<String>();
                        try {
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jArray = jobj.getJSONArray("result");
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject object = jArray.getJSONObject(i);
                                String data = object.getString("pincode");
                                pinCode.add(data);

                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddAddress.this,
                                    android.R.layout.simple_spinner_dropdown_item, pinCode);
                            spinner_pincode.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same counting as in getLocation, drawn from the same shared counter.
                if (retries++ >= VollyNetwork.RETRIES) {
                    Toast.makeText(AddAddress.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    getPincode(PINCODE);
                } else {
                    getPincode(PINCODE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("location", PINCODE);
                return hashMap;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the form with the given type. The dialog passed in is dismissed on both success and
     * error.
     */
    private void updateAddress(final String ADDRTYPE, final ProgressDialog pDialog) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/androiddata/update_customer_address_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not read; any response Volley delivers as a success
                        // dismisses the dialog and leaves the screen through onBackPressed.
                        pDialog.dismiss();
                        onBackPressed();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry passes the same dialog, which is now dismissed, so no progress dialog
                // is shown while it resends. After VollyNetwork.RETRIES resends a toast shows.
                pDialog.dismiss();
                // Here the check reads the old count before adding one: with N allowed, counts 0
                // to N-1 resend, and the next error shows the toast.
                if (retries++ < VollyNetwork.RETRIES) {
                    updateAddress(ADDRTYPE, pDialog);
                } else {
                    Toast.makeText(AddAddress.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the fields are read at send
                // time, and each resend reads them again rather than reusing the values present
                // when continue was tapped.
                hashMap.put("pnum", APPUSER.get("pnum"));
                hashMap.put("cusname", edit_cus_name.getText().toString());
                hashMap.put("cusemail", edit_cus_email.getText().toString());
                hashMap.put("address", edit_address.getText().toString());
                // Non-null on the first send, since the continue gate required both spinner items.
                hashMap.put("city", spinner_city.getSelectedItem().toString());
                hashMap.put("pincode", spinner_pincode.getSelectedItem().toString());
                hashMap.put("addrtype", ADDRTYPE);
                return hashMap;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Loads the user's saved delivery address by "pnum" to prefill the form in edit mode. Errors
     * re-issue the request the same way as getLocation; then the empty form shows.
     */
    private void getDeliveryAddr() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop-backend.example/androiddata/get_all_delivery_addr_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The form is shown before parsing, so a malformed or empty reply still
                        // leaves a visible, editable form.
                        rela_addnewaddr.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray jArray = jObj.getJSONArray("result");
                            // Only the first result is used. An empty array throws here, the catch
                            // prints it, and the fields stay blank.
                            JSONObject object = jArray.getJSONObject(0);
                            edit_cus_name.setText(object.getString("name"));
                            edit_cus_email.setText(object.getString("email"));
                            edit_address.setText(object.getString("address"));

                            // The radio buttons are checked by the stored type text "Shop",
                            // "Hotel" or "Other", as saved. Any other value leaves the group unchecked.
                            if (object.getString("type").equals("Shop")) {
                                // These fields still refer to the buttons bound in init when this
                                // response arrives before any continue tap.
                                radio_home.setChecked(true);
                            }
                            if (object.getString("type").equals("Hotel")) {
                                radio_office.setChecked(true);
                            }
                            if (object.getString("type").equals("Other")) {
                                radio_other.setChecked(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < VollyNetwork.RETRIES) {
                    getDeliveryAddr();
                } else {
                    rela_addnewaddr.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.GONE);
                    Toast.makeText(AddAddress.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                // Only the user's pnum is sent; the server picks the address to return from it.
                hashMap.put("pnum", APPUSER.get("pnum"));
                return hashMap;
            }
        };
        VollyNetwork.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of init, so the receiver no longer refers to this
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearBacktrace);
    }
}
