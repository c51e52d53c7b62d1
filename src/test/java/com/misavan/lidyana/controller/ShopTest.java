package com.misavan.lidyana.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.misavan.lidyana.utility.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user does from its start, MainActivity: taps, text and list clicks on what the screens show. */
public abstract class ShopTest extends AppTest {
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

    /** Logs in on the login screen that the app opened, as the catalogue's member; login then closes. */
    protected static void logIn(Activity login) {
        signIn(login, "ayse@example.com", "secret1");
        waitFor(login::isFinishing);
    }
}
