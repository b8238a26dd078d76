/*
 * Reacts to an activity being entered or exited by checking it against the stored list and, when
 * it matches, reporting a named event through the bridge twice. checkAndReport builds the name
 * from a decoded prefix plus a decoded event word that each callback picks. The first report goes
 * out at once with the flags true,false. An ActivityReportTask then repeats it on TaskRunner with
 * false,false. The static counters stateA and stateB are shared by all instances and advance on
 * every call.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.List;

final class ActivityCheckListener implements ActivityStateListener {
    /**
     * These four 16-bit keys are read by decode and mixed into both halves of each pair in every
     * round.
     */
    private static char key1 = '\ub745';
    private static int stateB;
    private static int stateA = 1;
    private static char key2 = '\ubc29';
    private static char key0 = '\u3c8a';
    private static char key3 = '\u6133';

    /**
     * Package-visible so that ActivityReportTask can reach the same bridge when it runs later.
     */
    final AdBridge bridge;

    private List activities;

    ActivityCheckListener(AdBridge bridge, List activities) {
        this.bridge = bridge;
        this.activities = activities;
    }

    @Override
    public final void onActivityEntered(Activity activity) {
        int i = stateA + 59;
        stateB = i % 128;
        int i1 = i % 2;
        // The sign of the friction picks the decoded length: a positive friction gives 12 - 1 =
        // 11, and a zero friction gives 12.
        float scrollFriction = ViewConfiguration.getScrollFriction();
        checkAndReport(decode("",
                12 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern(), activity, this.activities);
        int i2 = stateA + 81;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            ((ActivityCheckListener) null).superHashCode();
            throw null;
        }
    }

    @Override
    public final void onActivityExited(Activity activity) {
        int i = stateA + 55;
        stateB = i % 128;
        // On the even-counter branch the length is 15 - (timeout >> 16), which is 15 for any
        // timeout below 65536.
        checkAndReport(decode("",
                i % 2 != 0 ? 61 >> (ViewConfiguration.getKeyRepeatTimeout() << 78)
                : 15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), activity, this.activities);
        int i1 = stateA + 105;
        stateB = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 81 / 0;
        }
    }

    /**
     * Nothing is reported unless AdBridge.access$4200 accepts the activity against the list.
     */
    private void checkAndReport(String str, Activity activity, List<String> list) {
        int i = stateB + 53;
        stateA = i % 128;
        check: {
            if (i % 2 == 0) {
                boolean matches = AdBridge.access$4200(activity, list);
                int i1 = 30 / 0;
                if (!matches) {
                    break check;
                }
            } else if (!AdBridge.access$4200(activity, list)) {
                break check;
            }
            // The prefix length is 17, because indexOf on an empty string returns -1 and -1 + 18 =
            // 17.
            String name = new StringBuilder()
                    .append(decode("", TextUtils.indexOf("", '0', 0) + 18).intern()).append(str).toString();
            // This report goes out immediately with true,false; the queued task below sends the
            // same name and activity again with false,false.
            AdBridge.access$4500(this.bridge, name, true, false, Collections.singletonList(activity));
            TaskRunner.submit(new ActivityReportTask(this, name, activity));
        }
        int i1 = stateB + 99;
        stateA = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
    }

    // 16-round TEA-like decryption over pairs of 16-bit chars
    private static String decode(String str, int length) {
        char[] input = (char[]) (str != null ? str.toCharArray() : str);
        String result;
        // The lock guards DecodeBuffer.index, a static cursor shared by all callers, so two
        // threads cannot advance it at the same time.
        synchronized (DecodeBuffer.lock) {
            char[] output = new char[input.length];
            DecodeBuffer.index = 0;
            char[] block = new char[2];
            // Input is read two chars at a time, so its length must be even or input[index + 1]
            // runs past the end.
            while (DecodeBuffer.index < input.length) {
                block[0] = input[DecodeBuffer.index];
                block[1] = input[DecodeBuffer.index + 1];
                // The sum starts at 58224 and drops by 40503 each round, wrapping as an int.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char high = block[1];
                    char low = block[0];
                    char decodedHigh = (char) (high - (low + sum ^ (low << 4) + key0 ^ (low >>> 5) + key1));
                    block[1] = decodedHigh;
                    int mixed = decodedHigh + sum ^ (decodedHigh << 4) + key2;
                    block[0] = (char) (low - ((decodedHigh >>> 5) + key3 ^ mixed));
                    sum -= 40503;
                }
                output[DecodeBuffer.index] = block[0];
                output[DecodeBuffer.index + 1] = block[1];
                DecodeBuffer.index += 2;
            }
            // Only the first length chars become the result, so length may not exceed the input
            // length.
            result = new String(output, 0, length);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
