/*
 * Checks the cart and checkout against the store. cartOf opens the women's list, adds products by
 * list place and opens the cart. The tests then change lines, check gift packaging, remove items
 * and go through login or guest checkout to the payment page, paying by posting the payment form
 * outside the app. Changes are confirmed by calling the store's mobile API directly, and the
 * payment URL is compared with the installation id read by reflection from a server object kept in
 * the system properties.
 */
package com.misavan.lidyana.controller.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.utility.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;

/** The cart and the checkout to the payment page. */
public class CartJobsTest extends ShopTest {
    /**
     * A ready-encoded form body, with spaces as '+', posted to the payment page to complete an
     * order in the checkout tests.
     */
    private static final String ADDRESS_AND_PAYMENT = "contact_firstname=Ayşe&contact_lastname=Yılmaz&phone=5550000000"
            + "&address=Çiçek+Sok.+1&district=Kadıköy&city=İstanbul&payment=Kredi+Kartı";

    @Test
    public void cartCountsChangesRemovesGiftPacksAndEmpties() throws IOException {
        // Places 14 and 16 both map to the first cell of their rows in openProduct: 14/2+1 gives
        // row 8 and 16/2+1 gives row 9.
        AppCompatActivity cart = cartOf(14, 16);
        waitFor(() -> cartBadge().equals("2"));
        Fragment lines = fragment(cart, "cartFragment");
        ListView list = list(lines, R.id.cart_list_view);
        assertEquals("Hasır Çanta", text(row(list, 0), R.id.cart_product_name));
        assertEquals("₺848,00", text(lines, R.id.cart_general_amount_text));

        // Row 1's product is refused for gift packing, while row 0's gets a fee notice. Each
        // dialog has to be answered before the next tap.
        click(row(list, 1).findViewById(R.id.cart_package_image));
        assertEquals("Bu ürün hediye paketine uygun değildir.", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(row(list, 0).findViewById(R.id.cart_package_image));
        assertEquals("Hediye paketi ücreti ₺9,90 tutarındadır.", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(row(list, 0).findViewById(R.id.cart_package_checkbox));
        waitFor(() -> ((CheckBox) row(list, 0).findViewById(R.id.cart_package_checkbox)).isChecked());
        // Ticking the checkbox has to set the store's gift_packaged flag for this cid; unticking
        // has to clear it again.
        assertTrue(store("getCart?cid=" + api.getCID(main)).contains("\"gift_packaged\":1"));
        click(row(list, 0).findViewById(R.id.cart_package_checkbox));
        waitFor(() -> !((CheckBox) row(list, 0).findViewById(R.id.cart_package_checkbox)).isChecked());
        assertFalse(store("getCart?cid=" + api.getCID(main)).contains("\"gift_packaged\":1"));

        // The spinner is taken from the list's attached first child, so the test waits until the
        // list has laid out its children.
        waitFor(() -> list.getChildCount() > 0);
        ((Spinner) list.getChildAt(0).findViewById(R.id.cart_count_spinner)).setSelection(2);
        waitFor(() -> text(lines, R.id.cart_general_amount_text).equals("₺1.626,00"));

        // Removing row 1 drops the title count to 1. Removing the last line shows the empty-cart
        // panel and hides the complete-shopping button.
        click(row(list, 1).findViewById(R.id.cart_close_btn));
        waitFor(() -> title(cart).equals("Sepetim (1)"));
        click(row(list, 0).findViewById(R.id.cart_close_btn));
        waitFor(() -> view(lines, R.id.cart_without_item_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(lines, R.id.cart_complete_shopping_btn).getVisibility());
        click(lines, R.id.cart_begin_shopping_btn);
        // back hands the cart's result to main and resumes it; only then does the toolbar badge
        // clear.
        back(cart);
        waitFor(() -> cartBadge().isEmpty());
    }

    @Test
    public void checkoutGoesThroughLoginToPaymentAndPayingMakesTheOrder() throws Exception {
        AppCompatActivity cart = cartOf(14);
        Fragment lines = fragment(cart, "cartFragment");
        click(lines, R.id.cart_complete_shopping_btn);
        // A guest reaching checkout is sent to login, where the sign-up button offers to go on
        // without membership.
        LoginActivity login = open(cart, LoginActivity.class);
        assertEquals("Üye Olmadan Devam Et", text(fragment(login, Constants.LOGIN_FRAGMENT_TAG), R.id.login_sign_up_button));
        logIn(login, "ayse@example.com", "secret1");
        returnTo(cart, login);
        String cid = api.getCID(cart);
        String payment = shadowOf((WebView) view(fragment(cart, Constants.WEB_FRAGMENT_TAG), R.id.web_view)).getLastLoadedUrl();
        // The payment URL is built from the cid, md5 of the cid with "00" appended, a platform
        // segment and the installation id from the latest session start.
        assertEquals(Constants.CHECKOUT_URL + "checkout/payment/mobile/" + cid + "/0/0/" + api.md5(cid + "00")
                + "/iphone/" + installationAtSessionStart(), payment);
        assertEquals("Ödeme", title(cart));

        cart.onBackPressed();
        // Once signed in, completing again opens no login activity and reloads the same payment
        // URL.
        click(lines, R.id.cart_complete_shopping_btn);
        assertNull(shadowOf(cart).getNextStartedActivity());
        WebView web = view(fragment(cart, Constants.WEB_FRAGMENT_TAG), R.id.web_view);
        assertEquals(payment, shadowOf(web).getLastLoadedUrl());
        // Posting the form pays the order: the store must then list a sale in the preparing status
        // and hold an empty cart.
        String paid = http(payment, ADDRESS_AND_PAYMENT);
        assertTrue(paid, paid.contains("Sipariş numaranız"));
        assertTrue(store("getSales?cid=" + cid).contains("\"status\":\"Hazırlanıyor\""));
        assertTrue(store("getCart?cid=" + cid).contains("\"Cart\":{}"));
        // Back from the web screen has to show the now empty cart. Its title loses the count, and
        // the next back leaves the cart.
        cart.onBackPressed();
        waitFor(() -> view(lines, R.id.cart_without_item_rl).getVisibility() == View.VISIBLE);
        assertEquals("Sepetim", title(cart));
        cart.onBackPressed();
        back(cart);
        waitFor(() -> cartBadge().isEmpty());
    }

    @Test
    public void aGuestGoesOnWithoutLoginAndPays() throws IOException {
        AppCompatActivity cart = cartOf(16);
        click(fragment(cart, "cartFragment"), R.id.cart_complete_shopping_btn);
        LoginActivity login = open(cart, LoginActivity.class);
        // The sign-up button here lets the guest continue. The payment URL must start with the
        // guest session's cid, and paying records a sale under it.
        click(fragment(login, Constants.LOGIN_FRAGMENT_TAG), R.id.login_sign_up_button);
        returnTo(cart, login);
        String guest = api.getCID(cart);
        String payment = shadowOf((WebView) view(fragment(cart, Constants.WEB_FRAGMENT_TAG), R.id.web_view)).getLastLoadedUrl();
        assertTrue(payment, payment.startsWith(Constants.CHECKOUT_URL + "checkout/payment/mobile/" + guest + "/"));
        String paid = http(payment, ADDRESS_AND_PAYMENT);
        assertTrue(paid, paid.contains("Sipariş numaranız"));
        assertTrue(store("getSales?cid=" + guest).contains("\"status\":\"Hazırlanıyor\""));
    }

    @Test
    public void aRecreatedCartKeepsItsOneCartList() {
        start(Constants.WOMAN_ID);
        click(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart_with_item).getActionView()
                .findViewById(R.id.toolbar_cart_btn));
        // The cart is launched with the intent that main started from the toolbar cart button.
        // After recreate it must still hold exactly one fragment and one back-stack entry.
        ActivityController<CartActivity> cart = launch(CartActivity.class, shadowOf(main).getNextStartedActivity());
        cart.recreate();
        idle();
        assertEquals(1, cart.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, cart.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Adds the products at these places of the women's list to the cart, then goes to the cart. */
    private AppCompatActivity cartOf(int... products) {
        openAllWomen();
        for (int i = 0; i < products.length; i++) {
            // Each add leaves its confirmation open. Before the next product the earlier one is
            // answered with the negative button, and after the last one with the positive button;
            // the title is then waited on, e.g. cartOf(14, 16) waits for "Sepetim (2)".
            if (i > 0) answer(AlertDialog.BUTTON_NEGATIVE);
            openProduct(products[i]);
            click(detail(null), R.id.product_detail_add_cart_button);
            waitFor(() -> "Ürün sepetinize eklendi.".equals(message()));
        }
        answer(AlertDialog.BUTTON_POSITIVE);
        AppCompatActivity cart = open(main, CartActivity.class);
        waitFor(() -> title(cart).equals("Sepetim (" + products.length + ")"));
        return cart;
    }

    /** The installation id that the SDK's replacement server received at the app's latest session start. */
    private String installationAtSessionStart() throws Exception {
        Object server = System.getProperties().get("obsalio.server");
        // The server object exposes app(apiKey), whose public sessionStarts list holds JSON
        // records. The last one belongs to the latest start, and its data.iid is the value
        // returned.
        Object app = server.getClass().getMethod("app", String.class).invoke(server, main.getString(R.string.obsalio_api_key));
        List<?> starts = (List<?>) app.getClass().getField("sessionStarts").get(app);
        return new JSONObject(starts.get(starts.size() - 1).toString()).getJSONObject("data").getString("iid");
    }

    /** A call of the store's mobile API, as the store's own pages would see the data. */
    private static String store(String call) throws IOException {
        // Calls the store's mobile API without the app, returning the raw response body for text
        // checks.
        return http(storeURL() + "mobile/" + call, null);
    }
}
