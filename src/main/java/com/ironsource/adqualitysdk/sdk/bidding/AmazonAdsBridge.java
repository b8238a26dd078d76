/*
 * Gives a bridge access to Amazon ad SDK classes and values by name. resolveClass turns a name
 * string into one of the SDK's Class objects. buildHandlers returns a table that maps name strings
 * to handlers, which read fields from DTBAdResponse, DTBAdSize and ApsAd objects or wrap SDK
 * objects. The names are built at runtime by decodeString from charTable, which the static
 * initializer fills once at class load. The two inner wrappers, TrackingExecutor and
 * FetchManagerMap, report each executor submission and each fetch-manager insertion to the
 * bridge's dispatch before doing the work. The static opIndex and opCounter fields are shared by
 * every method and change on each call, with no lock around them.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazon.aps.ads.Aps;
import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdController;
import com.amazon.aps.ads.ApsAdRequest;
import com.amazon.aps.ads.ApsAdView;
import com.amazon.aps.ads.activity.ApsAdActivity;
import com.amazon.aps.ads.activity.ApsInterstitialActivity;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.amazon.aps.ads.listeners.ApsAdRequestListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.ads.model.ApsAdType;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DTBActivity;
import com.amazon.device.ads.DTBAdActivity;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdBaseBannerListener;
import com.amazon.device.ads.DTBAdBaseInterstitialListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdExpandedListener;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdListener;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.DTBAdViewSupportClient;
import com.amazon.device.ads.DTBFetchFactory;
import com.amazon.device.ads.DTBFetchManager;
import com.amazon.device.ads.DTBInterstitialActivity;
import com.amazon.device.ads.DTBRenderer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Exposes Amazon APS / DTB SDK classes and accessors to the bridge under encoded lookup keys.
 */
public final class AmazonAdsBridge extends BaseBridgeHandler {

    /**
     * Stepping counter shared with opCounter. Each update sets one counter to the other plus a
     * constant, modulo 128, so the values stay in 0–127 while they start non-negative. The parity
     * of the sum picks a branch in many methods.
     */
    private static int opIndex;
    private static int opCounter = 1;
    /**
     * Source characters for decodeString. The static initializer fills it once, and each decode
     * reads the slots offset to offset + length - 1.
     */
    private static char[] charTable;
    /**
     * Multiplied by each character's position and XORed into the decoded character. Only the low
     * 16 bits of the result survive the cast back to char.
     */
    private static long xorKey;

    static {
        // asCharBuffer reads the bytes two at a time as big-endian chars, which is ByteBuffer's
        // default order. ISO-8859-1 maps each character 0–255 to one byte, so filling 1191 chars
        // needs 2382 source bytes.
        try {
            char[] table = new char[1191];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1191);
            charTable = table;
            xorKey = -7839986362695755527L;
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original Throwable without wrapping it. Because this runs
            // during class initialization, the JVM surfaces a non-Error failure as
            // ExceptionInInitializerError, and the class then cannot be used.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Passes the name straight to BaseBridgeHandler and adds no state of its own.
     */
    public AmazonAdsBridge(String str) {
        super(str);
    }

    @Override
    public final String parseVersion() {
        // The version string comes from getSdkVersion. The decoded pattern is compiled again on
        // every call.
        String sdkVersion = getSdkVersion();
        float maxVolume = AudioTrack.getMaxVolume();
        // The sign comparison gives -1, 0 or 1, which is added to 12 to make the pattern length.
        // With a spec of 0, View.getDefaultSize(0, 0) and MeasureSpec.makeMeasureSpec(0, 0) are
        // both 0, so the offset is 0 and the key char is 50473.
        Matcher matcher = Pattern.compile(decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 12,
                View.getDefaultSize(0, 0), (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 50473)).intern())
                .matcher(sdkVersion);
        // matches() must match the whole version string, not just a part of it, before group 1 is
        // read.
        if (matcher.matches()) {
            // Both parity branches return the same first capture group. The branch only moves the
            // counter.
            int i = opIndex + 47;
            opCounter = i % 128;
            if (i % 2 == 0) {
                return matcher.group(1);
            }
            return matcher.group(1);
        }
        // When the version does not match, the result is null, so callers must be ready for a null
        // version.
        int i = opCounter + 29;
        opIndex = i % 128;
        int i1 = i % 2;
        return null;
    }

    @Override
    public final String getSdkVersion() {
        // The version comes from AdRegistration.getVersion() on either branch. The parity test
        // only decides whether the counter step runs into the other statement.
        int i = opCounter + 41;
        opIndex = i % 128;
        String version;
        if (i % 2 != 0) {
            version = AdRegistration.getVersion();
            int i1 = 83 / 0;
        } else {
            version = AdRegistration.getVersion();
        }
        return version;
    }

