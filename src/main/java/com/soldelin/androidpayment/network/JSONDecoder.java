/*
 * Decodes a response body into a JSONObject by first reading the whole stream as text with a
 * StringDecoder and then parsing that text. A parse failure is rethrown as DecodeException, and
 * the raw text stays available for logging.
 */
package com.soldelin.androidpayment.network;

import com.soldelin.androidpayment.PaymentLog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDecoder implements Decodeable<JSONDecoder>
{
    /** Attributes
     * */
    private final String            TAG = JSONDecoder.class.getSimpleName();

    private StringDecoder           stringDecoder;

    private JSONObject              contents;



    /** Methods
     * */
    @Override
    public JSONDecoder createCopy()
    {
        // Returns a fresh, empty decoder; nothing from this instance is carried over.
        return new JSONDecoder();
    }



    @Override
    public void decode(InputStream inputStream) throws DecodeException, IOException
    {
        PaymentLog.v(TAG, "decode JSON");

        // A new StringDecoder on each call keeps the raw text of the latest decode for
        // toHumanReadableString.
        stringDecoder = new StringDecoder();
        stringDecoder.decode(inputStream);

        try
        {
            // The text must hold a single JSON object; a top-level array such as "[1]" throws
            // JSONException and becomes DecodeException.
            contents = new JSONObject(stringDecoder.getContents());
        }
        catch (JSONException e)
        {
            throw new DecodeException();
        }
    }



    @Override
    public String toHumanReadableString()
    {
        // Returns the raw text read by the last decode, so decode must have run first.
        return stringDecoder.toHumanReadableString();
    }



    /** Getter & Setter
     * */
    public JSONObject getContents()
    {
        return contents;
    }

}
