/*
 * Static string checks: regex tests for ASCII letters and digits or a simple decimal, plus
 * null-aware helpers for emptiness, containment and equality.
 */
package com.caltarel.meishi.util;

import java.util.regex.Pattern;

public class StringValidator {

    private static final String LETTERS_DIGITS_REGEX = "[A-Za-z0-9]*";

    /**
     * Digits with at most one dot anywhere, so "", ".", "3." and ".5" all match; both regex checks
     * throw on a null source.
     */
    private static final String DECIMAL_REGEX = "\\d*\\.{0,1}\\d*";

    public static boolean isAlphanumeric(String source) {
        Pattern pattern = Pattern.compile(LETTERS_DIGITS_REGEX);
        return pattern.matcher(source).matches();
    }

    public static boolean isDecimal(String source) {
        Pattern pattern = Pattern.compile(DECIMAL_REGEX);
        return pattern.matcher(source).matches();
    }

    public static boolean isEmpty(String source) {
        return source == null || source.length() == 0;
    }

    public static boolean isEmptyObject(Object source) {
        return source == null || source.toString().length() == 0;
    }

    /**
     * Calling it with no arguments counts as empty.
     */
    public static boolean hasEmpty(String... strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }

        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty string gives false; a null str throws.
     */
    public static boolean containsText(String string, String str) {
        return !isEmpty(string) && string.indexOf(str) > -1;
    }

    public static boolean containsIgnoreCase(String string, String str) {
        return !isEmpty(string) && string.toLowerCase().indexOf(str.toLowerCase()) > -1;
    }

    /**
     * Only s1 is mapped from null to "", so equalsSafe(null, "") is true but equalsSafe("", null)
     * is false.
     */
    public static boolean equalsSafe(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }

        if (s1 == null) {
            s1 = "";
        }

        return s1.equals(s2);
    }
}
