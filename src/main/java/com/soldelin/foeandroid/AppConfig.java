/*
 * Exposes a single static boolean query whose body is native code.
 */
package com.soldelin.foeandroid;

public class AppConfig
{
	public static native boolean Use(String name);
}
