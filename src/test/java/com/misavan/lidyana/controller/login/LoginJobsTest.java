package com.misavan.lidyana.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.login.LoginManager;
import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.controller.account.AccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Signing in, signing up and the forgotten password, from the app's first start. */
public class LoginJobsTest extends ShopTest {

    /** A turned login screen keeps its screens; a short password is refused on the screen, a wrong one by the store; the right one signs in. */
    @Test
    public void signInWithEmailAndPassword() throws Exception {
        String email = newEmail();
        customer(email, "secret1");
        open();
        ActivityController<LoginActivity> screen = launch(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        tap(screen.get(), R.id.initial_login_btn);
        // The device is turned: the restored welcome and login screens stay, and no third is added.
        LoginActivity login = screen.recreate().get();
        idle();
        assertEquals(2, login.getSupportFragmentManager().getBackStackEntryCount());

        signIn(login, email, "abc");
        assertEquals(login.getString(R.string.login_password_length_warning), closeDialog());
        signIn(login, email, "secret9");
        assertEquals("E-posta adresi veya şifre hatalı.", closeDialog());
        signIn(login, email, "secret1");
        chooseGender(main, login);

        assertEquals("Ayşe Yılmaz", drawerHeader(main).getText().toString());
        assertEquals(main.getString(R.string.slider_logout), text(main, R.id.left_drawer_login_detail));
    }

    /** Facebook from the sign-up screen makes the account; after logging out, Facebook on the login screen signs it in. */
    @Test
    public void signUpAndSignInWithFacebook() throws Exception {
        JSONObject me = new JSONObject().put("id", "fb" + System.nanoTime()).put("first_name", "Can").put("last_name", "Demir")
                .put("email", newEmail()).put("gender", "male").put("birthday", "03/14/1990");
        LoginManager.setIdentity("token-1", me);
        open();
        LoginActivity login = open(main, LoginActivity.class);
        tap(login, R.id.initial_login_sign_up_text);
        tap(login, R.id.sign_up_fb_button);
        chooseGender(main, login);
        assertEquals("Can Demir", drawerHeader(main).getText().toString());

        logOut(main, myAccount(main));
        LoginManager.setIdentity("token-2", me);
        drawerHeader(main).performClick();
        login = open(main, LoginActivity.class);
        tap(login, R.id.login_fb_button);
        waitFor(login::isFinishing);
        returnTo(main, login);
        assertEquals("Can Demir", drawerHeader(main).getText().toString());
        AccountActivity account = profileForm(main);
        assertEquals(main.getString(R.string.login_male), text(account, R.id.profile_update_gender_text));
        assertEquals("14-03-1990", text(account, R.id.profile_update_birth_date_text));
    }

    /** A wrong e-mail and a missing gender are refused on the screen; a new account with gender and birth date signs in; its e-mail can't sign up again. */
    @Test
    public void signUpWithEmail() throws Exception {
        String email = newEmail();
        open();
        LoginActivity login = open(main, LoginActivity.class);
        tap(login, R.id.initial_login_sign_up_text);
        type(login, R.id.sign_up_name_text, "Elif");
        type(login, R.id.sign_up_surname_text, "Kaya");
        type(login, R.id.sign_up_email_text, "elif@");
        type(login, R.id.sign_up_password_text, "secret1");
        tap(login, R.id.sign_up_privacy_check_box);
        tap(login, R.id.sign_up_button);
        assertEquals(login.getString(R.string.login_email_warning), closeDialog());
        type(login, R.id.sign_up_email_text, email);
        tap(login, R.id.sign_up_button);
        assertEquals(login.getString(R.string.login_gender_warning), closeDialog());

        choose(login, R.id.sign_up_gender_text, 1);
        tap(login, R.id.sign_up_birth_date_text);
        pickDate(1992, 3, 14);
        assertEquals("14 / 03 / 1992", text(login, R.id.sign_up_birth_date_text));
        tap(login, R.id.sign_up_button);
        chooseGender(main, login);

        assertEquals("Elif Kaya", drawerHeader(main).getText().toString());
        AccountActivity account = profileForm(main);
        assertEquals(main.getString(R.string.login_male), text(account, R.id.profile_update_gender_text));
        assertEquals("14-03-1992", text(account, R.id.profile_update_birth_date_text));
        JSONObject stored = api("signin", "email", email, "password", "secret1").getJSONObject("data");
        assertEquals("E", stored.getString("gender"));
        assertEquals("1992-03-14", stored.getString("birthday"));

        back(account, 2);
        logOut(main, account);
        drawerHeader(main).performClick();
        login = open(main, LoginActivity.class);
        tap(login, R.id.login_sign_up_button);
        type(login, R.id.sign_up_name_text, "Elif");
        type(login, R.id.sign_up_surname_text, "Kaya");
        type(login, R.id.sign_up_email_text, email);
        type(login, R.id.sign_up_password_text, "secret2");
        choose(login, R.id.sign_up_gender_text, 1);
        tap(login, R.id.sign_up_privacy_check_box);
        tap(login, R.id.sign_up_button);
        assertEquals("Bu e-posta adresiyle kayıtlı bir üye zaten var.", closeDialog());

        // Another e-mail, no birth date: the former member's date is not shown.
        type(login, R.id.sign_up_email_text, newEmail());
        tap(login, R.id.sign_up_button);
        waitFor(login::isFinishing);
        returnTo(main, login);
        account = profileForm(main);
        assertEquals("", text(account, R.id.profile_update_birth_date_text));
    }

    /** A wrong e-mail is refused on the screen; a known one gets the reset message. */
    @Test
    public void forgottenPassword() throws Exception {
        String email = newEmail();
        customer(email, "secret1");
        open();
        LoginActivity login = open(main, LoginActivity.class);
        tap(login, R.id.initial_login_btn);
        tap(login, R.id.login_forgot_password_text);

        type(login, R.id.forgot_password_email_text, "ayse.example.com");
        tap(login, R.id.forgot_password_send_button);
        assertEquals(login.getString(R.string.login_email_warning), closeDialog());
        type(login, R.id.forgot_password_email_text, email);
        tap(login, R.id.forgot_password_send_button);
        assertEquals(login.getString(R.string.forgot_password_success), closeDialog());
        assertTrue(login.findViewById(R.id.forgot_password_email_text).isShown());
    }
}
