/*
 * Checks the main screen through Robolectric. The first test starts like the launcher would: it
 * checks that the launch intent resolves to MainActivity, goes through the login screen's choices
 * and picks a gender as a guest. The other tests cover the home banners, gender switching from
 * tabs and from the drawer, drawer category levels, and a rebuilt main screen. The helpers join
 * row texts into one string with a space after each name, so "Saat Gömlek " means exactly two
 * rows. subBanners leaves out row 0, and drawerMenu leaves out the first and last rows.
 */
package com.misavan.lidyana.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.utility.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** First start, home, gender switch and the drawer's categories. */
public class HomeJobsTest extends ShopTest {

    @Test
    public void firstStartFromTheLauncherOffersLoginSignUpOrGuestThenTheGendersHomeDrawerAndTheGuestsCart() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        open();
        // The start must have both a guest id and the drawer's woman categories before the cart
        // line can be put under that id.
        waitFor(() -> api.getCID(main) != null && drawerMenu().equals("Markalar Giyim Ayakkabı Aksesuar "));
        // The guest that the start signed in has a line in its cart, put there on the store's web site.
        http(storeURL() + "mobile/setCartQty?cid=" + api.getCID(main) + "&productId=10011&qty=2", null);
        AppCompatActivity login = open(main, LoginActivity.class);
        Fragment welcome = fragment(login, Constants.INITIAL_LOGIN_FRAGMENT_TAG);
        click(welcome, R.id.initial_login_btn);
        assertTrue(fragment(login, Constants.LOGIN_FRAGMENT_TAG).isVisible());
        // Back from the login and sign-up screens returns to the welcome fragment, whose buttons
        // are tapped again.
        login.onBackPressed();
        click(welcome, R.id.initial_login_sign_up_text);
        assertTrue(fragment(login, Constants.SIGN_UP_FRAGMENT_TAG).isVisible());
        login.onBackPressed();
        click(welcome, R.id.initial_login_without_btn);
        click(fragment(login, Constants.INITIAL_GENDER_FRAGMENT_TAG), R.id.initial_gender_man);
        // Picking "man" as a guest ends the login screen with RESULT_OK. Main then shows tab 1 and
        // the man's banners and drawer.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        back(login);

