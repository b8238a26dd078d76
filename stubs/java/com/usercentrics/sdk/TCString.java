/*
 * Part of the Usercentrics SDK stand-in: writes the IAB TCF v2 consent string (core segment) for
 * a consent choice. No vendor list or CMP registration is loaded here, so the CMP id and vendor
 * list version are 0 and the vendor sections are empty; the choice sets the purpose consents
 * (1-11) and the special feature opt-ins (1-2) all on or all off.
 */
package com.usercentrics.sdk;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class TCString {
    private static final int PURPOSES = 11;
    private static final int SPECIAL_FEATURES = 2;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private long mBits = 0;
    private int mBitCount = 0;
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

    private TCString() {
    }

    static String encode(boolean granted, long createdMillis, long updatedMillis, String language) {
        TCString out = new TCString();
        out.write(2, 6);                                   // version
        out.write(deciseconds(createdMillis), 36);         // created
        out.write(deciseconds(updatedMillis), 36);         // last updated
        out.write(0, 12);                                  // CMP id
        out.write(1, 12);                                  // CMP version
        out.write(0, 6);                                   // consent screen
        out.writeLetters(language, "EN");                  // consent language
        out.write(0, 12);                                  // vendor list version
        out.write(4, 6);                                   // TCF policy version
        out.write(1, 1);                                   // is service specific
        out.write(0, 1);                                   // use non-standard texts
        out.writeFlags(granted ? SPECIAL_FEATURES : 0, 12); // special feature opt-ins
        out.writeFlags(granted ? PURPOSES : 0, 24);        // purposes consent
        out.writeFlags(0, 24);                             // purposes legitimate interest
        out.write(0, 1);                                   // purpose one treatment
        out.writeLetters(null, "AA");                      // publisher country code
        out.write(0, 16);                                  // vendor consents: max vendor id
        out.write(0, 1);                                   //   bit field encoding
        out.write(0, 16);                                  // vendor legitimate interests: max vendor id
        out.write(0, 1);                                   //   bit field encoding
        out.write(0, 12);                                  // publisher restrictions
        return Base64.encodeToString(out.finish(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Dates are rounded down to the day, as TCF 2.2 asks. */
    private static long deciseconds(long millis) {
        return (millis - millis % DAY_MILLIS) / 100;
    }

    private void write(long value, int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            mBits = (mBits << 1) | ((value >>> i) & 1);
            if (++mBitCount == 8) {
                mBytes.write((int) mBits);
                mBits = 0;
                mBitCount = 0;
            }
        }
    }

    /** The first {@code count} of {@code bits} flags set, the rest clear. */
    private void writeFlags(int count, int bits) {
        for (int i = 0; i < bits; i++) {
            write(i < count ? 1 : 0, 1);
        }
    }

    /** Two letters, each as its place in the alphabet (A = 0) in 6 bits. */
    private void writeLetters(String letters, String fallback) {
        String code = letters == null ? "" : letters.trim().toUpperCase(Locale.ROOT);
        if (code.length() < 2 || !isLetter(code.charAt(0)) || !isLetter(code.charAt(1))) {
            code = fallback;
        }
        write(code.charAt(0) - 'A', 6);
        write(code.charAt(1) - 'A', 6);
    }

    private static boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    private byte[] finish() {
        if (mBitCount > 0) {
            write(0, 8 - mBitCount);
        }
        return mBytes.toByteArray();
    }
}
