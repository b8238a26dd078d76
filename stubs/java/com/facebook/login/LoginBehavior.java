/*
 * Stand-in for the Facebook SDK's LoginBehavior: which way a Facebook login is offered. The
 * stand-in's login passes the name on in its login intent and otherwise treats them alike.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    KATANA_ONLY,
    WEB_ONLY,
    DIALOG_ONLY,
    DEVICE_AUTH
}
