/*
 * Drives the login flow through Robolectric activities. It covers the splash screen's routing for
 * a logged-out user, a closed store and a lost connection, then phone-number validation, OTP
 * checking against the code carried in the intent, and store selection after a correct code. It
 * also covers reading the code from an incoming SMS. Tests that need a session call logIn first,
 * and the counter from failing() tracks requests while the server fails them. The helpers splash
 * and otpCode build the screens, verify feeds them input, and deliverPdu builds the raw SMS bytes
 * that theSmsTextIsReadAsTheCode broadcasts.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.network.VollyNetwork;
import com.evvetor.easybusiness_online_b2b_app.session.Session_AppUser;
import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.view.AcLogin;
import com.evvetor.easybusiness_online_b2b_app.view.OTPCode;
import com.evvetor.easybusiness_online_b2b_app.view.PhoneNumber;
import com.evvetor.easybusiness_online_b2b_app.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandIn {

    /**
     * Builds and sets up the splash screen, then advances the main looper two seconds so work it
     * posts with a delay up to that point has run before the test checks what it started or
     * showed.
     */
    private SplashScreen splash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void splashOpensTheLoginWhenNobodyIsLoggedIn() {
        SplashScreen splash = splash();
        // With no logIn call the expected next screen is AcLogin, and the splash must be
        // finishing.
        next(splash, AcLogin.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashBlocksAStoreThatIsNotOpenAndOkClosesTheApp() throws Exception {
        // S300 is Corner Shop, the store other tests show as closed, so the splash must show the
        // block dialog instead of moving on.
        logIn("9876543210", "S300", "Corner Shop", R.style.RED, "#F44336", "order");
        final SplashScreen splash = splash();
        // The dialog appears only after the store check answers, so the test waits for it rather
        // than asserting at once.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertNotNull(blocked.findViewById(R.id.txt_block_title));
        assertFalse(splash.isFinishing());
        // OK finishes the splash without starting any activity, which leaves nothing open in this
        // test.
        blocked.findViewById(R.id.btn_ok).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashWithoutConnectionAsksAgainOnTryAgain() throws Exception {
        logIn("9876543210", "S100", "Fresh Mart", R.style.BLUE, "#2196F3", "");
        String live = System.getProperty(VollyNetwork.SERVER_SETTING);
        // Binding port 0 gets a free local port, and try-with-resources closes it before use, so
        // requests to that address are refused and the splash sees no connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(VollyNetwork.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        final SplashScreen splash = splash();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog noConnection = ShadowDialog.getLatestDialog();
        assertNotNull(noConnection.findViewById(R.id.txt_nonet_title));

        // The live server setting is restored before Try again, so the retry reaches it and the
        // splash goes on to EasyBusiness.
        System.setProperty(VollyNetwork.SERVER_SETTING, live);
        noConnection.findViewById(R.id.btn_tryagain).performClick();
        await(() -> splash.isFinishing());
        next(splash, EasyBusiness.class);
    }

    @Test
    public void serverErrorsAreResentThreeTimesThenTheUserIsTold() throws Exception {
        logIn("9876543210", "S100", "Fresh Mart", R.style.BLUE, "#2196F3", "");
        // From here every request is counted, and each phase expects one first send plus
        // VollyNetwork.RETRIES resends before the user is told.
        AtomicInteger requests = failing();
        splash();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_nonet_title));

        // The count is reset so the phone-number request is counted alone; its progress dialog
        // must be closed and the no-connection dialog shown once the resends run out.
        requests.set(0);
        PhoneNumber phone = Robolectric.buildActivity(PhoneNumber.class).setup().get();
        ((TextView) phone.findViewById(R.id.edittxt_pnum)).setText("9876543210");
        click(phone.findViewById(R.id.btn_nxt));
        Dialog requesting = ShadowDialog.getLatestDialog();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertFalse(requesting.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_nonet_title));

        // The OTP resend fails the same way but reports it with a toast rather than a dialog.
        requests.set(0);
        click(otpCode().findViewById(R.id.btn_resend));
        Dialog resending = ShadowDialog.getLatestDialog();
        assertSettlesAt(requests::get, 1 + VollyNetwork.RETRIES);
        assertFalse(resending.isShowing());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneNumberChecksTheNumberThenSendsACode() throws Exception {
        PhoneNumber screen = Robolectric.buildActivity(PhoneNumber.class).setup().get();
        TextView number = screen.findViewById(R.id.edittxt_pnum);
        TextView error = screen.findViewById(R.id.txt_errpnum);
        View next = screen.findViewById(R.id.btn_nxt);

        // Empty input gives the required message; five digits give the invalid message, and the
        // error stays visible.
        next.performClick();
        assertEquals("Phone Number is required!", error.getText().toString());
        number.setText("98765");
        next.performClick();
        assertEquals("Invalid Phone Number!", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // Ten digits pass, so the error hides and the code request goes out.
        number.setText("9876543210");
        next.performClick();
        assertEquals(View.GONE, error.getVisibility());
        // peekNextStartedActivity leaves the intent queued so next can still take it; the wait
        // ends once an intent with a component is queued.
        await(() -> {
            Intent last = shadowOf(screen).peekNextStartedActivity();
            return last != null && last.getComponent() != null;
        });
        OTPCode otp = next(screen, OTPCode.class);
        assertEquals("9876543210", otp.getIntent().getStringExtra("pnum"));
        // The code passed on must be the one the server last issued for this number, because
        // OTPCode checks input against this extra.
        assertEquals(server.lastCode("9876543210"), otp.getIntent().getStringExtra("code"));
    }

    /**
     * Opens OTPCode with the same extras PhoneNumber sends, using a fixed code of 4321 so tests
     * know the right answer.
     */
    private OTPCode otpCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPCode.class);
        intent.putExtra("pnum", "9876543210");
        intent.putExtra("code", "4321");
        return Robolectric.buildActivity(OTPCode.class, intent).setup().get();
    }

    /**
     * Types the code, presses verify, and advances the main looper three seconds so the check and
     * any dialog it opens have run.
     */
    private void verify(OTPCode screen, String code) {
        ((TextView) screen.findViewById(R.id.otp_code_edittext)).setText(code);
        screen.findViewById(R.id.otp_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void otpCodeRefusesAnEmptyOrWrongCode() {
        OTPCode screen = otpCode();
        TextView error = screen.findViewById(R.id.code_err_text);
        // An empty code and a code other than 4321 each leave an error, and after the wrong one no
        // dialog is left showing.
        verify(screen, "");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Code is required!", error.getText().toString());
        verify(screen, "1111");
        assertEquals("Invalid or Incorrect code.!", error.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRightCodeListsTheStoresAndAnOpenOneLogsIn() throws Exception {
        // Both earlier login screens are created first so the test can check at the end that a
        // successful login finishes them too.
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        PhoneNumber phone = Robolectric.buildActivity(PhoneNumber.class).setup().get();
        // A cart row left from before must be gone after logging in to a store.
        new CartDatabase(RuntimeEnvironment.getApplication()).insProducts(new ProductsSQL("9", "Old", "", "", "5", "1", "1", "1", "0", "", "1", "1"));
        OTPCode screen = otpCode();
        verify(screen, "4321");
        final RecyclerView stores = ShadowDialog.getLatestDialog().findViewById(R.id.retailer_recyclerview);
        // The store list loads once the code matches; three stores are expected, with Corner Shop
        // at position 2.
        await(() -> count(stores) == 3);

        // Choosing the closed store only shows a toast and creates no session.
        clickRow(stores, 2, R.id.card_view);
        assertEquals("Ooops, Corner Shop dealer is closed please contact dealer for more information.", ShadowToast.getTextOfLatestToast());
        assertFalse(new Session_AppUser(screen).isUserLoggedIn());

        // Choosing S200 stores its uid, the phone number and the INDIGO theme in the sessions,
        // empties the cart and starts EasyBusiness.
        clickRow(stores, 1, R.id.card_view);
        assertEquals("S200", new Session_AppUser(screen).getUserDetails().get("store_uid"));
        assertEquals("9876543210", new Session_AppUser(screen).getUserDetails().get("pnum"));
        assertEquals(String.valueOf(R.style.INDIGO), new Session_ThemeColors(screen).getTheme().get("THEME"));
        assertTrue(new CartDatabase(screen).getAllOrders().isEmpty());
        next(screen, EasyBusiness.class);
        assertTrue(screen.isFinishing() && phone.isFinishing() && login.isFinishing());
    }

    @Test
    public void resendCodePostsTheNumberAndCode() throws Exception {
        OTPCode screen = otpCode();
        // Resend must post the number with the code the screen holds, which the server then
        // reports as the last code for that number.
        screen.findViewById(R.id.btn_resend).performClick();
        await(() -> "4321".equals(server.lastCode("9876543210")));
    }

    @Test
    public void theSmsTextIsReadAsTheCode() throws Exception {
        OTPCode screen = otpCode();
        // The broadcast is shaped as an incoming 3GPP SMS with one PDU whose text starts with the
        // code. The screen should accept it as if it had been typed and show the same three-store
        // list.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{deliverPdu("9800000000", "4321 is your Easy Business code")});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        await(() -> ShadowDialog.getLatestDialog() != null);
        final RecyclerView stores = ShadowDialog.getLatestDialog().findViewById(R.id.retailer_recyclerview);
        await(() -> count(stores) == 3);
    }

    /** A GSM SMS-DELIVER PDU of a 7-bit text, as a phone receives it. */
    private static byte[] deliverPdu(String from, String text) {
        // Fields follow SMS-DELIVER order: a zero service-centre length, the first octet, the
        // sender length in digits, the address type, then the digits.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are stored two per byte with the first digit in the low nibble, padded with F
        // when the count is odd: "98" becomes 0x89, and "123" becomes "123F" and the bytes 0x21,
        // 0xF3.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        // These are the protocol identifier and the data coding scheme, where zero selects the
        // default 7-bit alphabet; the seven-byte timestamp follows.
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 7);
        // The user data length counts characters (septets), not bytes.
        pdu.write(text.length());
        // Each 7-bit character is packed above the bits already in buffer, and every full byte is
        // written out. For example '4' (0x34) leaves 7 bits pending; '3' (0x33) shifted by 7 makes
        // 0x19B4, so 0xB4 is written and 6 bits (0x19) stay.
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits form a last partial byte; the 31-character text used above packs 217 bits
        // into 28 bytes.
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }
}
