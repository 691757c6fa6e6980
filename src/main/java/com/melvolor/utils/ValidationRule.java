package com.melvolor.utils;

import java.util.regex.Pattern;

/**
 * Input checks shared by the sign-up, profile, booking and forgot-password forms. Emptiness is
 * checked by the forms themselves before these rules run.
 */
public class ValidationRule {

    /**
     * The domain needs a dot and a final label of at least two letters, so "neha@example" fails.
     * Only the form is checked.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    /**
     * Digits only, with an optional leading "+"; used to tell a phone number from an email.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]+$");

    /**
     * Letters (any script) in words separated by single spaces; ".", "'" and "-" may join them,
     * e.g. "Anna-Maria", "D'Souza", "J. Smith". Digits and other symbols make a name invalid.
     */
    private static final Pattern NAME = Pattern.compile("^\\p{L}+([ .'\\-]{1,2}\\p{L}+)*\\.?$");

    /**
     * Trims first and sets no length, so a short digit string such as "912345678" still counts as
     * a phone number.
     */
    public static boolean isPhoneNumber(String value) {
        return value != null && PHONE.matcher(value.trim()).matches();
    }

    public boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public boolean isValidFullName(String name) {
        // Only the trimmed value is matched, so leading and trailing spaces are accepted.
        return name != null && NAME.matcher(name.trim()).matches();
    }

    /**
     * A password needs more than AppConstants.PASSWORD_LENGHT (5) characters, i.e. at least 6.
     */
    public boolean isPasswordLengthValid(String password) {
        return password != null && password.length() > AppConstants.PASSWORD_LENGHT;
    }
}
