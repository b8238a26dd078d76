/*
 * Turns web view events tied to a host view into named reports on the bridge. Each handleX
 * callback casts its untyped arguments to WebView and View and calls the matching onViewX. That
 * method picks an event word with decode and passes it to track. track builds the report name from
 * a decoded prefix plus that word. It then sends the JSON object, the web view, an optional extra
 * value and the view to AdBridge.access$4500 with the constructor flag. decode slices a static
 * table using a four-int descriptor and undoes the encoding steps.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;

final class WebViewTracker extends WebViewEventHandler {
    private static int stateB;
    private static int stateA = 1;
    /**
     * decode copies its slice from this table for every string it produces.
     */
    private static char[] table = {};

    private AdBridge bridge;
    /**
     * Used as the first boolean of each report sent by track.
     */
    private boolean flag;

    WebViewTracker(AdBridge bridge, boolean flag) {
        this.bridge = bridge;
        this.flag = flag;
    }

    @Override
    public final void handleCreated(JSONObject jSONObject, Object obj, Object obj2) {
        int i1 = stateA + 95;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // A wrong argument type fails here with ClassCastException; unlike ViewEventTracker, the
        // host is cast to View, not Activity.
        onViewCreated(jSONObject, (WebView) obj, (View) obj2);
        int i3 = stateA + 113;
        stateB = i3 % 128;
        if (i3 % 2 != 0) {
            ((WebViewTracker) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void handleLoaded(JSONObject jSONObject, Object obj, Object obj2) {
        int i1 = stateB + 41;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        onViewLoaded(jSONObject, (WebView) obj, (View) obj2);
        int i3 = stateA + 99;
        stateB = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void handleShown(JSONObject jSONObject, Object obj, Object obj2) {
        int i1 = stateA + 83;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        onViewShown(jSONObject, (WebView) obj, (View) obj2);
        if (i2 != 0) {
            throw null;
        }
    }

    @Override
    public final void handleMessage(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i1 = stateA + 9;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // Message, data and result events carry an extra value that is passed on without a cast.
        onViewMessage(jSONObject, (WebView) obj, obj2, (View) obj3);
        if (i2 != 0) {
            ((WebViewTracker) null).superHashCode();
            throw null;
        }
        int i3 = stateB + 31;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void handleHidden(JSONObject jSONObject, Object obj, Object obj2) {
        int i1 = stateA + 61;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        onViewHidden(jSONObject, (WebView) obj, (View) obj2);
        if (i2 != 0) {
            int i3 = 52 / 0;
        }
    }

    @Override
    public final void handleData(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i1 = stateB + 99;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        onViewData(jSONObject, (WebView) obj, obj2, (View) obj3);
        if (i2 == 0) {
            ((WebViewTracker) null).superHashCode();
            throw null;
        }
        int i3 = stateB + 67;
        stateA = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void handleClosed(JSONObject jSONObject, Object obj, Object obj2) {
        int i1 = stateB + 97;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        onViewClosed(jSONObject, (WebView) obj, (View) obj2);
        if (i2 == 0) {
            ((WebViewTracker) null).superHashCode();
            throw null;
        }
        int i3 = stateA + 65;
        stateB = i3 % 128;
        if (i3 % 2 != 0) {
            ((WebViewTracker) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void handleResult(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i1 = stateA + 9;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        onViewResult(jSONObject, (WebView) obj, obj2, (View) obj3);
        if (i2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onViewCreated(JSONObject jSONObject, WebView webview, View view) {
        int i1 = stateB + 43;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        track(decode(true, new int[]{}, "").intern(), jSONObject, webview, null, view);
        int i3 = stateB + 65;
        stateA = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public final void onViewClosed(JSONObject jSONObject, WebView webview, View view) {
        int i1 = stateA + 79;
        stateB = i1 % 128;
        // The parity of the shared counter decides whether decode reverses the slice, so the same
        // event can use either setting.
        track((i1 % 2 != 0
                ? decode(false, new int[]{}, "")
                : decode(true, new int[]{}, "")).intern(), jSONObject, webview, null, view);
    }

    @Override
    public final void onViewResult(JSONObject jSONObject, WebView webview, Object obj, View view) {
        int i1 = stateA + 47;
        stateB = i1 % 128;
        track((i1 % 2 != 0 ? decode(false, new int[]{}, "")
                : decode(true, new int[]{}, "")).intern(), jSONObject, webview, obj, view);
    }

    @Override
    public final void onViewData(JSONObject jSONObject, WebView webview, Object obj, View view) {
        int i1 = stateB + 15;
        stateA = i1 % 128;
        track((i1 % 2 == 0
                ? decode(true, new int[]{}, "")
                : decode(true, new int[]{}, "")).intern(), jSONObject, webview, obj, view);
    }

    @Override
    public final void onViewShown(JSONObject jSONObject, WebView webview, View view) {
        int i1 = stateB + 13;
        stateA = i1 % 128;
        track((i1 % 2 == 0 ? decode(false, new int[]{}, "")
                : decode(true, new int[]{}, "")).intern(), jSONObject, webview, null, view);
    }

    @Override
    public final void onViewLoaded(JSONObject jSONObject, WebView webview, View view) {
        int i1 = stateA + 103;
        stateB = i1 % 128;
        track((i1 % 2 != 0 ? decode(false, new int[]{}, "")
                : decode(false, new int[]{}, "")).intern(), jSONObject, webview, null, view);
    }

    @Override
    public final void onViewMessage(JSONObject jSONObject, WebView webview, Object obj, View view) {
        int i1 = stateA + 33;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        // Message and hidden events always decode without reversal.
        track(decode(false, new int[]{}, "").intern(), jSONObject, webview, obj, view);
        int i3 = stateB + 11;
        stateA = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 61 / 0;
        }
    }

    @Override
    public final void onViewHidden(JSONObject jSONObject, WebView webview, View view) {
        int i1 = stateA + 93;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        track(decode(false, new int[]{}, "").intern(), jSONObject, webview, null, view);
        int i3 = stateB + 81;
        stateA = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 62 / 0;
        }
    }

    private void track(String str, JSONObject jSONObject, WebView webView, Object obj, View view) {
        // Passing null as str skips the bit step, so the prefix is only sliced, rotated, reversed
        // and shifted. Three-argument events pass null as the extra value, so the list always
        // holds four entries.
        AdBridge.access$4500(this.bridge,
                new StringBuilder().append(decode(true, new int[]{}, null).intern()).append(str).toString(),
                this.flag, false, Arrays.asList(jSONObject, webView, obj, view));
        int i1 = stateA + 49;
        stateB = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
    }

    // Copies a slice of the table, then undoes bit packing, rotation, reversal and shift
    private static String decode(boolean z, int[] iArr, String str) {
        try {
            // When str is null, bytes stays null and the bit step below is skipped.
            byte[] bytes = (byte[]) (str != null ? str.getBytes("") : str);
            String str3;
            synchronized (BitDecodeState.lock) {
                // Descriptor layout: the start and length of the table slice, then the shift, then
                // the rotation; the array needs at least four entries.
                int start = iArr[0];
                int length = iArr[1];
                int shift = iArr[2];
                int rotation = iArr[3];
                char[] source = WebViewTracker.table;
                char[] cArr = new char[length];
                // start + length must lie within the table, or arraycopy throws.
                System.arraycopy(source, start, cArr, 0, length);
                if (bytes != null) {
                    char[] cArr2 = new char[length];
                    BitDecodeState.index = 0;
                    char previous = '\0';
                    while (BitDecodeState.index < length) {
                        // bytes must be at least length long, since one bit is read for each char.
                        if (bytes[BitDecodeState.index] == 1) {
                            // Each output char is twice the stored char plus the bit, minus the
                            // previous output char. For chars {3, 5} and bits {1, 0}: 3*2+1-0 = 7,
                            // then 5*2-0-7 = 3.
                            cArr2[BitDecodeState.index] = (char) ((cArr[BitDecodeState.index] << 1) + 1 - previous);
                        } else {
                            cArr2[BitDecodeState.index] = (char) ((cArr[BitDecodeState.index] << 1) - previous);
                        }
                        previous = cArr2[BitDecodeState.index];
                        BitDecodeState.index++;
                    }
                    cArr = cArr2;
                }
                // This is a left rotation: for example, "abcde" with rotation 2 becomes "cdeab".
                // rotation must not exceed length.
                if (rotation > 0) {
                    char[] cArr3 = new char[length];
                    System.arraycopy(cArr, 0, cArr3, 0, length);
                    int i5 = length - rotation;
                    System.arraycopy(cArr3, 0, cArr, i5, rotation);
                    System.arraycopy(cArr3, rotation, cArr, 0, i5);
                }
                // Reversal runs after rotation, so "cdeab" would become "baedc".
                if (z) {
                    char[] cArr4 = new char[length];
                    BitDecodeState.index = 0;
                    while (BitDecodeState.index < length) {
                        cArr4[BitDecodeState.index] = cArr[length - BitDecodeState.index - 1];
                        BitDecodeState.index++;
                    }
                    cArr = cArr4;
                }
                if (shift > 0) {
                    BitDecodeState.index = 0;
                    while (BitDecodeState.index < length) {
                        // Each char is lowered by the descriptor's shift, wrapping within 16 bits;
                        // a shift of 3 turns 'd' into 'a'.
                        cArr[BitDecodeState.index] = (char) (cArr[BitDecodeState.index] - iArr[2]);
                        BitDecodeState.index++;
                    }
                }
                str3 = new String(cArr);
            }
            return str3;
        } catch (Throwable thrown) {
            // Rethrows the caught throwable, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the throwable propagates as it is and call sites need no throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
