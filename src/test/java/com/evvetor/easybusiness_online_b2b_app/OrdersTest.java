/*
 * Checks the order, dealer and information screens for a user logged in to store S100 before each
 * test. Orders and an address are put on the server with post in the form the app sends them, and
 * the screens load them back. The tests check lists, details and summaries, buy-again into the
 * cart, and switching dealers. They also check failure handling after retries, and the web pages
 * and chat screen reached from home.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.view.ChatActivity;
import com.evvetor.easybusiness_online_b2b_app.view.DealersActivity;
import com.evvetor.easybusiness_online_b2b_app.view.MyCart;
import com.evvetor.easybusiness_online_b2b_app.view.MyOrders;
import com.evvetor.easybusiness_online_b2b_app.view.OrderDetails;
import com.evvetor.easybusiness_online_b2b_app.view.PrivacyPolicy;
import com.evvetor.easybusiness_online_b2b_app.view.ProductDetails;
import com.evvetor.easybusiness_online_b2b_app.view.TermsOfUse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends StandIn {

    @Before
    public void chooseStore() {
        // Every test starts with a session for S100 (Fresh Mart) on the GREEN theme, so checks for
        // S200 or INDIGO show that a switch happened.
        logIn("9876543210", "S100", "Fresh Mart", R.style.GREEN, "#4CAF50", "order");
    }

    /** An order of one line as PaymentMethod sends it. */
    private static void placeOrder(String store, String pid, String qty, String price, String coupon, String shipping, String total) throws Exception {
        // The JSON holds one line item under "result"; the rest of the order travels as form
        // fields, with total sent as the subtotal field.
        String line = "{\"result\":[{\"prodID\":\"" + pid + "\",\"prodQTY\":\"" + qty + "\",\"prodPRICE\":\"" + price + "\"}]}";
        post("ins_orders_data", "jsonorder", line, "pnum", "9876543210", "subtotal", total, "ccode", coupon, "scost", shipping, "storeuid", store);
    }

    @Test
    public void myOrdersListsThisStoresOrdersAndOpensTheirDetails() throws Exception {
        // Order numbers run across stores in placement order, so these become 1001 (S100), 1002
        // (S200) and 1003 (S100); only the two S100 orders are listed.
        placeOrder("S100", "101", "1", "420", "FLAT50", "40.0", "410.0");
        placeOrder("S200", "201", "1", "236", "", "10.0", "246.0");
        placeOrder("S100", "107", "2", "112", "", "40.0", "264.0");
        final MyOrders screen = Robolectric.buildActivity(MyOrders.class).setup().get();
        final RecyclerView orders = screen.findViewById(R.id.recyclerview_myorders);
        // The wait also needs the second row laid out, because a row counted by the adapter may
        // not have a view yet.
        await(() -> count(orders) == 2 && orders.getLayoutManager().findViewByPosition(1) != null);
        View second = orders.getLayoutManager().findViewByPosition(1);
        assertEquals("#1003", text(second, R.id.txt_orderno));
        assertEquals("₹264.00", text(second, R.id.txt_ototal).replace(" ", ""));
        assertEquals("Processing", text(second, R.id.txt_order_processing));
        assertEquals(View.GONE, screen.findViewById(R.id.line_noorders).getVisibility());

        // The details intent carries the order number and the total as placed, "410.0" rather than
        // a formatted amount.
        clickRow(orders, 0, R.id.btn_vieworderdetails);
        Intent details = started(screen, OrderDetails.class);
        assertEquals("1001", details.getStringExtra("orderNo"));
        assertEquals("410.0", details.getStringExtra("orderTotal"));
    }

    @Test
    public void noOrdersShowsItsPanel() throws Exception {
        final MyOrders screen = Robolectric.buildActivity(MyOrders.class).setup().get();
        // With no orders the panel shows once loading ends, and continue shopping finishes the
        // screen.
        await(() -> screen.findViewById(R.id.line_noorders).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.contshoppingbtn));
        assertTrue(screen.isFinishing());
    }

    /**
     * Opens OrderDetails with the order number and total MyOrders sends, plus a fixed id and date.
     */
    private OrderDetails details(String orderNo, String total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetails.class)
                .putExtra("orderNo", orderNo).putExtra("orderId", "1").putExtra("orderTotal", total).putExtra("orderDate", "2026-12-17");
        return Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
    }

    @Test
    public void orderDetailsShowsProductsDeliveryAndSummary() throws Exception {
        // The saved address supplies the delivery text: the name first, then the type with the
        // street, then the city and the pincode on their own lines.
        post("update_customer_address_data", "pnum", "9876543210", "cusname", "Asha Traders", "cusemail", "",
                "address", "12 Market Road", "city", "Pune", "pincode", "411001", "addrtype", "Shop");
        placeOrder("S100", "101", "1", "420", "FLAT50", "40.0", "410.0");
        placeOrder("S100", "107", "2", "112", "", "40.0", "264.0");

        final OrderDetails withCoupon = details("1001", "410.0");
        final RecyclerView products = withCoupon.findViewById(R.id.recyclerview_order_products);
        final View root = withCoupon.getWindow().getDecorView();
        // Waits for the product row and both text blocks, which can fill in at different times.
        await(() -> count(products) == 1 && !text(root, R.id.txt_ordersammry).isEmpty() && !text(root, R.id.txt_paymentinfo).isEmpty()
                && products.getLayoutManager().findViewByPosition(0) != null);
        assertEquals("Cash on Delivery", text(root, R.id.txt_paymentinfo));
        assertEquals("Asha Traders\nShop: 12 Market Road\nPune\n411001", text(root, R.id.txt_deliberyaddr));
        // The summary for 1001 is the 420.0 subtotal plus 40 shipping minus the FLAT50 discount of
        // 50, giving 410.00. "₹ " is collapsed so spacing in the currency format does not matter.
        assertEquals("Sub Total - 420.0\n40\nFLAT50 - 50\n(Inclusive of all taxes) ₹410.00", text(root, R.id.txt_ordersammry).replace("₹ ", "₹"));
        assertEquals("Order no - #1001", text(root, R.id.txt_ono));

        View row = products.getLayoutManager().findViewByPosition(0);
        assertEquals("Basmati Rice", text(row, R.id.txt_proname));
        // Returns are not handled in the app; the button only shows a toast.
        click(row.findViewById(R.id.btn_return));
        assertEquals("Please login into the Easy Business website to return this product.", ShadowToast.getTextOfLatestToast());

        final View without = details("1002", "264.0").getWindow().getDecorView();
        await(() -> !text(without, R.id.txt_ordersammry).isEmpty());
        // Order 1002 has two items at 112, so the subtotal is 224.0, and adding 40 gives 264.00;
        // with no coupon the discount line is left out.
        assertEquals("Sub Total - 224.0\n40\n(Inclusive of all taxes) ₹264.00", text(without, R.id.txt_ordersammry).replace("₹ ", "₹"));
    }

    @Test
    public void buyAgainAddsTheProductToTheCartAtItsPrice() throws Exception {
        placeOrder("S100", "101", "1", "420", "", "40.0", "460.0");
        OrderDetails order = details("1001", "460.0");
        // Buy again opens ProductDetails for pid 101, and adding from there puts it in the cart at
        // the ordered price of 420.
        clickRow(order.findViewById(R.id.recyclerview_order_products), 0, R.id.btn_buyagain);
        ProductDetails product = next(order, ProductDetails.class);
        assertEquals("101", product.getIntent().getStringExtra("pid"));
        click(product.findViewById(R.id.btn_add));

        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        RecyclerView rows = cart.findViewById(R.id.mycartrecyclerview);
        assertEquals("Basmati Rice", text(rows.getChildAt(0), R.id.mc_pro_name));
        assertEquals("₹420.00", text(rows.getChildAt(0), R.id.mc_pro_price).replace(" ", ""));
        assertEquals("₹420.00", text(cart, R.id.subtotal_cost).replace(" ", ""));
        assertEquals("472.5", new CartDatabase(cart).getAllOrders().get(0).getSQL_GTP());
    }

    /**
     * Opens DealersActivity and waits for its three dealers with the third row laid out, so rows 0
     * to 2 can be clicked.
     */
    private DealersActivity dealers() throws Exception {
        final DealersActivity screen = Robolectric.buildActivity(DealersActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview_dealers);
        await(() -> count(list) == 3 && list.getLayoutManager().findViewByPosition(2) != null);
        return screen;
    }

    @Test
    public void dealersSwitchToAnotherOpenStore() throws Exception {
        // A cart item and an earlier home screen exist so the test can see the switch empty the
        // cart and finish the old home.
        addToCart("101", "Basmati Rice", "5", "400", "420", 1);
        EasyBusiness oldHome = Robolectric.buildActivity(EasyBusiness.class).setup().get();
        DealersActivity screen = dealers();
        RecyclerView list = screen.findViewById(R.id.recyclerview_dealers);
        // Row 0 is the current store, marked with the grey background and showing its city.
        View current = list.getLayoutManager().findViewByPosition(0);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.grey_primary),
                ((ColorDrawable) current.findViewById(R.id.rela_cityname).getBackground()).getColor());
        assertEquals("Pune", text(current, R.id.txt_city));

        // Choosing the current dealer again only shows a toast.
        clickRow(list, 0, R.id.cardview_dealers);
        assertEquals("You have already selected this dealer!", ShadowToast.getTextOfLatestToast());

        // No on the confirm dialog keeps S100 and the cart; the looper is advanced so work posted
        // after the click has run.
        clickRow(list, 1, R.id.cardview_dealers);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("S100", new Session_AppUser(screen).getUserDetails().get("store_uid"));
        assertFalse(new CartDatabase(screen).getAllOrders().isEmpty());

        // Yes logs in to S200: the session gets the new uid with the same phone, the theme becomes
        // INDIGO, the cart is cleared, and EasyBusiness starts while both old screens finish.
        clickRow(list, 1, R.id.cardview_dealers);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("You want to login into this dealer!", text(confirm.getWindow().getDecorView(), R.id.txt_subtitle));
        click(confirm.findViewById(R.id.btn_yes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("S200", new Session_AppUser(screen).getUserDetails().get("store_uid"));
        assertEquals("9876543210", new Session_AppUser(screen).getUserDetails().get("pnum"));
        assertEquals(String.valueOf(R.style.INDIGO), new Session_ThemeColors(screen).getTheme().get("THEME"));
        assertTrue(new CartDatabase(screen).getAllOrders().isEmpty());
        started(screen, EasyBusiness.class);
        assertTrue(screen.isFinishing() && oldHome.isFinishing());
    }

    @Test
    public void aDealerRowReusedForAnotherStoreLosesTheHighlight() throws Exception {
        // Rebinding the highlighted holder to position 1 is what RecyclerView does when it reuses
        // a row. Binding must clear the background, or a reused row would still look selected.
        RecyclerView list = dealers().findViewById(R.id.recyclerview_dealers);
        RecyclerView.ViewHolder active = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(active, 1);
        assertNull(active.itemView.findViewById(R.id.rela_cityname).getBackground());
    }

    @Test
    public void serverErrorsAreResentThreeTimesThenTheUserIsTold() throws Exception {
        // Each screen must stop after one send plus VollyNetwork.RETRIES resends. Dealers hide the
        // loader and show a toast, and orders show the no-connection dialog.
        AtomicInteger requests = failing();
        DealersActivity dealers = Robolectric.buildActivity(DealersActivity.class).setup().get();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertEquals(View.GONE, dealers.findViewById(R.id.rela_loader).getVisibility());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());

        requests.set(0);
        Robolectric.buildActivity(MyOrders.class).setup();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_nonet_title));

        requests.set(0);
        // The toast is reset so the final check can only pass on a toast from OrderDetails, whose
        // requests add up to 3 + RETRIES.
        ShadowToast.reset();
        details("1001", "410.0");
        assertSettlesAt(requests::get, 3 + VollyNetwork.RETRIES);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedDealerOnlyShowsItsToast() throws Exception {
        DealersActivity screen = dealers();
        // Row 2 is Corner Shop. After Yes, the closed store only gets a toast, the session stays
        // on S100, and the screen stays open.
        clickRow(screen.findViewById(R.id.recyclerview_dealers), 2, R.id.cardview_dealers);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertEquals("Ooops, Corner Shop dealer is closed please contact dealer for more information.", ShadowToast.getTextOfLatestToast());
        assertEquals("S100", new Session_AppUser(screen).getUserDetails().get("store_uid"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void informationScreensLoadTheirPagesAndChatShowsItsViews() throws Exception {
        // Each information screen loads its fixed page into its WebView.
        WebView policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get().findViewById(R.id.webview_privacypolicy);
        assertEquals("https://policy-host.example/common/ppolicy", shadowOf(policy).getLastLoadedUrl());
        WebView terms = Robolectric.buildActivity(TermsOfUse.class).setup().get().findViewById(R.id.webview_termsofuse);
        assertEquals("https://terms.example/common/termsouse", shadowOf(terms).getLastLoadedUrl());

        final EasyBusiness home = Robolectric.buildActivity(EasyBusiness.class).setup().get();
        // Opens the home menu and fires its third item directly through the listener. That item
        // must start ChatActivity for the logged-in number.
        click(home.findViewById(R.id.imgbtn_menu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        ChatActivity chat = next(home, ChatActivity.class);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_listview).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_send).getVisibility());
        assertEquals("9876543210", chat.getUserPnum());
    }
}
