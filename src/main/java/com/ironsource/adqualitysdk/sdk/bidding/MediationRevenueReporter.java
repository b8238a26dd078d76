/*
 * Validates custom mediation revenue reports and forwards each accepted one, as JSON, to the
 * core's event sender on a background executor. report checks the revenue object: it must be
 * non-null, have a non-negative amount, use a network that maps to a non-empty name, and have an
 * interstitial, video or rewarded ad type. A failed check is logged through ErrorLogger; a passing
 * report is posted as a task through TaskRunner. That task sends only if the enabled flag is set,
 * which happens when CallbackHub delivers an event to the listener registered in the constructor.
 * Network names and error texts come from two private char decoders, and the static counters are
 * shared state that many methods update.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;

import org.json.JSONObject;

public final class MediationRevenueReporter {
    // Counters that drive the opaque branch predicates.
    static int flowCounter = 1;
    /**
     * Like flowCounter, always assigned a non-negative sum modulo 128, so it stays in 0..127; both
     * are plain statics shared by all instances and threads without locking.
     */
    static int flowState = 0;
    /**
     * Used by decodeXor: each decoded char is XORed with its offset times this key, truncated to a
     * char.
     */
    private static long xorKey = 8287102016377697594L;
    /**
     * teaKey0..teaKey3 are the four round keys of decodeTea; teaKey0 and teaKey1 feed the update
     * of the second char of a pair, teaKey2 and teaKey3 the update of the first.
     */
    private static char teaKey1 = '\u7caa';
    private static char teaKey3 = '\ucde4';
    private static char teaKey0 = '\u2a12';
    private static char teaKey2 = '\uae9a';

    /**
     * Starts false and is only ever set, to true, by the CallbackHub listener; a report task that
     * runs while it is still false sends nothing and is not retried.
     */
    boolean enabled;

    /**
     * Destination for accepted revenue events; the posted task reaches it through coreOf.
     */
    final AdQualityCore core;

    public MediationRevenueReporter(AdQualityCore core) {
        this.core = core;

        // Registering on the hub is what enables sending: any event message switches enabled on,
        // and nothing here switches it back off.
        CallbackHub.getInstance().addListener(new CallbackListener() {
            @Override
            public final void onEvent(String message) {
                super.onEvent(message);
                MediationRevenueReporter.setEnabled(MediationRevenueReporter.this, true);
            }
        });
    }

    /**
     * Static accessor used by the task in report to build the payload through toJson; the reporter
     * argument is not read.
     */
    static JSONObject revenueJson(MediationRevenueReporter reporter, ISAdQualityCustomMediationRevenue revenue) {
        int step = flowCounter + 27;
        flowState = step % 128;
        JSONObject json;
        if (step % 2 != 0) {
            json = toJson(revenue);
            int trap = 15 / 0;
        } else {
            json = toJson(revenue);
        }
        int next = flowCounter + 7;
        flowState = next % 128;
        if (next % 2 != 0) {
            ((MediationRevenueReporter) null).superHashCode();
            throw null;
        }
        return json;
    }

    /**
     * Static accessor so the anonymous task can reach the core of its enclosing reporter.
     */
    static AdQualityCore coreOf(MediationRevenueReporter reporter) {
        int step = flowState + 17;
        flowCounter = step % 128;
        int parity = step % 2;
        AdQualityCore reporterCore = reporter.core;
        if (parity == 0) {
            throw null;
        }
        return reporterCore;
    }

    static boolean isEnabled(MediationRevenueReporter reporter) {
        int step = flowState + 13;
        flowCounter = step % 128;
        int parity = step % 2;
        boolean value = reporter.enabled;
        if (parity == 0) {
            throw null;
        }
        return value;
    }

    /**
     * Stores value into reporter.enabled and returns it unchanged.
     */
    static boolean setEnabled(MediationRevenueReporter reporter, boolean value) {
        int current = flowState;
        int step = current + 89;
        flowCounter = step % 128;
        int parity = step % 2;
        reporter.enabled = value;
        int next = current + 119;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return value;
    }

    /**
     * Validation runs on the caller's thread, but the enabled check, JSON build and send run later
     * on the executor from ServiceLocator. A report that fails isValid is dropped; null is dropped
     * without a log, other failures after isValid logs the reason.
     */
    public final void report(final ISAdQualityCustomMediationRevenue mediationRevenue) {
        int step = flowCounter + 33;
        flowState = step % 128;
        int parity = step % 2;
        if (isValid(mediationRevenue)) {
            TaskRunner.post(new Runnable() {
                @Override
                public final void run() {
                    // Checked when the task runs, not when it is posted, so a report submitted
                    // before the hub event is still sent if the event arrives before the executor
                    // runs the task.
                    if (MediationRevenueReporter.isEnabled(MediationRevenueReporter.this)) {
                        MediationRevenueReporter.coreOf(MediationRevenueReporter.this).sendEvent(
                                MediationRevenueReporter.revenueJson(MediationRevenueReporter.this, mediationRevenue), null);
                    }
                }
            }, ServiceLocator.getInstance().getExecutor());
            int next = flowCounter + 117;
            flowState = next % 128;
            int nextParity = next % 2;
        }
        int last = flowState + 9;
        flowCounter = last % 128;
        if (last % 2 == 0) {
            int trap = 1 / 0;
        }
    }

    /**
     * Checks run in order: null, negative revenue, unsupported network, unsupported ad type, and
     * the first failure returns false. Zero revenue passes because only values below 0.0 are
     * rejected. Example: revenue -0.5 with a valid network is logged and rejected before the
     * network is examined.
     */
    private boolean isValid(ISAdQualityCustomMediationRevenue mediationRevenue) {
        if (mediationRevenue != null) {
            if (mediationRevenue.getRevenue() < 0.0) {
                ErrorLogger.logError(decodeTea("",
                        (ViewConfiguration.getEdgeSlop() >> 16) + 32).intern(),
                        decodeTea("",
                        67 - (ViewConfiguration.getScrollBarSize() >> 8)).intern());
                return false;
            }
            // Both branches below log an error with differently computed arguments and return
            // false; the counter only chooses which expressions are evaluated.
            if (!isSupportedNetwork(mediationRevenue.getMediationNetwork())) {
                int step = flowState + 67;
                flowCounter = step % 128;
                if (step % 2 == 0) {
                    float minVolume = AudioTrack.getMinVolume();
                    ErrorLogger.logError(decodeTea("",
                            97 >>> (minVolume > 2.0F ? 1 : minVolume == 2.0F ? 0 : -1)).intern(),
                            decodeXor("",
                            -1 >>> MotionEvent.axisFromString("")).intern());
                    return false;
                }
                float minVolume = AudioTrack.getMinVolume();
                ErrorLogger.logError(decodeTea("",
                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 32).intern(),
                        decodeXor("",
                        -1 - MotionEvent.axisFromString("")).intern());
                return false;
            }
            // As with the network check, either branch logs and returns false; the counter picks
            // only the argument expressions.
            if (!isSupportedAdType(mediationRevenue.getAdType())) {
                int step = flowCounter + 37;
                flowState = step % 128;
                if (step % 2 != 0) {
                    ErrorLogger.logError(decodeTea("",
                            84 >>> TextUtils.indexOf("", "", 0, 1)).intern(),
                            decodeXor("",
                            View.getDefaultSize(1, 0)).intern());
                    return false;
                }
                ErrorLogger.logError(decodeTea("",
                        TextUtils.indexOf("", "", 0, 0) + 32).intern(),
                        decodeXor("",
                        View.getDefaultSize(0, 0)).intern());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A network is supported only when networkName maps it to a non-empty string. Null is rejected
     * before networkName is reached, and any enum value without a case there maps to "" and so
     * fails.
     */
    private static boolean isSupportedNetwork(ISAdQualityMediationNetwork mediationNetwork) {
        int step = flowState + 123;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            int trap = 23 / 0;
            if (mediationNetwork == null) {
                int next = flowCounter + 19;
                flowState = next % 128;
                int nextParity = next % 2;
                return false;
            }
        } else if (mediationNetwork == null) {
            int next = flowCounter + 19;
            flowState = next % 128;
            int nextParity = next % 2;
            return false;
        }
        if (!TextUtils.isEmpty(networkName(mediationNetwork))) {
            int next = flowCounter + 119;
            flowState = next % 128;
            int nextParity = next % 2;
            return true;
        }
        int next = flowCounter + 19;
        flowState = next % 128;
        int nextParity = next % 2;
        return false;
    }

    /**
     * Accepts INTERSTITIAL, VIDEO, REWARDED_VIDEO and REWARDED; any other value, including null,
     * fails both tests and returns false. Example: REWARDED fails the first test, matches the
     * second, and returns true.
     */
    private static boolean isSupportedAdType(ISAdQualityAdType adQualityAdType) {
        if (adQualityAdType != ISAdQualityAdType.INTERSTITIAL && adQualityAdType != ISAdQualityAdType.VIDEO) {
            int step = flowState + 65;
            flowCounter = step % 128;
            int parity = step % 2;
            if (adQualityAdType != ISAdQualityAdType.REWARDED_VIDEO && adQualityAdType != ISAdQualityAdType.REWARDED) {
                int next = flowCounter + 71;
                flowState = next % 128;
                if (next % 2 != 0) {
                    int trap = 4 / 0;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Expects an already validated revenue, since it reads the amount, network and placement
     * without null checks; the custom flag is set to true on every payload built here.
     */
    private static JSONObject toJson(ISAdQualityCustomMediationRevenue mediationRevenue) {
        RevenueJsonBuilder revenueJsonBuilder = new RevenueJsonBuilder();
        revenueJsonBuilder.setCustom(true);
        revenueJsonBuilder.setRevenue(Double.valueOf(mediationRevenue.getRevenue()));
        revenueJsonBuilder.setMediationNetwork(networkName(mediationRevenue.getMediationNetwork()));
        revenueJsonBuilder.setPlacement(mediationRevenue.getPlacement());
        JSONObject json = revenueJsonBuilder.build();
        int step = flowCounter + 37;
        flowState = step % 128;
        int parity = step % 2;
        return json;
    }

    /**
     * Maps each known network enum to the name put in the payload and tested by
     * isSupportedNetwork. Each name comes from decodeTea or decodeXor, with a second argument
     * computed from platform calls, and a value without a case gets "".
     */
    private static String networkName(ISAdQualityMediationNetwork mediationNetwork) {
        int step = flowState + 103;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            ISAdQualityMediationNetwork admob = ISAdQualityMediationNetwork.ADMOB;
            ((MediationRevenueReporter) null).superHashCode();
            throw null;
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.ADMOB) {
            return decodeTea("", 5 - KeyEvent.getDeadChar(0, 0)).intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.DT_FAIR_BID) {
            return decodeTea("",
                    7 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.HELIUM) {
            return decodeXor("",
                    ViewConfiguration.getScrollBarFadeDuration() >> 16).intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.LEVEL_PLAY) {
            int next = flowCounter + 19;
            flowState = next % 128;
            return decodeTea("",
                    next % 2 != 0 ? 36 >>> AndroidCharacter.getMirror('\u0011') : 58 - AndroidCharacter.getMirror('0'))
                    .intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.MAX) {
            int next = flowState + 31;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                return decodeXor("",
                        TextUtils.getOffsetAfter("", 0)).intern();
            }
            return decodeXor("",
                    TextUtils.getOffsetAfter("", 0)).intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.UNITY) {
            return decodeTea("", TextUtils.lastIndexOf("", '0', 0, 0) + 9)
                    .intern();
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.SELF_MEDIATED) {
            String name = decodeXor("",
                    Color.blue(0)).intern();
            int next = flowCounter + 69;
            flowState = next % 128;
            if (next % 2 != 0) {
                ((MediationRevenueReporter) null).superHashCode();
                throw null;
            }
            return name;
        }
        if (mediationNetwork == ISAdQualityMediationNetwork.OTHER) {
            String name = decodeXor("", TextUtils.indexOf("", '0') + 1)
                    .intern();
            int next = flowState + 111;
            flowCounter = next % 128;
            int nextParity = next % 2;
            return name;
        }
        return "";
    }

    // Decodes an obfuscated string with a TEA-style block cipher working on pairs of chars.
    private static String decodeTea(String encoded, int length) {
        // Chars are read two at a time, so the encoded text must have even length. Each pair goes
        // through 16 rounds with sum starting at 58224 and dropping by 40503 per round, and only
        // the first length chars of the result are returned.
        char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        String decoded;
        // TeaDecoderState.position is shared and serves as the loop index, so the lock keeps
        // concurrent decodes from moving each other's position.
        synchronized (TeaDecoderState.lock) {
            char[] output = new char[source.length];
            TeaDecoderState.position = 0;
            char[] block = new char[2];
            while (TeaDecoderState.position < source.length) {
                block[0] = source[TeaDecoderState.position];
                block[1] = source[TeaDecoderState.position + 1];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char second = block[1];
                    char first = block[0];
                    // Each round first recomputes the second char from the current first char,
                    // then the first char from the new second; the char casts keep every step
                    // modulo 65536.
                    char newSecond = (char) (second - (first + sum ^ (first << 4) + teaKey0 ^ (first >>> 5) + teaKey1));
                    block[1] = newSecond;
                    int mixed = newSecond + sum ^ (newSecond << 4) + teaKey2;
                    block[0] = (char) (first - ((newSecond >>> 5) + teaKey3 ^ mixed));
                    sum -= 40503;
                }
                output[TeaDecoderState.position] = block[0];
                output[TeaDecoderState.position + 1] = block[1];
                TeaDecoderState.position += 2;
            }
            // A length larger than the source length makes the String constructor throw
            // IndexOutOfBoundsException.
            decoded = new String(output, 0, length);
        }
        return decoded;
    }

    // Decodes an obfuscated string by XOR-ing it with a key stream; the first four chars are the seed.
    private static String decodeXor(String encoded, int seed) {
        char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        String decoded;
        synchronized (XorDecoderState.lock) {
            // prepare builds the working buffer from the key, source and seed; the loop uses its
            // first four chars as the key block and returns only the chars after them.
            char[] buffer = XorDecoderState.prepare(xorKey, source, seed);
            XorDecoderState.position = 4;
            while (XorDecoderState.position < buffer.length) {
                XorDecoderState.offset = XorDecoderState.position - 4;
                // Example: at position 6 the offset is 2, so buffer[6] is XORed with buffer[2] and
                // with 2 * xorKey, and the long result is cut to a char.
                buffer[XorDecoderState.position] = (char) (int) (buffer[XorDecoderState.position] ^ buffer[XorDecoderState.position % 4] ^ XorDecoderState.offset * xorKey);
                XorDecoderState.position++;
            }
            decoded = new String(buffer, 4, buffer.length - 4);
        }
        return decoded;
    }

    /**
     * Calls Object.hashCode through super, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
