/*
 * Overlays a WebView on the host activity's content and connects it to native code. The
 * constructor records the host and makes the newest instance the one that getImplWebView returns.
 * displayWebView lazily builds a dimmed full-screen layout and a web view, then sets their
 * settings and clients on the UI thread. The page's messages, load errors and key presses go to
 * the native methods. updatePositioning, updateURL and postMessage act on the view that
 * displayWebView created. removeWebView detaches both views and nulls the shared fields, so the
 * next displayWebView call builds them again.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ImplWebView extends Activity {

  /**
   * Set by each constructor call, so the most recently built instance wins; getImplWebView hands
   * it out typed as Object.
   */
  private static ImplWebView m_instance;
  /**
   * onActivityResult matches this request code to route a picked file back to the pending Uri[]
   * callback.
   */
  public static int FILECHOOSER_REQUESTCODE = 133025341;

  public interface FoeWebCallback
  {
    void onMessageReceived(String message);
  }

  /**
   * Exposed to page JavaScript as foeCallbackHandler; callback must be set before the page calls
   * postMessage, because postMessage dereferences it.
   */
  class FoeCallbackHandler
  {
    public FoeWebCallback callback;

    @JavascriptInterface
    public void postMessage(String message)
    {
      callback.onMessageReceived(message);
    }
  }

  private LinearLayout m_webLayout;
  private WebView m_webView;
  /**
   * Holds the single-Uri callback from the older openFileChooser forms; onOpenFileResponse answers
   * it.
   */
  private ValueCallback<Uri> m_uploadMessage;
  /**
   * Holds the Uri[] callback from onShowFileChooser; onActivityResult answers it once and then
   * clears it.
   */
  private ValueCallback<Uri[]> m_filePathCallback;
  private WebSettings m_webSettings;
  /**
   * Static host activity; all view creation, chooser launches and UI-thread posting go through it.
   */
  private static Activity m_activity;

  public static Object getImplWebView() {
    return m_instance;
  }

  public ImplWebView(Activity activity) {
    m_activity = activity;
    m_instance = this;
  }

  /**
   * Forwards the picked Uri only when an older-style chooser callback is stored; the field is not
   * cleared afterwards.
   */
  public void onOpenFileResponse(Uri uri) {
    if (m_uploadMessage != null) {
      m_uploadMessage.onReceiveValue(uri);
    }
  }

  native void onError(String err);

  native boolean handleCustomKeyEvent(int keyCode);

  native void onWebViewEvent(String response);

  /**
   * Views are created only when absent, so repeated calls reuse them but reapply the settings, the
   * clients and, if requested, the JavaScript bridge.
   */
  public void displayWebView(final boolean addExternalCallback) {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        if (m_webLayout == null) {
          m_webLayout = new LinearLayout(m_activity);
          // Alpha 0x80 is 128 of 255, so the backdrop is roughly half-opaque black.
          m_webLayout.setBackgroundColor(0x80000000);  // ARGB
          // Tapping the dimmed area closes the whole overlay.
          m_webLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              removeWebView();
            }
          });
          // addContentView stacks the layout above the existing content instead of replacing it.
          m_activity.addContentView(m_webLayout, new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (m_webView == null) {
          m_webView = new WebView(m_activity);
          m_webLayout.addView(m_webView);
          // Focus lets the key listener below receive the back key.
          m_webView.requestFocus();
        }
        // A transparent web view lets the dimmed backdrop show through wherever the page draws no
        // background.
        m_webView.setBackgroundColor(Color.TRANSPARENT);

        m_webSettings = m_webView.getSettings();
        m_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webSettings.setSupportMultipleWindows(true);
        m_webSettings.setJavaScriptEnabled(true);
        m_webSettings.setLoadWithOverviewMode(true);
        m_webSettings.setAllowFileAccess(true);

        // Only with this flag can the page reach onWebViewEvent through
        // foeCallbackHandler.postMessage.
        if (addExternalCallback) {
          FoeCallbackHandler handler = new FoeCallbackHandler();
          handler.callback = new FoeWebCallback() {
            @Override
            public void onMessageReceived(String message) {
              onWebViewEvent(message);
            }
          };
          m_webView.addJavascriptInterface(handler, "foeCallbackHandler");
        }

        m_webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView v, String url) {
            // The match ignores case and accepts any substring, so ".../Logout" or
            // "...START?NOSESSION..." closes the overlay; every other URL loads in this same view.
            boolean closeWeb = url.toLowerCase().contains("logout");
            if (!closeWeb)
            {
              closeWeb = url.toLowerCase().contains("start?nosession");
            }

            if (closeWeb) {
              removeWebView();
            } else {
              v.loadUrl(url);
            }
            return true;  // handled, (i.e. will not invoke Activity)
          }

          @Override
          public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
            // Reported as "code: description"; for example, code -2 with description "x" gives
            // "-2: x".
            onError(String.format("%d: %s", errorCode, description));
          }

          @Override
          public void onReceivedHttpError(
                  WebView v, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP failures use the same format, for example "404: Not Found".
            onError(String.format("%d: %s", errorResponse.getStatusCode(), errorResponse.getReasonPhrase()));
          }
        });

        m_webView.setWebChromeClient(new WebChromeClient() {
          // The older openFileChooser forms are not overrides; the one- and two-argument forms
          // delegate to the three-argument form, which stores the callback and opens the picker.
          public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
          }

          public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
            m_uploadMessage = uploadMsg;
          }

          public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            m_uploadMessage = uploadMsg;
            Intent filePickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filePickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker offers only image content.
            filePickIntent.setType("image/*");
            m_activity.startActivityForResult(Intent.createChooser(filePickIntent, "File Chooser"), FILECHOOSER_REQUESTCODE);
          }

          @Override
          public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the WebView waits for m_filePathCallback to be called, which
            // onActivityResult does.
            m_filePathCallback = filePathCallback;
            Intent filePickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filePickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            filePickIntent.setType("image/*");
            m_activity.startActivityForResult(Intent.createChooser(filePickIntent, "File Chooser"), FILECHOOSER_REQUESTCODE);
            return true;
          }

          @Override
          public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling and returning true suppresses every JavaScript alert without showing a
            // dialog.
            result.cancel();
            return true;
          }
        });

        m_webView.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on key-up handles each press once; native code gets the first chance to
            // consume the key.
            if (event.getAction() == KeyEvent.ACTION_UP) {
              // Check new key events
              if (handleCustomKeyEvent(keyCode))
                return true;

              // deprecated key events
              WebView webView = (WebView) v;
              switch (keyCode) {
                // Back steps through page history, and closes the overlay when there is no history
                // left.
                case KeyEvent.KEYCODE_BACK:
                  if (webView.canGoBack()) {
                    webView.goBack();
                  } else {
                    removeWebView();
                  }
                  return true;
              }
            }
            // Other keys, and all key-down events, fall through to the WebView's default handling.
            return false;
          }
        });
      }
    });
  }

  /**
   * Delivers the picked content URI as a one-element array, or null on cancel or missing data, so
   * the page is always answered.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == FILECHOOSER_REQUESTCODE) {
      if (m_filePathCallback != null) {
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
          String dataString = data.getDataString();
          if (dataString != null) {
            result = new Uri[]{Uri.parse(dataString)};
          }
        }
        m_filePathCallback.onReceiveValue(result);
        m_filePathCallback = null;
        return;
      }
    }
    // Without result data, the superclass call is skipped.
    if (null == data) return;
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sizes are in pixels and are applied as LinearLayout margins and size; nothing happens if the
   * view is absent.
   */
  public void updatePositioning(final int x, final int y, final int w, final int h) {
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        if (m_webView != null) {
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
          lp.leftMargin = x;
          lp.topMargin = y;
          lp.width = w;
          lp.height = h;
          m_webView.setLayoutParams(lp);
        }
      }
    });
  }

  /**
   * Needs the view from displayWebView. It switches to default caching with zoom, replaces session
   * cookies with one name=value cookie, and sends that cookie and the client id as headers.
   */
  public void updateURL(final String url,
                        final String name, final String value, final String domain,
                        final String clientId) {
    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // CookieSyncManager.getInstance throws unless createInstance ran first, so the order
        // matters.
        CookieSyncManager.createInstance(m_activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        // For example, name "sid" and value "abc" give "sid=abc".
        final String cookieStr = name + "=" + value;
        cookieManager.setCookie(domain, cookieStr);
        CookieSyncManager.getInstance().sync();

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", cookieStr);
        extraHeaders.put("Client-Identification", clientId);
        m_webView.loadUrl(url, extraHeaders);
      }
    });
  }

  /**
   * The null check runs on the caller's thread; the actual detaching happens later on the UI
   * thread.
   */
  public void removeWebView() {
    if (m_webLayout == null || m_webView == null)
      return;

    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        m_webView.removeJavascriptInterface("foeCallbackHandler");
        m_webLayout.removeView(m_webView);
        ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
        m_webLayout = null;
        m_webView = null;
      }
    });
  }

  /**
   * msg is pasted in as a JavaScript expression, so it must already be a valid literal such as a
   * JSON object or a quoted string; the target origin is '*'.
   */
  public void postMessage(final String msg) {
    m_webView.post(()->
      m_webView.evaluateJavascript("window.postMessage(" + msg + ", '*')", null));
  }

}
