/*
 * Reads a whole input stream into one string, line by line, and keeps it as the decoded contents.
 * IGHTTPRequest uses it for error bodies and JSONDecoder for the raw text before parsing.
 */
package com.soldelin.androidpayment.network;

import com.soldelin.androidpayment.PaymentLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringDecoder implements Decodeable<StringDecoder>
{
    /** Attributes
     * */
    private final String        TAG = StringDecoder.class.getSimpleName();

    private String              contents;



    /** Methods
     * */
    @Override
    public StringDecoder createCopy()
    {
        // Returns a fresh decoder with no contents.
        return new StringDecoder();
    }



    @Override
    public void decode(InputStream inputStream) throws DecodeException, IOException
    {
        PaymentLog.v(TAG, "string decoder decode");
        // Build reader with the inputStream to get strings
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder builder = new StringBuilder();
        String line = "";

        // readLine strips any line ending and the loop appends a newline after each line, so
        // "a\r\nb" becomes "a\nb\n" and an empty stream gives an empty string.
        while ((line = reader.readLine()) != null)
        {
            builder.append(line + "\n");
        }

        // contents stays null until decode has run.
        contents = builder.toString();
    }



    /** Getter & Setter
     * */
    public String getContents()
    {
        return contents;
    }



    @Override
    public String toHumanReadableString() {
        // Returns the same text as getContents.
        return contents;
    }
}
