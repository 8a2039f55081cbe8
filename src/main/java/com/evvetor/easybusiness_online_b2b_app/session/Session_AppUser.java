/*
 * Stores the logged-in retailer's phone number and chosen store (uid, name, phone) in a private
 * SharedPreferences file, along with a logged-in flag. createUserLoginSession writes all of them
 * together, getUserDetails reads them back into a map keyed by the public KEY_ names, and
 * logoutUser wipes the whole file.
 */
package com.evvetor.easybusiness_online_b2b_app.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The logged-in retailer: the phone number and the store chosen, kept in SharedPreferences.
 */
public class Session_AppUser {

    private static final String PREF_NAME = "EasyBusinessAppUser";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    public static final String KEY_PNUM = "pnum";
    public static final String KEY_STORE_UID = "store_uid";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_PNUM = "store_pnum";

    private SharedPreferences pref;

    public Session_AppUser(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to disk before returning, so a screen started right after this call reads the
     * new values.
     */
    public void createUserLoginSession(String pnum, String storeUid, String storeName, String storePnum) {
        pref.edit()
                .putBoolean(IS_USER_LOGIN, true)
                .putString(KEY_PNUM, pnum)
                .putString(KEY_STORE_UID, storeUid)
                .putString(KEY_STORE_NAME, storeName)
                .putString(KEY_STORE_PNUM, storePnum)
                .commit();
    }

    /**
     * Each key is always present in the map; it maps to null when nothing is saved, for example
     * after logoutUser.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_PNUM, pref.getString(KEY_PNUM, null));
        user.put(KEY_STORE_UID, pref.getString(KEY_STORE_UID, null));
        user.put(KEY_STORE_NAME, pref.getString(KEY_STORE_NAME, null));
        user.put(KEY_STORE_PNUM, pref.getString(KEY_STORE_PNUM, null));
        return user;
    }

    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    public void logoutUser() {
        // clear also removes IS_USER_LOGIN, so isUserLoggedIn returns false afterwards.
        pref.edit().clear().commit();
    }
}
