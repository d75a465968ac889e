/*
 * Walks the PPE shop across its screens. openDetail starts the product list and opens the detail
 * screen from the intent its item click started, and chooseSize picks a spinner entry. openCart
 * resumes the same list and opens the cart from its checkout button, and checkout submits and
 * waits for the server's answer. The shared list controller ties these steps together, so
 * openDetail must run before openCart. The tests check the stub server's orders, the toasts, the
 * cart's rows and the number of entries stored under the shop file.
 */
package renvotec.ursmobilesafety.ppeShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.storage.CacheStore;

/** The PPE shop from its product list: detail, cart and order. */
@RunWith(RobolectricTestRunner.class)
public class PpeShopTest {
    @Rule
    public Host host = new Host();

    /**
     * Cart entries are counted under shop_filename, and the raw cart JSON is read under cartPath.
     */
    private final CacheStore store = new CacheStore(RuntimeEnvironment.getApplication());
    /**
     * Set by openDetail and reused by openCart, which needs the same list instance.
     */
    private ActivityController<ppeProductListActivity> list;

    /** starts the product list, taps the product at position and opens the detail it starts */
    private ppeProductDetailActivity openDetail(int position) {
        list = Robolectric.buildActivity(ppeProductListActivity.class).setup();
        Host.confirmSync(RuntimeEnvironment.getApplication());
        ListView products = list.get().findViewById(R.id.product_list);
        // The click passes no view and uses the position as both position and id.
        products.performItemClick(null, position, position);
        return Robolectric.buildActivity(ppeProductDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    /** chooses the size at position of the spinner (0 is the placeholder) */
    private static void chooseSize(ppeProductDetailActivity detail, int position) {
        ((Spinner) detail.findViewById(R.id.spinner)).setSelection(position);
        // 100 ms of looper time let the selection reach its listener before the test reads the EAN
        // or taps add.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** back on the list, taps the cart button and opens the cart screen it starts */
    private ppeCartOverviewActivity openCart() {
        // Pausing and resuming the list lets it pick up the cart before its button is tapped; the
        // button then reads "Cart (1)".
        list.pause().resume();
        list.get().findViewById(R.id.checkoutButton).performClick();
        return Robolectric.buildActivity(ppeCartOverviewActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    /** taps checkout and lets the order reach the server and its answer come back */
    private static void checkout(ppeCartOverviewActivity cart) throws InterruptedException {
        // Toasts are cleared first so the wait ends only on a toast from this checkout. The extra
        // second afterwards lets the screen finish handling the answer.
        ShadowToast.reset();
        cart.findViewById(R.id.checkOutBtn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Collects the text of a view tree depth first, one line per TextView; any other non-group
     * view adds nothing. For example, a group holding "A" and "B" gives "A\nB\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private int cartEntries() {
        return store.countEntries(RuntimeEnvironment.getApplication().getString(R.string.shop_filename));
    }

    @Test
    public void addedProductIsOrderedAndTheCartCleared() throws Exception {
        // Product 0 with size 1 selects EAN 8711111111111, and its specs include "84 cm".
        ppeProductDetailActivity detail = openDetail(0);
        chooseSize(detail, 1);
        assertEquals("8711111111111", ((TextView) detail.findViewById(R.id.selected_ean_code)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.specs)).contains("84 cm"));
        detail.findViewById(R.id.InCart).performClick();

        ppeCartOverviewActivity cart = openCart();
        assertEquals("Cart (1)", ((TextView) list.get().findViewById(R.id.checkoutButton)).getText().toString());
        String shown = texts(cart.orderContainer);
        // shown is passed as the assertion message, so a failure prints what the cart showed.
        assertTrue(shown, shown.contains("Work trousers, navy") && shown.contains("Size: T48") && shown.contains("Quantity: 1"));

        checkout(cart);
        assertEquals(1, host.server.orders().size());
        assertTrue(host.server.orders().get(0).contains("\"8711111111111\""));
        assertTrue(ShadowToast.showedToast(cart.getString(R.string.ppe_shop_submit_success)));
        // Full success empties the shown rows and the stored entries and disables checkout.
        assertEquals(0, cart.orderContainer.getChildCount());
        assertEquals(0, cartEntries());
        assertFalse(cart.findViewById(R.id.checkOutBtn).isEnabled());
    }

    @Test
    public void partialSuccessKeepsTheCart() throws Exception {
        ppeProductDetailActivity detail = openDetail(0);
        chooseSize(detail, 1);
        detail.findViewById(R.id.InCart).performClick();
        // Tapping the thumbnail tagged 1 switches the product variant, so the second add makes a
        // separate cart entry.
        detail.findViewById(R.id.thumbnails).findViewWithTag(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        chooseSize(detail, 1);
        detail.findViewById(R.id.InCart).performClick();

        ppeCartOverviewActivity cart = openCart();
        checkout(cart);
        assertEquals(1, host.server.orders().size());
        // One order reached the server but the answer was partial: both rows and both stored
        // entries stay, and checkout stays enabled.
        assertTrue(ShadowToast.showedToast("SOME ITEMS SUCCESSFULLY SEND ..."));
        assertEquals(2, cart.orderContainer.getChildCount());
        assertEquals(2, cartEntries());
        assertTrue(cart.findViewById(R.id.checkOutBtn).isEnabled());
    }

    @Test
    public void noSizeChosenShowsItsMessageAndAddsNothing() {
        ppeProductDetailActivity detail = openDetail(0);
        Spinner sizes = detail.findViewById(R.id.spinner);
        // Spinner position 0 is the placeholder: it shows no_size_selected and keeps add disabled.
        // Going back to it clears the EAN, and nothing is stored.
        assertEquals(detail.getString(R.string.no_size_selected), texts(sizes.getSelectedView()).trim());
        assertFalse(detail.findViewById(R.id.InCart).isEnabled());

        chooseSize(detail, 1);
        chooseSize(detail, 0);
        assertEquals(detail.getString(R.string.no_size_selected), texts(sizes.getSelectedView()).trim());
        assertEquals("", ((TextView) detail.findViewById(R.id.selected_ean_code)).getText().toString());
        assertFalse(detail.findViewById(R.id.InCart).isEnabled());
        assertEquals(0, cartEntries());
    }

    @Test
    public void quantityChangeRefusesEmptyOrTooLargeInputAndRemoveDropsTheEntry() throws Exception {
        ppeProductDetailActivity detail = openDetail(0);
        chooseSize(detail, 1);
        detail.findViewById(R.id.InCart).performClick();
        ppeCartOverviewActivity cart = openCart();

        ((View) cart.orderContainer.findViewWithTag("quantity_8711111111111").getParent()).performClick();
        // The quantity dialog opens from the row holding the quantity label, which is the label's
        // parent.
        AlertDialog dialog = Host.dialog();
        EditText quantity = dialog.findViewById(R.id.quantityText);
        quantity.setText("");
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(cart.getString(R.string.inputEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ShadowToast.reset();
        // 2147483648 is one above Integer.MAX_VALUE, so it does not fit an int; it gets the same
        // inputEmpty toast and the dialog stays open.
        quantity.setText("2147483648");
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(cart.getString(R.string.inputEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A valid 3 closes the dialog and updates both the label and the stored cart at
        // CART_CONTENT.order_list.<EAN>.data.quantity.
        quantity.setText("3");
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Quantity: 3", ((TextView) cart.orderContainer.findViewWithTag("quantity_8711111111111")).getText().toString());
        String stored = store.readCache(cart.getString(R.string.cartPath));
        assertEquals(3, new JSONObject(stored).getJSONObject("CART_CONTENT").getJSONObject("order_list")
                .getJSONObject("8711111111111").getJSONObject("data").getInt("quantity"));

        // The view tagged with the bare EAN removes the entry. After a second of looper time, no
        // rows and no stored entries remain.
        cart.orderContainer.findViewWithTag("8711111111111").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, cart.orderContainer.getChildCount());
        assertEquals(0, cartEntries());
    }
}
