/*
 * Runs one HTTPS request, optionally writing a body from an encoder and reading the response into
 * a fresh copy of a decoder, then reports the outcome to a delegate. start hands the request to an
 * AsyncTask, so performAction runs on a background thread and notifyResult runs afterwards on the
 * main thread. performAction leaves its outcome in the notify fields and errorMsg, and
 * notifyResult reads only those, so it must run after performAction has finished. Each exception
 * type caught in performAction maps to one IGHTTPError value, and close runs on every path.
 */
package com.soldelin.androidpayment.network;

import android.os.AsyncTask;
import android.os.Build;

import com.soldelin.androidpayment.PaymentLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Encoder writes the request body and Decoder reads the response; both are self-typed so that
 * createCopy returns the concrete type.
 */
public class IGHTTPRequest<Encoder extends Encodeable<Encoder>, Decoder extends Decodeable<Decoder>>
{
    /** Nested classes and interfaces
     * */
    public enum IGHTTPMethod {
        GET ("GET"),
        PUT ("PUT"),
        POST ("POST"),
        ;
        
        private String encodedRepresentation;
        private IGHTTPMethod(String encodedRepresentation)
        {
            this.encodedRepresentation = encodedRepresentation;
        }
        
        /**
         * Returns the method token that performAction passes to setRequestMethod.
         */
        @Override
        public String toString()
        {
            return this.encodedRepresentation;
        }
    }
    
    /**
     * performAction picks each value from the type of exception it catches; Unknown covers
     * anything not matched by the earlier catch blocks, such as a failed cast.
     */
    public static enum IGHTTPError {
        Unknown,
        NoConnection,
        EncodeContents,
        InvalidStatusCode,
        DecodeContents,
    }
    
    
    /** Attributes
     * */
    private URL                                                                 url;
    private Encoder                                                             bodyEncoder;
    private Decoder                                                             responseDecoder;
    /**
     * Only an exact match counts as success, so with the default a 201 or 204 response is reported
     * as InvalidStatusCode.
     */
    private Integer                                                             expectedStatusCode  = 200;
    private IGHTTPMethod                                                        httpMethod          = IGHTTPMethod.GET;
    private final String                                                        TAG                 = IGHTTPRequest.class.getSimpleName();
                                                                                
    private IGHTTPRequestDelegate<Decoder>                                      delegate;
                                                                                
    /**
     * Header fields copied onto the connection before it connects; setting the same field twice
     * keeps only the last value.
     */
    private HashMap<String, String>                                             requestProperties;
    /**
     * Connection and streams of the current run, released by close in performAction's finally
     * block.
     */
    private HttpsURLConnection                                                  myConnection;
    private OutputStream                                                        outputStream;
    private InputStream                                                         inputStream;
                                                                                
    /**
     * Outcome fields written on the background thread and read by notifyResult on the main thread.
     */
    private Decoder                                                             notifyReturnObject;
    private IGHTTPError                                                         notifyError;
    private Integer                                                             notifyStatusCode;
    private String                                                              errorMsg;

    
    
    
    
    /** Methods
     * */
    public IGHTTPRequest(URL url)
    {
        this.url = url;
        requestProperties = new HashMap<>();
        PaymentLog.v(TAG, "instantiating with url %s", url);
    }
    
    
    /**
     * Start this Event.
     * This method will start an async task which will do the work.
     * */
    public void start()
    {
        PaymentLog.v(TAG, "start async call");
        
        // The request is kept in a field in doInBackground so that onPostExecute can reach the
        // same object after the work finishes.
        AsyncTask<IGHTTPRequest, Void, Void> task = new AsyncTask<IGHTTPRequest, Void, Void>() {
            private IGHTTPRequest request;
            
            @SuppressWarnings({ "rawtypes" })
            @Override
            protected Void doInBackground(IGHTTPRequest... params)
            {
                this.request = params[0];
                request.performAction();
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                // AsyncTask calls onPostExecute on the main thread, so delegate callbacks arrive
                // there.
                request.notifyResult();
            }
        };
        
        // Passes this request as params[0] of doInBackground.
        task.execute(this);
    }
    
    
    
