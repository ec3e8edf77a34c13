package com.ibm.as400ad.webfacing.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Writes trace lines with their level to the console; errors go to standard error with the stack
 * trace of their Throwable.
 */
public class TraceLogger implements ITraceLogger, Serializable
{
	/** Debug tracing, off unless switched on. */
	public static boolean DBG = false;

	/** Error tracing, on unless switched off. */
	public static boolean ERR = true;

	public void dbg(int level, String text)
	{
		System.out.println("DBG(" + level + ") " + text);
	}

	public void err(int level, String text)
	{
		System.err.println("ERR(" + level + ") " + text);
	}

	public void err(int level, Throwable t, String text)
	{
		// The stack trace follows the text on new lines, written by one call to err.
		err(level, text + "\n" + throwableToString(t));
	}

	public static String throwableToString(Throwable t)
	{
		StringWriter sw = new StringWriter();
		// printStackTrace includes the causes, so a wrapped failure shows where it started.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
