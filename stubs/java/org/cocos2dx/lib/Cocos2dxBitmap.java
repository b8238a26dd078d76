/*
 * Stand-in for the engine's text bitmap helper: a tagged font name maps to the system typeface of
 * that family.
 */
package org.cocos2dx.lib;

import android.graphics.Typeface;

public class Cocos2dxBitmap {
    public static Typeface getTypefaceByTaggedFontName(String fontName) {
        return Typeface.create(fontName, Typeface.NORMAL);
    }
}
