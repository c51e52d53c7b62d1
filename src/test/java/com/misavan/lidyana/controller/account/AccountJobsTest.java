/*
 * Checks My account against the store from end to end. Each test registers a fresh customer
 * through the store API, sometimes seeds orders or wishlist entries there, signs in from the
 * welcome screen, opens My account from the drawer and walks its rows by list position. Results
 * are checked on screen and, where the app writes to the store, again by asking the store API
 * directly. Positions passed to tapRow count list headers, so on My account's list the orders row
 * is position 1 and the contact row is position 6.
 */
package com.misavan.lidyana.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.controller.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My account and its screens, reached from the drawer after signing in. */
public class AccountJobsTest extends ShopTest {

    /** The drawer opens My account with its rows and version; logging out leaves a guest session. */
    @Test
    public void myAccountAndLogOut() throws Exception {
        String email = newEmail(), memberCid = customer(email, "secret1");
        signedIn(email, "secret1");
        // The signed-in session must carry the cid that registration returned, so that the guest
        // cid checked after logout can be told apart from it.
        assertEquals(memberCid, api.getCID(main));
        AccountActivity account = myAccount(main);
        assertEquals(main.getString(R.string.account_header), title(account));
        ListView rows = account.findViewById(R.id.account_list_view);
        assertEquals(main.getString(R.string.account_order), rows.getItemAtPosition(1));
        assertEquals(main.getString(R.string.account_contact), rows.getItemAtPosition(6));
        // The footer is only looked up after the list is scrolled to its last item, because the
        // version text sits in a view that has to scroll into place first.
        rows.setSelection(rows.getCount() - 1);
        waitFor(() -> account.findViewById(R.id.account_footer_version_text) != null);
        assertEquals(String.format(main.getString(R.string.account_version), "1.0"), text(account, R.id.account_footer_version_text));

        logOut(main, account);
        assertEquals(main.getString(R.string.slider_login_header), drawerHeader(main).getText().toString());
        // After logout the session holds a cid other than the member's; the drawer header's login
        // label shows that the app treats it as a guest.
        assertTrue(!memberCid.equals(api.getCID(main)));
        drawerHeader(main).performClick();
        // Tapping the header while logged out has to start the login screen; open fails the test
        // if no such activity was started.
        open(main, LoginActivity.class);
    }

    /** My account recreated, as after a rotation, comes back with its one screen and one back-stack entry. */
    @Test
    public void myAccountRecreated() {
        ActivityController<AccountActivity> controller = launch(AccountActivity.class, null);
        // A recreated activity must not put a second screen on top of the restored one, so both
        // the fragment count and the back-stack count stay at 1.
        controller.recreate();
        FragmentManager screens = controller.get().getSupportFragmentManager();
        assertEquals(1, screens.getBackStackEntryCount());
        assertEquals(1, screens.getFragments().size());
    }

