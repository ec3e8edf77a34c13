package com.ibm.as400ad.webfacing.util;

/**
 * The trace log of one client: debug and error lines with a level.
 */
public interface ITraceLogger
{
	public void dbg(int level, String text);

	public void err(int level, String text);

	/**
	 * Adds the throwable to an error line.
	 */
	public void err(int level, Throwable t, String text);
}
