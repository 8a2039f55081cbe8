/*
 * Robolectric tests that drive the browsing screens (home, category and tab product lists, search
 * and product details) after a store has been logged in. Each test builds an activity, waits until
 * its lists reach fixed expected sizes, then clicks rows, buttons and popup menu items. It checks
 * the intents started, the cart badge and the rows stored in CartDatabase. Private builders supply
 * the launch intents for the category, tab and product screens, and cart() rereads the database at
 * each step so assertions see what the screens wrote. Further tests cover failing requests, stale
 * pages and receivers left registered after a screen closes.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.view.AcLogin;
import com.evvetor.easybusiness_online_b2b_app.view.AddAddress;
import com.evvetor.easybusiness_online_b2b_app.view.BillingAddress;
import com.evvetor.easybusiness_online_b2b_app.view.CategoryProducts;
import com.evvetor.easybusiness_online_b2b_app.view.ChatActivity;
import com.evvetor.easybusiness_online_b2b_app.view.DealersActivity;
import com.evvetor.easybusiness_online_b2b_app.view.EmptyCart;
import com.evvetor.easybusiness_online_b2b_app.view.MyCart;
import com.evvetor.easybusiness_online_b2b_app.view.MyOrders;
import com.evvetor.easybusiness_online_b2b_app.view.OTPCode;
import com.evvetor.easybusiness_online_b2b_app.view.OrderDetails;
import com.evvetor.easybusiness_online_b2b_app.view.PaymentMethod;
import com.evvetor.easybusiness_online_b2b_app.view.PhoneNumber;
import com.evvetor.easybusiness_online_b2b_app.view.PrivacyPolicy;
import com.evvetor.easybusiness_online_b2b_app.view.ProductDetails;
import com.evvetor.easybusiness_online_b2b_app.view.ProductSeeAll;
import com.evvetor.easybusiness_online_b2b_app.view.SearchProducts;
import com.evvetor.easybusiness_online_b2b_app.view.TermsOfUse;
import com.evvetor.easybusiness_online_b2b_app.view.ZoomImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StandIn {

    /**
     * Every test starts logged in to store S100 in "order" mode with colour #4CAF50; the strip
     * tests compare marked rows against that same colour, and aViewOnlyStoreAddsNothing logs in
     * again in "productlisting" mode.
     */
    @Before
    public void chooseStore() {
        logIn("9876543210", "S100", "Fresh Mart", R.style.GREEN, "#4CAF50", "order");
    }

    /**
     * Builds the home screen through setup() and waits until all three lists are filled: three
     * categories, four products in the first tab and one tab row. Tests that click rows by
     * position rely on these counts, since clicking earlier would find no row at the position
     * used.
     */
    private EasyBusiness home() throws Exception {
        final EasyBusiness home = Robolectric.buildActivity(EasyBusiness.class).setup().get();
        await(() -> count(home.findViewById(R.id.recyclerview_categories)) == 3
                && count(home.findViewById(R.id.recyclerview_firsttab)) == 4 && count(home.findViewById(R.id.recyclerview_tabs)) == 1);
        return home;
    }

    /**
     * Opens a fresh CartDatabase on each call, so every assertion reads the rows the screens have
     * written up to that moment instead of a list captured earlier.
     */
    private static List<ProductsSQL> cart() {
        return new CartDatabase(RuntimeEnvironment.getApplication()).getAllOrders();
    }

    @Test
    public void homeCountsTheCartAndOpensEachScreen() throws Exception {
        // Seeds one cart row before home is built: quantity 3 at 420 each with line totals of
        // 1260.0, so the badge must read 3 as soon as home opens.
        new CartDatabase(RuntimeEnvironment.getApplication()).insProducts(new ProductsSQL("101", "Basmati Rice", "BR5", "1006", "5", "400", "420", "3", "7", "", "1260.0", "1260.0"));
        EasyBusiness home = home();
        assertEquals("3", text(home, R.id.item_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgbtn_indicator).getVisibility());

        // Row 1 of the categories is the second category; its intent must carry id "2" and name
        // "Oils".
        clickRow(home.findViewById(R.id.recyclerview_categories), 1, R.id.linear_category);
        Intent category = started(home, CategoryProducts.class);
        assertEquals("2", category.getStringExtra("cid"));
        assertEquals("Oils", category.getStringExtra("cname"));
        clickRow(home.findViewById(R.id.recyclerview_tabs), 0, R.id.btn_seeall);
        assertEquals("2", started(home, ProductSeeAll.class).getStringExtra("tab_id"));
        click(home.findViewById(R.id.imgbtn_search));
        started(home, SearchProducts.class);
        click(home.findViewById(R.id.btn_cart));
        started(home, MyCart.class);

        // The order of this array must match popup menu items 0 to 4, since item i is clicked and
        // screens[i] is expected to start; item 5 is logout, tested on its own.
        Class<?>[] screens = {MyOrders.class, DealersActivity.class, ChatActivity.class, PrivacyPolicy.class, TermsOfUse.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened each round because getLatestPopupMenu returns the menu shown
            // last, and the item listener is called directly instead of tapping a menu view.
            click(home.findViewById(R.id.imgbtn_menu));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            started(home, screens[i].asSubclass(Activity.class));
        }
    }

    /** A header with products in the cart: the title (or search field) has room and the count is drawn inside the window. */
    private static void assertHeader(Activity screen, int titleId) {
        View count = screen.findViewById(R.id.item_count);
        int[] at = new int[2];
        // getLocationInWindow fills at with the x and y of the count; only x is checked, so the
        // count must start at or right of the left edge and end within the width of the decor
        // view.
        count.getLocationInWindow(at);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(screen.findViewById(titleId).getWidth() > 0);
        assertTrue(at[0] >= 0 && at[0] + count.getWidth() <= screen.getWindow().getDecorView().getWidth());
    }

    @Test
    public void headersKeepTheirTitleBesideTheCartCount() throws Exception {
        // Two units of rice in the cart keep the badge visible, so every header below is checked
        // with the count showing.
        addToCart("101", "Basmati Rice", "5", "400", "420", 2);
        EasyBusiness home = home();
        assertHeader(home, R.id.txt_storename);
        clickRow(home.findViewById(R.id.recyclerview_categories), 0, R.id.linear_category);
        // Each screen is reached from home by its own click, so the header is checked as the user
        // meets it.
        assertHeader(next(home, CategoryProducts.class), R.id.appbar_name);
        clickRow(home.findViewById(R.id.recyclerview_tabs), 0, R.id.btn_seeall);
        assertHeader(next(home, ProductSeeAll.class), R.id.appbar_name);
        click(home.findViewById(R.id.imgbtn_search));
        assertHeader(next(home, SearchProducts.class), R.id.searchview_products);
        clickRow(home.findViewById(R.id.recyclerview_firsttab), 0, R.id.prod_cardview_id);
        assertHeader(next(home, ProductDetails.class), R.id.appbar_name);
        // BillingAddress is built directly rather than reached by a click; its title view is
        // R.id.mycart.
        assertHeader(Robolectric.buildActivity(BillingAddress.class).setup().get(), R.id.mycart);
    }

    @Test
    public void logoutEndsTheSessionAndEmptiesTheCart() throws Exception {
        // One unit of rice gives logout a cart to clear.
        new CartDatabase(RuntimeEnvironment.getApplication()).insProducts(new ProductsSQL("101", "Basmati Rice", "BR5", "1006", "5", "400", "420", "1", "7", "", "420.0", "420.0"));
        EasyBusiness home = home();
        click(home.findViewById(R.id.imgbtn_menu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 5 is the logout entry. The first round answers No to the confirmation dialog, so
        // the session must survive; the same listener is then called again for the Yes round
        // without reopening the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(5));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertTrue(new Session_AppUser(home).isUserLoggedIn());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(5));
        // Yes must end the session, empty the cart, start AcLogin and finish home, each checked
        // below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertFalse(new Session_AppUser(home).isUserLoggedIn());
        assertTrue(cart().isEmpty());
        started(home, AcLogin.class);
        assertTrue(home.isFinishing());
    }

    /** Add, plus, minus and minus again on the first product of a list, with the badge of the screen. */
    private void stepThrough(Activity screen, RecyclerView list, String price) throws Exception {
        // Works on position 0 only; the caller must have waited for that row to be laid out, or
        // findViewByPosition returns null.
        View row = list.getLayoutManager().findViewByPosition(0);
        TextView badge = screen.findViewById(R.id.item_count);
        // Adding swaps the add button for the plus/minus group with count 1 and sets the screen
        // badge to 1.
        click(row.findViewById(R.id.btn_add));
        assertEquals(View.VISIBLE, row.findViewById(R.id.relative_plusminusbtn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.relative_addbtn).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_count)).getText().toString());
        assertEquals("1", badge.getText().toString());
        // Rebinding the same holder to position 1 must bring back the add button, proving the bind
        // sets the buttons from that product instead of keeping the state left by the click;
        // binding to 0 again restores the row for the steps below.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.relative_addbtn).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 0);

        click(row.findViewById(R.id.btn_plus));
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_count)).getText().toString());
        assertEquals("2", badge.getText().toString());
        // The cart row's PTP field is compared as a number: two units must give twice the price
        // within 0.001, for example 840 for a price of 420.
        assertEquals(2 * Double.parseDouble(price), Double.parseDouble(cart().get(0).getSQL_PTP()), 0.001);

        click(row.findViewById(R.id.btn_minus));
        assertEquals(Double.parseDouble(price), Double.parseDouble(cart().get(0).getSQL_PTP()), 0.001);
        // The second minus from one unit removes the product: the row must show the add button
        // again, the cart table must be empty and the badge hidden.
        click(row.findViewById(R.id.btn_minus));
        assertEquals(View.VISIBLE, row.findViewById(R.id.relative_addbtn).getVisibility());
        assertTrue(cart().isEmpty());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void eachProductListAddsToTheCart() throws Exception {
        EasyBusiness home = home();
        final RecyclerView firstTab = home.findViewById(R.id.recyclerview_firsttab);
        // The first tab's row must be laid out before stepThrough takes position 0.
        await(() -> firstTab.getLayoutManager().findViewByPosition(0) != null);
        stepThrough(home, firstTab, "420");

        final RecyclerView tabRow = home.findViewById(R.id.recyclerview_tabs);
        // The tab row holds a nested list, so the test waits for the tab's own first row and then
        // for five products inside it before reaching into its inner RecyclerView.
        await(() -> tabRow.getLayoutManager().findViewByPosition(0) != null
                && count(tabRow.getLayoutManager().findViewByPosition(0).findViewById(R.id.recyclerview_products)) == 5);
        final RecyclerView tabProducts = tabRow.getLayoutManager().findViewByPosition(0).findViewById(R.id.recyclerview_products);
        await(() -> tabProducts.getLayoutManager().findViewByPosition(0) != null);
        // The nested tab list's first product costs 147, so two units must total 294.
        stepThrough(home, tabProducts, "147");

        // The same steps run on the category screen, where the first product is again 420.
        CategoryProducts category = categoryProducts();
        stepThrough(category, category.findViewById(R.id.recyclerview_catproducts), "420");
    }

    @Test
    public void aViewOnlyStoreAddsNothing() throws Exception {
        // Logging in again replaces the store chosen in chooseStore with a view-only one; its home
        // is built by hand because home() waits for counts that belong to the first store.
        logIn("9123456780", "S400", "Show Room", R.style.TEAL, "#009688", "productlisting");
        final EasyBusiness home = Robolectric.buildActivity(EasyBusiness.class).setup().get();
        final RecyclerView firstTab = home.findViewById(R.id.recyclerview_firsttab);
        await(() -> count(firstTab) == 1 && firstTab.getLayoutManager().findViewByPosition(0) != null);
        click(firstTab.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_add));
        // Adding must only raise this toast and leave the cart empty; the cart button then starts
        // nothing, so getNextStartedActivity is null.
        assertEquals("Ooops!!! Store allows only to view products, you can't have access to add products in cart.", ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());
        click(home.findViewById(R.id.btn_cart));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Launch intent for the first category. Every extra is a string, and with cat_position "1" the
     * category test expects strip row 0 to be marked.
     */
    private static Intent grains() {
        return new Intent(RuntimeEnvironment.getApplication(), CategoryProducts.class)
                .putExtra("cid", "1").putExtra("cname", "Grains").putExtra("cat_position", "1");
    }

    /**
     * Launch intent for the tab with id "2"; productSeeAllPagesAndSwitchesTab expects strip row 1
     * to be marked for this tab_position.
     */
    private static Intent newArrivals() {
        return new Intent(RuntimeEnvironment.getApplication(), ProductSeeAll.class)
                .putExtra("app_bar_name", "New Arrivals").putExtra("tab_id", "2").putExtra("tab_position", "1");
    }

    /**
     * Builds the category screen for grains and waits for four products, three strip entries and a
     * laid-out first product, all of which stepThrough and the paging test need.
     */
    private CategoryProducts categoryProducts() throws Exception {
        final CategoryProducts screen = Robolectric.buildActivity(CategoryProducts.class, grains()).setup().get();
        final RecyclerView products = screen.findViewById(R.id.recyclerview_catproducts);
        await(() -> count(products) == 4 && count(screen.findViewById(R.id.recyclerview_all_categories)) == 3
                && products.getLayoutManager().findViewByPosition(0) != null);
        return screen;
    }

    /**
     * Reads the colour of the view_active marker under a strip row. The cast holds only while that
     * background is a plain ColorDrawable, and the row at position must already be laid out.
     */
    private static int marked(RecyclerView strip, int position) {
        return ((ColorDrawable) strip.getLayoutManager().findViewByPosition(position).findViewById(R.id.view_active).getBackground()).getColor();
    }

    @Test
    public void categoryProductsPagesAndSwitchesCategory() throws Exception {
        CategoryProducts screen = categoryProducts();
        final RecyclerView strip = screen.findViewById(R.id.recyclerview_all_categories);
        final RecyclerView products = screen.findViewById(R.id.recyclerview_catproducts);
        await(() -> strip.getLayoutManager().findViewByPosition(1) != null);
        // The current category's row carries the store colour and the others stay white.
        assertEquals(Color.parseColor("#4CAF50"), marked(strip, 0));
        assertEquals(Color.WHITE, marked(strip, 1));

        // Scrolling far past the end asks for the next page, which must grow the list from four to
        // six products.
        products.scrollBy(0, 10000);
        await(() -> count(products) == 6);

        // Choosing strip row 1 reloads the list with that category's two products and renames the
        // title; the marker move is polled rather than asserted at once.
        clickRow(strip, 1, R.id.btn_tabs);
        final RecyclerView oils = screen.findViewById(R.id.recyclerview_catproducts);
        await(() -> count(oils) == 2);
        assertEquals("Oils", text(screen, R.id.appbar_name));
        await(() -> strip.getLayoutManager().findViewByPosition(1) != null && marked(strip, 1) == Color.parseColor("#4CAF50"));
        assertEquals(Color.WHITE, marked(strip, 0));
    }

    @Test
    public void aPageOfTheCategoryOrTabLeftBehindIsDropped() throws Exception {
        // create() alone stops before the later lifecycle steps. A synchronous broadcast then
        // switches to Oils while the grains page may still be pending. The list must settle at
        // Oils' two products, so a late grains page is neither shown nor appended.
        CategoryProducts category = Robolectric.buildActivity(CategoryProducts.class, grains()).create().get();
        LocalBroadcastManager.getInstance(category).sendBroadcastSync(new Intent("cat_products")
                .putExtra("cat_id", "2").putExtra("cat_name", "Oils").putExtra("catpos", "2"));
        assertSettlesAt(() -> count(category.findViewById(R.id.recyclerview_catproducts)), 2);

        // The same check for tabs: switching from tab 2 to tab 1 must settle at four products, not
        // at a list grown by the abandoned page.
        ProductSeeAll seeAll = Robolectric.buildActivity(ProductSeeAll.class, newArrivals()).create().get();
        LocalBroadcastManager.getInstance(seeAll).sendBroadcastSync(new Intent("tab_products")
                .putExtra("tab_id", "1").putExtra("tab_name", "Best Sellers").putExtra("tabpos", "1"));
        assertSettlesAt(() -> count(seeAll.findViewById(R.id.recyclerview_seeall)), 4);
    }

    @Test
    public void serverErrorsAreResentThreeTimesThenTheUserIsTold() throws Exception {
        // failing() returns a counter of requests made while they fail. The expected totals are
        // RETRIES plus 2 for each list screen and RETRIES plus 1 for search.
        AtomicInteger requests = failing();
        CategoryProducts category = Robolectric.buildActivity(CategoryProducts.class, grains()).setup().get();
        assertSettlesAt(requests::get, 2 + VollyNetwork.RETRIES);
        // Once retries stop, the refresh view must be hidden and the category screen must show the
        // no-connection dialog.
        assertEquals(View.GONE, category.findViewById(R.id.relative_refresh).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_nonet_title));

        // The counter is reset between screens so each total counts one screen alone.
        requests.set(0);
        ProductSeeAll seeAll = Robolectric.buildActivity(ProductSeeAll.class, newArrivals()).setup().get();
        assertSettlesAt(requests::get, 2 + VollyNetwork.RETRIES);
        assertEquals(View.GONE, seeAll.findViewById(R.id.relative_refresh).getVisibility());

        requests.set(0);
        // The toast shadow is cleared first so the message checked below can only come from the
        // search.
        ShadowToast.reset();
        SearchProducts search = Robolectric.buildActivity(SearchProducts.class).setup().get();
        ((SearchView) search.findViewById(R.id.searchview_products)).setQuery("rice", false);
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertEquals(View.GONE, search.findViewById(R.id.relative_refresh).getVisibility());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensLetGoOfTheirReceiversWhenClosed() throws Exception {
        // One cart row is in place before any screen opens, so screens that read the cart start
        // with an item.
        addToCart("101", "Basmati Rice", "5", "400", "420", 1);
        Context app = RuntimeEnvironment.getApplication();
        Intent[] screens = {new Intent(app, EasyBusiness.class), new Intent(app, SearchProducts.class),
                newArrivals(), grains(),
                productDetailsIntent(), new Intent(app, MyCart.class), new Intent(app, EmptyCart.class),
                new Intent(app, BillingAddress.class), new Intent(app, AddAddress.class).putExtra("bstatus", ""),
                new Intent(app, PaymentMethod.class), new Intent(app, MyOrders.class),
                new Intent(app, OrderDetails.class).putExtra("orderTotal", "410.0"), new Intent(app, PhoneNumber.class),
                new Intent(app, OTPCode.class).putExtra("pnum", "9876543210").putExtra("code", "4321"),
                new Intent(app, TermsOfUse.class), new Intent(app, PrivacyPolicy.class), new Intent(app, AcLogin.class)};
        for (Intent screen : screens) {
            // Each screen runs a full lifecycle through destroy, and the check follows at once, so
            // a receiver left behind is blamed on the screen just closed.
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().pause().stop().destroy();
            // mReceivers is LocalBroadcastManager's private map of registered receivers, read by
            // reflection; its keys go into the failure message.
            Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
            assertTrue(screen.getComponent().getShortClassName() + " keeps " + receivers.keySet(), receivers.isEmpty());
        }
    }

    @Test
    public void productSeeAllPagesAndSwitchesTab() throws Exception {
        final ProductSeeAll screen = Robolectric.buildActivity(ProductSeeAll.class, newArrivals()).setup().get();
        final RecyclerView strip = screen.findViewById(R.id.recyclerview_all_tabs);
        final RecyclerView products = screen.findViewById(R.id.recyclerview_seeall);
        // New Arrivals must mark strip row 1 once two tabs and four products are in.
        await(() -> count(products) == 4 && count(strip) == 2 && strip.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(Color.parseColor("#4CAF50"), marked(strip, 1));

        // Scrolling past the end must add one more product, from four to five.
        products.scrollBy(0, 10000);
        await(() -> count(products) == 5);

        // Row 0 of the strip switches to Best Sellers, with four products and its name in the
        // title.
        clickRow(strip, 0, R.id.btn_tabs);
        await(() -> count(screen.findViewById(R.id.recyclerview_seeall)) == 4);
        assertEquals("Best Sellers", text(screen, R.id.appbar_name));
    }

    private static Intent productDetailsIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class);
        // Key/value pairs that the loop below puts into the intent. pimg is empty, yet the slider
        // is still expected to fill with two images for product 101.
        String[][] extras = {{"pid", "101"}, {"pname", "Basmati Rice"}, {"pmodel", "BR5"}, {"phsn", "1006"}, {"pgst", "5"},
                {"pimg", ""}, {"pprice", "420"}, {"gstprice", "420"}, {"pdisprice", "450"}, {"pdis", "7"}, {"pqty", "5"}, {"pweight", "kg"}};
        for (String[] extra : extras) {
            intent.putExtra(extra[0], extra[1]);
        }
        return intent;
    }

    @Test
    public void productDetailsShowsTheProductAndFillsTheCart() throws Exception {
        final ProductDetails screen = Robolectric.buildActivity(ProductDetails.class, productDetailsIntent()).setup().get();
        assertEquals("Basmati Rice", text(screen, R.id.txt_proname));
        // Whitespace, including the no-break space, is stripped because currency formatting may
        // put one between the symbol and the amount.
        assertEquals("₹420.00", text(screen, R.id.txt_price).replaceAll("[\\s\\u00a0]", ""));
        assertEquals("₹450", text(screen, R.id.txt_dis_price));
        assertEquals("7% OFF", text(screen, R.id.txt_specialdis));
        assertEquals("5 kg", text(screen, R.id.txt_pro_weight));
        await(() -> text(screen, R.id.txt_description).equals("Long grain basmati rice."));
        final View slider = screen.findViewById(R.id.slider_proimages);
        // getRealAdapter is called on the slider by reflection; waiting for two slides confirms
        // the product images arrived.
        await(() -> ((SliderAdapter) ReflectionHelpers.callInstanceMethod(slider, "getRealAdapter")).getCount() == 2);

        click(screen.findViewById(R.id.btn_add));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rela_plus_btns).getVisibility());
        assertEquals("1", text(screen, R.id.item_count));
        // One unit gives a PTP of 420 and two give 840; two minus clicks then empty the cart and
        // bring back the add buttons.
        assertEquals(420.0, Double.parseDouble(cart().get(0).getSQL_PTP()), 0.001);
        click(screen.findViewById(R.id.imgbtn_plus));
        assertEquals("2", text(screen, R.id.txt_count));
        assertEquals(840.0, Double.parseDouble(cart().get(0).getSQL_PTP()), 0.001);
        click(screen.findViewById(R.id.imgbtn_minus));
        click(screen.findViewById(R.id.imgbtn_minus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rela_add_btns).getVisibility());
        assertTrue(cart().isEmpty());

        SliderAdapter slides = ReflectionHelpers.callInstanceMethod(slider, "getRealAdapter");
        // Clicking the second slide must start ZoomImage with that image's address as the "image"
        // extra.
        slides.getSliderView(1).getView().performClick();
        assertTrue(started(screen, ZoomImage.class).getStringExtra("image").endsWith("/assets/uploads/products/rice2.png"));
    }

    @Test
    public void searchListsMatchesOrSaysNoneMatch() throws Exception {
        final SearchProducts screen = Robolectric.buildActivity(SearchProducts.class).setup().get();
        SearchView search = screen.findViewById(R.id.searchview_products);
        // The query is set without submitting, yet results are expected, so typing alone must
        // start the search.
        search.setQuery("rice", false);
        final RecyclerView results = screen.findViewById(R.id.recyclerview_search);
        await(() -> count(results) == 2);
        // Row 1 of the two matches is product 104, passed on as pid.
        clickRow(results, 1, R.id.cardview_search);
        assertEquals("104", started(screen, ProductDetails.class).getStringExtra("pid"));

        search.setQuery("caviar", false);
        await(() -> screen.findViewById(R.id.txt_failed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchShowsOnlyTheResultsOfTheTextInTheBox() throws Exception {
        final SearchProducts screen = Robolectric.buildActivity(SearchProducts.class).setup().get();
        SearchView search = screen.findViewById(R.id.searchview_products);
        search.setQuery("rice", false);
        // The second query follows the first at once. After the no-match text shows, the list must
        // settle at zero rows, so a late reply for the first query must not refill it.
        search.setQuery("caviar", false);
        await(() -> screen.findViewById(R.id.txt_failed).getVisibility() == View.VISIBLE);
        assertSettlesAt(() -> count(screen.findViewById(R.id.recyclerview_search)), 0);
    }
}
