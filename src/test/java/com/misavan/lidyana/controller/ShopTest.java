package com.misavan.lidyana.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.lidyana.AppTest;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.account.AccountActivity;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.utility.Constants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;

/**
 * Drives the app as a user does from its start, MainActivity: taps, text and list clicks on what the screens show, and
 * what the store already knows about a customer.
 */
public abstract class ShopTest extends AppTest {
    private static int serial;
    protected final LidyanaAPI api = LidyanaAPI.getInstance();
    protected ActivityController<MainActivity> app;
    protected MainActivity main;

    /** The app as a new process starts it. */
    protected void open() {
        app = launch(MainActivity.class, null);
        main = app.get();
    }

    /** The app as a returning user in the given gender opens it: home shows once its banners have come. */
    protected void start(String gender) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirstTime", false).putString("gender", gender).commit();
        open();
        waitFor(() -> rows(list(fragment(Constants.HOME_FRAGMENT_TAG), R.id.home_sub_banner_list_view)) > 1);
    }

    /** Home's third top banner: all the women's products. */
    protected void openAllWomen() {
        start(Constants.WOMAN_ID);
        click(page((ViewPager) view(fragment(Constants.HOME_FRAGMENT_TAG), R.id.home_top_banner_pager), 2));
        waitFor(() -> count().equals("22 ürün"));
    }

    /** Taps a product's cell in the list on screen; two products share a row under the list's header. */
    protected void openProduct(int index) {
        ListView list = list(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_list_view);
        click(row(list, index / 2 + 1).findViewById(index % 2 == 0 ? R.id.list_product_first_rl : R.id.list_product_second_rl));
    }

    protected Fragment detail(String name) {
        Fragment detail = fragment(Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
        waitFor(() -> view(detail, R.id.product_detail_add_cart_button).getVisibility() == View.VISIBLE);
        if (name != null) assertEquals(name, text(detail, R.id.product_detail_name_text));
        return detail;
    }

    protected String count() {
        return text(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_total_count_text);
    }

    protected void search(String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        idle();
    }

    protected String cartBadge() {
        MenuItem cart = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart_with_item);
        return ((TextView) cart.getActionView().findViewById(R.id.toolbar_cart_count_text)).getText().toString();
    }

    /** Taps the toolbar's navigation icon: on home it opens the drawer, elsewhere it goes back. */
    protected void navigate() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        }
    }

    protected String title() {
        return title(main);
    }

    protected Fragment fragment(String tag) {
        return fragment(main, tag);
    }

    protected static Fragment fragment(AppCompatActivity activity, String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
    }

    protected static ListView list(Fragment fragment, int id) {
        return view(fragment, id);
    }

    protected static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static void click(Fragment fragment, int id) {
        click(view(fragment, id));
    }

    /** A pager page as a swipe to it shows it. */
    protected static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.pager_image_view);
            if (image != null && Integer.valueOf(position).equals(image.getTag())) return image;
        }
        throw new AssertionError("no page " + position);
    }

    /** The child activity has finished: its result goes to the main screen, which then resumes. */
    protected void back(Activity child) {
        returnTo(main, child);
        app.pause().resume();
        idle();
    }

    /** Logs in on the login screen that the app opened; login then closes. */
    protected static void logIn(Activity login, String email, String password) {
        signIn(login, email, password);
        waitFor(login::isFinishing);
    }


    /** An e-mail address no customer has yet. */
    protected static String newEmail() {
        return "user" + System.nanoTime() + "." + (++serial) + "@example.com";
    }

    /** A customer who signed up on the store's web site (Ayşe Yılmaz, born 1990-05-12); returns its cid. */
    protected static String customer(String email, String password) throws Exception {
        return api("register", "email", email, "password", password, "firstname", "Ayşe", "lastname", "Yılmaz", "gender", "2",
                "birthday", "1990-05-12").getString("data");
    }

    /** A store API call made outside the app, as the web site makes it. */
    protected static JSONObject api(String method, String... params) throws Exception {
        return new JSONObject(http(storeURL() + "mobile/" + method + "?" + form(params), null));
    }

    /** Takes these steps while the store can't be reached: its address is a loopback port that nothing listens on. */
    protected static void storeUnreachable(Runnable steps) throws IOException {
        String store = Constants.PROD_URL;
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.PROD_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/mobile/";
        }
        try {
            steps.run();
        } finally {
            Constants.PROD_URL = store;
        }
    }

    /** Parameters (name, value, ...) as a query string or a posted form. */
    protected static String form(String... params) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            s.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        return s.toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether the screen shows the text in the view with that id. */
    protected static boolean shows(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        return view != null && view.isShown() && text.equals(view.getText().toString());
    }

    /** Taps the row at a list position (headers count). */
    protected static void tapRow(Activity activity, int listId, int position) {
        itemClick(activity.findViewById(listId), position);
    }

    /** Waits for a dialog, closes it with its OK button and returns its message. */
    protected static String closeDialog() {
        waitFor(() -> message() != null);
        String message = message();
        answer(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /** Taps a choice field and picks the option at a position in the list it opens. */
    protected static void choose(Activity activity, int fieldId, int position) {
        tap(activity, fieldId);
        shadowOf(dialog()).clickOnItem(position);
        idle();
    }

    /** Picks a date in the date picker that the field opened (month 1-12). */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens the drawer (closed first, so that it refreshes as on each opening) and returns its login header. */
    protected static TextView drawerHeader(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        return main.findViewById(R.id.left_drawer_login_header);
    }

    /** After a first sign-in or sign-up: the shopping gender, then back on the home screen. */
    protected static void chooseGender(MainActivity main, LoginActivity login) {
        waitFor(() -> login.findViewById(R.id.initial_gender_woman) != null);
        tap(login, R.id.initial_gender_woman);
        returnTo(main, login);
    }

    /** A fresh install signed in from the welcome screen with an e-mail and password. */
    protected MainActivity signedIn(String email, String password) {
        open();
        LoginActivity login = open(main, LoginActivity.class);
        tap(login, R.id.initial_login_btn);
        signIn(login, email, password);
        chooseGender(main, login);
        return main;
    }

    /** My account, opened from the drawer's login header while signed in. */
    protected static AccountActivity myAccount(MainActivity main) {
        drawerHeader(main).performClick();
        idle();
        return open(main, AccountActivity.class);
    }

    /** The profile form (My account, then Üyelik Bilgileri), opened from the drawer while signed in. */
    protected static AccountActivity profileForm(MainActivity main) {
        AccountActivity account = myAccount(main);
        tapRow(account, R.id.account_list_view, 4);
        tapRow(account, R.id.user_info_list_view, 1);
        return account;
    }

    /** Goes back a number of screens. */
    protected static void back(Activity activity, int screens) {
        for (int i = 0; i < screens; i++)
            activity.onBackPressed();
        idle();
    }

    /** Logs out at the foot of My account and returns to the app's main screen. */
    protected static void logOut(MainActivity main, AccountActivity account) {
        ListView rows = account.findViewById(R.id.account_list_view);
        rows.setSelection(rows.getCount() - 1);
        waitFor(() -> account.findViewById(R.id.account_footer_logout_button) != null);
        tap(account, R.id.account_footer_logout_button);
        waitFor(account::isFinishing);
        returnTo(main, account);
    }
}
