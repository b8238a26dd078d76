package com.soldelin.core.frontend.logging;

import android.util.Log;

/**
 * Writes to the Android log. A String sender is the tag; any other sender is named by its class.
 */
public class AndroidSink implements LogSink
{
	/**
	 * @return the sender's name: a String sender as it is, any other by its class name.
	 */
	public static String senderName(Object sender)
	{
		return sender instanceof String ? (String) sender : sender.getClass().getSimpleName();
	}

	@Override
	public void verbose(Object sender, String message)
	{
		Log.v(senderName(sender), message);
	}

	@Override
	public void debug(Object sender, String message)
	{
		Log.d(senderName(sender), message);
	}

	@Override
	public void error(Object sender, String message)
	{
		Log.e(senderName(sender), message);
	}

	@Override
	public void warning(Object sender, String message)
	{
		Log.w(senderName(sender), message);
	}
}