        assertEquals(1, ((TabLayout) main.findViewById(R.id.home_tabs)).getSelectedTabPosition());
        waitFor(() -> subBanners().equals("Saat Gömlek "));
        // The badge must read "1" though the line's quantity is 2, so it counts lines, not pieces.
        waitFor(() -> drawerMenu().equals("Markalar Giyim Aksesuar ") && cartBadge().equals("1"));
        // The guest id must parse as a positive long. A non-numeric id makes parseLong throw.
        assertTrue(Long.parseLong(api.getCID(main)) > 0);
        assertEquals(false, api.isFirstTime(main));
    }

    @Test
    public void homeShowsTheGendersBannersAndABannerOpensItsProductList() {
        start(Constants.WOMAN_ID);
        Fragment home = fragment(Constants.HOME_FRAGMENT_TAG);
        // Row 1 is the "Ayakkabı" sub-banner. Tapping it below opens a 6-product list with that
        // title.
        assertEquals("Ayakkabı Arven Kırmızı ", subBanners());
        assertEquals("Sezonun topuklu ve spor modelleri",
                text(row(list(home, R.id.home_sub_banner_list_view), 1), R.id.subbanner_detail));
        ViewPager pager = view(home, R.id.home_top_banner_pager);
        // Three top-banner pages need three indicator dots.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) view(home, R.id.home_sub_banner_page_indicator_ll)).getChildCount());

        itemClick(list(home, R.id.home_sub_banner_list_view), 1);
        Fragment products = fragment(Constants.PRODUCT_FRAGMENT_TAG);
        waitFor(() -> text(products, R.id.product_total_count_text).equals("6 ürün"));
        assertEquals("Ayakkabı", title());

        main.onBackPressed();
        // Back to home, then a tap on top-banner page 1 opens a list of 7 products.
        click(page(pager, 1));
        Fragment sale = fragment(Constants.PRODUCT_FRAGMENT_TAG);
        waitFor(() -> text(sale, R.id.product_total_count_text).equals("7 ürün"));
    }

    @Test
    public void tabsAndDrawerButtonsSwitchTheGenderOfHomeAndDrawer() {
        start(Constants.WOMAN_ID);
        waitFor(() -> drawerMenu().equals("Markalar Giyim Ayakkabı Aksesuar "));
        TabLayout tabs = main.findViewById(R.id.home_tabs);
        // The tab layout's child 0 is its strip of tab views, and child 2 of that is the third
        // tab, whose banners and drawer list the child categories.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        waitFor(() -> subBanners().equals("Kız Çocuk Erkek Çocuk "));
        waitFor(() -> drawerMenu().equals("Markalar Kız Çocuk Erkek Çocuk Oyuncak "));

        // The drawer's man button also moves the tab selection to 1 and shows only the man's
        // triangle.
        click(main.findViewById(R.id.left_drawer_man));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_drawer_man_triangle).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_drawer_child_triangle).getVisibility());
        waitFor(() -> subBanners().equals("Saat Gömlek "));
        waitFor(() -> drawerMenu().equals("Markalar Giyim Aksesuar "));
    }

    @Test
    public void drawerCategoriesOpenLevelByLevelAndALeafOpensItsProductList() {
        start(Constants.WOMAN_ID);
        navigate();
        waitFor(() -> drawerMenu().equals("Markalar Giyim Ayakkabı Aksesuar "));
        ListView menu = main.findViewById(R.id.left_drawer_list);
        // drawerMenu starts at row 1 with "Markalar", so row 2 is "Giyim" and row 3 below is
        // "Ayakkabı".
        itemClick(menu, 2);
        Fragment level = fragment(Constants.DRAWER_DETAIL_FRAGMENT_TAG);
        waitFor(() -> names(list(level, R.id.left_drawer_detail_list), 0).equals("ELBISE BLUZ "));
        // Tapping the level's header removes the drawer detail fragment.
        click(level, R.id.header_drawer_detail_rl);
        assertEquals(null, fragment(Constants.DRAWER_DETAIL_FRAGMENT_TAG));

        itemClick(menu, 3);
        Fragment shoes = fragment(Constants.DRAWER_DETAIL_FRAGMENT_TAG);
        ListView leaves = list(shoes, R.id.left_drawer_detail_list);
        waitFor(() -> names(leaves, 0).equals("TOPUKLU AYAKKABI SPOR AYAKKABI "));
        // Leaf row 1, "SPOR AYAKKABI", closes the drawer detail and opens a 3-product list titled
        // "Spor Ayakkabı".
        itemClick(leaves, 1);
        assertEquals(null, fragment(Constants.DRAWER_DETAIL_FRAGMENT_TAG));
        Fragment products = fragment(Constants.PRODUCT_FRAGMENT_TAG);
        assertNotNull(products);
        waitFor(() -> text(products, R.id.product_total_count_text).equals("3 ürün"));
        assertEquals("Spor Ayakkabı", title());
    }

    @Test
    public void theMainScreenRebuiltFromItsSavedStateKeepsOneHomeAndOneDrawerThatFollowTheTabs() {
        start(Constants.WOMAN_ID);
        app.recreate();
        // recreate gives a new activity instance, so main must be reassigned before the asserts
        // read it.
        main = app.get();
        // Two fragments and two back-stack entries after the rebuild: none is added a second time.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // Tab 1 after the rebuild must switch both the home banners and the drawer to the man's
        // content.
        click(((ViewGroup) ((TabLayout) main.findViewById(R.id.home_tabs)).getChildAt(0)).getChildAt(1));
        waitFor(() -> subBanners().equals("Saat Gömlek ") && drawerMenu().equals("Markalar Giyim Aksesuar "));
    }

    private String subBanners() {
        return names(list(fragment(Constants.HOME_FRAGMENT_TAG), R.id.home_sub_banner_list_view), 1);
    }

    private String drawerMenu() {
        ListView menu = main.findViewById(R.id.left_drawer_list);
        StringBuilder names = new StringBuilder();
        // Rows 1 to count-2 are read. With the woman's drawer this gives "Markalar Giyim Ayakkabı
        // Aksesuar ".
        for (int i = 1; i < rows(menu) - 1; i++) names.append(text(row(menu, i), R.id.list_title)).append(' ');
        return names.toString();
    }

    /** The names the rows show from a position on: the sub-banners' headers or the menu's titles. */
    private static String names(ListView list, int from) {
        StringBuilder names = new StringBuilder();
        for (int i = from; i < rows(list); i++) {
            View row = row(list, i);
            // Sub-banner rows carry subbanner_header and other rows carry list_title, so the same
            // helper reads sub-banners and drawer-level lists.
            View name = row.findViewById(R.id.subbanner_header);
            names.append(text(row, name != null ? R.id.subbanner_header : R.id.list_title)).append(' ');
        }
        return names.toString();
    }
}
