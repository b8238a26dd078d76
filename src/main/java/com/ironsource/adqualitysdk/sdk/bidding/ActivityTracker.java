/*
 * Forwards activity lifecycle callbacks to the bridge as named events. Entered and exited are
 * always logged; every other callback logs only when AdBridge.access$4200 accepts the activity
 * against the stored list. Each logged event passes through logEvent and dispatch. dispatch calls
 * report at once with true, then queues an ActivityLogTask that calls report again with false.
 * report puts a decoded prefix in front of the event word before calling AdBridge.access$4500; the
 * words come from decodeString or decodeSymbols, with arguments computed from platform helpers.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ActivityTracker extends ActivityStateCallbacks {
    /**
     * decodeString checks this first; while it is true, the byte path handles the input.
     */
    private static boolean useBytes = true;
    static int stateB;
    static int stateA = 1;
    private static boolean useChars = true;
    /**
     * Subtracted from each table entry that decodeString looks up.
     */
    private static int charOffset = 33;
    private static char[] table = {};
    /**
     * Subtracted from each char in decodeSymbols after mask has been added.
     */
    private static int shift = 70;

    private AdBridge bridge;

    private List activities;

    ActivityTracker(AdBridge bridge, List list) {
        this.bridge = bridge;
        this.activities = list;
    }

    /**
     * Entry point for ActivityLogTask: runs report with the flag false, the deferred counterpart
     * of the immediate report with true in dispatch.
     */
    static void access$4100(ActivityTracker tracker, String str, List list) {
        int i = stateB + 109;
        stateA = i % 128;
        int i1 = i % 2;
        tracker.report(str, false, list);
        int i2 = stateA + 87;
        stateB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onActivityEntered(Activity activity) {
        int i = stateB + 57;
        stateA = i % 128;
        // The offset is 127 on the odd branch, because resolveSizeAndState(0, 0, 0) returns 0; on
        // the even branch resolveSizeAndState(1, 0, 1) returns 1, and 113 >> 1 gives 56.
        logEvent(decodeString(i % 2 == 0 ? 113 >> View.resolveSizeAndState(1, 0, 1) : View.resolveSizeAndState(0, 0, 0) + 127,
                null, null, "").intern(), activity);
    }

    @Override
    public final void onActivityExited(Activity activity) {
        int i = stateB + 121;
        stateA = i % 128;
        int i1 = i % 2;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Thread time is not negative, so for any positive reading the offset is 128 - 1 = 127.
        logEvent(decodeString(128 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1), null, null, "")
                .intern(), activity);
        int i2 = stateB + 105;
        stateA = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // The created and save-instance-state callbacks also forward the bundle, so their list
        // holds the activity followed by the bundle.
        if (AdBridge.access$4200(activity, this.activities)) {
            int i = stateA + 115;
            stateB = i % 128;
            int i1 = i % 2;
            logEvent(decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 127, null, null, "").intern(), activity, bundle);
            int i2 = stateA + 21;
            stateB = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int i = stateA + 27;
        stateB = i % 128;
        int i1 = i % 2;
        if (AdBridge.access$4200(activity, this.activities)) {
            // lastIndexOf on an empty string gives -1, so the offset is 127.
            logEvent(decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 128, null, null, "").intern(), activity);
        }
        int i2 = stateA + 85;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 4 / 0;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int i = stateA + 117;
        stateB = i % 128;
        int i1 = i % 2;
        if (AdBridge.access$4200(activity, this.activities)) {
            // Color.alpha(0) and resolveOpacity(0, 0) both return 0, so for a touch slop under 256
            // this decodes 17 chars with rotation 2 and mask 175.
            logEvent(decodeSymbols(Color.alpha(0) + 2, 17 - (ViewConfiguration.getWindowTouchSlop() >> 8), "",
                    175 - Drawable.resolveOpacity(0, 0), false).intern(), activity);
            int i2 = stateA + 25;
            stateB = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int i = stateA + 69;
        stateB = i % 128;
        int i1 = i % 2;
        if (AdBridge.access$4200(activity, this.activities)) {
            logEvent(decodeString(127 - View.resolveSizeAndState(0, 0, 0), null, null, "")
                    .intern(), activity);
            int i2 = stateB + 111;
            stateA = i2 % 128;
            int i3 = i2 % 2;
        }
        int i2 = stateB + 41;
        stateA = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (AdBridge.access$4200(activity, this.activities)) {
            int i = stateB + 121;
            stateA = i % 128;
            // On the odd branch, a thread id below 2^22 shifts to 0, so the offset is 127.
            logEvent((i % 2 == 0
                    ? decodeString(69 / (android.os.Process.myTid() / 127), null, null, "")
                    : decodeString(127 - (android.os.Process.myTid() >> 22), null, null, ""))
                    .intern(), activity);
        }
        int i = stateA + 63;
        stateB = i % 128;
        int i1 = i % 2;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (AdBridge.access$4200(activity, this.activities)) {
            int i = stateB + 41;
            stateA = i % 128;
            int i1 = i % 2;
            // getMaxKeyCode is below 65536, so the shift yields 0 and the offset is 127.
            logEvent(decodeString(127 - (KeyEvent.getMaxKeyCode() >> 16), null, null, "").intern(), activity, bundle);
        }
        int i = stateB + 23;
        stateA = i % 128;
        int i1 = i % 2;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (AdBridge.access$4200(activity, this.activities)) {
            int i = stateA + 97;
            stateB = i % 128;
            int i1 = i % 2;
            // With zero arguments, getAbsoluteGravity, getPackedPositionType and Color.blue each
            // return 0, which gives rotation 5, length 19 and mask 175.
            logEvent(decodeSymbols(Gravity.getAbsoluteGravity(0, 0) + 5, ExpandableListView.getPackedPositionType(0L) + 19, "",
                    Color.blue(0) + 175, false).intern(), activity);
            int i2 = stateB + 3;
            stateA = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    private void logEvent(String str, Activity activity) {
        int i = stateB + 53;
        stateA = i % 128;
        int i1 = i % 2;
        dispatch(str, Collections.singletonList(activity));
        if (i1 == 0) {
            ((ActivityTracker) null).superHashCode();
            throw null;
        }
        int i2 = stateB + 5;
        stateA = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    private void logEvent(String str, Activity activity, Bundle bundle) {
        int i = stateA + 125;
        stateB = i % 128;
        int i1 = i % 2;
        // Arrays.asList keeps the order activity, then bundle; a null bundle stays in the list as
        // a null element.
        dispatch(str, Arrays.asList(new Object[]{activity, bundle}));
        int i2 = stateA + 41;
        stateB = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
    }

    /**
     * The report with true runs on the caller's thread and finishes before the task is queued, so
     * for each event the true report comes before the false one.
     */
    private void dispatch(String str, List<Object> list) {
        report(str, true, list);
        TaskRunner.submit(new ActivityLogTask(this, str, list));
        int i = stateB + 95;
        stateA = i % 128;
        if (i % 2 == 0) {
            ((ActivityTracker) null).superHashCode();
            throw null;
        }
    }

    /**
     * z becomes the first boolean passed to AdBridge.access$4500; the second boolean is false for
     * every call from here.
     */
    final void report(String str, boolean z, List<Object> list) {
        // Color.red(0) is 0, so the prefix offset is 127.
        AdBridge.access$4500(this.bridge,
                new StringBuilder()
                .append(decodeString(Color.red(0) + 127, null, null, "").intern()).append(str).toString(), z, false, list);
        int i = stateA + 111;
        stateB = i % 128;
        int i1 = i % 2;
    }

    // Looks up each encoded value, in reverse order, in the character table
    private static String decodeString(int i, int[] iArr, String str, String str2) {
        try {
            // The bytes of str2 drive the default path; str and iArr are used only when the flags
            // before them are false.
            byte[] bytes = (byte[]) (str2 != null ? str2.getBytes("") : str2);
            char[] toCharArray = (char[]) (str != null ? str.toCharArray() : str);
            String str3;
            // The lock guards the static length and index of ByteDecodeState, which every
            // decodeString call shares.
            synchronized (ByteDecodeState.lock) {
                char[] tmpMap = table;
                int offset = charOffset;
                if (useBytes) {
                    char[] cArr = new char[ByteDecodeState.length = bytes.length];
                    ByteDecodeState.index = 0;
                    while (ByteDecodeState.index < ByteDecodeState.length) {
                        // Output position k takes the byte at length - 1 - k, adds i to index the
                        // table and subtracts offset. With bytes {2, 5}, i = 127 and offset 33,
                        // output[0] = table[132] - 33 and output[1] = table[129] - 33.
                        cArr[ByteDecodeState.index] = (char) (tmpMap[bytes[ByteDecodeState.length - 1 - ByteDecodeState.index] + i] - offset);
                        ByteDecodeState.index++;
                    }
                    return new String(cArr);
                }
                if (useChars) {
                    char[] cArr2 = new char[ByteDecodeState.length = toCharArray.length];
                    ByteDecodeState.index = 0;
                    while (ByteDecodeState.index < ByteDecodeState.length) {
                        // Unlike the byte path, the char and int-array paths subtract i from the
                        // code before the table lookup.
                        cArr2[ByteDecodeState.index] = (char) (tmpMap[toCharArray[ByteDecodeState.length - 1 - ByteDecodeState.index] - i] - offset);
                        ByteDecodeState.index++;
                    }
                    return new String(cArr2);
                }
                char[] cArr3 = new char[ByteDecodeState.length = iArr.length];
                ByteDecodeState.index = 0;
                while (ByteDecodeState.index < ByteDecodeState.length) {
                    cArr3[ByteDecodeState.index] = (char) (tmpMap[iArr[ByteDecodeState.length - 1 - ByteDecodeState.index] - i] - offset);
                    ByteDecodeState.index++;
                }
                str3 = new String(cArr3);
            }
            return str3;
        } catch (Throwable thrown) {
            // Rethrows the caught throwable unchanged, including checked exceptions, without
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    // Shifts each char, then optionally rotates and reverses the result
    private static String decodeSymbols(int rotation, int length, String input, int mask, boolean reverse) {
        char[] inputArray = (char[]) (input != null ? input.toCharArray() : input);
        String result;
        // The lock keeps concurrent calls from mixing the index, current and rotation fields of
        // RotateDecodeState.
        synchronized (RotateDecodeState.lock) {
            char[] decodedArray = new char[length];
            RotateDecodeState.index = 0;
            // Exactly length chars are read, so the input must hold at least that many.
            while (RotateDecodeState.index < length) {
                RotateDecodeState.current = inputArray[RotateDecodeState.index];
                // Each char is raised by mask and then lowered by shift, wrapping within 16 bits;
                // with mask 175 and shift 70 the net change is +105.
                decodedArray[RotateDecodeState.index] = (char) (RotateDecodeState.current + mask);
                decodedArray[RotateDecodeState.index] -= shift;
                RotateDecodeState.index++;
            }
            if (rotation > 0) {
                RotateDecodeState.rotation = rotation;
                char[] tempArray = new char[length];
                System.arraycopy(decodedArray, 0, tempArray, 0, length);
                // This is a left rotation: the first rotation chars move to the end. For example,
                // "abcde" with rotation 2 becomes "cdeab". rotation must not exceed length.
                System.arraycopy(tempArray, 0, decodedArray, length - RotateDecodeState.rotation, RotateDecodeState.rotation);
                System.arraycopy(tempArray, RotateDecodeState.rotation, decodedArray, 0, length - RotateDecodeState.rotation);
            }
            if (reverse) {
                char[] tempArray = new char[length];
                RotateDecodeState.index = 0;
                while (RotateDecodeState.index < length) {
                    // Reversal runs after rotation, so "cdeab" would become "baedc".
                    tempArray[RotateDecodeState.index] = decodedArray[length - RotateDecodeState.index - 1];
                    RotateDecodeState.index++;
                }
                decodedArray = tempArray;
            }
            result = new String(decodedArray);
        }
        return result;
    }

    /**
     * The cast to the type parameter is erased, so any throwable passes out without a throws
     * clause; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
