/*
 * Sends HTTPS requests to a backend rooted at a base URL and reports each outcome through a
 * callback. The session and receipt methods, and the protected post and get helpers, each choose a
 * path and HTTP verb and then hand off to RequestWithResponse. RequestWithResponse performs the
 * exchange on a new thread. On that thread, answers coded 200 to 399 go through ProcessOutput and
 * GetBody to callback.execute, other codes go to onUnexpectedResponseCode, and IO failures go to
 * onIoException. Callbacks therefore arrive on that thread, not on the caller's thread.
 */
package com.soldelin.core.frontend.payment.network;

import android.os.Build;

import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CorporateSystemsNetworkRequest implements ICorporateSystemsNetworkRequest {
    protected final String mBaseUrl;
    /**
     * Used as both the connect and the read timeout, in milliseconds; for HttpURLConnection, zero
     * means waiting without limit.
     */
    protected final int timeoutInMs;

    public CorporateSystemsNetworkRequest(String baseUrl, int timeoutInMs) {
        mBaseUrl = baseUrl;
        this.timeoutInMs = timeoutInMs;
    }

    @Override
    public void createSession(String body, Map<String, String> headers, ICorporateSystemsNetworkRequestCallback callback) {
        RequestWithResponse(body, "/api/sessions", headers, "POST", callback);
    }

    @Override
    public void sendProviderReceipt(String body, Map<String, String> headers, String sgStackId, ICorporateSystemsNetworkRequestCallback callback) {
        // The stack id is appended as given, so sgStackId "abc" posts to the base plus
        // "/provider/notifications/abc".
        RequestWithResponse(body, "/provider/notifications/" + sgStackId, headers, "POST", callback);
    }

    @Override
    public void updateSession(String body, Map<String, String> headers, int sessionId, ICorporateSystemsNetworkRequestCallback callback) {
        // The int session id becomes the last path segment, so id 42 issues a PUT to the base plus
        // "/api/sessions/42".
        RequestWithResponse(body, "/api/sessions/" + sessionId, headers, "PUT", callback);
    }

    @Override
    public void getSession(Map<String, String> headers, int sessionId,
                           ICorporateSystemsNetworkRequestCallback callback) {
        // The empty body makes hasOutput false, so no request body is written for this GET.
        RequestWithResponse("", "/api/sessions/" + sessionId, headers, "GET", callback);
    }

    /**
     * Unlike the public methods, this builds its own JSON Content-Type and Accept headers instead
     * of taking caller headers.
     */
    protected void post(String body, String endPoint, ICorporateSystemsNetworkRequestCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        RequestWithResponse(body, endPoint, headers, "POST", callback);
    }

    protected void get(String endPoint, Map<String, String> headers, ICorporateSystemsNetworkRequestCallback callback) {
        RequestWithResponse("", endPoint, headers, "GET", callback);
    }

    /**
     * Returns at once and starts a fresh thread for every call. The body must be non-null, with ""
     * meaning no body, because it is dereferenced in the log call before the thread starts.
     */
    protected void RequestWithResponse(String body, String endPoint, Map<String, String> headers, String requestMethod,
                                       ICorporateSystemsNetworkRequestCallback callback) {
        Logger.verbose(LoggerTag.CorporateSystems,
                "CorporateSystemsNetworkRequest::RequestWithResponse - " + "HTTP call to url " + mBaseUrl + endPoint
                        + " with data " + body.toString() + " and headers " + headers.toString() + " and body " + body);

        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                try {
                    // A non-empty body is the only thing that enables the output side; GET calls
                    // pass "" so that nothing is written.
                    boolean hasOutput = body.length() > 0;
                    URL url = new URL(mBaseUrl + endPoint);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(hasOutput);

                    // Below API level 20 the default socket factory is replaced. If setting it
                    // fails, the failure is only logged and the request goes on with the default
                    // factory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)//setSSLSocketFactory needed for older versions to support TLS 1.1
                    {
                        try {
                            Logger.debug(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - "
                                    + "setting custom ssl socket factory for older Android API levels to support TLS 1.1");
                            connection.setSSLSocketFactory(new CustomSslFactoryForOldApiLevel());
                        } catch (Exception e) {
                            Logger.error(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse"
                                    + " - exception while setting ssl socket factory for older android API versions. "
                                    + "Message: " + e.getMessage());
                        }
                    }

                    // Caller headers are applied as given; a Map holds each key once, so no header
                    // is set twice.
                    for (Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> header = it.next();
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    connection.setReadTimeout(timeoutInMs);
                    connection.setConnectTimeout(timeoutInMs);
                    connection.setRequestMethod(requestMethod);
                    // The body is written after connect(). getResponseCode then blocks until the
                    // status arrives or the read timeout expires.
                    connection.connect();

                    if (hasOutput == true) {
                        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                        // The body is encoded explicitly as UTF-8, whatever the platform default
                        // charset is.
                        output.write(body.getBytes("UTF-8"));
                        output.flush();
                        output.close();
                    }

                    int responseCode = connection.getResponseCode();
                    Logger.debug(LoggerTag.CorporateSystems,
                            "CorporateSystemsNetworkRequest::RequestWithResponse - response code " + responseCode
                                    + " for call to " + endPoint);

                    // Codes 200 through 399 count as success: 201 goes to ProcessOutput, while 404
                    // or 500 passes the error-stream text to onUnexpectedResponseCode.
                    if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        CorporateSystemsNetworkRequest.this.ProcessOutput(connection, callback);
                    } else {
                        callback.onUnexpectedResponseCode(responseCode, GetBody(connection, true));
                    }
                } catch (IOException e) {
                    Logger.error(LoggerTag.CorporateSystems, "CorporateSystemsNetworkRequest::RequestWithResponse - "
                            + "IO exception " + e.getLocalizedMessage() + "\n" + e.getStackTrace() + "\n"
                            + e.toString() + "\n" + e.getMessage() + "\n" + e.getCause());
                    callback.onIoException(e.getLocalizedMessage());
                } finally {
                    // Runs on every path, including after a callback has run, so callbacks get the
                    // response only as the string handed to them.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        backgroundThread.start();
    }

    /**
     * Hook for successful responses that reads the whole input stream before calling execute. If
     * reading fails, the IOException skips execute and reaches onIoException in
     * RequestWithResponse.
     */
    protected void ProcessOutput(HttpURLConnection connection, ICorporateSystemsNetworkRequestCallback callback) throws IOException {
        callback.execute(GetBody(connection, false));
    }

    /**
     * isError chooses the error stream over the input stream, since HttpURLConnection keeps the
     * bodies of failing responses there.
     */
    protected String GetBody(HttpURLConnection connection, boolean isError) throws IOException {
        InputStream is;
        if (isError == false) {
            is = connection.getInputStream();
        } else {
            is = connection.getErrorStream();
        }
        // An error answer without a body has no error stream.
        if (is == null) return "";
        // InputStreamReader is given no charset here, so it decodes with the platform default
        // charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder result = new StringBuilder();
        // Every line gets a trailing newline, so a one-line body {"id":1} comes back as
        // "{"id":1}\n", and \r\n separators become \n.
        while ((line = br.readLine()) != null) {
            result.append(line).append('\n');
        }
        // Only the raw stream is closed; the wrapping readers are not used again after this.
        is.close();
        Logger.debug(LoggerTag.CorporateSystems,
                "processed response; is error: " + isError + "\nresponse from Server: " + result.toString());
        return result.toString();
    }
}
