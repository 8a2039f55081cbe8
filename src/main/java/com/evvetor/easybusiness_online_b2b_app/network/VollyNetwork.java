package com.evvetor.easybusiness_online_b2b_app.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one request queue every screen adds its requests to.
 * When the system property "easybusiness.server" names a base URL (such as http://127.0.0.1:8080),
 * each request goes there instead, with its path and query kept.
 */
public class VollyNetwork extends Application {

    public static final String TAG = VollyNetwork.class.getSimpleName();
    public static final String SERVER_SETTING = "easybusiness.server";
    /** How many times a screen resends a failed request on its own before it tells the user. */
    public static final int RETRIES = 3;

    private static VollyNetwork mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized VollyNetwork getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return serverUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Puts the set base URL in place of the scheme and host of the code's own URL.
     */
    static String serverUrl(String url) {
        String base = System.getProperty(SERVER_SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }
}
