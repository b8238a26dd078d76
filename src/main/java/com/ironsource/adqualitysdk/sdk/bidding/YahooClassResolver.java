/*
 * Maps class names received from a caller to Yahoo Ads SDK classes, and builds a table of named
 * handlers that read values from SDK objects. resolveMethod hashes the incoming name, confirms it
 * against a name built by decode, and turns the match into a Class. getHandlers returns a new map
 * from decoded names to handlers. Each handler casts its list arguments and calls one
 * package-level access method, which calls a private getter on the SDK object. Access methods and
 * getters all rewrite the two static counters, which every caller shares.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.yahoo.ads.AdContent;
import com.yahoo.ads.AdSession;
import com.yahoo.ads.CreativeInfo;
import com.yahoo.ads.DataStore;
import com.yahoo.ads.SDKInfo;
import com.yahoo.ads.Waterfall;
import com.yahoo.ads.WaterfallResult;
import com.yahoo.ads.YASAds;
import com.yahoo.ads.inlineplacement.InlineAdAdapter;
import com.yahoo.ads.inlineplacement.InlineAdView;
import com.yahoo.ads.interstitialplacement.InterstitialAd;
import com.yahoo.ads.interstitialplacement.InterstitialAdAdapter;
import com.yahoo.ads.interstitialvastadapter.InterstitialVASTAdapter;
import com.yahoo.ads.interstitialvastadapter.VASTActivity;
import com.yahoo.ads.interstitialwebadapter.InterstitialWebAdapter;
import com.yahoo.ads.interstitialwebadapter.WebViewActivity;
import com.yahoo.ads.support.YASActivity;
import com.yahoo.ads.support.YASPlacement;
import com.yahoo.ads.vastcontroller.VASTController;
import com.yahoo.ads.vastcontroller.VASTVideoView;
import com.yahoo.ads.webcontroller.WebController;
import com.yahoo.ads.webview.MRAIDExpandedActivity;
import com.yahoo.ads.webview.YASAdsMRAIDWebView;
import com.yahoo.ads.webview.YASAdsWebView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves Yahoo Ads SDK classes by name and exposes handlers for their getters.
 */
public final class YahooClassResolver extends BaseBridgeHandler {
    // Counters driving the inserted branch checks.
    private static int flowIndex;
    /**
     * flowIndex starts at 0 and flowState at 1. Every write stores a sum modulo 128, so both
     * fields stay within 0 to 127. Each write reads the other field or the same one, so the values
     * seen by any method depend on every earlier call in the process.
     */
    private static int flowState = 1;
    // Encoded character table used by decode().
    private static char[] encodedChars;
    /**
     * decode multiplies this key by the character position, so each position of a decoded string
     * is masked by a different long value. It is assigned once, in the static initializer below.
     */
    private static long decodeKey;

    static {
        // The table and key are set once per class load. If any step throws, the throwable leaves
        // class initialization, and the JVM then refuses every later use of this class in the same
        // process.
        try {
            // decode reads encodedChars[offset + position] for each position. Every call must keep
            // offset plus length within these 1004 entries, or it fails with
            // ArrayIndexOutOfBoundsException.
            char[] chars = new char[1004];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1004);
            encodedChars = chars;
            decodeKey = 3793410639824944368L;
        } catch (Throwable thrown) {
            // sneakyThrow lets the caught throwable, checked or not, leave the initializer
            // unwrapped. Writing it as a throw expression tells the compiler the block cannot
            // continue past this point.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Package-level entry that the placement-id handler in getHandlers calls. It forwards the
     * interstitial ad to placementIdOf and returns that string unchanged, and it rewrites the
     * shared counters on the way.
     */
    static String accessPlacementIdOf(InterstitialAd ad) {
        // The counter step is stored modulo 128, and its parity goes into a local. This is the
        // pattern every method in this class repeats on entry and exit.
        int i = flowIndex + 49;
        flowState = i % 128;
        int i1 = i % 2;
        String s = placementIdOf(ad);
        if (i1 == 0) {
            int i2 = 25 / 0;
        }
        int i2 = flowIndex + 57;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return s;
    }

    /**
     * Returns the metadata map of an ad content object through metadataOf. The declared return
     * type is a raw Map, so the caller gets no compile-time check on keys or values.
     */
    static Map accessMetadataOf(AdContent content) {
        int i = flowState + 45;
        flowIndex = i % 128;
        int i1 = i % 2;
        Map<String, Object> map = metadataOf(content);
        int i2 = flowState + 79;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return map;
    }

    /**
     * Installs a listener on a VAST controller through setControllerListener. The matching handler
     * calls this with the first two elements of its argument list, in that order: controller, then
     * listener.
     */
    static void accessSetControllerListener(VASTController controller, VASTController.VASTControllerListener listener) {
        int i = flowState + 69;
        flowIndex = i % 128;
        int i1 = i % 2;
        setControllerListener(controller, listener);
        if (i1 != 0) {
            throw null;
        }
    }

    /**
     * Returns the ad session attached to an inline ad view, read through inlineAdSessionOf. It is
     * the inline counterpart of accessAdSessionOf.
     */
    static AdSession accessInlineAdSessionOf(InlineAdView view) {
        int i = flowState + 79;
        flowIndex = i % 128;
        int i1 = i % 2;
        AdSession session = inlineAdSessionOf(view);
        int i2 = flowIndex + 47;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 30 / 0;
        }
        return session;
    }

