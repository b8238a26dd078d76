/*
 * Turns web view screen events tied to an activity into named reports on the bridge. Each handleX
 * callback casts its untyped arguments to WebView and Activity and calls the matching onScreenX.
 * That method picks an event word from decode and passes it to track. track adds a decoded prefix
 * and sends the JSON object, the web view, an optional extra value and the activity to
 * AdBridge.access$4500, using the constructor flag as the first boolean. The static counters
 * stateA and stateB are shared by all instances.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;

final class ViewEventTracker extends ActivityWebViewEventHandler {
    private static int stateB;
    /**
     * This 64-bit key is passed to XorDecodeState.prepare and multiplied by each char's position
     * in decode; only the low 16 bits of each product reach the output.
     */
    private static long key = -4662641015961539743L;
    private static int stateA = 1;
    private AdBridge bridge;
    /**
     * Forwarded as the first boolean of each report this tracker sends.
     */
    private boolean flag;

    ViewEventTracker(AdBridge bridge, boolean flag) {
        this.bridge = bridge;
        this.flag = flag;
    }

    @Override
    public final void handleCreated(JSONObject jSONObject, Object obj, Object obj2) {
        int i = stateA + 63;
        stateB = i % 128;
        int i1 = i % 2;
        // The casts throw ClassCastException for other types; a null passes through a cast
        // unchanged.
        onScreenCreated(jSONObject, (WebView) obj, (Activity) obj2);
        int i2 = stateA + 31;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void handleLoaded(JSONObject jSONObject, Object obj, Object obj2) {
        int i = stateA + 33;
        stateB = i % 128;
        int i1 = i % 2;
        onScreenLoaded(jSONObject, (WebView) obj, (Activity) obj2);
        int i2 = stateB + 15;
        stateA = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void handleShown(JSONObject jSONObject, Object obj, Object obj2) {
        int i = stateB + 83;
        stateA = i % 128;
        int i1 = i % 2;
        onScreenShown(jSONObject, (WebView) obj, (Activity) obj2);
        if (i1 == 0) {
            throw null;
        }
    }

    @Override
    public final void handleMessage(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = stateB + 79;
        stateA = i % 128;
        int i1 = i % 2;
        // Message, data and result events carry an extra value that goes into the report list
        // without a cast.
        onScreenMessage(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        int i2 = stateB + 101;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void handleHidden(JSONObject jSONObject, Object obj, Object obj2) {
        int i = stateB + 17;
        stateA = i % 128;
        int i1 = i % 2;
        onScreenHidden(jSONObject, (WebView) obj, (Activity) obj2);
        int i2 = stateA + 109;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            ((ViewEventTracker) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void handleData(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = stateB + 43;
        stateA = i % 128;
        int i1 = i % 2;
        onScreenData(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        int i2 = stateA + 39;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void handleClosed(JSONObject jSONObject, Object obj, Object obj2) {
        int i = stateA + 97;
        stateB = i % 128;
        int i1 = i % 2;
        onScreenClosed(jSONObject, (WebView) obj, (Activity) obj2);
        if (i1 != 0) {
            int i2 = 36 / 0;
        }
        int i2 = stateB + 123;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void handleResult(JSONObject jSONObject, Object obj, Object obj2, Object obj3) {
        int i = stateA + 103;
        stateB = i % 128;
        int i1 = i % 2;
        onScreenResult(jSONObject, (WebView) obj, obj2, (Activity) obj3);
        if (i1 != 0) {
            int i2 = 84 / 0;
        }
    }

    @Override
    public final void onScreenCreated(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = stateA + 27;
        stateB = i % 128;
        int i1 = i % 2;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // The length is the sign of the timeout: 1 for a positive timeout, 0 for zero and -1 for a
        // negative one.
        track(decode("",
                globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1).intern(), jSONObject, webView, null,
                activity);
    }

    @Override
    public final void onScreenClosed(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = stateA + 121;
        stateB = i % 128;
        int length;
        if (i % 2 != 0) {
            int i2 = ViewConfiguration.getLongPressTimeout() / 77;
            length = 0;
        } else {
            // On the even-counter branch, a long-press timeout below 65536 shifts to 0, which
            // gives length 1; the odd branch uses 0.
            length = (ViewConfiguration.getLongPressTimeout() >> 16) + 1;
        }
        track(decode("", length).intern(), jSONObject, webView, null, activity);
        int i2 = stateA + 77;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            ((ViewEventTracker) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onScreenResult(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = stateB + 97;
        stateA = i % 128;
        int i1 = i % 2;
        track(decode("",
                1 - KeyEvent.keyCodeFromString("")).intern(), jSONObject, webView, obj, activity);
        int i2 = stateA + 9;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onScreenData(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = stateA + 61;
        stateB = i % 128;
        // Color.green(1) is 0 and 1 - Color.green(0) is 1, so the two branches ask for lengths 0
        // and 1.
        track((i % 2 != 0
                ? decode("", Color.green(1))
                : decode("", 1 - Color.green(0))).intern(), jSONObject, webView, obj, activity);
        int i1 = stateA + 37;
        stateB = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onScreenShown(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = stateA + 1;
        stateB = i % 128;
        int i1 = i % 2;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Thread time is not negative, so the comparison gives 1 for a positive reading and 0 at
        // zero.
        track(decode("",
                currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1).intern(), jSONObject, webView,
                null, activity);
        int i2 = stateA + 109;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onScreenLoaded(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = stateB + 117;
        stateA = i % 128;
        int length;
        if (i % 2 == 0) {
            ViewConfiguration.getTouchSlop();
            length = 0;
        } else {
            // A touch slop below 256 shifts to 0, which gives length 1.
            length = 1 - (ViewConfiguration.getTouchSlop() >> 8);
        }
        track(decode("", length).intern(), jSONObject, webView, null, activity);
        int i2 = stateB + 27;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onScreenMessage(JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        int i = stateB + 51;
        stateA = i % 128;
        int i1 = i % 2;
        track(decode("",
                1 - KeyEvent.getDeadChar(0, 0)).intern(), jSONObject, webView, obj, activity);
    }

    @Override
    public final void onScreenHidden(JSONObject jSONObject, WebView webView, Activity activity) {
        int i = stateA + 19;
        stateB = i % 128;
        String name;
        if (i % 2 != 0) {
            TextUtils.getOffsetBefore("", 1);
            name = decode("", 0);
        } else {
            name = decode("", TextUtils.getOffsetBefore("", 0) + 1);
        }
        // Three-argument events pass null as the extra value, so every report list has four
        // entries in a fixed order.
        track(name.intern(), jSONObject, webView, null, activity);
    }

    private void track(String str, JSONObject jSONObject, WebView webView, Object obj, Activity activity) {
        // The prefix length is 1 for a touch slop below 256; Arrays.asList accepts the null extra
        // value and keeps its slot.
        AdBridge.access$4500(this.bridge,
                new StringBuilder()
                .append(decode("", (ViewConfiguration.getTouchSlop() >> 8) + 1).intern()).append(str).toString(), this.flag, false,
                Arrays.asList(jSONObject, webView, obj, activity));
        int i = stateA + 97;
        stateB = i % 128;
        if (i % 2 != 0) {
            int i1 = 92 / 0;
        }
    }

    // XORs each char after the 4-char header with the header and a position-based key
    private static String decode(String str, int length) {
        char[] input = (char[]) (str != null ? str.toCharArray() : str);
        String result;
        synchronized (XorDecodeState.lock) {
            // prepare builds the working buffer from the key, the input and the length; its first
            // four chars act as a header that the result leaves out.
            char[] output = XorDecodeState.prepare(key, input, length);
            XorDecodeState.index = 4;
            // Each char after the header is XORed with the header char at index % 4 and with
            // (index - 4) * key truncated to a char. For example, at index 5 the header char is
            // output[1] and the key term is 1 * key.
            while (XorDecodeState.index < output.length) {
                XorDecodeState.offset = XorDecodeState.index - 4;
                output[XorDecodeState.index] = (char) (int) (output[XorDecodeState.index] ^ output[XorDecodeState.index % 4] ^ XorDecodeState.offset * key);
                XorDecodeState.index++;
            }
            // The result skips the four header chars, so it is four chars shorter than the buffer.
            result = new String(output, 4, output.length - 4);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
