/*
 * Measures the pixel size a text needs when drawn with a given font, size, wrap width and stroke,
 * and returns it as a Size; newPaint picks the typeface from the font name.
 */
package com.soldelin.foeandroid.extensions;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxTypefaces;

public class LabelHelperImpl {

    public static Size calculateStringSize(byte[] textUTF8, String fontName, int fontSize, int maxWidth, float strokeSize) {
        // Null or empty input yields a 0×0 size.
        if (textUTF8 == null || textUTF8.length == 0) {
            return new Size();
        }
        // The bytes are decoded with the platform default charset.
        String text = new String(textUTF8);
        TextPaint paint;
        paint = newPaint(fontName, fontSize);
        if (strokeSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
        }
        // A non-positive maxWidth turns off wrapping: the width becomes the single-line width
        // rounded up, for example 120.3 to 121.
        if (maxWidth <= 0) {
            maxWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        }
        StaticLayout staticLayout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        int width = staticLayout.getWidth();
        // The top of the line one past the last equals the total height of all lines.
        int height = staticLayout.getLineTop(staticLayout.getLineCount());
        // The returned width is never below maxWidth.
        maxWidth = Math.max(width, maxWidth);
        return new Size(maxWidth, height);
    }

    public static class Size{
        public int width = 0;
        public int height = 0;
        public Size(){}
        public Size(int w, int h)
        {
            width = w;
            height = h;
        }
    }

    private static TextPaint newPaint(String fontName, int fontSize) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        // fontName must be non-null. Names ending in .ttf load through the Cocos2dx typeface cache
        // and fall back to a family lookup on failure; other names resolve as tagged font names.
        if(fontName.endsWith(".ttf")) {
            try {
                paint.setTypeface(Cocos2dxTypefaces.get(Cocos2dxHelper.getActivity(), fontName));
            } catch (Exception e) {
                Log.e("LabelHelperImpl","error to create ttf type face: " + fontName);
                paint.setTypeface(Typeface.create(fontName,Typeface.NORMAL));
            }
        }else{
            paint.setTypeface(Cocos2dxBitmap.getTypefaceByTaggedFontName(fontName));
        }


        return paint;
    }

}
