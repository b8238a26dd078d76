/*
 * Declares native error and warning reporters, each with an optional map of string tags.
 */
package com.soldelin.foeandroid;

import java.util.Map;

public class Sentry
{
	public native void error(String msg);
	public native void error(String msg, Map<String, String> mapTags);
	public native void warning(String msg);
	public native void warning(String msg, Map<String, String> mapTags);
}
