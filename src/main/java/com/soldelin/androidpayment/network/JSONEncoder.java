/*
 * Serializes a map of keys and values as one JSON object and writes it to a stream as UTF-8 bytes.
 * Values that the JSON library rejects cause an EncodeException, and the stream is left open for
 * the caller to close.
 */
package com.soldelin.androidpayment.network;

import com.soldelin.androidpayment.PaymentLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONEncoder implements Encodeable<JSONEncoder>
{
    /** Attributes
     * */
    private final String        TAG = JSONEncoder.class.getSimpleName();

    private HashMap<String, Object> contents;



    /** Methods
     * */
    public JSONEncoder(HashMap<String, Object> encoding)
    {
        contents = encoding;
    }



    @Override
    public JSONEncoder createCopy()
    {
        // The new encoder shares the same map reference, so changes to the map after construction
        // show up in every later encode.
        return new JSONEncoder(contents);
    }



    @Override
    public void encode(OutputStream outputStream) throws EncodeException, IOException
    {
        PaymentLog.v(TAG, "encode");

        JSONObject object = new JSONObject();
        try
        {
            for(String key : contents.keySet())
            {
                // Values go in as given; a NaN or infinite double makes JSONObject throw
                // JSONException, which becomes EncodeException.
                object.put(key, contents.get(key));
            }

            // For example a map with key a and value 1 writes the bytes of {"a":1}; the stream is
            // not closed here.
            outputStream.write(object.toString().getBytes("UTF-8"));
        }
        catch (JSONException e)
        {
            throw new EncodeException();
        }
    }

}
