package com.ibm.as400ad.webfacing.runtime.core;

/**
 * An internal error of the runtime while it handles a data stream.
 */
public class WebfacingInternalException extends Exception
{
	/**
	 * Carries only a message; no cause is kept.
	 */
	public WebfacingInternalException(String message)
	{
		super(message);
	}
}
