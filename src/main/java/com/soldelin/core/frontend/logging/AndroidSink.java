package com.soldelin.core.frontend.logging;

import android.util.Log;

/**
 * Writes to the Android log. A String sender is the tag; any other sender is named by its class.
 */
public class AndroidSink implements LogSink
{
	private static String tag(Object sender)
	{
		return sender instanceof String ? (String) sender : sender.getClass().getSimpleName();
	}

	@Override
	public void verbose(Object sender, String message)
	{
		Log.v(tag(sender), message);
	}

	@Override
	public void debug(Object sender, String message)
	{
		Log.d(tag(sender), message);
	}

	@Override
	public void error(Object sender, String message)
	{
		Log.e(tag(sender), message);
	}

	@Override
	public void warning(Object sender, String message)
	{
		Log.w(tag(sender), message);
	}
}
