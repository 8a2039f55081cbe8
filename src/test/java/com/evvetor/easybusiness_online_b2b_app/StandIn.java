package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StoreServer;

/**
 * Runs each test against the server stand-in on 127.0.0.1, with the app pointed at it.
 */
public abstract class StandIn {

    protected StoreServer server;
    private HttpServer broken;

    @Before
    public void startServer() throws Exception {
        // Robolectric leaves earlier tests' screens open: their receivers go with the old manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new StoreServer(StoreServer.SEED);
        System.setProperty(VollyNetwork.SERVER_SETTING, server.start());
    }

    @After
    public void stopServer() {
        VollyNetwork.getInstance().getRequestQueue().stop();
        System.clearProperty(VollyNetwork.SERVER_SETTING);
        server.stop();
        if (broken != null) {
            broken.stop(0);
        }
    }

    /** Points the app at a server that answers each request with status 500, and answers how many it got. */
    protected AtomicInteger failing() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        System.setProperty(VollyNetwork.SERVER_SETTING, "http://127.0.0.1:" + broken.getAddress().getPort());
        return requests;
    }

    /** Waits until the count reaches this value (such as the failing server's requests), then checks that it stays there. */
    protected static void assertSettlesAt(Callable<Integer> count, int expected) throws Exception {
        await(() -> count.call() >= expected);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        assertEquals(expected, (int) count.call());
    }

    /** Posts form fields to a path of the stand-in, as the app does, and answers its reply. */
    protected static String post(String name, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(VollyNetwork.SERVER_SETTING) + "/androiddata/" + name + ".php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return reply.hasNext() ? reply.next() : "";
        }
    }

    /** A cart row as the product lists write it: unit prices without and with GST, and the line total. */
    protected static void addToCart(String pid, String name, String gst, String price, String gstPrice, int qty) {
        String total = String.valueOf(Double.parseDouble(gstPrice) * qty);
        new CartDatabase(RuntimeEnvironment.getApplication()).insProducts(new ProductsSQL(pid, name, "M" + pid, "1000", gst, price, gstPrice,
                String.valueOf(qty), "0", "", total, total));
    }

    /** A logged-in retailer who chose this store, with the store's theme. */
    protected static void logIn(String pnum, String storeUid, String storeName, int style, String color, String type) {
        new Session_AppUser(RuntimeEnvironment.getApplication()).createUserLoginSession(pnum, storeUid, storeName, "9800000000");
        new Session_ThemeColors(RuntimeEnvironment.getApplication()).createTheme(String.valueOf(style), color, color, type);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of a TextView below this view, trimmed, with non-breaking spaces as spaces. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Clicks a view and runs what the click posted (local broadcasts among it). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of this id in the row at this position of a list. */
    protected static void clickRow(RecyclerView list, int position, int viewId) throws Exception {
        await(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        click(row.getId() == viewId ? row : row.findViewById(viewId));
    }

    /** Starts the activity this one asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The intent of the activity this one asked for, which must be of this class. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return intent;
    }
}
