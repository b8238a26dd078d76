/*
 * Static front for a single LogSink: each level method forwards to getLogger, which creates an
 * AndroidSink on first use if no sink is set. setLogger replaces the sink for later calls, and
 * passing null makes the next call create a fresh AndroidSink.
 */
package com.soldelin.core.frontend.logging;

public class Logger
{

	private Logger()
	{
	}

	private static LogSink logSink;
	
	public static LogSink getLogger()
	{
		
		if (logSink == null){
			logSink = new AndroidSink();
		}
		
		return logSink;
	}

	public static void verbose(Object sender, String message)
	{
		getLogger().verbose(sender, message);
	}

	public static void debug(Object sender, String message)
	{
		getLogger().debug(sender, message);
	}

	public static void error(Object sender, String message)
	{
		getLogger().error(sender, message);
	}

	public static void warning(Object sender, String message)
	{
		getLogger().warning(sender, message);
	}
	
	public static void setLogger(LogSink sink)
	{
		logSink = sink;
	}
}
