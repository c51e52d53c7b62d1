package com.misavan.lidyana.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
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

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does from its start, MainActivity: taps, text and list clicks on what the screens show.
 * A started activity is opened from its intent after a trip through a Parcel, as the system hands it over, and its
 * result goes back to the activity that started it the way the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest extends AppTest {
    protected final LidyanaAPI api = LidyanaAPI.getInstance();
    protected ActivityController<MainActivity> app;
    protected MainActivity main;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Stops what a test opened, as leaving the app does, so no activity stays started for the next test. */
    @After
    public void leave() {
        for (ActivityController<?> activity : opened) activity.pause().stop();
        opened.clear();
    }

    /** The app as a new process starts it. */
    protected void open() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(app);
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
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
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

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row a list shows at a position (headers included), as its adapter binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Fragment fragment, int id) {
        click(view(fragment, id));
    }

    protected static void itemClick(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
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

    protected static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog on screen, "" when none shows. */
    protected static String message() {
        AlertDialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Taps a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    protected static void answer(int button) {
        click(dialog().getButton(button));
    }

    /** The activity that the given one started last, opened as the system would open it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handedOver = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, handedOver).setup();
            opened.add(controller);
            T activity = controller.get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The child activity has finished: its result goes to the main screen, which then resumes. */
    protected void back(Activity child) {
        back(main, child);
        app.pause().resume();
        idle();
    }

    protected static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen that the app opened, as the catalogue's member; login then closes. */
    protected static void logIn(AppCompatActivity login) {
        Fragment form = fragment(login, Constants.LOGIN_FRAGMENT_TAG);
        ((TextView) view(form, R.id.login_email_text)).setText("ayse@example.com");
        ((TextView) view(form, R.id.login_password_text)).setText("secret1");
        click(form, R.id.login_button);
        waitFor(login::isFinishing);
    }
}
