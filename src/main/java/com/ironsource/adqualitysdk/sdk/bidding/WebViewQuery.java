package com.ironsource.adqualitysdk.sdk.bidding;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

final class WebViewQuery implements WebViewFinder {
    private static int stateA = 1;
    private static int stateB;
    private static char gridSize = '\u0005';
    private static char[] table = {};

    private AdBridge bridge;

    private Processor processor;

    private String tag;

    WebViewQuery(AdBridge bridge, Processor processor, String tag) {
        this.bridge = bridge;
        this.processor = processor;
        this.tag = tag;
    }

    @Override
    public final List<WebView> findWebViews(Object webView) {
        int i = stateA + 93;
        stateB = i % 128;
        int i1 = i % 2;
        List list;
        try {
            list = (List) this.processor.process(AdBridge.access$4400(this.bridge), this.bridge, Collections.singletonList(webView)).asObject();
        } catch (Exception e) {
            long uptimeMillis = SystemClock.uptimeMillis();
            ErrorLogger.log(decodeText((byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 124), "",
                    TextUtils.indexOf("", '0') + 17).intern(),
                    new StringBuilder()
                    .append(decodeText((byte) (13 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), "",
                    28 - (ViewConfiguration.getTapTimeout() >> 16)).intern()).append(this.tag).toString());
            return null;
        }
        int i2 = stateB + 113;
        stateA = i2 % 128;
        int i3 = i2 % 2;
        return list;
    }

    // Playfair-style decoding of char pairs on a square grid
    private static String decodeText(byte key, String str, int i) {
        char[] stringInChars = (char[]) (str != null ? str.toCharArray() : str);
        String result;
        synchronized (PairDecodeState.lock) {
            char[] dic = table;
            char len = gridSize;
            char[] resultInChars = new char[i];
            if (i % 2 != 0) {
                i--;
                resultInChars[i] = (char) (stringInChars[i] - key);
            }
            if (i > 1) {
                PairDecodeState.index = 0;
                while (PairDecodeState.index < i) {
                    PairDecodeState.first = stringInChars[PairDecodeState.index];
                    PairDecodeState.second = stringInChars[PairDecodeState.index + 1];
                    if (PairDecodeState.first == PairDecodeState.second) {
                        resultInChars[PairDecodeState.index] = (char) (PairDecodeState.first - key);
                        resultInChars[PairDecodeState.index + 1] = (char) (PairDecodeState.second - key);
                    } else {
                        PairDecodeState.firstRow = PairDecodeState.first / len;
                        PairDecodeState.firstColumn = PairDecodeState.first % len;
                        PairDecodeState.secondRow = PairDecodeState.second / len;
                        PairDecodeState.secondColumn = PairDecodeState.second % len;
                        if (PairDecodeState.firstColumn == PairDecodeState.secondColumn) {
                            PairDecodeState.firstRow = (PairDecodeState.firstRow + len - 1) % len;
                            PairDecodeState.secondRow = (PairDecodeState.secondRow + len - 1) % len;
                            int i2 = PairDecodeState.firstRow * len + PairDecodeState.firstColumn;
                            int i3 = PairDecodeState.secondRow * len + PairDecodeState.secondColumn;
                            resultInChars[PairDecodeState.index] = dic[i2];
                            resultInChars[PairDecodeState.index + 1] = dic[i3];
                        } else if (PairDecodeState.firstRow == PairDecodeState.secondRow) {
                            PairDecodeState.firstColumn = (PairDecodeState.firstColumn + len - 1) % len;
                            PairDecodeState.secondColumn = (PairDecodeState.secondColumn + len - 1) % len;
                            int i2 = PairDecodeState.firstRow * len + PairDecodeState.firstColumn;
                            int i3 = PairDecodeState.secondRow * len + PairDecodeState.secondColumn;
                            resultInChars[PairDecodeState.index] = dic[i2];
                            resultInChars[PairDecodeState.index + 1] = dic[i3];
                        } else {
                            int i2 = PairDecodeState.firstRow * len + PairDecodeState.secondColumn;
                            int i3 = PairDecodeState.secondRow * len + PairDecodeState.firstColumn;
                            resultInChars[PairDecodeState.index] = dic[i2];
                            resultInChars[PairDecodeState.index + 1] = dic[i3];
                        }
                    }
                    PairDecodeState.index += 2;
                }
            }
            result = new String(resultInChars);
        }
        return result;
    }
}
