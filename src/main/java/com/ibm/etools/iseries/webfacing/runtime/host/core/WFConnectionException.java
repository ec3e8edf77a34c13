package com.ibm.etools.iseries.webfacing.runtime.host.core;

/**
 * The host cannot be reached, or a data stream cannot be written to it.
 */
public class WFConnectionException extends Exception
{
	/**
	 * The cause is the IOException; the controller logs it.
	 */
	public WFConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
