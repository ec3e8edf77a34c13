package com.ibm.as400ad.webfacing.runtime.controller;

/**
 * The session data of the request that this thread serves: the client whose page is being built.
 */
public class WFSession
{
	/**
	 * One client per thread, so concurrent requests never see each other's client.
	 */
	private static ThreadLocal client = new ThreadLocal();

	public static void setClient(WFClient wfclient)
	{
		client.set(wfclient);
	}

	/**
	 * Drops the data once the page is built.
	 */
	public static void clearSessionData()
	{
		client.remove();
	}
}
