/*
 * Checks two formatting helpers under Robolectric: locale-aware number formatting in
 * NumberFormatter, and text measurement in LabelHelperImpl, whose size for wrapped text must be
 * taller than its size on one line.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormattingTest {
    @Test
    public void numbersFollowTheGivenLocale() {
        // German groups thousands with a dot and uses a comma for decimals, so 1234.567 rounded to
        // two fraction digits reads 1.234,57; in en-US, 1234.5 comes out as 1,234.5, without a
        // padded second digit.
        assertEquals("1.234,57", NumberFormatter.doubleFormatWithLocale(1234.567, 2, "de-DE", 1));
        assertEquals("1,234.5", NumberFormatter.doubleFormatWithLocale(1234.5, 2, "en-US", 1));
        // no fraction digits: the value is cut, not rounded
        assertEquals("1,234", NumberFormatter.doubleFormatWithLocale(1234.9, 0, "en-US", 0));
    }

    @Test
    public void labelSizeGrowsWhenTheTextMustWrap() {
        byte[] text = "Forge of the ages".getBytes(StandardCharsets.UTF_8);
        LabelHelperImpl.Size oneLine = LabelHelperImpl.calculateStringSize(text, "sans-serif", 20, 0, 0);
        // The first call passes 0 as the width and is used as the one-line size; a third of that
        // width forces the same text onto several lines.
        LabelHelperImpl.Size wrapped = LabelHelperImpl.calculateStringSize(text, "sans-serif", 20, oneLine.width / 3, 0);

        assertTrue(oneLine.width > 0 && oneLine.height > 0);
        assertTrue(wrapped.height > oneLine.height);
        // An empty byte array measures zero wide.
        assertEquals(0, LabelHelperImpl.calculateStringSize(new byte[0], "sans-serif", 20, 0, 0).width);
    }
}
