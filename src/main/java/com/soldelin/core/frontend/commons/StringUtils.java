package com.soldelin.core.frontend.commons;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * @return true for null and for the empty string.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