    /**
     * Returns the site id that YASAds holds, through getSiteId. It takes no argument, so its
     * handler ignores both the list and the context it receives.
     */
    static String accessSiteId() {
        int i = flowIndex + 41;
        flowState = i % 128;
        int i1 = i % 2;
        String s = getSiteId();
        int i2 = flowIndex + 87;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return s;
    }

    /**
     * Returns the demand source recorded in a CreativeInfo, through demandSourceOf. The
     * CreativeInfo usually comes from accessCreativeInfoOf, called on a placement.
     */
    static String accessDemandSourceOf(CreativeInfo info) {
        int i = flowState + 61;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            demandSourceOf(info);
            throw null;
        }
        String s = demandSourceOf(info);
        int i1 = flowState + 71;
        flowIndex = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 69 / 0;
        }
        return s;
    }

    /**
     * Returns the ad session of an interstitial ad through adSessionOf. Its result type matches
     * resolveMethod's AdSession.class entry.
     */
    static AdSession accessAdSessionOf(InterstitialAd ad) {
        int i = flowState + 9;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            adSessionOf(ad);
            throw null;
        }
        return adSessionOf(ad);
    }

    /**
     * Returns the whole SDKInfo object through getSdkInfo. getSdkVersion instead reads only the
     * version field, and calls YASAds directly.
     */
    static SDKInfo accessSdkInfo() {
        int i = flowState + 31;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            getSdkInfo();
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return getSdkInfo();
    }

    /**
     * Returns the content string held by an AdContent, read through contentText.
     */
    static String accessContentText(AdContent content) {
        int i = flowIndex + 25;
        flowState = i % 128;
        int i1 = i % 2;
        String s = contentText(content);
        if (i1 == 0) {
            int i2 = 76 / 0;
        }
        return s;
    }

    /**
     * Returns the creative id of a CreativeInfo, read through creativeIdOf. It pairs with
     * accessDemandSourceOf, which reads another field of the same object.
     */
    static String accessCreativeIdOf(CreativeInfo info) {
        int i = flowIndex + 39;
        flowState = i % 128;
        int i1 = i % 2;
        String s = creativeIdOf(info);
        int i2 = flowState + 1;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 68 / 0;
        }
        return s;
    }

    /**
     * Returns the AdContent of a VAST interstitial adapter through contentOfVastAdapter. That
     * content can then go to the content-text or metadata handlers.
     */
    static AdContent accessContentOfVastAdapter(InterstitialVASTAdapter adapter) {
        int i = flowState + 61;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            contentOfVastAdapter(adapter);
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return contentOfVastAdapter(adapter);
    }

    /**
     * Returns the AdContent of a web interstitial adapter through contentOfWebAdapter. It is the
     * web counterpart of accessContentOfVastAdapter.
     */
    static AdContent accessContentOfWebAdapter(InterstitialWebAdapter adapter) {
        int i = flowState + 87;
        flowIndex = i % 128;
        int i1 = i % 2;
        AdContent content = contentOfWebAdapter(adapter);
        int i2 = flowState + 99;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 62 / 0;
        }
        return content;
    }

    /**
     * Returns the CreativeInfo of a placement through creativeInfoOf. The creative-id and
     * demand-source handlers both take a CreativeInfo, so they can be fed from this result.
     */
    static CreativeInfo accessCreativeInfoOf(YASPlacement placement) {
        int i = flowState + 87;
        flowIndex = i % 128;
        int i1 = i % 2;
        CreativeInfo info = creativeInfoOf(placement);
        int i2 = flowIndex + 37;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return info;
    }

    /**
     * Returns the placement id of an inline ad view through inlinePlacementIdOf. It is the inline
     * counterpart of accessPlacementIdOf.
     */
    static String accessInlinePlacementIdOf(InlineAdView view) {
        int i = flowIndex + 49;
        flowState = i % 128;
        int i1 = i % 2;
        String s = inlinePlacementIdOf(view);
        if (i1 == 0) {
            int i2 = 99 / 0;
        }
        int i2 = flowState + 37;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 43 / 0;
        }
        return s;
    }

    /**
     * The flavor string goes unchanged to BaseBridgeHandler. Besides the static counters, this
     * class holds no state of its own.
     */
    public YahooClassResolver(String sdkFlavor) {
        super(sdkFlavor);
    }

    /**
     * Reports the version field of the object that YASAds.getSDKInfo() returns, so it reflects the
     * SDK loaded at run time.
     */
    @Override
    final String getSdkVersion() {
        int i = flowIndex + 95;
        flowState = i % 128;
        String version;
        if (i % 2 == 0) {
            version = YASAds.getSDKInfo().version;
            int i1 = 44 / 0;
        } else {
            version = YASAds.getSDKInfo().version;
        }
        int i1 = flowState + 107;
        flowIndex = i1 % 128;
        int i2 = i1 % 2;
        return version;
    }

    /**
     * Resolves a name in two steps. The first switch narrows by String.hashCode, confirms with
     * equals against a decoded name, and leaves a small index in i. The second switch maps that
     * index to a Class. Several classes have two indices, so two different names resolve to them;
     * for example, indices 0 and 1 both give YASActivity.class. A name that matches nothing yields
     * null. str must not be null, because hashCode is called on it first.
     */
    @Override
    final Class resolveMethod(String str) {
        // Equal hashes do not prove equal strings. That is why every case still compares str with
        // its decoded name before it picks an index.
        int hashCode = str.hashCode();
        // i starts at 14, the index of CreativeInfo.class, because one case below leaves the block
        // without assigning it.
        int i = 14;
        // Leaving this labelled block with break found keeps the index just set. A plain break
        // only leaves the switch, and control falls through to the -1 assignment after it.
        found: {
            switch (hashCode) {
                case -1985702360:
                    // Each decode call takes a length, an offset into the table and a char mask.
                    // Each argument is a constant adjusted either by an Android call on fixed
                    // input or by the sign of a runtime reading. The decoded name is interned
                    // before the comparison. For example, a name whose hash is -1985702360 and
                    // which equals this decoded name sets i to 2, and the second switch returns
                    // WebViewActivity.class.
                    if (str.equals(decode(15 - ExpandableListView.getPackedPositionType(0L),
                            43 - TextUtils.indexOf("", '0', 0),
                            (char) (43722 - (ViewConfiguration.getKeyRepeatDelay() >> 16))).intern())) {
                        i = 2;
                        break found;
                    }
                    break;
                case -1930600868:
                    {
                        int i1 = 16 - ExpandableListView.getPackedPositionChild(0L);
                        // The nested conditional below reduces minVolume to its sign, -1, 0 or 1.
                        // That sign, not the volume itself, shifts the offset passed to decode.
                        float minVolume = AudioTrack.getMinVolume();
                        if (str.equals(decode(i1, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 625,
                                (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                            i = 29;
                            break found;
                        }
                        break;
                    }
                case -1863073574:
                    if (str.equals(decode(11 - TextUtils.indexOf("", '0', 0, 0),
                            487 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (TextUtils.indexOf("", "", 0) + 3987))
                            .intern())) {
                        i = 20;
                        break found;
                    }
                    break;
                case -1684405659:
                    if (str.equals(decode(6 - TextUtils.getTrimmedLength(""), Color.alpha(0) + 474,
                            (char) (ExpandableListView.getPackedPositionType(0L) + 60828)).intern())) {
                        i = 18;
                        break found;
                    }
                    break;
                case -1628275736:
                    if (str.equals(decode(7 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            480 - View.MeasureSpec.getMode(0), (char) (android.os.Process.myTid() >> 22)).intern())) {
                        i = 19;
                        break found;
                    }
                    break;
                case -1275452944:
                    if (str.equals(decode(TextUtils.getCapsMode("", 0, 0) + 13, TextUtils.lastIndexOf("", '0', 0, 0) + 679,
                            (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 64208)).intern())) {
                        i = 32;
                        break found;
                    }
                    break;
                case -1205394009:
                    {
                        int i1 = KeyEvent.getDeadChar(0, 0) + 18;
                        int i2 = 291 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        if (str.equals(decode(i1, i2,
                                (char) (3147 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                .intern())) {
                            // These counter updates run only after a match. They leave the chosen
                            // index 10 untouched, so this name still resolves to
                            // YASAdsMRAIDWebView.class.
                            int i3 = flowIndex + 77;
                            flowState = i3 % 128;
                            int i4 = i3 % 2;
                            i = 10;
                            break found;
                        }
                        break;
                    }
                case -1041559633:
                    if (str.equals(decode(15 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 721,
                            (char) View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        i = 35;
                        break found;
                    }
                    break;
                case -934975289:
                    {
                        int i1 = 23 - KeyEvent.getDeadChar(0, 0);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        if (str.equals(decode(i1, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 514,
                                (char) (-1 - ExpandableListView.getPackedPositionChild(0L))).intern())) {
                            i = 22;
                            break found;
                        }
                        break;
                    }
                case -744650788:
                    {
                        int i1 = 22 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                        int i2 = Color.green(0) + 656;
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        // This case uses a negated test. A mismatch breaks to the -1 path; a match
                        // sets 31, which resolves to VASTController.VASTControllerListener.class.
                        if (!str.equals(decode(i1, i2,
                                (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 49117))
                                .intern())) {
                            break;
                        }
                        i = 31;
                        break found;
                    }
                case -716864842:
                    {
                        float minVolume = AudioTrack.getMinVolume();
                        if (str.equals(decode((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 9,
                                TextUtils.indexOf("", '0') + 554, (char) (48676 - Color.alpha(0))).intern())) {
                            i = 24;
                            break found;
                        }
                        break;
                    }
                case -709745342:
                    if (str.equals(decode(KeyEvent.getDeadChar(0, 0) + 33, 11 - Color.green(0),
                            (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 13745)).intern())) {
                        i = 1;
                        break found;
                    }
                    break;
                case -550936197:
                    {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Only the sign of the uptime reading enters the length, so the exact time
                        // makes no difference beyond whether it is negative, zero or positive.
                        int i1 = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 11;
                        int i2 = 111 - TextUtils.getTrimmedLength("");
                        float length = PointF.length(0.0F, 0.0F);
                        if (str.equals(decode(i1, i2, (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                            i = 4;
                            break found;
                        }
                        break;
                    }
                case -498709917:
                    {
                        int i1 = 22 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        if (str.equals(decode(i1, 424 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0))).intern())) {
                            i = 16;
                            break found;
                        }
                        break;
                    }
                case -305273429:
                    if (str.equals(decode(49 - TextUtils.lastIndexOf("", '0'), 123 - KeyEvent.keyCodeFromString(""),
                            (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 34862)).intern())) {
                        i = 5;
                        break found;
                    }
                    break;
                case -127691628:
                    if (str.equals(decode(TextUtils.indexOf("", "", 0) + 29, 445 - Color.argb(0, 0, 0, 0),
                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                        int i1 = flowIndex + 19;
                        flowState = i1 % 128;
                        int i2 = i1 % 2;
                        i = 17;
                        break found;
                    }
                    break;
                case -94572171:
                    if (str.equals(decode(40 - TextUtils.indexOf("", "", 0, 0), TextUtils.lastIndexOf("", '0', 0) + 310,
                            (char) (KeyEvent.getDeadChar(0, 0) + 64261)).intern())) {
                        int i1 = flowState + 79;
                        flowIndex = i1 % 128;
                        i = i1 % 2 != 0 ? 81 : 11;
                        break found;
                    }
                    break;
                case 19250561:
                    {
                        int i1 = (android.os.Process.myPid() >> 22) + 12;
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        // Here the thread time is compared with -1 instead of 0, so the sign term
                        // is 1 for any reading above -1.
                        if (str.equals(decode(i1,
                                238 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                (char) (39813 - View.MeasureSpec.makeMeasureSpec(0, 0))).intern())) {
                            i = 8;
                            break found;
                        }
                        break;
                    }
                case 60535239:
                    if (str.equals(decode(22 - KeyEvent.keyCodeFromString(""), 580 - TextUtils.getTrimmedLength(""),
                            (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                        int i1 = flowIndex + 109;
                        flowState = i1 % 128;
                        int i2 = i1 % 2;
                        i = 27;
                        break found;
                    }
                    break;
                case 250475836:
                    if (str.equals(decode(42 - TextUtils.indexOf("", "", 0, 0), TextUtils.getTrimmedLength("") + 249,
                            (char) Drawable.resolveOpacity(0, 0)).intern())) {
                        i = 9;
                        break found;
                    }
                    break;
                case 282975770:
                    if (str.equals(decode(Color.blue(0) + 52, 59 - TextUtils.getTrimmedLength(""),
                            (char) (-1 - TextUtils.lastIndexOf("", '0', 0))).intern())) {
                        i = 3;
                        break found;
                    }
                    break;
                case 316592339:
                    {
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        // getPackedPositionForGroup contributes only its sign to the length
                        // argument.
                        if (str.equals(decode((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 9,
                                562 - View.MeasureSpec.getSize(0),
                                (char) (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern())) {
                            i = 25;
                            break found;
                        }
                        break;
                    }
                case 320151695:
                    if (str.equals(decode((ViewConfiguration.getPressedStateDuration() >> 16) + 14,
                            409 - KeyEvent.normalizeMetaState(0), (char) (6902 - ImageFormat.getBitsPerPixel(0)))
                            .intern())) {
                        i = 15;
                        break found;
                    }
                    break;
                case 562184145:
                    {
                        int i1 = TextUtils.indexOf("", "", 0) + 43;
                        float length = PointF.length(0.0F, 0.0F);
                        if (str.equals(decode(i1, 194 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                                (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 36769)).intern())) {
                            int i2 = flowState + 69;
                            flowIndex = i2 % 128;
                            int i3 = i2 % 2;
                            i = 7;
                            break found;
                        }
                        break;
                    }
                case 658170611:
                    {
                        // The shift by 8 instead of 16 is applied to the touch slop, and the
                        // result is subtracted from 15 to form the decode length.
                        int i1 = 15 - (ViewConfiguration.getTouchSlop() >> 8);
                        int i2 = 538 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        if (str.equals(decode(i1, i2,
                                (char) (1
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)))
                                .intern())) {
                            i = 23;
                            break found;
                        }
                        break;
                    }
                case 791823967:
                    {
                        int i1 = 69 - AndroidCharacter.getMirror('0');
                        int i2 = MotionEvent.axisFromString("") + 174;
                        float length = PointF.length(0.0F, 0.0F);
                        if (str.equals(decode(i1, i2, (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                            i = 6;
                            break found;
                        }
                        break;
                    }
                case 1082677956:
                    {
                        int i1 = 21 - Color.red(0);
                        int i2 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 691;
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        if (str.equals(decode(i1, i2,
                                (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                - 1)).intern())) {
                            int i3 = flowIndex + 113;
                            flowState = i3 % 128;
                            int i4 = i3 % 2;
                            i = 33;
                            break found;
                        }
                        break;
                    }
                case 1229221076:
                    if (str.equals(decode(Gravity.getAbsoluteGravity(0, 0) + 13, View.combineMeasuredStates(0, 0) + 736,
                            (char) (26224 - View.combineMeasuredStates(0, 0))).intern())) {
                        int i1 = flowIndex + 81;
                        flowState = i1 % 128;
                        if (i1 % 2 == 0) {
                            i = 25;
                            break found;
                        }
                        i = 36;
                        break found;
                    }
                    break;
                case 1327838359:
                    {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        if (str.equals(decode((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 22,
                                601 - TextUtils.lastIndexOf("", '0', 0),
                                (char) ((android.os.Process.myTid() >> 22) + 21838)).intern())) {
                            int i1 = flowIndex + 25;
                            flowState = i1 % 128;
                            if (i1 % 2 == 0) {
                                i = 35;
                                break found;
                            }
                            i = 28;
                            break found;
                        }
                        break;
                    }
                case 1376601446:
                    {
                        int i1 = TextUtils.indexOf("", '0', 0, 0) + 36;
                        float complexToFloat = TypedValue.complexToFloat(0);
                        if (str.equals(decode(i1, 362 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                (char) View.getDefaultSize(0, 0)).intern())) {
                            i = 13;
                            break found;
                        }
                        break;
                    }
                case 1580628368:
                    if (str.equals(decode(16 - (ViewConfiguration.getPressedStateDuration() >> 16),
                            499 - KeyEvent.normalizeMetaState(0), (char) (3825 - View.resolveSizeAndState(0, 0, 0)))
                            .intern())) {
                        i = 21;
                        break found;
                    }
                    break;
                case 1629516599:
                    if (str.equals(decode(9 - View.MeasureSpec.makeMeasureSpec(0, 0), View.combineMeasuredStates(0, 0) + 571,
                            (char) (31543 - TextUtils.getOffsetAfter("", 0))).intern())) {
                        i = 26;
                        break found;
                    }
                    break;
                case 1715070728:
                    if (str.equals(decode(14 - ExpandableListView.getPackedPositionType(0L),
                            642 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            (char) (Color.rgb(0, 0, 0) + 16777216)).intern())) {
                        i = 30;
                        break found;
                    }
                    break;
                case 1790335218:
                    if (str.equals(decode(KeyEvent.getDeadChar(0, 0) + 9,
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 712,
                            (char) (-1 - MotionEvent.axisFromString(""))).intern())) {
                        int i1 = flowState + 69;
                        flowIndex = i1 % 128;
                        i = i1 % 2 != 0 ? 68 : 34;
                        break found;
                    }
                    break;
                case 1836825076:
                    {
                        int i1 = View.resolveSizeAndState(0, 0, 0) + 13;
                        int i2 = View.getDefaultSize(0, 0) + 349;
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        if (str.equals(decode(i1, i2,
                                (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 35049))
                                .intern())) {
                            i = 12;
                            break found;
                        }
                        break;
                    }
                case 1942105373:
                    if (str.equals(decode(12 - KeyEvent.normalizeMetaState(0), View.MeasureSpec.getMode(0) + 397,
                            (char) TextUtils.indexOf("", "")).intern())) {
                        // This exit assigns nothing, so the second switch sees the starting value
                        // 14 and returns CreativeInfo.class.
                        break found;
                    }
                    break;
                case 2105422458:
                    {
                        int i1 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 11;
                        int combineMeasuredStates = View.combineMeasuredStates(0, 0);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        if (str.equals(decode(i1, combineMeasuredStates,
                                (char) (50650 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))).intern())) {
                            // A match gives index 0, which the second switch treats the same as
                            // index 1: both resolve to YASActivity.class.
                            i = 0;
                            break found;
                        }
                        break;
                    }
                // A hash that no case lists falls through to the -1 assignment. -1 then reaches
                // the default of the second switch, and the result is null.
                default:
                    break;
            }
            // Reached after any plain break: either no case hash matched, or a hash matched but
            // the string did not.
            i = -1;
        }
        // Indices 0 to 13 come in pairs for the activity, view and web view classes. From 14 up,
        // each index names a single class. Any other value, including -1, gives null.
        switch (i) {
            case 0:
            case 1:
                return YASActivity.class;
            case 2:
            case 3:
                return WebViewActivity.class;
            case 4:
            case 5:
                return VASTActivity.class;
            case 6:
            case 7:
                return MRAIDExpandedActivity.class;
            case 8:
            case 9:
                return InlineAdView.class;
            case 10:
            case 11:
                return YASAdsMRAIDWebView.class;
            case 12:
            case 13:
                return YASAdsWebView.class;
            case 14:
                return CreativeInfo.class;
            case 15:
                return InterstitialAd.class;
            case 16:
                {
                    Class cls = InterstitialAd.InterstitialAdListener.class;
                    int i1 = flowState + 101;
                    flowIndex = i1 % 128;
                    if (i1 % 2 != 0) {
                        int i2 = 29 / 0;
                    }
                    return cls;
                }
            case 17:
                return InterstitialAdAdapter.InterstitialAdAdapterListener.class;
            case 18:
                return YASAds.class;
            case 19:
                return SDKInfo.class;
            case 20:
                return YASPlacement.class;
            case 21:
                return InlineAdView.InlineAdListener.class;
            case 22:
                return InlineAdAdapter.InlineAdAdapterListener.class;
            case 23:
                return InlineAdAdapter.class;
            case 24:
                return AdContent.class;
            case 25:
                return AdSession.class;
            case 26:
                return DataStore.class;
            case 27:
                return InterstitialWebAdapter.class;
            case 28:
                return InterstitialVASTAdapter.class;
            case 29:
                return YASActivity.YASActivityConfig.class;
            case 30:
                return VASTController.class;
            case 31:
                return VASTController.VASTControllerListener.class;
            case 32:
                return WebController.class;
            case 33:
                return WebController.WebControllerListener.class;
            case 34:
                return Waterfall.class;
            case 35:
                return WaterfallResult.class;
            case 36:
                return VASTVideoView.class;
            // null is the result for every name this resolver does not recognize, so callers must
            // check for it before using the class.
            default:
                return null;
        }
    }

    /**
     * Builds a new HashMap on each call, so a caller can change the returned map without affecting
     * later calls. Keys are decoded, interned names. Each value is an anonymous BridgeHandler that
     * casts elements of its argument list to the expected SDK type and forwards them to one access
     * method. Handlers that read list.get(0) need at least one element of the right type, or
     * List.get or the cast throws. The controller-listener handler needs two.
     */
    @Override
    final Map<String, BridgeHandler> getHandlers() {
        Map<String, BridgeHandler> map = new HashMap<>();
        YahooClassResolver yahooClassResolver = this;
        // put replaces any earlier value under an equal key. The fourteen decoded keys must
        // therefore all differ for every handler to stay reachable by name.
        map.put(decode(TextUtils.indexOf("", '0', 0, 0) + 10, 749 - (android.os.Process.myPid() >> 22),
                (char) (33360 - TextUtils.indexOf("", '0', 0))).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The list and the context are both ignored; the value comes from YASAds alone.
                return YahooClassResolver.accessSiteId();
            }
        });
        map.put(decode(View.combineMeasuredStates(0, 0) + 10, (android.os.Process.myTid() >> 22) + 758,
                (char) (ImageFormat.getBitsPerPixel(0) + 47264)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // Returns the SDKInfo object itself rather than one of its fields, so the caller
                // reads whatever fields it needs.
                return YahooClassResolver.accessSdkInfo();
            }
        });
        map.put(decode((ViewConfiguration.getTouchSlop() >> 8) + 26, 768 - TextUtils.indexOf("", ""),
                (char) View.MeasureSpec.getMode(0)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an InterstitialAd, or the cast throws
                // ClassCastException. Any extra elements are ignored.
                return YahooClassResolver.accessPlacementIdOf((InterstitialAd) list.get(0));
            }
        });
        map.put(decode(23 - TextUtils.lastIndexOf("", '0', 0), 794 - ExpandableListView.getPackedPositionGroup(0L),
                (char) (50504 - (ViewConfiguration.getScrollBarSize() >> 8))).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The same argument shape as the placement-id handler, but this one returns the
                // ad's AdSession.
                return YahooClassResolver.accessAdSessionOf((InterstitialAd) list.get(0));
            }
        });
        map.put(decode(KeyEvent.getDeadChar(0, 0) + 20, 818 - TextUtils.indexOf("", "", 0),
                (char) View.MeasureSpec.getMode(0)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an InlineAdView; this handler returns its placement id
                // as a String.
                return YahooClassResolver.accessInlinePlacementIdOf((InlineAdView) list.get(0));
            }
        });
        map.put(decode(18 - (ViewConfiguration.getDoubleTapTimeout() >> 16), 886 - AndroidCharacter.getMirror('0'),
                (char) View.getDefaultSize(0, 0)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an InlineAdView; this handler returns the AdSession
                // attached to it.
                return YahooClassResolver.accessInlineAdSessionOf((InlineAdView) list.get(0));
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        map.put(decode(16 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), View.MeasureSpec.getSize(0) + 856,
                (char) (Color.rgb(0, 0, 0) + 16816122)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be a YASPlacement. The CreativeInfo returned here is the
                // argument type the next two handlers expect.
                return YahooClassResolver.accessCreativeInfoOf((YASPlacement) list.get(0));
            }
        });
        map.put(decode(Color.green(0) + 13, 871 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                (char) (TextUtils.getOffsetBefore("", 0) + 13835)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be a CreativeInfo; this handler returns its creative id.
                return YahooClassResolver.accessCreativeIdOf((CreativeInfo) list.get(0));
            }
        });
        int i = TextUtils.indexOf("", '0', 0) + 16;
        int i1 = 884 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        float length = PointF.length(0.0F, 0.0F);
        map.put(decode(i, i1, (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be a CreativeInfo; this handler returns its demand source
                // string.
                return YahooClassResolver.accessDemandSourceOf((CreativeInfo) list.get(0));
            }
        });
        int i2 = Drawable.resolveOpacity(0, 0) + 31;
        float maxVolume = AudioTrack.getMaxVolume();
        map.put(decode(i2, 900 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                (char) (10673 - TextUtils.indexOf("", "", 0, 0))).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an InterstitialWebAdapter; this handler returns that
                // adapter's AdContent.
                return YahooClassResolver.accessContentOfWebAdapter((InterstitialWebAdapter) list.get(0));
            }
        });
        int i3 = 28 - View.MeasureSpec.makeMeasureSpec(0, 0);
        float maxVolume1 = AudioTrack.getMaxVolume();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        map.put(decode(i3, 931 - (maxVolume1 > 0.0F ? 1 : maxVolume1 == 0.0F ? 0 : -1),
                (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an InterstitialVASTAdapter; this handler returns that
                // adapter's AdContent.
                return YahooClassResolver.accessContentOfVastAdapter((InterstitialVASTAdapter) list.get(0));
            }
        });
        int i4 = 10 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        float minVolume = AudioTrack.getMinVolume();
        map.put(decode(i4, 958 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (char) (18562 - (ViewConfiguration.getScrollBarFadeDuration() >> 16))).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an AdContent, for example one returned by either
                // adapter handler above. This handler returns its content string.
                return YahooClassResolver.accessContentText((AdContent) list.get(0));
            }
        });
        int i5 = TextUtils.indexOf("", '0') + 12;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        map.put(decode(i5, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 967,
                (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 38325)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // The first element must be an AdContent; this handler returns its metadata map
                // without copying it.
                return YahooClassResolver.accessMetadataOf((AdContent) list.get(0));
            }
        });
        map.put(decode((ViewConfiguration.getFadingEdgeLength() >> 16) + 25,
                979 - (ViewConfiguration.getWindowTouchSlop() >> 8), (char) Color.alpha(0)).intern(), new BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, HandlerContext context) {
                // Element 0 is cast to the controller and element 1 to the listener. Swapping
                // them, or passing a list with fewer than two elements, throws before setListener
                // runs.
                YahooClassResolver.accessSetControllerListener((VASTController) list.get(0),
                        (VASTController.VASTControllerListener) list.get(1));
                // Setting the listener produces no value, so this handler returns null after the
                // call completes.
                return null;
            }
        });
        int i6 = flowState + 65;
        flowIndex = i6 % 128;
        if (i6 % 2 != 0) {
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return map;
    }

    /**
     * Reads the site id statically from YASAds. No instance of this class is needed, which is why
     * every getter here is static.
     */
    private static String getSiteId() {
        int i = flowIndex + 103;
        flowState = i % 128;
        String siteId;
        if (i % 2 == 0) {
            siteId = YASAds.getSiteId();
            int i1 = 96 / 0;
        } else {
            siteId = YASAds.getSiteId();
        }
        return siteId;
    }

    /**
     * Asks YASAds for its SDKInfo on each call; no copy is cached in this class.
     */
    private static SDKInfo getSdkInfo() {
        int i = flowState + 47;
        flowIndex = i % 128;
        int i2 = i % 2;
        SDKInfo sDKInfo = YASAds.getSDKInfo();
        int i3 = flowState + 13;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
        return sDKInfo;
    }

    /**
     * Reads getPlacementId() from the interstitial ad. A null ad causes a NullPointerException at
     * that call.
     */
    private static String placementIdOf(InterstitialAd interstitialAd) {
        int i = flowState + 107;
        flowIndex = i % 128;
        int i2 = i % 2;
        String placementId = interstitialAd.getPlacementId();
        int i3 = flowState + 25;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
        return placementId;
    }

    /**
     * Reads the AdSession attached to the interstitial ad through its getAdSession getter.
     */
    private static AdSession adSessionOf(InterstitialAd interstitialAd) {
        int i = flowState + 1;
        flowIndex = i % 128;
        int i2 = i % 2;
        AdSession adSession = interstitialAd.getAdSession();
        if (i2 != 0) {
            int i3 = 27 / 0;
        }
        int i4 = flowState + 3;
        flowIndex = i4 % 128;
        int i5 = i4 % 2;
        return adSession;
    }

    /**
     * The inline-view counterpart of placementIdOf: it calls getPlacementId on an InlineAdView
     * instead of an InterstitialAd.
     */
    private static String inlinePlacementIdOf(InlineAdView inlineAdView) {
        int i = flowState + 33;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            inlineAdView.getPlacementId();
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return inlineAdView.getPlacementId();
    }

    /**
     * The inline-view counterpart of adSessionOf: it returns the view's AdSession from
     * getAdSession.
     */
    private static AdSession inlineAdSessionOf(InlineAdView inlineAdView) {
        int i = flowState + 67;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            inlineAdView.getAdSession();
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        AdSession adSession = inlineAdView.getAdSession();
        int i2 = flowIndex + 121;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return adSession;
    }

    /**
     * Reads the CreativeInfo of a placement through getCreativeInfo, for the creative-id and
     * demand-source lookups that follow.
     */
    private static CreativeInfo creativeInfoOf(YASPlacement yASPlacement) {
        int i = flowIndex + 49;
        flowState = i % 128;
        if (i % 2 == 0) {
            yASPlacement.getCreativeInfo();
            throw null;
        }
        return yASPlacement.getCreativeInfo();
    }

    /**
     * Returns getCreativeId() of the CreativeInfo unchanged. A null CreativeInfo causes a
     * NullPointerException at that call.
     */
    private static String creativeIdOf(CreativeInfo creativeInfo) {
        int i = flowState + 63;
        flowIndex = i % 128;
        int i2 = i % 2;
        String creativeId = creativeInfo.getCreativeId();
        int i3 = flowState + 89;
        flowIndex = i3 % 128;
        int i4 = i3 % 2;
        return creativeId;
    }

    /**
     * Returns getDemandSource() of the CreativeInfo unchanged.
     */
    private static String demandSourceOf(CreativeInfo creativeInfo) {
        int i = flowIndex + 37;
        flowState = i % 128;
        if (i % 2 == 0) {
            creativeInfo.getDemandSource();
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return creativeInfo.getDemandSource();
    }

    /**
     * Returns the AdContent a web interstitial adapter currently holds, via getAdContent.
     */
    private static AdContent contentOfWebAdapter(InterstitialWebAdapter interstitialWebAdapter) {
        int i = flowIndex + 33;
        flowState = i % 128;
        int i2 = i % 2;
        AdContent adContent = interstitialWebAdapter.getAdContent();
        int i3 = flowIndex + 73;
        flowState = i3 % 128;
        int i4 = i3 % 2;
        return adContent;
    }

    /**
     * Returns the AdContent a VAST interstitial adapter currently holds, via getAdContent.
     */
    private static AdContent contentOfVastAdapter(InterstitialVASTAdapter interstitialVASTAdapter) {
        int i = flowState + 103;
        flowIndex = i % 128;
        int i2 = i % 2;
        AdContent adContent = interstitialVASTAdapter.getAdContent();
        int i3 = flowState + 7;
        flowIndex = i3 % 128;
        if (i3 % 2 != 0) {
            ((YahooClassResolver) null).superHashCode();
            throw null;
        }
        return adContent;
    }

    /**
     * Returns the content string of an AdContent, read through getContent.
     */
    private static String contentText(AdContent adContent) {
        int i = flowIndex + 13;
        flowState = i % 128;
        int i2 = i % 2;
        String content = adContent.getContent();
        int i3 = flowIndex + 97;
        flowState = i3 % 128;
        int i4 = i3 % 2;
        return content;
    }

    /**
     * Returns the metadata map of an AdContent as the getter gives it, typed with String keys and
     * Object values.
     */
    private static Map<String, Object> metadataOf(AdContent adContent) {
        int i = flowState + 91;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            adContent.getMetadata();
            throw null;
        }
        return adContent.getMetadata();
    }

    /**
     * Passes the listener straight to VASTController.setListener. It is the only method here whose
     * SDK call is a setter rather than a getter.
     */
    private static void setControllerListener(VASTController vASTController, VASTController.VASTControllerListener vASTControllerListener) {
        int i = flowState + 61;
        flowIndex = i % 128;
        int i2 = i % 2;
        vASTController.setListener(vASTControllerListener);
        int i3 = flowIndex + 63;
        flowState = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    // Decodes a string of the given length from the encoded character table.
    private static String decode(int length, int offset, char key) {
        String result;
        // DecoderState.index is a shared static loop variable, so the whole loop runs under
        // DecoderState.lock. Without the lock, two threads decoding at once would advance each
        // other's index and mix their characters.
        synchronized (DecoderState.lock) {
            // A length of 0 gives an empty string. A negative length throws
            // NegativeArraySizeException before anything is read from the table.
            char[] chars = new char[length];
            DecoderState.index = 0;
            while (DecoderState.index < length) {
                // Each character is the table entry XOR the position times decodeKey XOR key,
                // computed as a long and cut to 16 bits by the casts. At position 0 the product is
                // 0, so the first character is simply encodedChars[offset] ^ key.
                chars[DecoderState.index] = (char) (int) (encodedChars[DecoderState.index + offset] ^ DecoderState.index * decodeKey ^ key);
                DecoderState.index++;
            }
            // The string is built inside the lock from the local array, so later decodes that
            // reuse DecoderState cannot change it.
            result = new String(chars);
        }
        return result;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable leaves
        // unchanged. Because the declared return type is RuntimeException, callers can write throw
        // sneakyThrow(t) to satisfy the compiler's flow checks.
        throw (T) thrown;
    }

    /**
     * Calls the hashCode inherited from the superclass chain. Since this class is final and
     * overrides nothing named hashCode, the result equals this.hashCode().
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
