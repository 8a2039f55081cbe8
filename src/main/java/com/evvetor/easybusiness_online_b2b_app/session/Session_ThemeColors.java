/*
 * Stores the chosen store's style id, two primary colours and store type in a private
 * SharedPreferences file. createTheme writes all four at once, and getTheme reads them back with
 * defaults, so callers get a usable map before any store has been chosen. EasyBusiness reads the
 * THEME entry and the STORETYPE entry from this map.
 */
package com.evvetor.easybusiness_online_b2b_app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvetor.easybusiness_online_b2b_app.R;

import java.util.HashMap;

/**
 * The chosen store's theme: its style id (as text), primary colours and store type, kept in
 * SharedPreferences. Before any store is chosen it answers the app's own blue theme.
 */
public class Session_ThemeColors {

    private static final String PREF_NAME = "EasyBusinessTheme";
    public static final String KEY_THEME = "THEME";
    public static final String KEY_PRIMARYCOLOR = "PRIMARYCOLOR";
    public static final String KEY_PRIMARYDARKCOLOR = "PRIMARYDARKCOLOR";
    public static final String KEY_STORETYPE = "STORETYPE";

    private SharedPreferences pref;

    public Session_ThemeColors(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * styleId must be a style resource id written as decimal text, because readers parse it with
     * Integer.parseInt.
     */
    public void createTheme(String styleId, String pcolor, String pdcolor, String type) {
        pref.edit()
                .putString(KEY_THEME, styleId)
                .putString(KEY_PRIMARYCOLOR, pcolor)
                .putString(KEY_PRIMARYDARKCOLOR, pdcolor)
                .putString(KEY_STORETYPE, type)
                .commit();
    }

    public HashMap<String, String> getTheme() {
        HashMap<String, String> theme = new HashMap<>();
        // The blue style's id is stored as text so it parses the same way as a saved style id; the
        // colours default to matching hex strings.
        theme.put(KEY_THEME, pref.getString(KEY_THEME, String.valueOf(R.style.BLUE)));
        theme.put(KEY_PRIMARYCOLOR, pref.getString(KEY_PRIMARYCOLOR, "#2196F3"));
        theme.put(KEY_PRIMARYDARKCOLOR, pref.getString(KEY_PRIMARYDARKCOLOR, "#1976D2"));
        // The empty default means a store that has not been chosen is never treated as
        // "productlisting".
        theme.put(KEY_STORETYPE, pref.getString(KEY_STORETYPE, ""));
        return theme;
    }
}
