package com.soldelin.core.frontend.logging;

/**
 * Where {@link Logger} writes to. The sender names the writer, for example a tag string.
 */
public interface LogSink
{
	void verbose(Object sender, String message);

	void debug(Object sender, String message);

	void error(Object sender, String message);

	void warning(Object sender, String message);
}
