package com.soldelin.core.frontend.payment.provider.amazon.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locales of the Appstore's marketplaces, and reading the prices that the Appstore formats for
 * them.
 */
public class AmazonLocales {

    private static final Map<String, Locale> MARKETPLACE_LOCALES = new HashMap<>();

    static {
        MARKETPLACE_LOCALES.put("US", Locale.US);
        MARKETPLACE_LOCALES.put("GB", Locale.UK);
        MARKETPLACE_LOCALES.put("DE", Locale.GERMANY);
        MARKETPLACE_LOCALES.put("FR", Locale.FRANCE);
        MARKETPLACE_LOCALES.put("IT", Locale.ITALY);
        MARKETPLACE_LOCALES.put("ES", new Locale("es", "ES"));
        MARKETPLACE_LOCALES.put("JP", Locale.JAPAN);
        MARKETPLACE_LOCALES.put("CA", Locale.CANADA);
        MARKETPLACE_LOCALES.put("AU", new Locale("en", "AU"));
        MARKETPLACE_LOCALES.put("IN", new Locale("en", "IN"));
        MARKETPLACE_LOCALES.put("BR", new Locale("pt", "BR"));
        MARKETPLACE_LOCALES.put("MX", new Locale("es", "MX"));
    }

    /**
     * @param marketplace the user's marketplace, a country code such as "US"
     * @return its locale; the device's locale for a marketplace that is not known (e.g. "unknown")
     */
    public Locale getLocale(String marketplace) {
        Locale locale = marketplace == null ? null : MARKETPLACE_LOCALES.get(marketplace.toUpperCase(Locale.ROOT));
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * @return the ISO 4217 code of the locale's currency, or "" for a locale without a country
     */
    public String getCurrencyCode(Locale locale) {
        Currency currency = getCurrency(locale);
        return currency != null ? currency.getCurrencyCode() : "";
    }

    /**
     * Reads a price as the locale formats it, e.g. "$0.99" in en_US or "1.234,56 €" in de_DE, in
     * the smallest unit of the locale's currency (cents). Currency signs, spaces and grouping
     * separators are skipped; the locale's decimal separator starts the fraction.
     *
     * @return the price in cents, 0 when the text holds no digits
     */
    public int getPriceInCents(Locale locale, String localizedPrice) {
        char decimalSeparator = DecimalFormatSymbols.getInstance(locale).getMonetaryDecimalSeparator();
        StringBuilder number = new StringBuilder();
        boolean fraction = false;
        for (char c : localizedPrice.toCharArray()) {
            if (Character.isDigit(c)) {
                number.append(Character.digit(c, 10));
            } else if (c == decimalSeparator && number.length() > 0 && !fraction) {
                // before any digit the separator is part of a sign such as "Rs."
                number.append('.');
                fraction = true;
            }
        }
        if (number.length() == 0) {
            return 0;
        }
        Currency currency = getCurrency(locale);
        int fractionDigits = currency != null && currency.getDefaultFractionDigits() >= 0
                ? currency.getDefaultFractionDigits() : 2;
        return new BigDecimal(number.toString()).movePointRight(fractionDigits)
                .setScale(0, RoundingMode.HALF_UP).intValueExact();
    }

    private static Currency getCurrency(Locale locale) {
        try {
            return Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
