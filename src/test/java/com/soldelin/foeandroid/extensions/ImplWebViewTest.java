/*
 * Drives ImplWebView through the calls the game makes and checks what appears on the activity:
 * where the overlay sits and what it loads, the JavaScript bridge in both directions, load errors
 * and closing links passed to the game, and the image file chooser. setUp launches the foeandroid
 * activity through Host and takes the singleton. Each test first opens the overlay with
 * displayWebView, and shown() finds its WebView inside the LinearLayout added to the content view.
 * Calls the game receives are read back as strings from GameLog.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The web view overlay as the game drives it: ImplWebView.getImplWebView() and its calls. */
@RunWith(RobolectricTestRunner.class)
public class ImplWebViewTest {
    private foeandroid activity;
    private ImplWebView web;

    @Before
    public void setUp() {
        activity = Host.start(Host.launcherIntent()).get();
        web = (ImplWebView) ImplWebView.getImplWebView();
    }

    /** The web view on screen, or null when the overlay is closed. */
    private WebView shown() {
        // The overlay is found by type rather than by index, because the content view also holds
        // the game's own views.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LinearLayout overlay) {
                return (WebView) overlay.getChildAt(0);
            }
        }
        // null is what the closing tests assert once the overlay has been removed.
        return null;
    }

    @Test
    public void showsThePageWhereAndHowTheGameAsks() {
        web.displayWebView(true);
        // The four numbers become the WebView's left margin, top margin, width and height in its
        // LinearLayout params.
        web.updatePositioning(10, 20, 300, 400);
        // The cookie name and value are sent as a Cookie header together with a
        // Client-Identification header, and are also stored in CookieManager under the URL given
        // as the fourth argument.
        web.updateURL("https://example.com/forum", "sid", "abc", "https://example.com", "client-7");

        LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) shown().getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 300, 400}, new int[] {place.leftMargin, place.topMargin, place.width, place.height});
        assertEquals("https://example.com/forum", shadowOf(shown()).getLastLoadedUrl());
        assertEquals(Map.of("Cookie", "sid=abc", "Client-Identification", "client-7"),
                shadowOf(shown()).getLastAdditionalHttpHeaders());
        assertEquals("sid=abc", CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void messagesGoBetweenThePageAndTheGame() {
        // With false no JavaScript interface is registered; with true one is registered under the
        // name foeCallbackHandler.
        web.displayWebView(false);
        assertNull(shadowOf(shown()).getJavascriptInterface("foeCallbackHandler"));
        web.displayWebView(true);

        ImplWebView.FoeCallbackHandler page =
                (ImplWebView.FoeCallbackHandler) shadowOf(shown()).getJavascriptInterface("foeCallbackHandler");
        // A message the page posts through the bridge reaches the game unchanged, as the argument
        // of onWebViewEvent.
        page.postMessage("{\"event\":\"done\"}");
        assertTrue(GameLog.lines().contains("onWebViewEvent({\"event\":\"done\"})"));

        web.postMessage("{\"gems\":5}");
        // The game's message is evaluated only after the main looper runs, so the looper is idled
        // before the evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The game's JSON is wrapped in window.postMessage with '*' as the target origin.
        assertEquals("window.postMessage({\"gems\":5}, '*')", shadowOf(shown()).getLastEvaluatedJavascript());
    }

    @Test
    public void loadErrorsReachTheGame() {
        web.displayWebView(false);
        WebViewClient client = shadowOf(shown()).getWebViewClient();

        // ERROR_HOST_LOOKUP is -2, so both the network error and the HTTP 404 reach the game as
        // onError with the code, a colon and the description.
        client.onReceivedError(shown(), WebViewClient.ERROR_HOST_LOOKUP, "host not found", "https://example.com");
        client.onReceivedHttpError(shown(), null,
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null));
        assertTrue(GameLog.lines().contains("onError(-2: host not found)"));
        assertTrue(GameLog.lines().contains("onError(404: Not Found)"));
    }

    @Test
    public void logoutLinksAndTheBackKeyCloseIt() {
        web.displayWebView(false);
        WebViewClient client = shadowOf(shown()).getWebViewClient();
        // Returning true means the client handles the link itself, and it loads the link in the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(shown(), "https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(shown()).getLastLoadedUrl());
        // A link ending in LogOut closes the overlay instead of loading.
        client.shouldOverrideUrlLoading(shown(), "https://example.com/LogOut");
        assertNull(shown());

        web.displayWebView(false);
        // A start link with a nosession query closes the overlay as well.
        shadowOf(shown()).getWebViewClient().shouldOverrideUrlLoading(shown(), "https://example.com/start?nosession");
        assertNull(shown());

        // WebView hands a key it does not use to View's dispatch, which asks the key listener
        web.displayWebView(false);
        // Back has key code 4, which is the number the game receives; the same key also closes the
        // overlay.
        Shadow.directlyOn(shown(), View.class, "dispatchKeyEvent",
                ClassParameter.from(KeyEvent.class, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(GameLog.lines().contains("handleCustomKeyEvent(4)"));
        assertNull(shown());
    }

    @Test
    public void fileChooserAnswersWithThePickedImage() {
        web.displayWebView(false);
        List<Uri[]> answers = new ArrayList<>();

        // backing out of the chooser gives no data: the page is still answered
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The file chooser callback is the list's add method, so every answer the page would
            // receive is recorded in order.
            shadowOf(shown()).getWebChromeClient().onShowFileChooser(shown(), answers::add, null);
            // The chooser is started for a result under FILECHOOSER_REQUESTCODE, and the intent it
            // wraps in EXTRA_INTENT asks for images.
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ImplWebView.FILECHOOSER_REQUESTCODE, chooser.requestCode);
            assertEquals("image/*", chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getType());
            // An OK result carries a content URI as its data, and a cancel comes back with no data
            // intent at all.
            shadowOf(activity).receiveResult(chooser.intent, result,
                    result == Activity.RESULT_OK ? new Intent().setData(Uri.parse("content://media/7")) : null);
        }
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[] {Uri.parse("content://media/7")}, answers.get(0));
        // A cancelled choice is answered with null, not an empty array.
        assertNull(answers.get(1));
    }
}
