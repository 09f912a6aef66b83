package com.evtavio.ysc.dongdongdaojia.utils;

import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Exactly "1" and then 10 digits, with no spaces, "+" or country code.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String s) {
        // Whitespace counts as text here, unlike isNull.
        return s == null || s.length() == 0;
    }

    /** Also true for blank text and the text "null" (what a JSON null can turn into). */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNo(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
