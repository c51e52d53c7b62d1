package com.misavan.lidyana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's job tests, which run against the replacement servers that ReplacementServers starts: what a user
 * does on the screens. A started activity is opened from its intent after a trip through a Parcel, as the system hands
 * it over, and its result goes back to the activity that started it the way the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The user leaves the app: every screen opened stops, as the next test (or the SDK's count of open screens) expects. */
    @After
    public void closeApp() {
        for (int i = opened.size() - 1; i >= 0; i--)
            opened.get(i).pause().stop();
        opened.clear();
    }

    /** Runs the main looper until the condition holds (server replies arrive on Volley's threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The store replacement server's address, as the app is pointed at it. */
    protected static String storeURL() {
        return System.getProperty("store.url");
    }

    /** The page at a web address the app opens (a form posted when given): its text. */
    protected static String http(String address, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(address, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An activity as the system starts it (a new process starts MainActivity with no intent). */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** The activity that `from` started last, opened as the system opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handedOver = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), handedOver).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The same, when it must be an activity of that type. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        T activity = next(from);
        assertEquals(type, activity.getClass());
        return activity;
    }

    /** Hands a finished activity's result back to the activity that started it. */
    protected static void returnTo(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        click(view);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row a list shows at a position (headers included), as its adapter binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at a list position (headers count). */
    protected static void itemClick(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog on screen, or null. */
    protected static String message() {
        AlertDialog dialog = dialog();
        CharSequence message = dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage() : null;
        return message == null ? null : message.toString();
    }

    /** Taps a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    protected static void answer(int button) {
        click(dialog().getButton(button));
    }

    /** Signs in on the login screen with an e-mail and password. */
    protected static void signIn(Activity login, String email, String password) {
        type(login, R.id.login_email_text, email);
        type(login, R.id.login_password_text, password);
        tap(login, R.id.login_button);
    }
}
