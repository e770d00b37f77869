package com.beltenix.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are equal; a null and a string are not.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean startWith(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }
}
