package com.obladex.prometheus.common.utils;

import java.util.regex.Pattern;

/**
 * Rules for what users type when signing up, editing their profile or writing to support.
 */
public class ValidateHelper {

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 64;
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MIN_USER_NAME_LENGTH = 3;
    private static final int MAX_USER_NAME_LENGTH = 20;

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** Letters of any script, with single spaces, dots, hyphens or apostrophes between them. */
    private static final Pattern NAME = Pattern.compile("\\p{L}+([ .'-]+\\p{L}+)*\\.?");
    /** Latin letters, digits, dots and underscores, starting with a letter or digit. */
    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._]*");
    private static final Pattern LETTER = Pattern.compile(".*\\p{L}.*");
    private static final Pattern DIGIT = Pattern.compile(".*\\d.*");

    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidLengthPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH
                && password.length() <= MAX_PASSWORD_LENGTH;
    }

    /**
     * A new password also needs at least one letter and one digit.
     */
    public static boolean isValidPassword(String password) {
        return isValidLengthPassword(password) && LETTER.matcher(password).matches()
                && DIGIT.matcher(password).matches();
    }

    public static boolean isValidNameLength(String name) {
        return name != null && name.length() > 0 && name.length() <= MAX_NAME_LENGTH;
    }

    public static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    public static boolean isValidUserNameLength(String userName) {
        return userName != null && userName.length() >= MIN_USER_NAME_LENGTH
                && userName.length() <= MAX_USER_NAME_LENGTH;
    }

    public static boolean isValidUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }
}