    @Override
    final Class resolveClass(String str) {
        // A null name throws NullPointerException here, before any lookup. Resolution has two
        // stages: the name is first turned into a small index, and the index is then turned into a
        // Class.
        int hashCode = str.hashCode();
        int i = -1;
        // The hash only narrows the name to one case. The case then compares the name with the
        // decoded text using equals, because different strings can share a hash. On a mismatch, i
        // stays -1.
        switch (hashCode) {
            case -2137858584:
                {
                    if (!str.equals(decodeString(ImageFormat.getBitsPerPixel(0) + 12,
                            204 - (ViewConfiguration.getTouchSlop() >> 8),
                            (char) ((KeyEvent.getMaxKeyCode() >> 16) + 50969)).intern())) {
                        break;
                    }
                    int i1 = opIndex + 15;
                    opCounter = i1 % 128;
                    if (i1 % 2 == 0) {
                        i = 34;
                        break;
                    }
                    i = 8;
                    break;
                }
            case -2133119933:
                {
                    int i1 = ImageFormat.getBitsPerPixel(0) + 16;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (str.equals(decodeString(i1,
                            672 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            (char) (37009 - View.combineMeasuredStates(0, 0))).intern())) {
                        i = 34;
                    }
                    break;
                }
            case -1987686071:
                {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (str.equals(decodeString(
                            14 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 482, (char) (View.MeasureSpec.getSize(0) + 22617))
                            .intern())) {
                        i = 24;
                    }
                    break;
                }
            case -1885106463:
                if (str.equals(decodeString(KeyEvent.getDeadChar(0, 0) + 11,
                        27 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        (char) (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    i = 1;
                }
                break;
            case -1879113962:
                if (str.equals(decodeString(9 - View.resolveSize(0, 0),
                        280 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        (char) (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())) {
                    i = 13;
                }
                break;
            case -1879025222:
                if (str.equals(decodeString(View.resolveSize(0, 0) + 9,
                        240 - (ViewConfiguration.getScrollBarSize() >> 8),
                        (char) (8445 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24))).intern())) {
                    int i1 = opCounter + 69;
                    opIndex = i1 % 128;
                    int i2 = i1 % 2;
                    i = 11;
                }
                break;
            case -1554728876:
                {
                    int i1 = ExpandableListView.getPackedPositionType(0L) + 45;
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (str.equals(decodeString(i1,
                            95 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            (char) (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                        i = 4;
                    }
                    break;
                }
            case -1464660218:
                if (str.equals(decodeString(View.getDefaultSize(0, 0) + 29,
                        394 - (ViewConfiguration.getPressedStateDuration() >> 16),
                        (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                    i = 20;
                }
                break;
            case -1358954558:
                if (str.equals(decodeString(View.MeasureSpec.getSize(0) + 15,
                        311 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (char) (TextUtils.indexOf("", '0', 0, 0) + 51593)).intern())) {
                    i = 15;
                }
                break;
            case -1293925587:
                {
                    if (!str.equals(decodeString(TextUtils.indexOf("", '0', 0) + 24, TextUtils.indexOf("", "") + 71,
                            (char) KeyEvent.getDeadChar(0, 0)).intern())) {
                        break;
                    }
                    int i1 = opIndex + 57;
                    opCounter = i1 % 128;
                    int i2 = i1 % 2;
                    i = 3;
                    break;
                }
            case -1291566264:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    int i1 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 12;
                    int i2 = TextUtils.lastIndexOf("", '0', 0) + 742;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (str.equals(decodeString(i1, i2,
                            (char) (43819 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1))).intern())) {
                        i = 39;
                    }
                    break;
                }
            case -1092884085:
                if (!str.equals(decodeString(34 - MotionEvent.axisFromString(""), 152 - TextUtils.getTrimmedLength(""),
                        (char) (48 - AndroidCharacter.getMirror('0'))).intern())) {
                    break;
                }
                i = 6;
                break;
            case -1090060454:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (str.equals(decodeString(13 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            215 - (ViewConfiguration.getScrollBarSize() >> 8), (char) Color.argb(0, 0, 0, 0))
                            .intern())) {
                        int i1 = opIndex + 107;
                        opCounter = i1 % 128;
                        int i2 = i1 % 2;
                        i = 9;
                    }
                    break;
                }
            case -832298225:
                if (str.equals(decodeString((android.os.Process.myTid() >> 22) + 16, TextUtils.indexOf("", '0') + 496,
                        (char) (View.resolveSizeAndState(0, 0, 0) + 61516)).intern())) {
                    i = 25;
                }
                break;
            case -791598050:
                // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216. The length is therefore
                // -16777205 + 16777216 = 11.
                if (str.equals(decodeString(-16777205 - Color.rgb(0, 0, 0), KeyEvent.normalizeMetaState(0) + 721,
                        (char) (26649 - (ViewConfiguration.getScrollBarFadeDuration() >> 16))).intern())) {
                    int i1 = opIndex + 43;
                    opCounter = i1 % 128;
                    i = i1 % 2 == 0 ? 104 : 37;
                }
                break;
            case -723985259:
                // The length works out as 16777227 + (-16777216) = 11, using the same Color.rgb
                // value of -16777216.
                if (str.equals(decodeString(Color.rgb(0, 0, 0) + 16777227, 341 - (android.os.Process.myTid() >> 22),
                        (char) (android.os.Process.getGidForName("") + 50815)).intern())) {
                    int i1 = opIndex + 25;
                    opCounter = i1 % 128;
                    int i2 = i1 % 2;
                    i = 17;
                }
                break;
            case -696695160:
                if (str.equals(decodeString(32 - TextUtils.indexOf("", '0', 0, 0), Color.blue(0) + 38,
                        (char) ((android.os.Process.myPid() >> 22) + 25755)).intern())) {
                    i = 2;
                }
                break;
            case -694845532:
                {
                    int i1 = 13 - ExpandableListView.getPackedPositionGroup(0L);
                    int i2 = android.os.Process.getGidForName("") + 140;
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (str.equals(decodeString(i1, i2,
                            (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 40032))
                            .intern())) {
                        i = 5;
                    }
                    break;
                }
            case -466918522:
                if (str.equals(decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 23,
                        Drawable.resolveOpacity(0, 0) + 371, (char) (android.os.Process.myPid() >> 22)).intern())) {
                    i = 19;
                }
                break;
            case -341719851:
                if (str.equals(decodeString(18 - TextUtils.lastIndexOf("", '0'), KeyEvent.keyCodeFromString("") + 352,
                        (char) TextUtils.getTrimmedLength("")).intern())) {
                    i = 18;
                }
                break;
            case -300800492:
                if (str.equals(decodeString(16 - ExpandableListView.getPackedPositionChild(0L),
                        511 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (char) (TextUtils.indexOf("", '0', 0) + 8771)).intern())) {
                    i = 26;
                }
                break;
            case -197992833:
                {
                    int i1 = 23 - View.resolveSizeAndState(0, 0, 0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (str.equals(decodeString(i1,
                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 527,
                            (char) TextUtils.getOffsetBefore("", 0)).intern())) {
                        int i2 = opIndex + 109;
                        opCounter = i2 % 128;
                        int i3 = i2 % 2;
                        i = 27;
                    }
                    break;
                }
            case -27446238:
                if (str.equals(decodeString((ViewConfiguration.getTapTimeout() >> 16) + 21,
                        436 - Drawable.resolveOpacity(0, 0),
                        (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 60300)).intern())) {
                    i = 22;
                }
                break;
            case 66052:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (str.equals(decodeString(4 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            TextUtils.indexOf("", "", 0) + 665, (char) (42391 - TextUtils.indexOf("", '0', 0)))
                            .intern())) {
                        int i1 = opIndex + 121;
                        opCounter = i1 % 128;
                        i = i1 % 2 == 0 ? 118 : 32;
                    }
                    break;
                }
            case 63478087:
                if (str.equals(decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 5,
                        (android.os.Process.myPid() >> 22) + 668,
                        (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 59400)).intern())) {
                    i = 33;
                }
                break;
            case 355568411:
                if (str.equals(decodeString(TextUtils.indexOf("", "", 0, 0) + 13,
                        ExpandableListView.getPackedPositionChild(0L) + 689, (char) (KeyEvent.getMaxKeyCode() >> 16))
                        .intern())) {
                    i = 35;
                }
                break;
            case 568188517:
                {
                    int i1 = 15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (str.equals(decodeString(i1, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 325,
                            (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 16368)).intern())) {
                        i = 16;
                    }
                    break;
                }
            case 620798166:
                if (str.equals(decodeString(13 - (ViewConfiguration.getScrollBarSize() >> 8),
                        TextUtils.lastIndexOf("", '0', 0) + 228,
                        (char) (31243 - (ViewConfiguration.getScrollDefaultDelay() >> 16))).intern())) {
                    i = 10;
                }
                break;
            case 788901082:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int i1 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 12;
                    int i2 = KeyEvent.keyCodeFromString("") + 423;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (str.equals(decodeString(i1, i2,
                            (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                            .intern())) {
                        i = 21;
                    }
                    break;
                }
            case 1036908700:
                if (str.equals(decodeString(TextUtils.getOffsetAfter("", 0) + 14, KeyEvent.getDeadChar(0, 0) + 13,
                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                    i = 0;
                }
                break;
            case 1251356764:
                if (str.equals(decodeString(MotionEvent.axisFromString("") + 42, TextUtils.indexOf("", "") + 615,
                        (char) (9124 - (ViewConfiguration.getPressedStateDuration() >> 16))).intern())) {
                    int i1 = opIndex + 23;
                    opCounter = i1 % 128;
                    int i2 = i1 % 2;
                    i = 30;
                }
                break;
            case 1306698049:
                if (str.equals(decodeString((ViewConfiguration.getScrollBarSize() >> 8) + 17,
                        TextUtils.indexOf("", '0', 0, 0) + 188,
                        (char) (36839 - ExpandableListView.getPackedPositionChild(0L))).intern())) {
                    i = 7;
                }
                break;
            case 1328085269:
                {
                    int i1 = 24 - android.os.Process.getGidForName("");
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (!str.equals(decodeString(i1, 458 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                            (char) Color.green(0)).intern())) {
                        break;
                    }
                    i = 23;
                    break;
                }
            case 1340383521:
                if (str.equals(decodeString((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 9,
                        View.resolveSize(0, 0) + 732,
                        (char) (-1 - TextUtils.indexOf("", '0'))).intern())) {
                    i = 38;
                }
                break;
            case 1340427404:
                if (str.equals(decodeString(KeyEvent.keyCodeFromString("") + 9, 656 - Color.green(0),
                        (char) (android.os.Process.myPid() >> 22)).intern())) {
                    i = 31;
                }
                break;
            case 1600627740:
                // The length works out as -16777196 + 16777216 = 20.
                if (str.equals(decodeString(-16777196 - Color.rgb(0, 0, 0),
                        701 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1)).intern())) {
                    i = 36;
                }
                break;
            case 1648408950:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (str.equals(decodeString(14 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                            602 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            (char) (Color.blue(0) + 44937)).intern())) {
                        i = 29;
                    }
                    break;
                }
            case 1713728997:
                if (str.equals(decodeString(51 - (ViewConfiguration.getKeyRepeatDelay() >> 16), Color.blue(0) + 551,
                        (char) (TextUtils.lastIndexOf("", '0', 0) + 1)).intern())) {
                    i = 28;
                }
                break;
            case 2019413793:
                if (str.equals(decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 31,
                        android.os.Process.getGidForName("") + 250, (char) Color.green(0)).intern())) {
                    i = 12;
                }
                break;
            case 2144664800:
                // The offset works out as -16777216 + 16777505 = 289. MeasureSpec.getMode(0) is 0,
                // so the length is 22.
                if (str.equals(decodeString(View.MeasureSpec.getMode(0) + 22, Color.rgb(0, 0, 0) + 16777505,
                        (char) (26885 - TextUtils.getCapsMode("", 0, 0))).intern())) {
                    int i1 = opCounter + 37;
                    opIndex = i1 % 128;
                    int i2 = i1 % 2;
                    i = 14;
                }
                break;
            default:
                break;
        }
        // Several indices share a class (1 and 2, 3 and 4, 5 and 6, 11 and 12, 27 and 28, 29 and
        // 30), so two different names can resolve to the same Class.
        switch (i) {
            case 0:
                return AdRegistration.class;
            case 1:
            case 2:
                return DTBActivity.class;
            case 3:
            case 4:
                return DTBInterstitialActivity.class;
            case 5:
            case 6:
                return DTBAdActivity.class;
            case 7:
                return DTBAdInterstitial.class;
            case 8:
                return DTBAdLoader.class;
            case 9:
                return DTBAdRequest.class;
            case 10:
                return DTBAdResponse.class;
            case 11:
            case 12:
                return DTBAdView.class;
            case 13:
                return DTBAdSize.class;
            case 14:
                return DTBAdViewSupportClient.class;
            case 15:
                return DTBFetchFactory.class;
            case 16:
                return DTBFetchManager.class;
            case 17:
                return DTBRenderer.class;
            case 18:
                return DTBAdBannerListener.class;
            case 19:
                return DTBAdBaseBannerListener.class;
            case 20:
                return DTBAdBaseInterstitialListener.class;
            case 21:
                return DTBAdCallback.class;
            case 22:
                return DTBAdExpandedListener.class;
            case 23:
                return DTBAdInterstitialListener.class;
            case 24:
                return DTBAdListener.class;
            case 25:
                // Indices 25 and 26 give this bridge's own wrapper types instead of an SDK class,
                // so the bridge can look up the wrappers as well.
                return FetchManagerMap.class;
            case 26:
                return TrackingExecutor.class;
            case 27:
            case 28:
                return ApsInterstitialActivity.class;
            case 29:
            case 30:
                return ApsAdActivity.class;
            case 31:
                return ApsAdView.class;
            case 32:
                return Aps.class;
            case 33:
                return ApsAd.class;
            case 34:
                return ApsAdController.class;
            case 35:
                return ApsAdListener.class;
            case 36:
                return ApsAdRequestListener.class;
            case 37:
                return ApsAdFormat.class;
            case 38:
                return ApsAdType.class;
            case 39:
                return ApsAdRequest.class;
            // An index of -1 (no confirmed name) or any other index outside 0–39 returns null, so
            // callers must handle unknown names.
            default:
                return null;
        }
    }

    @Override
    final Map<String, BridgeHandler> buildHandlers() {
        // A new HashMap is built on every call. Each handler reads its arguments from the list by
        // position and casts them, so a wrong type throws ClassCastException and a short list
        // throws IndexOutOfBoundsException. Only the fetch-map and executor handlers use
        // bridgeContext.
        Map<String, BridgeHandler> hashMap = new HashMap<>();
        // This handler ignores its arguments and returns the static app key.
        hashMap.put(decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 9,
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 753,
                (char) (android.os.Process.getGidForName("") + 29250)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getAppKey();
            }
        });
        hashMap.put(decodeString(View.MeasureSpec.getSize(0) + 23, (ViewConfiguration.getFadingEdgeLength() >> 16) + 762,
                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getFetchFactory();
            }
        });
        hashMap.put(decodeString(18 - View.MeasureSpec.getMode(0), 785 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                (char) (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), new BridgeHandler() {
            // This handler and the response handlers after it expect a DTBAdResponse at list index
            // 0.
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getBidId((DTBAdResponse) list.get(0));
            }
        });
        // The length, offset and key char are computed into locals first. This is the same
        // arithmetic as the inline calls, only split out.
        int i = Color.green(0) + 23;
        int i1 = View.getDefaultSize(0, 0) + 803;
        long uptimeMillis = SystemClock.uptimeMillis();
        hashMap.put(decodeString(i, i1, (char) (3703 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getCrid((DTBAdResponse) list.get(0));
            }
        });
        // The offset works out as -16777216 + 16778042 = 826.
        hashMap.put(decodeString(26 - (ViewConfiguration.getTouchSlop() >> 8), Color.rgb(0, 0, 0) + 16778042,
                (char) (14123 - View.MeasureSpec.makeMeasureSpec(0, 0))).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getImpressionUrl((DTBAdResponse) list.get(0));
            }
        });
        int i2 = (ViewConfiguration.getLongPressTimeout() >> 16) + 25;
        int i3 = (android.os.Process.myTid() >> 22) + 852;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        hashMap.put(decodeString(i2, i3,
                (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 8135)).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getRenderingMap((DTBAdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString(28 - (ViewConfiguration.getPressedStateDuration() >> 16),
                877 - TextUtils.getCapsMode("", 0, 0),
                (char) (ExpandableListView.getPackedPositionChild(0L) + 1)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getRenderingBundle((DTBAdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 37,
                905 - ExpandableListView.getPackedPositionType(0L), (char) (TextUtils.getOffsetBefore("", 0) + 19070))
                .intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getDefaultVideoAdsRequestCustomParams((DTBAdResponse) list.get(0));
            }
        });
        int i4 = View.MeasureSpec.getMode(0) + 16;
        int i5 = ExpandableListView.getPackedPositionType(0L) + 942;
        float maxVolume = AudioTrack.getMaxVolume();
        hashMap.put(decodeString(i4, i5, (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 46784)).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getDtbAds((DTBAdResponse) list.get(0));
            }
        });
        int i6 = 22 - TextUtils.lastIndexOf("", '0');
        int i7 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 958;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        hashMap.put(decodeString(i6, i7, (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1)).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                // This is the only handler with two arguments: the response at index 0 and the
                // DTBAdSize at index 1.
                return getPricePoints((DTBAdResponse) list.get(0), (DTBAdSize) list.get(1));
            }
        });
        int i8 = 17 - (ViewConfiguration.getLongPressTimeout() >> 16);
        int i9 = 980 - ExpandableListView.getPackedPositionChild(0L);
        float minVolume = AudioTrack.getMinVolume();
        hashMap.put(decodeString(i8, i9, (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                // This handler and the next three expect a DTBAdSize at list index 0.
                return getSlotUuid((DTBAdSize) list.get(0));
            }
        });
        // The offset works out as -16776218 + 16777216 = 998.
        hashMap.put(decodeString(15 - TextUtils.getTrimmedLength(""), -16776218 - Color.rgb(0, 0, 0),
                (char) (android.os.Process.myPid() >> 22)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getAdType((DTBAdSize) list.get(0));
            }
        });
        int i10 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 20;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        hashMap.put(decodeString(i10, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1012,
                (char) (TextUtils.indexOf("", "", 0) + 27272)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getPubSettings((DTBAdSize) list.get(0));
            }
        });
        int i11 = 22 - KeyEvent.getDeadChar(0, 0);
        float minVolume1 = AudioTrack.getMinVolume();
        hashMap.put(decodeString(i11, (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1) + 1033,
                (char) (ExpandableListView.getPackedPositionChild(0L) + 44308)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return isInterstitial((DTBAdSize) list.get(0));
            }
        });
        int i12 = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 30;
        int i13 = Color.alpha(0) + 1055;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        hashMap.put(decodeString(i12, i13,
                (char) (18187 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1))).intern(),
                new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                // AmazonAdsBridge.this is needed because the anonymous class has its own this. The
                // wrapper classes are inner classes, so they need the enclosing bridge instance to
                // reach dispatch.
                return AmazonAdsBridge.this.createFetchMap((HashMap) list.get(0), bridgeContext);
            }
        });
        hashMap.put(decodeString(TextUtils.lastIndexOf("", '0', 0) + 24,
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1085,
                (char) (48 - AndroidCharacter.getMirror('0'))).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                // The argument must be a ThreadPoolExecutor. Its settings are read once, when the
                // wrapper is built.
                return AmazonAdsBridge.this.createExecutor((ThreadPoolExecutor) list.get(0), bridgeContext);
            }
        });
        hashMap.put(decodeString(TextUtils.indexOf("", "", 0, 0) + 15, MotionEvent.axisFromString("") + 1109,
                (char) (View.resolveSizeAndState(0, 0, 0) + 24442)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                // The handlers from here to the end of the table expect an ApsAd at list index 0.
                return getAdRequest((ApsAd) list.get(0));
            }
        });
        hashMap.put(decodeString(10 - View.MeasureSpec.getMode(0), Color.alpha(0) + 1123,
                (char) TextUtils.indexOf("", "", 0)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getBidInfo((ApsAd) list.get(0));
            }
        });
        hashMap.put(decodeString(12 - TextUtils.indexOf("", '0', 0, 0), TextUtils.getCapsMode("", 0, 0) + 1133,
                (char) View.combineMeasuredStates(0, 0)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getPricePoint((ApsAd) list.get(0));
            }
        });
        hashMap.put(decodeString(11 - (ViewConfiguration.getLongPressTimeout() >> 16),
                1146 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (char) TextUtils.indexOf("", "", 0)).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getApsSlotUuid((ApsAd) list.get(0));
            }
        });
        hashMap.put(decodeString(TextUtils.lastIndexOf("", '0') + 15, View.MeasureSpec.getMode(0) + 1157,
                (char) (55663 - ExpandableListView.getPackedPositionGroup(0L))).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getAdFormat((ApsAd) list.get(0));
            }
        });
        hashMap.put(decodeString(View.MeasureSpec.getSize(0) + 11, (byte) KeyEvent.getModifierMetaStateMask() + 1172,
                (char) (15756 - View.getDefaultSize(0, 0))).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getAdLoader((ApsAd) list.get(0));
            }
        });
        int i14 = 9 - TextUtils.getTrimmedLength("");
        long elapsedRealtime1 = SystemClock.elapsedRealtime();
        hashMap.put(decodeString(i14, (elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1) + 1181,
                (char) (13729 - Color.red(0))).intern(), new BridgeHandler() {
            @Override
            public final Object handle(List<Object> list, BridgeContext bridgeContext) {
                return getAdView((ApsAd) list.get(0));
            }
        });
        // This is a final counter step before the map is returned.
        int i15 = opCounter + 123;
        opIndex = i15 % 128;
        if (i15 % 2 != 0) {
            throw null;
        }
        // HashMap.put replaces an earlier entry, so if two keys decode to equal text, the later
        // handler wins.
        return hashMap;
    }

    /**
     * Reads the static app key from AdRegistration. The counter steps around the call do not
     * change the value returned.
     */
    private static String getAppKey() {
        int i = opCounter + 85;
        opIndex = i % 128;
        int i1 = i % 2;
        String appKey = AdRegistration.getAppKey();
        int i2 = opCounter + 87;
        opIndex = i2 % 128;
        int i3 = i2 % 2;
        return appKey;
    }

    /**
     * Returns the DTBFetchFactory singleton that the SDK itself hands out from getInstance.
     */
    private static DTBFetchFactory getFetchFactory() {
        int i = opCounter + 55;
        opIndex = i % 128;
        if (i % 2 != 0) {
            DTBFetchFactory.getInstance();
            throw null;
        }
        DTBFetchFactory instance = DTBFetchFactory.getInstance();
        int i1 = opIndex + 93;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        return instance;
    }

    /**
     * A null response throws NullPointerException. Otherwise the SDK's bid id is returned
     * unchanged.
     */
    private static String getBidId(DTBAdResponse dTBAdResponse) {
        int i = opIndex + 119;
        opCounter = i % 128;
        if (i % 2 == 0) {
            dTBAdResponse.getBidId();
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return dTBAdResponse.getBidId();
    }

    /**
     * Returns the response's getCrid() value as the SDK gives it.
     */
    private static String getCrid(DTBAdResponse dTBAdResponse) {
        int i = opCounter + 71;
        opIndex = i % 128;
        int i1 = i % 2;
        String crid = dTBAdResponse.getCrid();
        int i2 = opCounter + 81;
        opIndex = i2 % 128;
        if (i2 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return crid;
    }

    /**
     * Returns the impression URL string from the response unchanged.
     */
    private static String getImpressionUrl(DTBAdResponse dTBAdResponse) {
        int i = opIndex + 99;
        opCounter = i % 128;
        int i1 = i % 2;
        String impressionUrl = dTBAdResponse.getImpressionUrl();
        int i2 = opIndex + 7;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return impressionUrl;
    }

    /**
     * Returns the response's rendering map object itself, so changes a caller makes to it affect
     * that same object.
     */
    private static HashMap<String, Object> getRenderingMap(DTBAdResponse dTBAdResponse) {
        int i = opIndex + 65;
        opCounter = i % 128;
        int i1 = i % 2;
        HashMap<String, Object> renderingMap = dTBAdResponse.getRenderingMap();
        int i2 = opIndex + 51;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return renderingMap;
    }

    /**
     * Returns the response's rendering Bundle as the SDK gives it.
     */
    private static Bundle getRenderingBundle(DTBAdResponse dTBAdResponse) {
        int i = opCounter + 121;
        opIndex = i % 128;
        if (i % 2 != 0) {
            dTBAdResponse.getRenderingBundle();
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        Bundle renderingBundle = dTBAdResponse.getRenderingBundle();
        int i1 = opCounter + 11;
        opIndex = i1 % 128;
        int i2 = i1 % 2;
        return renderingBundle;
    }

    /**
     * The SDK's raw Map is returned through an unchecked conversion to Map<String, String>, so the
     * element types are not verified here.
     */
    private static Map<String, String> getDefaultVideoAdsRequestCustomParams(DTBAdResponse dTBAdResponse) {
        int i = opCounter + 105;
        opIndex = i % 128;
        int i1 = i % 2;
        Map defaultVideoAdsRequestCustomParams = dTBAdResponse.getDefaultVideoAdsRequestCustomParams();
        int i2 = opCounter + 33;
        opIndex = i2 % 128;
        int i3 = i2 % 2;
        return defaultVideoAdsRequestCustomParams;
    }

    /**
     * Returns the list of DTBAdSize entries held by the response.
     */
    private static List<DTBAdSize> getDtbAds(DTBAdResponse dTBAdResponse) {
        int i = opCounter + 121;
        opIndex = i % 128;
        if (i % 2 != 0) {
            dTBAdResponse.getDTBAds();
            throw null;
        }
        return dTBAdResponse.getDTBAds();
    }

    /**
     * Asks the response for the price points of one given ad size, and returns the SDK's string as
     * is.
     */
    private static String getPricePoints(DTBAdResponse dTBAdResponse, DTBAdSize dTBAdSize) {
        int i = opCounter + 79;
        opIndex = i % 128;
        if (i % 2 != 0) {
            dTBAdResponse.getPricePoints(dTBAdSize);
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return dTBAdResponse.getPricePoints(dTBAdSize);
    }

    /**
     * Returns the slot identifier from the given ad size.
     */
    private static String getSlotUuid(DTBAdSize dTBAdSize) {
        int i = opCounter + 103;
        opIndex = i % 128;
        if (i % 2 != 0) {
            dTBAdSize.getSlotUUID();
            throw null;
        }
        String slotUUID = dTBAdSize.getSlotUUID();
        int i1 = opCounter + 7;
        opIndex = i1 % 128;
        int i2 = i1 % 2;
        return slotUUID;
    }

    /**
     * Returns the size's AdType value from getDTBAdType().
     */
    private static AdType getAdType(DTBAdSize dTBAdSize) {
        int i = opIndex + 35;
        opCounter = i % 128;
        if (i % 2 == 0) {
            dTBAdSize.getDTBAdType();
            throw null;
        }
        AdType dTBAdType = dTBAdSize.getDTBAdType();
        int i1 = opIndex + 7;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        return dTBAdType;
    }

    /**
     * Returns the publisher settings JSONObject held by the ad size.
     */
    private static JSONObject getPubSettings(DTBAdSize dTBAdSize) {
        int i = opIndex + 73;
        opCounter = i % 128;
        int i1 = i % 2;
        JSONObject pubSettings = dTBAdSize.getPubSettings();
        int i2 = opCounter + 35;
        opIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return pubSettings;
    }

    /**
     * Reports whether the SDK marks this ad size as an interstitial ad.
     */
    private static boolean isInterstitial(DTBAdSize dTBAdSize) {
        int i = opCounter + 41;
        opIndex = i % 128;
        int i1 = i % 2;
        boolean isInterstitialAd = dTBAdSize.isInterstitialAd();
        int i2 = opIndex + 73;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return isInterstitialAd;
    }

    /**
     * Returns the ApsAdRequest that the ApsAd carries.
     */
    private static ApsAdRequest getAdRequest(ApsAd apsAd) {
        int i = opIndex + 15;
        opCounter = i % 128;
        int i1 = i % 2;
        ApsAdRequest apsAdRequest = apsAd.getApsAdRequest();
        int i2 = opCounter + 13;
        opIndex = i2 % 128;
        int i3 = i2 % 2;
        return apsAdRequest;
    }

    /**
     * Returns the bid info string from the ApsAd.
     */
    private static String getBidInfo(ApsAd apsAd) {
        int i = opIndex + 115;
        opCounter = i % 128;
        int i1 = i % 2;
        String bidInfo = apsAd.getBidInfo();
        if (i1 == 0) {
            int i2 = 51 / 0;
        }
        return bidInfo;
    }

    /**
     * Returns the ApsAd's price point string.
     */
    private static String getPricePoint(ApsAd apsAd) {
        int i = opCounter + 15;
        opIndex = i % 128;
        int i1 = i % 2;
        String pricePoint = apsAd.getPricePoint();
        int i2 = opIndex + 117;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return pricePoint;
    }

    /**
     * Returns the slot identifier from the ApsAd rather than from a DTBAdSize.
     */
    private static String getApsSlotUuid(ApsAd apsAd) {
        int i = opCounter + 33;
        opIndex = i % 128;
        int i1 = i % 2;
        String slotUuid = apsAd.getSlotUuid();
        if (i1 != 0) {
            int i2 = 90 / 0;
        }
        int i2 = opCounter + 37;
        opIndex = i2 % 128;
        int i3 = i2 % 2;
        return slotUuid;
    }

    /**
     * Returns the ApsAdFormat of the ApsAd.
     */
    private static ApsAdFormat getAdFormat(ApsAd apsAd) {
        int i = opIndex + 7;
        opCounter = i % 128;
        int i1 = i % 2;
        ApsAdFormat apsAdFormat = apsAd.getApsAdFormat();
        int i2 = opIndex + 125;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return apsAdFormat;
    }

    /**
     * The ApsAd's ad loader comes back typed as ApsAdRequest, and that is what the handler returns
     * to the bridge.
     */
    private static ApsAdRequest getAdLoader(ApsAd apsAd) {
        int i = opIndex + 109;
        opCounter = i % 128;
        int i1 = i % 2;
        ApsAdRequest adLoader = apsAd.getAdLoader();
        int i2 = opIndex + 65;
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        return adLoader;
    }

    /**
     * Returns the DTBAdView that the ApsAd holds.
     */
    private static DTBAdView getAdView(ApsAd apsAd) {
        int i = opIndex + 75;
        opCounter = i % 128;
        if (i % 2 == 0) {
            apsAd.getAdView();
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        DTBAdView adView = apsAd.getAdView();
        int i1 = opCounter + 23;
        opIndex = i1 % 128;
        int i2 = i1 % 2;
        return adView;
    }

    /**
     * The wrapper starts from a copy of the given map's entries. Later writes through the original
     * map are not seen by the wrapper, and writes to the wrapper do not reach the original.
     */
    private FetchManagerMap createFetchMap(HashMap<String, DTBFetchManager> hashMap, BridgeContext bridgeContext) {
        FetchManagerMap fetchManagerMap = new FetchManagerMap(hashMap, bridgeContext);
        int i = opIndex + 49;
        opCounter = i % 128;
        int i1 = i % 2;
        return fetchManagerMap;
    }

    /**
     * Builds an executor that copies the given pool's sizes and keep-alive and shares its queue.
     * Each task submitted to it is reported through bridgeContext.
     */
    private TrackingExecutor createExecutor(ThreadPoolExecutor threadPoolExecutor, BridgeContext bridgeContext) {
        TrackingExecutor trackingExecutor = new TrackingExecutor(threadPoolExecutor, bridgeContext);
        int i = opCounter + 89;
        opIndex = i % 128;
        if (i % 2 != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return trackingExecutor;
    }

    // Decodes a string from the XOR-encoded char table.
    private static String decodeString(int length, int offset, char key) {
        String str;
        // The loop counter is the static StringDecodeState.index. Without this lock, two
        // concurrent decodes would overwrite each other's index and produce mixed output.
        synchronized (StringDecodeState.lock) {
            char[] chars = new char[length];
            StringDecodeState.index = 0;
            while (StringDecodeState.index < length) {
                // Output char k is charTable[offset + k] ^ (k * xorKey) ^ key, cut to 16 bits. At
                // k = 0 the xorKey term is zero, so the first char is charTable[offset] ^ key.
                // offset + length must not exceed 1191, and a negative length throws
                // NegativeArraySizeException.
                chars[StringDecodeState.index] = (char) (int) (charTable[StringDecodeState.index + offset]
                        ^ StringDecodeState.index * xorKey ^ key);
                StringDecodeState.index++;
            }
            // A length of 0 gives an empty string. Callers intern() the result, so equal decoded
            // names share one instance.
            str = new String(chars);
        }
        return str;
    }

    /**
     * At the call site, T is inferred as RuntimeException and the cast is erased, so nothing is
     * checked. The original Throwable, even a checked one, propagates unchanged. The method never
     * returns, but its return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * A ThreadPoolExecutor that copies another pool's core size, maximum size and keep-alive, uses
     * that pool's queue object, and reports each submitted task to the bridge before queuing it.
     */
    class TrackingExecutor extends ThreadPoolExecutor implements Wrapper {

        /**
         * Stepping counters for this class only, kept apart from the outer class's pair and
         * updated the same way, modulo 128.
         */
        private static int opIndexB;
        private static int opCounterB = 1;
        /**
         * Selects the decodeStringB path. While this is true the byte source is used, and
         * decodeFromChars is only checked when it is false.
         */
        private static boolean decodeFromBytes = true;
        private static boolean decodeFromChars = true;
        /**
         * Subtracted from every character looked up in alphabet.
         */
        private static int charShift = 113;
        private static char[] alphabet = {};
        /**
         * The bridge context passed with every dispatch from execute.
         */
        private BridgeContext callback;

        /**
         * Returns this executor through self(). The counter steps do not change which object is
         * returned.
         */
        @Override
        public final Object asMap() {
            int i = opCounterB + 47;
            opIndexB = i % 128;
            int i1 = i % 2;
            ThreadPoolExecutor executor = self();
            int i2 = opIndexB + 115;
            opCounterB = i2 % 128;
            if (i2 % 2 == 0) {
                throw null;
            }
            return executor;
        }

        /**
         * The five-argument constructor uses the default thread factory and rejection policy, so
         * the source pool's own factory and handler are not carried over. Keep-alive is read in
         * milliseconds, which drops any part below one millisecond. Both executors' threads take
         * work from the one queue.
         */
        public TrackingExecutor(ThreadPoolExecutor threadPoolExecutor, BridgeContext bridgeContext) {
            super(threadPoolExecutor.getCorePoolSize(), threadPoolExecutor.getMaximumPoolSize(),
                    threadPoolExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS,
                    threadPoolExecutor.getQueue());
            // Kept so that every execute call reports to the same context.
            this.callback = bridgeContext;
        }

        @Override
        public void execute(Runnable runnable) {
            int i = opCounterB + 99;
            opIndexB = i % 128;
            int i1 = i % 2;
            // The dispatch runs before the task is queued, so the bridge sees the runnable even if
            // super.execute then rejects it. If dispatch throws, the task is never submitted.
            AmazonAdsBridge.this.dispatch(this, this.callback,
                    decodeStringB(127 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), null, null,
                    "")
                    .intern(), runnable);
            super.execute(runnable);
            int i2 = opIndexB + 41;
            opCounterB = i2 % 128;
            int i3 = i2 % 2;
        }

        /**
         * Returns this instance typed as ThreadPoolExecutor. Both counter updates start from the
         * single value of opIndexB read at entry.
         */
        private ThreadPoolExecutor self() {
            int i = opIndexB;
            int i1 = i + 63;
            opCounterB = i1 % 128;
            int i2 = i1 % 2;
            int i3 = i + 69;
            opCounterB = i3 % 128;
            int i4 = i3 % 2;
            return this;
        }

        // Decodes a string by reverse lookup of its codes in the alphabet table.
        private static String decodeStringB(int shift, int[] codes, String charSource, String byteSource) {
            // The sources are converted before the lock. A null source gives a null array, and
            // whichever path is chosen then uses its array, so that path's source must not be
            // null.
            byte[] bytes = byteSource != null ? byteSource.getBytes(StandardCharsets.ISO_8859_1) : null;
            char[] chars = charSource != null ? charSource.toCharArray() : null;
            String str;
            // Guards the static ByteDecodeState index and length, which every decode shares.
            synchronized (ByteDecodeState.lock) {
                char[] table = alphabet;
                int subtrahend = charShift;
                // The input is reversed, so output k comes from input length - 1 - k. Each output
                // char is alphabet[byte + shift] - charShift. Java bytes are signed (-128 to 127),
                // so byte + shift must land inside alphabet.
                if (decodeFromBytes) {
                    char[] result = new char[ByteDecodeState.length = bytes.length];
                    ByteDecodeState.index = 0;
                    while (ByteDecodeState.index < ByteDecodeState.length) {
                        result[ByteDecodeState.index] = (char) (table[bytes[ByteDecodeState.length - 1
                                - ByteDecodeState.index] + shift] - subtrahend);
                        ByteDecodeState.index++;
                    }
                    // Returning inside the synchronized block releases the lock on exit.
                    return new String(result);
                }
                // The char path subtracts shift from each input code instead of adding it, then
                // does the same reversed lookup.
                if (decodeFromChars) {
                    char[] result = new char[ByteDecodeState.length = chars.length];
                    ByteDecodeState.index = 0;
                    while (ByteDecodeState.index < ByteDecodeState.length) {
                        result[ByteDecodeState.index] = (char) (table[chars[ByteDecodeState.length - 1
                                - ByteDecodeState.index] - shift] - subtrahend);
                        ByteDecodeState.index++;
                    }
                    return new String(result);
                }
                // The last path handles an int code array, the same way as the char path.
                char[] result = new char[ByteDecodeState.length = codes.length];
                ByteDecodeState.index = 0;
                while (ByteDecodeState.index < ByteDecodeState.length) {
                    result[ByteDecodeState.index] = (char) (table[codes[ByteDecodeState.length - 1
                            - ByteDecodeState.index] - shift] - subtrahend);
                    ByteDecodeState.index++;
                }
                str = new String(result);
            }
            return str;
        }
    }

    /**
     * A HashMap copy that reports each String-to-DTBFetchManager insertion made through put to the
     * bridge, then stores it.
     */
    class FetchManagerMap extends HashMap implements Wrapper {

        /**
         * Read by decodeStringD only when byteTable is null.
         */
        private static short[] shortTable;
        private static int opIndexD;
        private static int opCounterD = 1;
        /**
         * Added to start when indexing the tables. The putManager call passes a start that
         * includes 587740703, so the two large constants cancel.
         */
        private static int baseIndex = -587740703;
        /**
         * Added to the firstChar argument to form the first decoded character.
         */
        private static int charBase = 1107704858;
        /**
         * Added to lengthSeed. A sum of -1 makes decodeStringD read the length from a table.
         */
        private static int lengthOffset = 65;
        private static byte[] byteTable = {};
        /**
         * The bridge context passed with every dispatch from putManager.
         */
        private BridgeContext callbackD;

        /**
         * A key that is not a String, or a value that is not a DTBFetchManager, throws
         * ClassCastException before anything is reported or stored. Like HashMap.put, it returns
         * the previous value for the key, or null.
         */
        @Override
        public Object put(Object key, Object value) {
            int i = opIndexD + 9;
            opCounterD = i % 128;
            int i1 = i % 2;
            String str = (String) key;
            DTBFetchManager dTBFetchManager = (DTBFetchManager) value;
            if (i1 == 0) {
                putManager(str, dTBFetchManager);
                throw null;
            }
            DTBFetchManager previous = putManager(str, dTBFetchManager);
            int i2 = opCounterD + 123;
            opIndexD = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 60 / 0;
            }
            return previous;
        }

        /**
         * Returns this map through self(), typed as HashMap<String, DTBFetchManager>.
         */
        @Override
        public final Object asMap() {
            int i = opIndexD + 97;
            opCounterD = i % 128;
            HashMap<String, DTBFetchManager> map;
            if (i % 2 == 0) {
                map = self();
                int i1 = 75 / 0;
            } else {
                map = self();
            }
            return map;
        }

        /**
         * HashMap's copy constructor copies the mappings into this new map, and the context is
         * kept for dispatch.
         */
        public FetchManagerMap(HashMap<String, DTBFetchManager> hashMap, BridgeContext bridgeContext) {
            super(hashMap);
            this.callbackD = bridgeContext;
        }

        /**
         * The insertion is reported first, passing the key and the value. The map is only updated
         * after that.
         */
        private DTBFetchManager putManager(String str, DTBFetchManager dTBFetchManager) {
            int i = opCounterD + 81;
            opIndexD = i % 128;
            int i1 = i % 2;
            AmazonAdsBridge.this.dispatch(this, this.callbackD,
                    decodeStringD((byte) (android.os.Process.myPid() >> 22),
                    (short) (13 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 587740703, View.resolveSizeAndState(0, 0, 0) - 66,
                    -1107704790 - Color.green(0)).intern(), str, dTBFetchManager);
            // super.put is used on purpose. Calling put here would re-enter the overridden put and
            // loop back into putManager.
            DTBFetchManager previous = (DTBFetchManager) super.put(str, dTBFetchManager);
            int i2 = opCounterD + 27;
            opIndexD = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 4 / 0;
            }
            return previous;
        }

        /**
         * Returns this map. The counter steps do not change which object is returned.
         */
        private HashMap<String, DTBFetchManager> self() {
            int i = opCounterD + 25;
            int i1 = i % 128;
            opIndexD = i1;
            if (i % 2 != 0) {
                throw null;
            }
            i1 += 117;
            opCounterD = i1 % 128;
            int i2 = i1 % 2;
            return this;
        }

        // Decodes a string as running deltas read backwards from the byte or short table.
        private static String decodeStringD(byte key, short delta, int start, int lengthSeed, int firstChar) {
            String str;
            // Guards the static ShortDecodeState fields, which hold the position, key, current
            // char, previous char and count while the string is built.
            synchronized (ShortDecodeState.lock) {
                StringBuilder builder = new StringBuilder();
                int offset = lengthOffset;
                // In the putManager call, View.resolveSizeAndState(0, 0, 0) is 0, so lengthSeed is
                // -66. Adding lengthOffset 65 gives -1, and the length is then read from a table.
                int length = lengthSeed + offset;
                int lengthFromTable = 0;
                if (length == -1) {
                    lengthFromTable = 1;
                }
                if (lengthFromTable != 0) {
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        // The table value plus offset is narrowed to byte or short, so the sum
                        // wraps rather than grows.
                        length = (byte) (bytes[baseIndex + start] + offset);
                    } else {
                        length = (short) (shortTable[baseIndex + start] + offset);
                    }
                }
                // A length of zero or less skips the loop and returns an empty string.
                if (length > 0) {
                    // The position starts at the last slot of the run and moves down. For example,
                    // with a table-read length of 3 stored at slot p, it reads p + 2 and then p +
                    // 1, skipping the slot that holds the length.
                    ShortDecodeState.position = start + length - 2 + baseIndex + lengthFromTable;
                    ShortDecodeState.key = key;
                    // The first character does not come from a table. It is firstChar + charBase,
                    // and each later character builds on the one before it.
                    ShortDecodeState.current = (char) (firstChar + charBase);
                    builder.append(ShortDecodeState.current);
                    ShortDecodeState.previous = ShortDecodeState.current;
                    ShortDecodeState.count = 1;
                    while (ShortDecodeState.count < length) {
                        byte[] bytes = byteTable;
                        if (bytes != null) {
                            byte value = bytes[ShortDecodeState.position--];
                            // The next character is the previous one plus ((byte)(value + delta) ^
                            // key). The addition is narrowed before the XOR, and the char cast
                            // wraps the total modulo 65536.
                            ShortDecodeState.current = (char) (ShortDecodeState.previous
                                    + ((byte) (value + delta) ^ ShortDecodeState.key));
                        } else {
                            // This is the same step for the short table, with the sum narrowed to
                            // short instead of byte.
                            short value = shortTable[ShortDecodeState.position--];
                            ShortDecodeState.current = (char) (ShortDecodeState.previous
                                    + ((short) (value + delta) ^ ShortDecodeState.key));
                        }
                        builder.append(ShortDecodeState.current);
                        ShortDecodeState.previous = ShortDecodeState.current;
                        ShortDecodeState.count++;
                    }
                }
                // The builder is turned into a String while the lock is still held, and then
                // returned.
                str = builder.toString();
            }
            return str;
        }
    }
}
