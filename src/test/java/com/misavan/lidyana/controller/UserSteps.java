package com.misavan.lidyana.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.lidyana.AppTest;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.account.AccountActivity;
import com.misavan.lidyana.controller.login.LoginActivity;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/** What a user does on the screens, and what the store already knows about a customer, for the login and account jobs. */
public abstract class UserSteps extends AppTest {
    private static int serial;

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

    /** Parameters (name, value, ...) as a query string or a posted form. */
    protected static String form(String... params) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            s.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        return s.toString();
    }

    /** A fresh install: MainActivity starts and opens LoginActivity on its welcome screen. */
    protected static MainActivity startApp() {
        return launch(MainActivity.class, null).get();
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
    protected static MainActivity signedIn(String email, String password) {
        MainActivity main = startApp();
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

    protected static String cid(Activity activity) {
        return LidyanaAPI.getInstance().getCID(activity);
    }
}
