/*
 * Checks the splash flow against the seeded server. The login starts with the BLUE theme and no
 * store type. The splash must replace that stored theme with the server's values for store S100
 * and then start EasyBusiness, whose lists fill from the server.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvetor.easybusiness_online_b2b_app.session.Session_ThemeColors;
import com.evvetor.easybusiness_online_b2b_app.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends StandIn {

    @Test
    public void storesTheStoreThemeAndOpensItsHome() throws Exception {
        logIn("9876543210", "S100", "Fresh Mart", R.style.BLUE, "#2196F3", "");
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the main looper's clock two seconds ahead, so work the splash posted with a delay
        // runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Replies arrive on network threads, so the finish is polled rather than checked once.
        await(() -> splash.isFinishing());

        HashMap<String, String> theme = new Session_ThemeColors(RuntimeEnvironment.getApplication()).getTheme();
        assertEquals(String.valueOf(R.style.GREEN), theme.get("THEME"));
        assertEquals("#4CAF50", theme.get("PRIMARYCOLOR"));
        assertEquals("order", theme.get("STORETYPE"));

        final EasyBusiness home = next(splash, EasyBusiness.class);
        assertEquals("Fresh Mart", ((TextView) home.findViewById(R.id.txt_storename)).getText().toString());
        final RecyclerView categories = home.findViewById(R.id.recyclerview_categories);
        final RecyclerView firstTab = home.findViewById(R.id.recyclerview_firsttab);
        final RecyclerView tabs = home.findViewById(R.id.recyclerview_tabs);
        // Polled because each list fills after its own server reply; the counts are what the seed
        // gives S100.
        await(() -> count(categories) == 3 && count(firstTab) == 4 && count(tabs) == 1);
        assertEquals("Best Sellers", ((TextView) home.findViewById(R.id.txt_firsttab)).getText().toString());
    }
}
