package com.soldelin.core.frontend.payment;

/**
 * The locale that the game runs in, as the game reports it (for example "de_DE").
 */
public final class Loca {
    private static String locale = "";

    private Loca() {
    }

    public static void setLocale(String newLocale) {
        locale = newLocale;
    }
}
