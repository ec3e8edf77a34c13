package com.ibm.as400ad.webfacing.runtime.controller;

import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;
import com.ibm.etools.iseries.webfacing.systemscreens.HtmlOutputContainer;

/**
 * One browser session's link to its host job, kept in the HTTP session under WFCLIENT.
 */
public class WFClient
{
	public static final String WFCLIENT = "WFClient";

	/** The id of the screen table of a web client. */
	private static final String UNIQUE_ID = "SCREEN";

	private ITraceLogger logger = new TraceLogger();
	private WFConnection connection;
	private String userAgent;
	private String contextPath;

	/**
	 * State 0 is neither documented value; the controller keeps reading the host for any state but
	 * 2.
	 */
	private Object hsri = null;
	private HtmlOutputContainer hoc = null;
	private int state = 0;
	private String forward = null;
	private int pageID = 0;

	/**
	 * @param userAgent the browser's User-Agent header
	 * @param contextPath the context path of the web application
	 * @param connection the connection to the host job
	 */
	public WFClient(String userAgent, String contextPath, WFConnection connection)
	{
		this.userAgent = userAgent;
		this.contextPath = contextPath;
		this.connection = connection;
	}

	public ITraceLogger getTraceLogger()
	{
		return logger;
	}

	public WFConnection getConnection()
	{
		return connection;
	}

	public String getUniqueId()
	{
		// Every client returns the same id, so it does not tell clients apart.
		return UNIQUE_ID;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public int getJobCCSID()
	{
		// Comes from the job information read when the connection was opened.
		return connection.getJobCCSID();
	}

	public Object getScreenRenderingInteraction()
	{
		return hsri;
	}

	public void setScreenRenderingInteraction(Object hsri)
	{
		this.hsri = hsri;
	}

	public HtmlOutputContainer getHtmlOutputContainer()
	{
		return hoc;
	}

	/**
	 * Keeps the page to be built; each new page counts towards the page id.
	 */
	public void setHtmlOutputContainer(HtmlOutputContainer hoc)
	{
		this.hoc = hoc;
		// Setting null leaves the page id unchanged; the first page gets id 1.
		if (hoc != null)
			pageID++;
	}

	/**
	 * @return 1 while the host has the next turn, 2 when a page is ready for the browser
	 */
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Sets the state and clears the forward.
	 */
	public void resetState(int state)
	{
		this.state = state;
		forward = null;
	}

	public String getForward()
	{
		return forward;
	}

	public void setForward(String forward)
	{
		this.forward = forward;
	}

	public int getPageID()
	{
		return pageID;
	}

	/**
	 * @return the URL path under which the runtime's web files are served
	 */
	public String getUrlEncoding()
	{
		// For context path /app this gives /app/webfacing/; an application at the server root
		// gives /webfacing/.
		return contextPath + "/webfacing/";
	}

	/**
	 * Ends the link to the host job.
	 */
	public void logoff()
	{
		connection.close();
	}
}
