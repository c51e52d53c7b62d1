/*
 * Robolectric tests of product browsing. They cover brands by letter, paging and sorting a list,
 * search from home and from results, wishlist hearts behind the guest's login prompt and during a
 * network failure, and the product page: description, share, other colour, personalisation,
 * images, cart and stock alert. The last test checks which screen names and events are logged.
 * Hearts and page dots are told apart by the resource id their drawables were made from, read
 * through Robolectric shadows. The logs helper joins one tag's log messages into a bracketed,
 * comma-separated string.
 */
package com.misavan.lidyana.controller.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.utility.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Brands, product lists, search, likes, the product page, its images, the cart button and stock alerts. */
public class ProductJobsTest extends ShopTest {

    @Test
    public void brandsByLetterOpenABrandsProductsAlsoFromAProductPage() {
        start(Constants.WOMAN_ID);
        navigate();
        ListView menu = main.findViewById(R.id.left_drawer_list);
        waitFor(() -> rows(menu) > 3);
        itemClick(menu, 1);
        ListView letters = list(fragment(Constants.BRANDS_FRAGMENT_TAG), R.id.brands_list_view);
        // Eight letter groups are expected, from "0-9" at row 0 to "I-İ" at row 5. Row 3's group
        // starts with the brand "Cemre", which has 5 products.
        waitFor(() -> rows(letters) == 8);
        assertEquals("0-9", text(row(letters, 0), R.id.list_title));
        assertEquals("I-İ", text(row(letters, 5), R.id.list_title));
        itemClick(letters, 3);
        ListView brands = list(fragment(Constants.BRANDS_DETAIL_FRAGMENT_TAG), R.id.brands_detail_list_view);
        assertEquals("Cemre", text(row(brands, 0), R.id.list_title));
        itemClick(brands, 0);
        waitFor(() -> count().equals("5 ürün"));
        assertEquals("Cemre", title());

        openProduct(1);
        // The brand on a product page opens that brand's list and removes both the product page
        // and the brands screen, so one back reaches home.
        click(detail("Beyaz Keten Bluz"), R.id.product_detail_brand_text);
        assertNull(fragment(Constants.PRODUCT_DETAIL_FRAGMENT_TAG));
        assertNull(fragment(Constants.BRANDS_FRAGMENT_TAG));
        waitFor(() -> count().equals("5 ürün"));
        main.onBackPressed();
        assertTrue(fragment(Constants.HOME_FRAGMENT_TAG).isVisible());
    }

