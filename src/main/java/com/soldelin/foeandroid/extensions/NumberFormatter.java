/*
 * Formats numbers with the grouping and decimal rules of a locale given as a language tag, such as
 * "de-DE".
 */
package com.soldelin.foeandroid.extensions;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

  public static String doubleFormatWithLocale(double value, int numFractionDigits, String locale,
                                            int minFractionDigits) {
    // Zero digits truncates through the long cast, so 2.9 gives "2"; otherwise 1234.5 with two
    // digits max and min in "de-DE" gives "1.234,50".
    if(numFractionDigits == 0){
      return formatWithLocale((long)value,locale);
    }else {
      NumberFormat nf = NumberFormat.getInstance(Locale.forLanguageTag(locale));
      nf.setMaximumFractionDigits(numFractionDigits);
      nf.setMinimumFractionDigits(minFractionDigits);
      return nf.format(value);
    }
  }

  public static String formatWithLocale(long value, String locale) {
    NumberFormat nf = NumberFormat.getInstance(Locale.forLanguageTag(locale));
    return nf.format(value);
  }

}
