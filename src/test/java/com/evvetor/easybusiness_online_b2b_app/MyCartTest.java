/*
 * Seeds the cart database with two rows, opens MyCart, and checks the row count, the first row's
 * name and the totals. The expected "Total items 3" and ₹952.00 equal 2 + 1 and 840.0 + 112.0 from
 * the seeded rows.
 */
package com.evvetor.easybusiness_online_b2b_app;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvetor.easybusiness_online_b2b_app.db.CartDatabase;
import com.evvetor.easybusiness_online_b2b_app.db.ProductsSQL;
import com.evvetor.easybusiness_online_b2b_app.view.MyCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCartTest {

    @Test
    public void listsTheCartWithItsTotals() {
        CartDatabase cart = new CartDatabase(RuntimeEnvironment.getApplication());
        cart.insProducts(new ProductsSQL("1", "Rice 5kg", "R5", "1006", "5", "400", "420.0", "2", "0", "", "840.0", "420.0"));
        cart.insProducts(new ProductsSQL("2", "Oil 1l", "O1", "1507", "12", "100", "112.0", "1", "0", "", "112.0", "112.0"));

        // The rows go in before setup so the screen finds them when it builds its list.
        MyCart screen = Robolectric.buildActivity(MyCart.class).setup().get();

        RecyclerView rows = screen.findViewById(R.id.mycartrecyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView firstName = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mc_pro_name);
        assertEquals("Rice 5kg", firstName.getText().toString());
        assertEquals("Total items 3", ((TextView) screen.findViewById(R.id.cartitem)).getText().toString());
        // Spaces and no-break spaces are removed so the check does not depend on how the currency
        // format separates the symbol from the number.
        assertEquals("₹952.00", ((TextView) screen.findViewById(R.id.subtotal_cost)).getText().toString().replaceAll("[\\s\\u00a0]", ""));
    }
}