    /** An order placed on the web shows in the list and, opened, with its product and addresses. */
    @Test
    public void ordersAndOrderDetails() throws Exception {
        String email = newEmail(), cid = customer(email, "secret1");
        // The order is placed outside the app: an item goes into the cart by API, then the payment
        // page is posted. The URL's hash is md5 of the cid with "00" appended, the same value
        // webPages expects in the address page URL.
        api("setCartQty", "cid", cid, "productId", "10031", "qty", "2");
        http(storeURL() + "checkout/payment/mobile/" + cid + "/0/0/" + LidyanaAPI.getInstance().md5(cid + "00") + "/iphone/x",
                form("contact_firstname", "ayşe", "contact_lastname", "yılmaz", "phone", "5551234567", "address", "Çiçek Sok. 5",
                        "district", "Kadıköy", "city", "İstanbul", "payment", "Havale"));
        AccountActivity account = myAccount(signedIn(email, "secret1"));
        tapRow(account, R.id.account_list_view, 1);
        // The list has to be both shown and holding the single seeded order, since it may be
        // visible before the store's reply fills it.
        waitFor(() -> account.findViewById(R.id.order_list_view).isShown() && ((ListView) account.findViewById(R.id.order_list_view)).getCount() == 1);
        View row = ((ListView) account.findViewById(R.id.order_list_view)).getAdapter().getView(0, null, null);
        assertTrue(text(row, R.id.orders_total_value_text).contains("658"));
        assertEquals(":  Hazırlanıyor", text(row, R.id.orders_status_value_text));

        // Position 0 opens the order because this list has no header, unlike My account's list.
        // Footer count 1 below means the detail screen has finished building.
        tapRow(account, R.id.order_list_view, 0);
        ListView items = account.findViewById(R.id.order_detail_list_view);
        waitFor(() -> items.getFooterViewsCount() == 1);
        assertEquals(":  Havale", text(account, R.id.order_detail_payment_value_text));
        // Position 1 is the first product line; position 0 of this adapter is not a product row.
        View item = items.getAdapter().getView(1, null, items);
        assertEquals("Cemre", text(item, R.id.order_brand));
        assertEquals("Çiçekli Yazlık Elbise (S)", text(item, R.id.order_product_name));
        assertTrue(text(item, R.id.order_count_text).endsWith(": 2"));
        assertEquals("Ayşe Yılmaz", text(account, R.id.order_detail_shipping_name));
        assertEquals("Kadıköy/İstanbul/TR", text(account, R.id.order_detail_billing_address_detail));
        assertEquals("Çiçek Sok. 5", text(account, R.id.order_detail_billing_address));

        // Back while the order opened again is still loading, and then the store can't be reached.
        back(account, 1);
        // Reopens the order while the store address points at a closed port.
        // executePendingTransactions puts the detail screen in place before back is pressed, and
        // the 300 ms wait lets the failing request end. The order list must still be the screen
        // shown afterwards.
        storeUnreachable(() -> {
            ListView orders = account.findViewById(R.id.order_list_view);
            orders.performItemClick(row(orders, 0), 0, 0);
            account.getSupportFragmentManager().executePendingTransactions();
            account.onBackPressed();
            long failed = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > failed);
        });
        assertTrue(account.findViewById(R.id.order_list_view).isShown());
    }

    /** The wishlist lists what was liked, opens a product and removes one. */
    @Test
    public void wishlist() throws Exception {
        String email = newEmail(), cid = customer(email, "secret1");
        // Two products are liked through the API, so the title should show a count of 2. Both land
        // in row 0, one per cell.
        api("wishlist", "cid", cid, "productId", "1001");
        api("wishlist", "cid", cid, "productId", "1003");
        AccountActivity account = myAccount(signedIn(email, "secret1"));
        tapRow(account, R.id.account_list_view, 2);
        String header = account.getString(R.string.wishlist_header);
        waitFor(() -> (header + " (2)").equals(title(account)));
        ListView list = account.findViewById(R.id.wishlist_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Çiçekli Yazlık Elbise", text(row, R.id.product_name_second_text));

        // The first cell opens its product's detail. After going back, the row is built again
        // because removing an item changes what the adapter holds.
        row.findViewById(R.id.list_product_first_rl).performClick();
        waitFor(() -> shows(account, R.id.product_detail_name_text, "Kırmızı Midi Elbise"));
        back(account, 1);
        row = list.getAdapter().getView(0, null, list);
        // Removing the first cell's product drops the count to 1 and moves the remaining product
        // into the first cell of row 0.
        row.findViewById(R.id.product_wishlist_first_image_view).performClick();
        waitFor(() -> (header + " (1)").equals(title(account)));
        assertEquals("Çiçekli Yazlık Elbise", text(list.getAdapter().getView(0, null, list), R.id.product_name_first_text));
    }

    /** The campaigns list shows the store's campaigns; one opens with its image and description. */
    @Test
    public void campaigns() throws Exception {
        String email = newEmail();
        customer(email, "secret1");
        AccountActivity account = myAccount(signedIn(email, "secret1"));
        tapRow(account, R.id.account_list_view, 3);
        ListView list = account.findViewById(R.id.campaign_list_view);
        // Both campaigns must have arrived before position 0 is tapped. The description is loaded
        // as HTML data, not as a URL, so the check reads it from loadDataWithBaseURL.
        waitFor(() -> list.getCount() == 2);
        tapRow(account, R.id.campaign_list_view, 0);
        WebView page = account.findViewById(R.id.campaign_detail_web_view);
        assertEquals("<p>500 TL ve üzeri alışverişlerde kargo bedava.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(account.getString(R.string.campaign_detail_header), title(account));
        // The campaign image arrives later than the page text, so it is waited for separately.
        waitFor(() -> ((ImageView) account.findViewById(R.id.campaign_detail_image)).getDrawable() != null);
    }

    /** An empty name is refused; name, surname, gender and birth date update and show again. */
    @Test
    public void profileUpdate() throws Exception {
        String email = newEmail();
        customer(email, "secret1");
        signedIn(email, "secret1");
        AccountActivity account = profileForm(main);
        assertEquals("Ayşe", text(account, R.id.profile_update_name_text));
        assertEquals(main.getString(R.string.login_female), text(account, R.id.profile_update_gender_text));
        assertEquals("12-05-1990", text(account, R.id.profile_update_birth_date_text));

        // A name of a single space counts as empty. The refusal shows as a dialog, and closeDialog
        // returns its message.
        type(account, R.id.profile_update_name_text, " ");
        tap(account, R.id.profile_update_btn);
        assertEquals(main.getString(R.string.login_name_warning), closeDialog());
        type(account, R.id.profile_update_name_text, "Deniz");
        type(account, R.id.profile_update_surname_text, "Aksoy");
        // Gender position 1 shows as male in the form. Further down, the store's stored gender
        // code is read back as well.
        choose(account, R.id.profile_update_gender_text, 1);
        tap(account, R.id.profile_update_birth_date_text);
        // pickDate takes months as 1-12. The form shows the date as day-month-year with dashes,
        // while the store returns it as year-month-day, as the assertions below compare.
        pickDate(1988, 11, 2);
        tap(account, R.id.profile_update_btn);
        // A successful update closes the account activity. returnTo then hands control back to
        // main, whose drawer header shows the new full name.
        waitFor(account::isFinishing);
        returnTo(main, account);

        assertEquals("Deniz Aksoy", drawerHeader(main).getText().toString());
        AccountActivity again = profileForm(main);
        assertEquals("Aksoy", text(again, R.id.profile_update_surname_text));
        assertEquals(main.getString(R.string.login_male), text(again, R.id.profile_update_gender_text));
        assertEquals("02-11-1988", text(again, R.id.profile_update_birth_date_text));
        // Signing in through the API reads back what the store now holds, showing the update
        // reached the server and not only the screen.
        JSONObject stored = api("signin", "email", email, "password", "secret1").getJSONObject("data");
        assertEquals("E", stored.getString("gender"));
        assertEquals("1988-11-02", stored.getString("birthday"));
    }

    /** New passwords that differ are refused; the changed password signs in. */
    @Test
    public void changePassword() throws Exception {
        String email = newEmail();
        customer(email, "secret1");
        signedIn(email, "secret1");
        AccountActivity account = myAccount(main);
        tapRow(account, R.id.account_list_view, 4);
        // User info row 2 is the password form; row 1 of the same list is the profile form that
        // profileForm opens.
        tapRow(account, R.id.user_info_list_view, 2);
        type(account, R.id.change_password_text, "secret1");
        type(account, R.id.change_password_new_text, "secret2");
        type(account, R.id.change_password_retry_text, "secret3");
        tap(account, R.id.change_password_send_btn);
        assertEquals(main.getString(R.string.change_password_not_match), closeDialog());
        type(account, R.id.change_password_retry_text, "secret2");
        tap(account, R.id.change_password_send_btn);
        assertEquals(main.getString(R.string.change_password_success), closeDialog());

        // Two backs leave the password form and the user info list, so that logOut finds My
        // account's list and its footer.
        back(account, 2);
        logOut(main, account);
        drawerHeader(main).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        // The old password must now be refused with the store's error message. Only then does the
        // new one log in and close the login screen.
        signIn(login, email, "secret1");
        assertEquals("E-posta adresi veya şifre hatalı.", closeDialog());
        logIn(login, email, "secret2");
        returnTo(main, login);
        assertEquals("Ayşe Yılmaz", drawerHeader(main).getText().toString());
    }

    /** The address page and the help pages open at the store's addresses. */
    @Test
    public void webPages() throws Exception {
        String email = newEmail(), cid = customer(email, "secret1");
        AccountActivity account = myAccount(signedIn(email, "secret1"));
        tapRow(account, R.id.account_list_view, 4);
        tapRow(account, R.id.user_info_list_view, 3);
        // The address page is loaded with the same md5-of-cid-plus-"00" hash as the payment URL,
        // together with the cid.
        assertPage(account, "account/address?hash=" + LidyanaAPI.getInstance().md5(cid + "00") + "&cid=" + cid, "Adreslerim");
        back(account, 2);
        tapRow(account, R.id.account_list_view, 5);
        // Pairs of path and expected heading. For i = 1, help row 2 must load pages[2] and show
        // pages[3] as its heading.
        String[] pages = {"terms_of_use", "Kullanım Koşulları", "sss", "Sıkça Sorulan Sorular", "bank_details", "Banka Hesap Bilgileri"};
        for (int i = 0; i < 3; i++) {
            tapRow(account, R.id.help_list_view, i + 1);
            assertPage(account, "static/app/" + pages[2 * i], pages[2 * i + 1]);
            back(account, 1);
        }
    }

    /** The e-mail row offers the subjects and writes to the store; the phone row dials it. */
    @Test
    public void contact() throws Exception {
        String email = newEmail(), cid = customer(email, "secret1");
        AccountActivity account = myAccount(signedIn(email, "secret1"));
        tapRow(account, R.id.account_list_view, 6);
        tapRow(account, R.id.contact_list_view, 1);
        // Subject choice 1 is the order subject. Its mail intent has to carry the store address,
        // that subject and the customer's cid in the body.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent mail = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(account.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(account.getString(R.string.contact_order), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Id: " + cid));

        tapRow(account, R.id.contact_list_view, 2);
        Intent dial = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + account.getString(R.string.contact_phone_to_call), dial.getDataString());
    }

    private static void assertPage(AccountActivity account, String path, String title) throws Exception {
        // Compares the web view's last loaded URL with the store URL plus the path, then fetches
        // that URL directly and checks that its h1 heading carries the title.
        String url = shadowOf((WebView) account.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(storeURL() + path, url);
        assertTrue(http(url, null).contains("<h1>" + title + "</h1>"));
    }

}
