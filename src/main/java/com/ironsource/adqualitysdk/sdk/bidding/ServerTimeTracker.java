/*
 * Works out two time offsets once and uses them to shift timestamp fields inside JSON objects. The
 * constructor queues a task on the service locator. When that task runs, it reads the server,
 * local and current times and stores the offsets. tryStore then hands each JSON object that lacks
 * the checked keys to writeTimes. writeTimes picks localOffset or serverOffset once and applies
 * that same offset in putAdjusted and putNested. JSON key names are produced at call time by
 * decodeStream and decodeBlock, which keep their loop state in shared static holders and lock
 * around it.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerTimeTracker {
    // key words of the block cipher used by decodeBlock
    private static char blockKey3 = '\udb05';
    private static char blockKey2 = '\ufeb9';
    private static char blockKey1 = '\ufbb3';
    private static char blockKey0 = '\u5a0e';
    // values mixed into every character by decodeStream
    private static char streamKey = '\u455a';
    /**
     * XOR-ed into every output character by decodeStream, together with streamSeed and streamKey.
     */
    private static int streamMask;
    private static long streamSeed;

    /**
     * Reference time minus the current time read when the ready task runs. Added to time fields on
     * the path where the object is not matched to this tracker.
     */
    private long serverOffset;
    /**
     * Reference time minus the local time read by the ready task. Added to time fields when the
     * object is matched by id or by tolerance.
     */
    private long localOffset;
    private int sourceId;
    /**
     * These two readings are kept so isWithinTolerance can compare their gap with the gap between
     * two fields in an object.
     */
    private long lastServerTime;
    private long lastLocalTime;
    /**
     * Stays null until the ready task runs. It is true when a nonzero server time was read and
     * false when the tracker fell back to the current time.
     */
    private Boolean validated = null;

    /**
     * Stores sourceId and only queues the setup. Until the locator runs the task, both offsets are
     * zero and validated is null, so tryStore returns false.
     */
    ServerTimeTracker(final int sourceId) {
        this.sourceId = sourceId;
        ServiceLocator.getInstance().addTask(new ReadyTask() {
            private static int charOffset = 191;
            private static boolean useChars = true;
            private static boolean useBytes = true;
            private static char[] table = {};

            @Override
            public final void execute() throws UnsupportedEncodingException {
                TimeSource timeSource = ServiceLocator.getInstance().getTimeSource();

                long serverTime = timeSource.getServerTime();

                // A zero server time counts as unavailable. The current time is used instead,
                // which makes serverOffset only the small gap between two current-time reads.
                if (serverTime == 0L) {
                    validated = false;
                    serverTime = timeSource.getCurrentTime();
                    Logger.log(decode(126 - TextUtils.indexOf("", '0', 0, 0), null, null,
                            "")
                            .intern(),
                            decode(127 - (ViewConfiguration.getJumpTapTimeout() >> 16), null, null,
                            "")
                            .intern(), null, false);
                } else {
                    validated = true;
                }

                lastLocalTime = timeSource.getLocalTime();
                lastServerTime = timeSource.getCurrentTime();

                // Example: server 1000, local 400, current 990 gives localOffset 600 and
                // serverOffset 10.
                localOffset = serverTime - lastLocalTime;
                serverOffset = serverTime - lastServerTime;
            }

            // Reads the codes backwards and maps each one through the lookup table.
            private static String decode(int shift, int[] codes, String chars, String bytes) throws UnsupportedEncodingException {
                byte[] byteCodes = bytes != null ? bytes.getBytes("") : null;
                char[] charCodes = chars != null ? chars.toCharArray() : null;
                String result;
                // TableDecoderState keeps index and length in static fields, so the lock stops
                // concurrent calls from moving each other's loop counter.
                synchronized (TableDecoderState.lock) {
                    char[] lookup = table;
                    int offset = charOffset;
                    // useBytes is set and never changed here, so the byte branch returns first.
                    // That branch adds shift to the code, while the other two branches subtract
                    // it.
                    if (useBytes) {
                        char[] out = new char[TableDecoderState.length = byteCodes.length];
                        TableDecoderState.index = 0;
                        while (TableDecoderState.index < TableDecoderState.length) {
                            // Output position i takes the code at length-1-i. For three codes,
                            // position 0 reads the last one. The table value found there, minus
                            // charOffset, becomes the character.
                            out[TableDecoderState.index] = (char) (lookup[byteCodes[TableDecoderState.length - 1 - TableDecoderState.index] + shift] - offset);
                            TableDecoderState.index++;
                        }
                        return new String(out);
                    }
                    if (useChars) {
                        char[] out = new char[TableDecoderState.length = charCodes.length];
                        TableDecoderState.index = 0;
                        while (TableDecoderState.index < TableDecoderState.length) {
                            out[TableDecoderState.index] = (char) (lookup[charCodes[TableDecoderState.length - 1 - TableDecoderState.index] - shift] - offset);
                            TableDecoderState.index++;
                        }
                        return new String(out);
                    }
                    char[] out = new char[TableDecoderState.length = codes.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        out[TableDecoderState.index] = (char) (lookup[codes[TableDecoderState.length - 1 - TableDecoderState.index] - shift] - offset);
                        TableDecoderState.index++;
                    }
                    result = new String(out);
                }
                return result;
            }
        });
    }

    /**
     * Returns true only when neither checked key is present, the ready task has run, and
     * writeTimes throws nothing. writeTimes already swallows JSONException, so this catch logs any
     * other exception it throws.
     */
    final boolean tryStore(JSONObject json) {
        if (!hasTimeKeys(json)) {
            if (validated != null) {
                try {
                    writeTimes(json);
                    return true;
                } catch (Exception e) {
                    String tag = decodeStream(TextUtils.getCapsMode("", 0, 0) - 1402867597,
                            (char) (KeyEvent.getMaxKeyCode() >> 16),
                            "",
                            "", "\0\0\0\0").intern();
                    int shift = -251651605 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    Logger.log(tag,
                            decodeStream(shift, (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                            "",
                            "", "\0\0\0\0").intern(), e, false);
                }
            }
        }

        return false;
    }

    /**
     * Decides once, through byCode, which offset applies. The main timestamp, the adjusted origin
     * field and the nested object all use that same offset.
     */
    private void writeTimes(JSONObject json) {
        long time;
        boolean byCode;

        try {
            // optInt falls back to 1 when the id field is missing, so such an object matches here
            // only when sourceId is 1.
            if (json.optInt(decodeBlock("", TextUtils.indexOf("", '0', 0, 0) + 4).intern(), 1) == sourceId
                    || isWithinTolerance(json)) {
                // Example: a field value of 5000 with localOffset 600 stores 5600 under
                // JsonKeys.TIMESTAMP. The offset itself is also written next to it.
                time = json.optLong(decodeBlock("", (ViewConfiguration.getTapTimeout() >> 16) + 2).intern()) + localOffset;
                json.put(decodeStream(Color.argb(0, 0, 0, 0) - 873782821,
                        (char) (ExpandableListView.getPackedPositionType(0L) + 43842), "",
                        "", "\0\0\0\0").intern(), localOffset);
                byCode = true;
            } else {
                // optLong yields 0 for a missing field, so the stored time is then just
                // serverOffset.
                time = json.optLong(decodeBlock("", Color.argb(0, 0, 0, 0) + 3).intern()) + serverOffset;
                json.put(decodeBlock("", (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3)
                        .intern(), serverOffset);
                byCode = false;
            }

            json.put(JsonKeys.TIMESTAMP, time);

            // The flag is written only when the server time was unavailable. When validated is
            // true, nothing is added.
            if (!validated) {
                json.put(decodeStream(-1647858183 - TextUtils.indexOf("", "", 0),
                        (char) (47228 - TextUtils.indexOf("", '0', 0)), "",
                        "", "\0\0\0\0").intern(), false);
            }
            // These run only if every put above succeeded. A JSONException from any earlier put
            // jumps to the catch and skips both helpers.
            putAdjusted(json, byCode);
            putNested(json, byCode);
        } catch (JSONException ignored) {
        }
    }

    /**
     * True when either of the two decoded keys is present. tryStore leaves such objects untouched.
     */
    private static boolean hasTimeKeys(JSONObject json) {
        return json.has(decodeStream(View.resolveSize(0, 0) - 873782821, (char) (View.combineMeasuredStates(0, 0) + 43842),
                "", "", "\0\0\0\0").intern())
                || json.has(decodeBlock("", 3 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern());
    }

    /**
     * Acts only when the checked key exists. It reads the origin field chosen by byCode, adds the
     * matching offset and writes the result back. A missing source field reads as 0, so the offset
     * alone is written. A failed put is ignored.
     */
    private void putAdjusted(JSONObject json, boolean byCode) {
        if (json.has(decodeStream(-623493124 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 34598), "",
                "", "\0\0\0\0").intern())) {
            long originTime;

            if (byCode) {
                originTime = json.optLong(decodeBlock("",
                        3 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern()) + localOffset;
            } else {
                originTime = json.optLong(decodeStream(View.resolveSizeAndState(0, 0, 0) - 623493124,
                        (char) (34598 - (ViewConfiguration.getPressedStateDuration() >> 16)), "",
                        "", "\0\0\0\0").intern()) + serverOffset;
            }

            try {
                json.put(decodeStream((ViewConfiguration.getJumpTapTimeout() >> 16) - 623493124,
                        (char) (34598 - Drawable.resolveOpacity(0, 0)), "",
                        "", "\0\0\0\0").intern(), originTime);
            } catch (JSONException ignored) {
            }
        }
    }


    /**
     * Adjusts one time field inside a nested object. It returns early when that object is absent.
     */
    private void putNested(JSONObject json, boolean byCode) {
        JSONObject referrer = json.optJSONObject(decodeStream(android.os.Process.getGidForName("") - 1783041309,
                (char) KeyEvent.getDeadChar(0, 0),
                "", "",
                "\0\0\0\0").intern());

        if (referrer == null) {
            return;
        }

        Long referrerTime = null;

        if (byCode) {
            long referrerLocalTime = referrer.optLong(decodeStream(-917264173 - (ViewConfiguration.getEdgeSlop() >> 16),
                    (char) (MotionEvent.axisFromString("") + 7900), "", "",
                    "\0\0\0\0").intern());

            // Only positive values are shifted. A missing or non-numeric field reads as 0, so the
            // nested object is left unchanged, and referrerTime stays null to mark that nothing is
            // written. Example: 2000 with localOffset 600 becomes 2600.
            if (referrerLocalTime > 0) {
                referrerTime = referrerLocalTime + localOffset;
            }
        } else {
            long referrerServerTime = referrer.optLong(decodeBlock("",
                    (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1).intern());

            if (referrerServerTime > 0) {
                referrerTime = referrerServerTime + serverOffset;
            }
        }

        if (referrerTime == null) {
            return;
        }

        try {
            referrer.put(decodeBlock("", -TextUtils.indexOf("", '0', 0)).intern(), referrerTime);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Compares the tracker's gap (current minus local at setup) with the object's first field
     * minus its second. Example: a tracker gap of 590 with fields 1590 and 1000 gives 0, which is
     * within 10. Fields 1605 and 1000 give 15, which is not.
     */
    private boolean isWithinTolerance(JSONObject json) {
        return Math.abs(lastServerTime - lastLocalTime -
                (json.optLong(decodeBlock("",
                        (ViewConfiguration.getScrollBarSize() >> 8) + 3).intern())
                        - json.optLong(decodeBlock("", 2 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())))
                <= 10L;
    }

    // Stream decoder: a running state over four slots is XOR-ed into each input character.
    private static String decodeStream(int shift, char salt, String input, String key, String state) {
        char[] stateSource = state != null ? state.toCharArray() : null;
        char[] keySource = key != null ? key.toCharArray() : null;
        char[] inputChars = input != null ? input.toCharArray() : null;
        String result;
        // StreamDecoderState keeps index and current in static fields, so calls are serialised
        // under its lock.
        synchronized (StreamDecoderState.lock) {
            char[] keyWork = keySource.clone();
            char[] stateWork = stateSource.clone();
            // salt changes the first key slot and shift changes the third state slot before the
            // loop. The same input therefore decodes differently for each shift and salt pair.
            keyWork[0] = (char) (salt ^ keyWork[0]);
            stateWork[2] += (char) shift;
            int length = inputChars.length;
            char[] out = new char[length];
            StreamDecoderState.index = 0;
            while (StreamDecoderState.index < length) {
                int next = (StreamDecoderState.index + 2) % 4;
                int slot = (StreamDecoderState.index + 3) % 4;
                // For step i: current = (key[i%4]*32718 + state[(i+2)%4]) % 65535. The quotient of
                // the same kind of sum, built with key[(i+3)%4], goes into state slot (i+3)%4.
                // That quotient must be computed before that key slot is overwritten with current.
                // Example: i=0 reads key[0] and state[2] and writes slot 3.
                StreamDecoderState.current = (char) ((keyWork[StreamDecoderState.index % 4] * 32718 + stateWork[next]) % 65535);
                stateWork[slot] = (char) ((keyWork[slot] * 32718 + stateWork[next]) / 65535);
                keyWork[slot] = StreamDecoderState.current;
                int position = StreamDecoderState.index;
                char c = inputChars[StreamDecoderState.index];
                out[position] = (char) (int) (keyWork[slot] ^ c ^ streamSeed ^ streamMask ^ streamKey);
                StreamDecoderState.index++;
            }
            result = new String(out);
        }
        return result;
    }

    // Block decoder: deciphers pairs of characters in 16 rounds and keeps the first length characters.
    private static String decodeBlock(String input, int length) {
        char[] chars = input != null ? input.toCharArray() : null;
        String result;
        // BlockDecoderState keeps its index in a static field, hence the lock.
        synchronized (BlockDecoderState.lock) {
            char[] out = new char[chars.length];
            BlockDecoderState.index = 0;
            char[] pair = new char[2];
            // Characters are consumed two at a time. An odd-length input would read past the end
            // at index+1.
            while (BlockDecoderState.index < chars.length) {
                pair[0] = chars[BlockDecoderState.index];
                pair[1] = chars[BlockDecoderState.index + 1];
                // sum is an int. It starts at 58224 and drops by 40503 after each of the 16
                // rounds.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char high = pair[1];
                    char low = pair[0];
                    // pair[1] is updated first from the old pair[0]. pair[0] then uses the new
                    // pair[1], so these two updates cannot be swapped.
                    char newHigh = (char) (high - (low + sum ^ (low << 4) + blockKey2 ^ (low >>> 5) + blockKey3));
                    pair[1] = newHigh;
                    int mixed = newHigh + sum ^ (newHigh << 4) + blockKey0;
                    pair[0] = (char) (low - ((newHigh >>> 5) + blockKey1 ^ mixed));
                    sum -= 40503;
                }
                out[BlockDecoderState.index] = pair[0];
                out[BlockDecoderState.index + 1] = pair[1];
                BlockDecoderState.index += 2;
            }
            // Only the first length characters are kept. A length larger than the decoded array
            // makes the String constructor throw.
            result = new String(out, 0, length);
        }
        return result;
    }
}
