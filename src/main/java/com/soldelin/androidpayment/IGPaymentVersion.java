/*
 * Holds the library's version string as a public constant.
 */
package com.soldelin.androidpayment;

public class IGPaymentVersion {
    public final static String VERSION = "3.5.2";
}
