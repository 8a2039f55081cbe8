/*
 * Robolectric tests for checkout, from MyCart through BillingAddress, AddAddress and PaymentMethod
 * to OrderComplete, with a store logged in before each test. Tests seed the cart with addToCart,
 * then drive buttons, dialogs and form fields. They check totals, error texts, started intents and
 * the rows left in CartDatabase. Some tests write or read server data through post; others use
 * failing() to count retries. Where a test needs working requests again, it saves the
 * VollyNetwork.SERVER_SETTING system property first and restores it.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.view.AddAddress;
import com.evvetor.easybusiness_online_b2b_app.view.BillingAddress;
import com.evvetor.easybusiness_online_b2b_app.view.EmptyCart;
import com.evvetor.easybusiness_online_b2b_app.view.MyCart;
import com.evvetor.easybusiness_online_b2b_app.view.OrderComplete;
import com.evvetor.easybusiness_online_b2b_app.view.PaymentMethod;
import com.evvetor.easybusiness_online_b2b_app.view.PhoneNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends StandIn {

    /**
     * Store S100 in "order" mode; shippingGoesByWeightWhereTheStoreChargesSo logs in a different
     * store on top of it.
     */
    @Before
    public void chooseStore() {
        logIn("9876543210", "S100", "Fresh Mart", R.style.GREEN, "#4CAF50", "order");
    }

    /**
     * Opens a fresh CartDatabase on each call, so emptiness is checked after the screen's last
     * write.
     */
    private static boolean cartIsEmpty() {
        return new CartDatabase(RuntimeEnvironment.getApplication()).getAllOrders().isEmpty();
    }

    @Test
    public void myCartChangesQuantitiesAndChecksOut() throws Exception {
        // Two rice at 420 and one oil at 112.
        addToCart("101", "Basmati Rice", "5", "400", "420", 2);
        addToCart("107", "Sunflower Oil", "12", "100", "112", 1);
        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        RecyclerView rows = cart.findViewById(R.id.mycartrecyclerview);
        // Adding one rice makes three: 3 x 420 = 1260, plus 112 gives 1,372.00 for four items.
        clickRow(rows, 0, R.id.mc_btn_add);
        assertEquals("Total items 4", text(cart, R.id.cartitem));
        assertEquals("₹1,372.00", text(cart, R.id.subtotal_cost).replace(" ", ""));
        // Removing the single oil leaves three items; its row stays in place but hides its cart
        // section.
        clickRow(rows, 1, R.id.mc_btn_remove);
        assertEquals("Total items 3", text(cart, R.id.cartitem));
        assertEquals(View.GONE, rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.cart_section).getVisibility());
        // Rebinding the holder of the removed row to position 0 must show the section again with
        // the rice count of 3, so the hidden state does not carry over to another product.
        RecyclerView.ViewHolder removed = rows.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(removed, 0);
        assertEquals(View.VISIBLE, removed.itemView.findViewById(R.id.cart_section).getVisibility());
        assertEquals("3", text(removed.itemView, R.id.mc_itemCountText));

        // With a logged-in user, checkout starts BillingAddress; after logoutUser it must start
        // PhoneNumber with from set to "myCart".
        click(cart.findViewById(R.id.checkoutbottom));
        started(cart, BillingAddress.class);
        new Session_AppUser(cart).logoutUser();
        click(cart.findViewById(R.id.checkoutbottom));
        assertEquals("myCart", started(cart, PhoneNumber.class).getStringExtra("from"));
    }

    @Test
    public void takingOutTheLastProductOpensEmptyCart() throws Exception {
        addToCart("107", "Sunflower Oil", "12", "100", "112", 1);
        MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
        // Removing the only product must finish MyCart, empty the table and start EmptyCart.
        clickRow(cart.findViewById(R.id.mycartrecyclerview), 0, R.id.mc_btn_remove);
        assertTrue(cart.isFinishing());
        assertTrue(cartIsEmpty());
        EmptyCart empty = next(cart, EmptyCart.class);
        click(empty.findViewById(R.id.contshoppingbtn));
        assertTrue(empty.isFinishing());
        // A second EmptyCart checks that its back button also finishes the screen.
        EmptyCart again = Robolectric.buildActivity(EmptyCart.class).setup().get();
        click(again.findViewById(R.id.back_btn));
        assertTrue(again.isFinishing());
    }

    /**
     * Opens the coupon dialog, types the code and presses apply. It returns the dialog so the
     * caller can read its error text or dismiss it.
     */
    private Dialog promoDialog(BillingAddress screen, String code) {
        click(screen.findViewById(R.id.btn_promocode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dia_edit)).setText(code);
        click(dialog.findViewById(R.id.dia_apply));
        return dialog;
    }

    @Test
    public void billingAddressOffersToAddOneThenShowsItAndTakesCoupons() throws Exception {
        addToCart("101", "Basmati Rice", "5", "400", "420", 2);
        addToCart("107", "Sunflower Oil", "12", "100", "112", 1);
        final BillingAddress none = Robolectric.buildActivity(BillingAddress.class).setup().get();
        // With no saved address, cardview2 shows; its button opens AddAddress with bstatus empty
        // for a new address.
        await(() -> none.findViewById(R.id.cardview2).getVisibility() == View.VISIBLE);
        click(none.findViewById(R.id.btn_addnewaddr));
        assertEquals("", started(none, AddAddress.class).getStringExtra("bstatus"));

        // Saves an address on the server for the logged-in phone number, so the next screen finds
        // one.
        post("update_customer_address_data", "pnum", "9876543210", "cusname", "Asha Traders", "cusemail", "asha@example.com",
                "address", "12 Market Road", "city", "Pune", "pincode", "411001", "addrtype", "Shop");
        final BillingAddress screen = Robolectric.buildActivity(BillingAddress.class).setup().get();
        await(() -> screen.findViewById(R.id.cardview).getVisibility() == View.VISIBLE);
        assertEquals("Asha Traders", text(screen, R.id.txt_cusname));
        // City and pincode are shown joined by one space.
        assertEquals("Pune 411001", text(screen, R.id.txt_citycode));
        click(screen.findViewById(R.id.btn_edit));
        assertEquals("edit", started(screen, AddAddress.class).getStringExtra("bstatus"));

        // An empty code is caught in the dialog itself; the dialog is dismissed so the next
        // promoDialog opens a fresh one.
        Dialog empty = promoDialog(screen, "");
        assertEquals("Coupon code is required!", text(empty, R.id.txt_cerr));
        empty.dismiss();
        promoDialog(screen, "NOPE");
        await(() -> "Invalid coupon code!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_code).getVisibility());

        promoDialog(screen, "FLAT50");
        await(() -> screen.findViewById(R.id.linear_code).getVisibility() == View.VISIBLE);
        assertEquals("FLAT50 ₹50 OFF on your order", text(screen, R.id.txt_promocode));
        click(screen.findViewById(R.id.btn_removecode));
        // The main looper is advanced one second before the coupon row is expected gone and the
        // promo button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_code).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_promocode).getVisibility());

        // The expected extras fit a subtotal of 2 x 420 + 112 = 952: ten percent is 95.2, passed
        // as 95, and 952 - 95 = 857.
        promoDialog(screen, "SAVE10");
        await(() -> screen.findViewById(R.id.linear_code).getVisibility() == View.VISIBLE);
        assertEquals("SAVE10 10% OFF on your order", text(screen, R.id.txt_promocode));
        click(screen.findViewById(R.id.btn_continuepayment));
        Intent payment = started(screen, PaymentMethod.class);
        assertEquals("SAVE10", payment.getStringExtra("ccode"));
        assertEquals("10", payment.getStringExtra("cdis"));
        assertEquals("95", payment.getStringExtra("cprice"));
        assertEquals("857", payment.getStringExtra("ctotal"));
    }

    @Test
    public void billingResendsThreeTimesThenTellsTheUser() throws Exception {
        addToCart("101", "Basmati Rice", "5", "400", "420", 2);
        final BillingAddress screen = Robolectric.buildActivity(BillingAddress.class).setup().get();
        await(() -> screen.findViewById(R.id.cardview2).getVisibility() == View.VISIBLE);
        // Requests are made to fail only after the screen has loaded its address, so only the
        // coupon check is counted.
        AtomicInteger requests = failing();
        Dialog coupon = promoDialog(screen, "SAVE10");
        // Right after apply, the latest dialog is the checking dialog, which must close once
        // retries run out.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertFalse(checking.isShowing());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        coupon.dismiss();

        requests.set(0);
        // A fresh BillingAddress makes its own 1 + RETRIES requests and then shows a dialog with a
        // Try again button.
        Robolectric.buildActivity(BillingAddress.class).setup();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertEquals("Try again", text(ShadowDialog.getLatestDialog(), R.id.btn_tryagain));
    }

    @Test
    public void addAddressWaitsForTheCityAndPincodeLists() throws Exception {
        // While requests fail, the city and pincode lists never fill, so an otherwise complete
        // form must stop at the pincode error without opening a dialog.
        AtomicInteger requests = failing();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddress.class).putExtra("bstatus", "");
        AddAddress screen = Robolectric.buildActivity(AddAddress.class, intent).setup().get();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        ((TextView) screen.findViewById(R.id.edit_cus_name)).setText("Asha Traders");
        ((TextView) screen.findViewById(R.id.edit_address)).setText("12 Market Road");
        ((RadioButton) screen.findViewById(R.id.radio_home)).setChecked(true);
        click(screen.findViewById(R.id.btn_addr_continue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_pincode_err).getVisibility());
        assertEquals("Pincode is required!", text(screen, R.id.txt_pincode_err));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addAddressChecksTheFormSavesItAndEditsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddress.class).putExtra("bstatus", "");
        final AddAddress screen = Robolectric.buildActivity(AddAddress.class, intent).setup().get();
        final Spinner cities = screen.findViewById(R.id.spinner_city);
        final Spinner pincodes = screen.findViewById(R.id.spinner_pincode);
        // Both spinners must hold two entries before the form is used; the first city is selected
        // by default.
        await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2
                && pincodes.getAdapter() != null && pincodes.getAdapter().getCount() == 2);
        assertEquals("Pune", cities.getSelectedItem());

        // Submitting the blank form shows the name, address and type errors.
        click(screen.findViewById(R.id.btn_addr_continue));
        assertEquals("Full name is required", text(screen, R.id.txt_name_err));
        assertEquals("Address is required!", text(screen, R.id.txt_addr_err));
        assertEquals("Address Type is required!", text(screen, R.id.txt_addrtype_err));

        ((TextView) screen.findViewById(R.id.edit_cus_name)).setText("Asha Traders");
        ((TextView) screen.findViewById(R.id.edit_address)).setText("12 Market Road");
        ((TextView) screen.findViewById(R.id.edit_cus_email)).setText("asha@");
        ((RadioButton) screen.findViewById(R.id.radio_office)).setChecked(true);
        // After the fields are filled the name error hides, and the malformed email is reported.
        click(screen.findViewById(R.id.btn_addr_continue));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_name_err).getVisibility());
        assertEquals("Invalid email address!", text(screen, R.id.txt_email_err));

        ((TextView) screen.findViewById(R.id.edit_cus_email)).setText("asha@example.com");
        // The live server setting is kept before failing() so it can be restored for the
        // successful save.
        String live = System.getProperty(VollyNetwork.SERVER_SETTING);
        AtomicInteger requests = failing();
        click(screen.findViewById(R.id.btn_addr_continue));
        // A failing save must be tried 1 + RETRIES times, raise the toast and leave the form open.
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        System.setProperty(VollyNetwork.SERVER_SETTING, live);
        click(screen.findViewById(R.id.btn_addr_continue));
        // With the live setting back, the save finishes the screen, and the stored type for the
        // office radio is expected to be "Hotel".
        await(() -> screen.isFinishing());
        assertTrue(post("get_billing_details_data", "pnum", "9876543210").contains("\"type\":\"Hotel\""));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddress.class).putExtra("bstatus", "edit");
        // In edit mode the form loads the saved name, email and type.
        final AddAddress editing = Robolectric.buildActivity(AddAddress.class, edit).setup().get();
        await(() -> text(editing, R.id.edit_cus_name).equals("Asha Traders"));
        assertEquals("asha@example.com", text(editing, R.id.edit_cus_email));
        assertTrue(((RadioButton) editing.findViewById(R.id.radio_office)).isChecked());
    }

    /**
     * Values fill the coupon extras in the order of keys, so fewer arguments set only the leading
     * keys and no arguments give no coupon. Building waits until shipping is shown and the latest
     * dialog has closed.
     */
    private PaymentMethod payment(String... coupon) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentMethod.class);
        String[] keys = {"ccode", "cname", "cdis", "ctype", "cprice", "ctotal"};
        for (int i = 0; i < coupon.length; i++) {
            intent.putExtra(keys[i], coupon[i]);
        }
        final PaymentMethod screen = Robolectric.buildActivity(PaymentMethod.class, intent).setup().get();
        await(() -> !text(screen, R.id.txt_shipping).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void paymentTotalsTheOrderAndSendsItCashOnDelivery() throws Exception {
        addToCart("101", "Basmati Rice", "5", "400", "420", 1);
        // A MyCart left open behind the payment screen must finish when the order goes through.
        MyCart behind = Robolectric.buildActivity(MyCart.class).setup().get();
        final PaymentMethod screen = payment("FLAT50", "Flat fifty", "", "F", "50", "370");
        assertEquals(1, count(screen.findViewById(R.id.recyclerview_orderproducts)));
        assertEquals("Sub Total - ₹420.00", text(screen, R.id.txt_subtotal).replace("₹ ", "₹"));
        assertEquals("Standard Shipping Rate - 40.0", text(screen, R.id.txt_shipping));
        assertEquals("FLAT50 (Rs50) OFF - 50.0", text(screen, R.id.txt_couponcode));
        // 420 + 40 shipping - 50 coupon = 410.00.
        assertEquals("₹410.00", text(screen, R.id.txt_totalprice).replace(" ", ""));

        click(screen.findViewById(R.id.btn_confirmorder));
        // Confirming with nothing chosen shows both errors; choosing card and accepting the terms
        // then clears the terms error, but card is refused.
        assertEquals("Please select payment method!", text(screen, R.id.err_payment));
        assertEquals("Please accept the terms & conditions!", text(screen, R.id.err_tc));
        ((RadioButton) screen.findViewById(R.id.radio_debit)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox_tc)).setChecked(true);
        click(screen.findViewById(R.id.btn_confirmorder));
        assertEquals("Debit / Credit Card is not available please select COD!", text(screen, R.id.err_payment));
        assertEquals(View.GONE, screen.findViewById(R.id.err_tc).getVisibility());

        ((RadioButton) screen.findViewById(R.id.radio_cod)).setChecked(true);
        click(screen.findViewById(R.id.btn_confirmorder));
        // Cash on delivery completes: the screen finishes, OrderComplete starts, the cart empties,
        // and the server summary for order 1001 holds the same figures.
        await(() -> screen.isFinishing());
        started(screen, OrderComplete.class);
        assertTrue(cartIsEmpty());
        assertTrue(behind.isFinishing());
        String summary = post("get_all_order_summary_data", "orderno", "1001");
        assertTrue(summary, summary.contains("\"subtotal\":\"420\"") && summary.contains("\"shipping\":\"40\"")
                && summary.contains("\"coupon\":\"FLAT50 - 50\"") && summary.contains("\"total\":\"410.0\""));
    }

    @Test
    public void anOrderTheServerFailsIsNotSentAgain() throws Exception {
        addToCart("101", "Basmati Rice", "5", "400", "420", 1);
        PaymentMethod screen = payment();
        ((RadioButton) screen.findViewById(R.id.radio_cod)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox_tc)).setChecked(true);
        // Unlike the other requests, placing the order is sent once only: the count settles at 1,
        // the placing dialog closes, the toast shows and the cart is kept.
        AtomicInteger requests = failing();
        click(screen.findViewById(R.id.btn_confirmorder));
        Dialog placing = ShadowDialog.getLatestDialog();
        assertSettlesAt(requests::get, 1);
        assertFalse(placing.isShowing());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(cartIsEmpty());
    }

    @Test
    public void tryAgainWaitsForTheMinimumOrderBehindItsProgressDialog() throws Exception {
        addToCart("101", "Basmati Rice", "5", "400", "420", 1);
        String live = System.getProperty(VollyNetwork.SERVER_SETTING);
        // Binding port 0 picks a free port, and closing it at the end of the try block leaves
        // nothing listening there, so requests to it fail at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(VollyNetwork.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        Robolectric.buildActivity(PaymentMethod.class).setup();
        // The first dialog shown is the progress dialog. The wait expects it closed with three
        // dialogs shown in all: the progress dialog and two no-connection dialogs.
        final Dialog progress = ShadowDialog.getShownDialogs().get(0);
        await(() -> !progress.isShowing() && ShadowDialog.getShownDialogs().size() == 3);
        System.setProperty(VollyNetwork.SERVER_SETTING, live);
        // With the live setting restored, Try again on both no-connection dialogs must bring back
        // the progress dialog, which must then close again.
        for (Dialog noConnection : ShadowDialog.getShownDialogs().subList(1, 3)) {
            noConnection.findViewById(R.id.btn_tryagain).performClick();
        }
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
    }

    @Test
    public void shippingGoesByWeightWhereTheStoreChargesSo() throws Exception {
        // Store S200 charges by weight: 2 x 236 = 472, plus 20 shipping gives 492.00. No coupon
        // extras are passed, so the coupon row is hidden.
        logIn("9876543210", "S200", "Daily Needs", R.style.INDIGO, "#3F51B5", "order");
        addToCart("201", "Detergent", "18", "200", "236", 2);
        PaymentMethod screen = payment();
        assertEquals("Shipping Rate - 20.0", text(screen, R.id.txt_shipping));
        assertEquals("₹492.00", text(screen, R.id.txt_totalprice).replace(" ", ""));
        assertEquals(View.GONE, screen.findViewById(R.id.relative_couponcode).getVisibility());
    }

    @Test
    public void anOrderBelowTheMinimumIsRefused() throws Exception {
        // One bag of chips at 23.6 is under the store minimum of 100, so confirming only raises
        // the toast and keeps both the screen and the cart.
        addToCart("109", "Salted Chips", "18", "20", "23.6", 1);
        PaymentMethod screen = payment();
        ((RadioButton) screen.findViewById(R.id.radio_cod)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox_tc)).setChecked(true);
        click(screen.findViewById(R.id.btn_confirmorder));
        assertEquals("Your total products price is less then minimum order price of Rs100.0", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(cartIsEmpty());
    }

    @Test
    public void orderCompleteLeadsHomeAndIgnoresBack() {
        OrderComplete done = Robolectric.buildActivity(OrderComplete.class).setup().get();
        // Back is ignored here. Each button starts EasyBusiness, and My Orders also finishes the
        // screen.
        done.onBackPressed();
        assertFalse(done.isFinishing());
        click(done.findViewById(R.id.btn_myorders));
        started(done, EasyBusiness.class);
        assertTrue(done.isFinishing());
        OrderComplete again = Robolectric.buildActivity(OrderComplete.class).setup().get();
        click(again.findViewById(R.id.btn_continueshopping));
        started(again, EasyBusiness.class);
    }
}
