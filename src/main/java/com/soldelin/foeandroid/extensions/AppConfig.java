/*
 * Exposes one native query that returns a boolean for a string key.
 */
package com.soldelin.foeandroid.extensions;

public class AppConfig
{
    public static native boolean Use(String key);
}
