/*
 * Sends HTTPS requests for payment sessions and provider receipts to a fixed base URL and reports
 * each outcome through a callbacks object instead of a return value. The public endpoint methods
 * only pick a path and HTTP method and hand off to requestWithResponse, which runs the whole
 * exchange on a new thread per call. Status codes from 200 to 399 go through processOutput, which
 * passes the response text to callbacks.execute. Other codes send the error-stream text to
 * onUnexpectedResponseCode, and an IOException goes to onIoException. Every callback runs on that
 * worker thread, not on the caller's.
 */
package com.soldelin.core.frontend.payment.network;

import com.soldelin.core.frontend.payment.LocalLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class PaymentNetworkClient {
    private static final LocalLogger log = new LocalLogger("PaymentNetworkClient");

    protected final String baseUrl;
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    protected final int timeoutInMs;

    public PaymentNetworkClient(String baseUrl, int timeout) {
        this.baseUrl = baseUrl;
        this.timeoutInMs = timeout;
    }

    public void createSession(String body, Map<String, String> headers,
                              PaymentNetworkClientCallbacks callbacks) {
        requestWithResponse(body, "/api/sessions", headers, "POST", callbacks);
    }
    public void sendProviderReceipt(String body, Map<String, String> headers, String id,
            PaymentNetworkClientCallbacks callbacks) {
        requestWithResponse(body, "/provider/notifications/" + id, headers, "POST", callbacks);
    }

    public void updateSession(String body, Map<String, String> headers, int sessionId,
                              PaymentNetworkClientCallbacks callbacks) {
        requestWithResponse(body, "/api/sessions/" + sessionId, headers, "PUT", callbacks);
    }

    public void getSession(Map<String, String> headers, int sessionId,
                           PaymentNetworkClientCallbacks callbacks) {
        // The empty body makes doOutput false, so nothing is written for a GET.
        requestWithResponse("", "/api/sessions/" + sessionId, headers, "GET", callbacks);
    }

    protected void get(String path, Map<String, String> headers,
                       PaymentNetworkClientCallbacks callbacks) {
        requestWithResponse("", path, headers, "GET", callbacks);
    }

    /**
     * Returns at once. body and headers must be non-null: a null would throw on the worker thread
     * outside the IOException handler, and then no callback fires.
     */
    protected void requestWithResponse(final String body, final String path, 
            final Map<String, String> headers,
            final String httpMethod, final PaymentNetworkClientCallbacks callbacks) {
        log.verbose(MessageFormat.format("HTTP call to url {0}{1} with data {2} and headers {3} " +
                "and body {4}", baseUrl, path, body, headers, body));
        new Thread(() -> {
            HttpsURLConnection connection = null;
            try {
                boolean doOutput = body.length() > 0;
                // baseUrl must be an https URL, since the connection is cast to
                // HttpsURLConnection.
                connection = (HttpsURLConnection) (new URL(baseUrl + path).openConnection());
                connection.setDoInput(true);
                connection.setDoOutput(doOutput);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                connection.setReadTimeout(timeoutInMs);
                connection.setConnectTimeout(timeoutInMs);
                // Headers, timeouts and method are set before connect() because HttpURLConnection
                // rejects these changes once connected.
                connection.setRequestMethod(httpMethod);
                connection.connect();

                if (doOutput) {
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    os.write(body.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }

                // getResponseCode completes the exchange and blocks until the status line arrives
                // or the read timeout expires.
                int responseCode = connection.getResponseCode();
                log.debug(MessageFormat.format("Response code {0} for call to {1}", responseCode,
                        path));

                // For example, 204 takes the success path, while 404 or 500 sends the error-stream
                // text to onUnexpectedResponseCode.
                if (responseCode < HttpURLConnection.HTTP_OK || 
                        responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    callbacks.onUnexpectedResponseCode(responseCode, getBody(connection, true));
                } else {
                    processOutput(connection, callbacks);
                }
            } catch (IOException e) {
                log.error("IOException in requestWithResponse.", e);
                // Only e.toString() is forwarded, typically the exception class name and message.
                callbacks.onIoException(e.toString());
            } finally {
                // Runs after any callback has returned, because callbacks are invoked
                // synchronously inside the try block.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    protected void processOutput(final HttpURLConnection connection,
                                 final PaymentNetworkClientCallbacks callbacks)
            throws IOException {
        callbacks.execute(getBody(connection, false));
    }

    /**
     * Reads the stream to its end line by line and appends '\n' after each line, so "a\r\nb"
     * becomes "a\nb\n". The InputStreamReader has no charset, so the platform default charset is
     * used.
     */
    protected String getBody(final HttpURLConnection connection, final boolean isErrorStream)
            throws IOException {
        InputStream inputStream = isErrorStream ?
                connection.getErrorStream() : connection.getInputStream();
        // An error answer without a body has no error stream.
        if (inputStream == null) return "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        StringBuilder outputString = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            outputString.append(line).append('\n');
        }
        inputStream.close();
        log.debug("Processed response. Is error: " + isErrorStream + "\nResponse from server: " +
                outputString);
        return outputString.toString();
    }
}
