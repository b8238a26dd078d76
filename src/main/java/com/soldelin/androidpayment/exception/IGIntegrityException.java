/*
 * Checked exception that carries only a message, with no cause.
 */
package com.soldelin.androidpayment.exception;

public class IGIntegrityException extends Exception
{
    public IGIntegrityException(String message) {
        super(message);
    }
}
