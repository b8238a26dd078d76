/*
 * Checked exception for receipt parsing failures. The cause-only constructor lets a parser wrap
 * the underlying exception, as the JSON receipt converter does.
 */
package com.soldelin.androidpayment.exception;

public class ReceiptParseException extends Exception
{
    public ReceiptParseException(String message) {
        super(message);
    }

    public ReceiptParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReceiptParseException(Throwable cause) {
        super(cause);
    }
}