    @Test
    public void productListPagesWhileScrollingShowsPricesBadgesAndSorts() {
        openAllWomen();
        ListView list = list(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_list_view);
        // The first page fills 11 rows. Row 1 shows a "Yeni" badge, a "%15" discount and the old
        // and new prices joined by two spaces.
        assertEquals(11, rows(list));
        View row = row(list, 1);
        assertEquals("Yeni", text(row, R.id.product_left_top_first_text));
        assertEquals("%15", text(row, R.id.product_left_top_second_text));
        assertEquals("₺459,90  ₺389,90", text(row, R.id.product_price_second_text));
        assertEquals("Editörün Seçimi", text(row(list, 2), R.id.product_extra_second_btn));
        assertEquals("Tükendi", text(row(list, 7), R.id.product_extra_second_btn));
        assertEquals(View.VISIBLE, row(list, 7).findViewById(R.id.product_yildizli_first_image_view).getVisibility());

        // Sırala's dialog, as the user picks in it: an order, then "Sıralamayı Kaldır". As on a device, the spinner
        // reports a pick when it next lays out (Robolectric's own spinner would report it at once as well).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Order 1 puts "Mavi Çizgili Bluz" first, while still showing 11 rows.
            choose(main, R.id.product_order_btn, 1);
            waitFor(() -> rows(list) == 11 && text(row(list, 1), R.id.product_name_first_text).equals("Mavi Çizgili Bluz"));
            choose(main, R.id.product_order_btn, 4);
            // The spinner then selects a row by itself; no request with an order (newest first) follows.
            long laidOut = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > laidOut && rows(list) == 11);
            assertEquals("Kırmızı Midi Elbise", text(row(list, 1), R.id.product_name_first_text));
            // After the order is removed the spinner still has 4 entries, and order 1 can be
            // chosen again.
            assertEquals(4, ((Spinner) view(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_order_spinner)).getCount());
            choose(main, R.id.product_order_btn, 1);
            waitFor(() -> rows(list) == 11 && text(row(list, 1), R.id.product_name_first_text).equals("Mavi Çizgili Bluz"));
        } finally {
            // Cleared in finally so the property does not carry over to later tests in the same
            // JVM, even when an assert fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        // Selecting row 10, the last of 11, makes the list add one row (12), with 22 products in
        // all.
        list.setSelection(10);
        waitFor(() -> rows(list) == 12);
        assertEquals("22 ürün", count());
    }

    @Test
    public void searchFromTheToolbarOnHomeAndAgainOnTheResults() {
        // The gender that an earlier run stored, as a new process reads it back.
        start(new String(Constants.WOMAN_ID));
        search("elbise");
        ListView first = list(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_list_view);
        // Back as soon as the results are laid out, before the reply for the page after them comes.
        waitFor(() -> {
            if (first.getChildCount() < 2) return false;
            main.onBackPressed();
            // Returning true right after the back press means it is sent once.
            return true;
        });
        // 300 ms for the late reply to land after leaving. The second search for "elbise" must
        // still show its own 5 results and title.
        long replied = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > replied);
        search("elbise");
        waitFor(() -> count().equals("5 ürün"));
        assertEquals("elbise", title());
        // A search from the results screen replaces them: 4 products, titled "çanta".
        search("çanta");
        waitFor(() -> count().equals("4 ürün"));
        assertEquals("çanta", title());
        ListView list = list(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_list_view);
        assertEquals("Deri Omuz Çantası", text(row(list, 1), R.id.product_name_first_text));
    }

    @Test
    public void likeAndUnlikeFromTheListAndTheProductPageAfterTheGuestsLoginPrompt() throws Exception {
        openAllWomen();
        ListView list = list(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_list_view);
        click(row(list, 1).findViewById(R.id.product_wishlist_first_image_view));
        assertEquals("Favorilerinize ürün eklemek için giriş yapmalısınız.", message());
        // The positive button of the guest's prompt leads to LoginActivity. After login, the same
        // heart tap works.
        answer(AlertDialog.BUTTON_POSITIVE);
        AppCompatActivity login = open(main, LoginActivity.class);
        logIn(login, "ayse@example.com", "secret1");
        back(login);

        click(row(list, 1).findViewById(R.id.product_wishlist_first_image_view));
        // The heart counts as liked once its drawable comes from product_icon_heart_selected.
        waitFor(() -> heart(row(list, 1).findViewById(R.id.product_wishlist_first_image_view)) == R.mipmap.product_icon_heart_selected);
        openProduct(0);
        Fragment detail = fragment(Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
        ImageView heart = view(detail, R.id.product_detail_wishlist_image_view);
        waitFor(() -> heart(heart) == R.mipmap.product_icon_heart_selected);
        click(heart);
        // A second tap on the product page's heart unlikes it.
        waitFor(() -> heart(heart) == R.mipmap.product_icon_heart);

        // The network fails: the heart comes back as it was, to be tapped again.
        storeUnreachable(() -> {
            click(heart);
            // The heart is waited on until it is visible again, after the failed request.
            waitFor(() -> heart.getVisibility() == View.VISIBLE);
        });
        // After the failure the icon is still the unselected heart, so a new tap can try again.
        assertEquals(R.mipmap.product_icon_heart, heart(heart));
    }

    @Test
    public void productPageShowsDetailDescriptionOtherColourShareAndPersonalisation() {
        openAllWomen();
        openProduct(0);
        Fragment detail = detail("Kırmızı Midi Elbise");
        assertEquals("Yeni", text(detail, R.id.product_detail_type_text));
        assertEquals("Bugün kargoda", text(detail, R.id.product_detail_delivery_text));
        // The size spinner holds 4 entries. The description row opens its own screen, titled "Ürün
        // Açıklaması".
        assertEquals(4, ((Spinner) view(detail, R.id.product_detail_size_spinner)).getCount());
        click(detail, R.id.product_detail_description_rl);
        assertEquals("Viskon kumaştan, kuşaklı midi boy elbise.",
                text(fragment(Constants.PRODUCT_DESCRIPTION_TAG), R.id.product_description_text).trim());
        assertEquals("Ürün Açıklaması", title());
        main.onBackPressed();

        click(detail, R.id.product_detail_share_image_view);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the brand, a newline, then the site URL followed by the product's
        // slug and id.
        assertEquals("Arven\n" + Constants.LIDYANA_URL + "kırmızı-midi-elbise-p-1001", share.getStringExtra(Intent.EXTRA_TEXT));

        LinearLayout colours = view(detail, R.id.product_detail_other_products_ll);
        assertEquals(1, colours.getChildCount());
        // The single other-colour entry's first child opens that colour's page, with its own
        // discount and prices.
        click(((ViewGroup) colours.getChildAt(0)).getChildAt(0));
        Fragment other = detail("Siyah Midi Elbise");
        assertEquals("%15", text(other, R.id.product_detail_type_text));
        assertEquals("₺459,90  ₺389,90", text(other, R.id.product_detail_price_text));
        main.onBackPressed();

        // Position 17 is the scarf, the product that offers personalisation.
        openProduct(17);
        Fragment scarf = detail("İpek Eşarp");
        assertEquals(View.VISIBLE, view(scarf, R.id.product_detail_customization_rl).getVisibility());
        click(scarf, R.id.product_detail_customization_action_image);
        assertEquals("Eşarbın köşesine işlenecek baş harfleri yazın (en çok 3 harf).", message());
        ((EditText) shadowOf(dialog()).getView()).setText("AY");
        answer(AlertDialog.BUTTON_POSITIVE);
        // The typed initials replace the row's header. Tapping the result row afterwards puts back
        // the placeholder text.
        assertEquals("AY", text(scarf, R.id.product_detail_customization_result_header));
        click(scarf, R.id.product_detail_customization_result_rl);
        assertEquals("Kişiselleştirme notu ekle", text(scarf, R.id.product_detail_customization_result_header));
    }

    @Test
    public void productImagesOpenFullScreenAtTheTappedOneAndPage() {
        openAllWomen();
        openProduct(0);
        Fragment detail = detail("Kırmızı Midi Elbise");
        ViewPager images = view(detail, R.id.product_detail_pager);
        assertEquals(3, images.getAdapter().getCount());
        click(page(images, 1));
        AppCompatActivity full = open(main, TouchImageViewActivity.class);
        ViewPager pager = full.findViewById(R.id.touch_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The full-screen pager opens on the tapped image, 1 of 3, with dot 1 active.
        assertEquals(1, pager.getCurrentItem());
        LinearLayout dots = full.findViewById(R.id.touch_view_page_indicator_ll);
        assertEquals(R.mipmap.counter_dot_active, dot(dots, 1));
        // false jumps without a smooth scroll. The dots then follow: 2 becomes active and 1
        // inactive.
        pager.setCurrentItem(2, false);
        waitFor(() -> dot(dots, 2) == R.mipmap.counter_dot_active);
        assertEquals(R.mipmap.counter_dot_inactive, dot(dots, 1));
    }

    @Test
    public void addToCartWantsASizeThenAddsItAndCountsItOnTheToolbar() {
        openAllWomen();
        openProduct(0);
        Fragment detail = detail("Kırmızı Midi Elbise");
        click(detail, R.id.product_detail_add_cart_button);
        // Adding with no size picked is refused with a message. setSelection(2) below picks a
        // size, and the same button then adds the item.
        assertEquals("Lütfen beden seçiniz.", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        ((Spinner) view(detail, R.id.product_detail_size_spinner)).setSelection(2);
        click(detail, R.id.product_detail_add_cart_button);
        waitFor(() -> "Ürün sepetinize eklendi.".equals(message()));
        waitFor(() -> cartBadge().equals("1"));
        // The positive button of the confirmation starts the cart screen.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.misavan.lidyana.controller.cart.CartActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stockAlertForASoldOutProductRefusesAWrongEmail() {
        openAllWomen();
        openProduct(13);
        Fragment bag = detail("Deri Omuz Çantası");
        // Position 13 is sold out, so its cart button reads "Gelince Haber Ver" and asks for an
        // e-mail in a dialog.
        assertEquals("Gelince Haber Ver", text(bag, R.id.product_detail_add_cart_button));
        click(bag, R.id.product_detail_add_cart_button);
        ((EditText) shadowOf(dialog()).getView()).setText("ayse@");
        answer(AlertDialog.BUTTON_POSITIVE);
        // "ayse@" is refused. After dismissing, the dialog is opened again and a valid address
        // gets the confirmation.
        assertEquals("Lütfen geçerli bir e-posta adresi giriniz.", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(bag, R.id.product_detail_add_cart_button);
        ((EditText) shadowOf(dialog()).getView()).setText("ayse@example.com");
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Ürün stoğa girdiğinde size e-posta ile haber vereceğiz.".equals(message()));
    }

    @Test
    public void screenNamesAndAttributionEventsReachTheApplicationAndAdjust() {
        // Clearing the log first leaves only this test's entries to compare.
        ShadowLog.clear();
        openAllWomen();
        openProduct(0);
        detail("Kırmızı Midi Elbise");
        main.onBackPressed();
        search("elbise");
        // Three screens, in order. The product page opened earlier is not among the screen names,
        // but it does log the product-view event.
        assertEquals("[Screen: Anasayfa, Screen: Ürün Listeleme - Tüm Kadın, Screen: Arama]", logs("LidyanaApplication"));
        assertEquals("[trackEvent YOUR_PRODUCT_VIEW_EVENT_TOKEN, trackEvent ADJUST_SEARCH_EVENT_TOKEN]", logs("Adjust"));
    }

    private static int heart(View image) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static int dot(LinearLayout dots, int index) {
        // Dots are read from their background, not from an image source.
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    private static String logs(String tag) {
        StringBuilder s = new StringBuilder("[");
        // The separator is added only once s holds more than "[". Messages "a" and "b" give "[a,
        // b]", and none give "[]".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) s.append(s.length() > 1 ? ", " : "").append(item.msg);
        return s.append(']').toString();
    }
}
