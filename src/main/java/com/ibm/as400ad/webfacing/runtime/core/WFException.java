package com.ibm.as400ad.webfacing.runtime.core;

/**
 * A failure of the WebFacing runtime that the application can report.
 */
public class WFException extends Exception
{
	/**
	 * Keeps the underlying failure as the cause for the log.
	 */
	public WFException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