    /**
     * Will perform the set Action
     * This method will be executed on different Thread than started
     * */
    public void performAction()
    {
        PaymentLog.v(TAG, "perform action");
        printRequest();
        
        Decoder result = null;
        Exception exception = null;
        
        // Clears the outcome of an earlier run so a reused request never reports stale values.
        notifyError = null;
        notifyReturnObject = null;
        notifyStatusCode = null;
        errorMsg = null;
        
        myConnection = null;
        try
        {
            // The cast requires an https URL; an http URL gives a ClassCastException, which the
            // final catch turns into Unknown.
            myConnection = (HttpsURLConnection) url.openConnection();
            myConnection.setRequestMethod(getHttpMethod().toString());
            // Headers and flags must be set before the connection connects, which happens in
            // getOutputStream or getResponseCode; setting them afterwards throws.
            setConnectionRequestHeaders();
            setConnectionConfiguration();
            
            if (null != bodyEncoder)
            {
                encodeBody();
            }
            
            // Sends the request and reads the status line; a network failure here throws
            // IOException and becomes NoConnection.
            Integer statusCode = myConnection.getResponseCode();
            PaymentLog.v(TAG, "response finished with code " + statusCode);
            notifyStatusCode = statusCode;
            
            // On a mismatch the error body is read into errorMsg first, then the exception gives
            // InvalidStatusCode; for example a 404 reports status 404. If reading the error body
            // throws, that exception's type decides the error instead.
            if (! expectedStatusCode.equals(statusCode))
            {
                decodeErrorMessage();
                throw new UnexpectedResponseCodeException();
            }
            else
            {
                // Without a response decoder the result stays null, so the delegate receives null
                // on success.
                result = (null == responseDecoder) ? result : decodeResponse();
                notifyReturnObject = result;
            }
            
            printResponse();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            exception   = e;
            notifyError = IGHTTPError.NoConnection;
            printException(exception);
        }
        catch (Encodeable.EncodeException e)
        {
            e.printStackTrace();
            exception   = e;
            notifyError = IGHTTPError.EncodeContents;
            printException(exception);
        }
        catch (UnexpectedResponseCodeException e)
        {
            e.printStackTrace();
            exception   = e;
            notifyError = IGHTTPError.InvalidStatusCode;
            printException(exception);
        }
        catch (Decodeable.DecodeException e)
        {
            e.printStackTrace();
            exception   = e;
            notifyError = IGHTTPError.DecodeContents;
            printException(exception);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exception   = e;
            notifyError = IGHTTPError.Unknown;
            printException(exception);
        }
        finally
        {
            // Runs on success and on every caught error, so the streams and connection are
            // released each time.
            close();
        }
    }
    
    
    /**
     * Encodes the original body encoder a second time into a memory buffer only for logging, so an
     * encoder must produce the same output on repeated calls.
     */
    private void printRequest()
    {
        PaymentLog.v(TAG, url.toString());
        
        for(String key : requestProperties.keySet())
        {
            String value = requestProperties.get(key);
            PaymentLog.v(TAG, "header: %s > %s", key, value);
        }
        
        if (null != bodyEncoder)
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try
            {
                bodyEncoder.encode(outputStream);
                PaymentLog.v(TAG, "HTTP request: %s ", outputStream.toString("UTF-8"));
            }
            catch (Encodeable.EncodeException | IOException e)
            {
                PaymentLog.v(TAG, "Can not write body");
            }
        }
        else
        {
            PaymentLog.v(TAG, "EMPTY");
        }
    }
    
    
    /**
     * Logs errorMsg, which performAction sets only when the status code does not match.
     */
    private void printException(Exception exception)
    {
        if(null != errorMsg)
        {
            PaymentLog.v(TAG, errorMsg);
        }
    }
    
    
    private void printResponse()
    {
        if (notifyReturnObject != null)
        {
            PaymentLog.v(TAG, "HTTP request response: %s", notifyReturnObject.toHumanReadableString());
        }
    }
    
    
    /**
     * Must run before the connection connects, as performAction does right after opening it.
     */
    public void setConnectionRequestHeaders()
    {
        for(String key : requestProperties.keySet())
        {
            String value = requestProperties.get(key);
            myConnection.setRequestProperty(key, value);
        }
    }
    
    
    /**
     * Output is enabled only when there is a body and input only when there is a response decoder.
     * Below API level KITKAT_WATCH a custom socket factory is installed; if building it throws,
     * the error is logged and the connection keeps its default factory.
     */
    public void setConnectionConfiguration()
    {
        // Set flags for Input and Output
        myConnection.setDoOutput(null != bodyEncoder);
        myConnection.setDoInput( null != responseDecoder);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            try {
                PaymentLog.d(TAG, "setting custom ssl socket factory for older Android API levels to support TLS 1.1");
                CustomSslFactoryForOldApiLevel sslSocketFactory = new CustomSslFactoryForOldApiLevel();
                myConnection.setSSLSocketFactory(sslSocketFactory);
            } catch (KeyManagementException e) {
                PaymentLog.e(TAG, "key management exception while setting ssl socket factory for older android API versions; " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                PaymentLog.e(TAG, "no such algorithm exception while  setting ssl socket factory for older android API versions; " + e.getMessage());
            }
        }
    }
    
    
    /**
     * Encode the body.
     * This will write the Output to the outputStream.
     * At finish the outputStream must not be closed.
     * If catching an exception it is possible to know which exception will be encountered
     * 
     * @throws EncodeException If an exception occur while encoding the input.
     * @throws IOException     If an exception occur while writing contents to the outputStream
     * */
    public void encodeBody() throws Encodeable.EncodeException, IOException
    {
        // Get OutputStream
        outputStream = myConnection.getOutputStream();
        
        // Create copy to guaranty, that the original one will not get encoded
        Encoder encoder = bodyEncoder.createCopy();
        
        // Do encoding
        encoder.encode(outputStream);
    }
    
    
    /**
     * Reads the whole error stream as text with a StringDecoder and keeps it in errorMsg for
     * getErrorMsg and logging.
     */
    public void decodeErrorMessage() throws Decodeable.DecodeException, IOException
    {
        StringDecoder decoder = new StringDecoder();
        decoder.decode(myConnection.getErrorStream());
        errorMsg = decoder.getContents();
    }
    
    
    /**
     * Decoding the answer of the request.
     * This will read out the contents from the response body.
     * At finish no stream must be closed.
     * If catching an exception it is possible to know which exception will be encountered
     * 
     * @throws DecodeException If an exception occur while decoding the response
     * @throws IOException If an exception occur while reading from the inputStream
     * */
    public Decoder decodeResponse() throws Decodeable.DecodeException, IOException
    {
        // Get infoStream from Connection
        inputStream = myConnection.getInputStream();
        
        // Create copy to guaranty, that the original one will not use for decoding
        Decoder decoder = responseDecoder.createCopy();
        
        // Do decoding
        decoder.decode(inputStream);
        
        // Returns the filled copy, leaving responseDecoder itself unused so it can serve as the
        // template for the next run.
        return decoder;
    }
    
    
    /**
     * The null checks are needed because the streams exist only when a body was encoded or a
     * response decoded.
     */
    public void close()
    {
        if(null != outputStream)
        {
            closeOutputStream();
        }
        
        if(null != inputStream)
        {
            closeInputStream();
        }
        
        if(null != myConnection)
        {
            myConnection.disconnect();
        }
    }
    
    
    /**
     * Flushes before closing; any exception is swallowed so close can still disconnect the
     * connection.
     */
    public void closeOutputStream()
    {
        try
        {
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e) {/*NOP*/}
    }
    
    
    public void closeInputStream()
    {
        try
        {
            inputStream.close();
        }
        catch (Exception e) {/*NOP*/}
    }
    
    
    /**
     * A set notifyError selects the failure callback; its status code is null when the failure
     * happened before a response code was read, for example when opening the connection fails.
     */
    public void notifyResult()
    {
        if (null != notifyError)
        {
            delegate.httpRequestDidFail(this, notifyStatusCode, notifyError);
        }
        else
        {
            delegate.httpRequestDidFinish(this, notifyReturnObject);
        }
    }
    
    
    
    /**
     * Takes the value first and the field name second, and overwrites any earlier value for that
     * field.
     */
    public void setValueForHTTPHeaderField(String value, String field)
    {
        requestProperties.put(field, value);
    }
    
    
    public String getValueForHTTPHeaderField(String field)
    {
        return requestProperties.get(field);
    }
    
    
    /** Getter & Setter
     * */
    public Encoder getBodyEncoder()
    {
        return bodyEncoder;
    }
    public void setBodyEncoder(Encoder bodyEncoder)
    {
        this.bodyEncoder = bodyEncoder;
    }
    
    
    public Decoder getResponseDecoder()
    {
        return responseDecoder;
    }
    public void setResponseDecoder(Decoder responseDecoder)
    {
        this.responseDecoder = responseDecoder;
    }
    
    
    public Integer getExpectedStatusCode()
    {
        return expectedStatusCode;
    }
    public void setExpectedStatusCode(Integer expectedStatusCode)
    {
        this.expectedStatusCode = expectedStatusCode;
    }
    
    
    public IGHTTPMethod getHttpMethod()
    {
        return httpMethod;
    }
    public void setHttpMethod(IGHTTPMethod httpMethod)
    {
        this.httpMethod = httpMethod;
    }
    
    
    public IGHTTPRequestDelegate<Decoder> getDelegate()
    {
        return delegate;
    }
    public void setDelegate(IGHTTPRequestDelegate<Decoder> delegate)
    {
        this.delegate = delegate;
    }
    
    
    public String getErrorMsg() {
        return errorMsg;
    }
    
    /** Exceptions
     **/
    public static class UnexpectedResponseCodeException extends Exception { }
}
