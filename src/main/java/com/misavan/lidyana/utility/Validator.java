package com.misavan.lidyana.utility;

import android.util.Patterns;

/**
 * Checks of the text the user types in the login, sign-up and account forms.
 */
public class Validator {

    /**
     * The shortest password accepted; login_password_length_warning states it.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validatePassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }
}
