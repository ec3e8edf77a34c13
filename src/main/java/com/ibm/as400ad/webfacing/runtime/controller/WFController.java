/*
 * Serves browser requests for host jobs. doGet checks the invocation name, replaces any earlier
 * client of the session with a new WFClient on a fresh WFConnection, and then calls serve. doPost
 * needs a client that already has a page and calls serve with the browser's data. serve sends that
 * data through the shared ForeignDataStreamHandler, reads host data streams until the client
 * reaches state 2, and includes the JSP the client names. When the host ends, it removes the
 * client instead. An ARM transaction, if the application has one, brackets each serve.
 */
package com.ibm.as400ad.webfacing.runtime.controller;

import com.ibm.as400ad.webfacing.common.InvocationProperties;
import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.runtime.core.WFException;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnectionException;
import com.ibm.etools.iseries.webfacing.runtime.performance.IWFArmTransaction;
import com.ibm.etools.iseries.webfacing.systemscreens.ForeignDataStreamHandler;
import com.ibm.etools.iseries.webfacing.systemscreens.HtmlOutputContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The controller: a GET with an invocation name starts that invocation's host job for the session,
 * a POST hands the browser's keys and fields to it; either way the host's data streams are handled
 * until a page is ready, and the page builder builds it.
 */
public class WFController extends HttpServlet
{
	/** Request parameter naming the invocation to start. */
	public static final String INVOCATION = "inv";

	/**
	 * Created once in init and shared by every request and session.
	 */
	private ForeignDataStreamHandler handler;

	/**
	 * Creates and initialises the application; it stores itself in the context when that works.
	 */
	public void init() throws ServletException
	{
		// A WFException from the application's init makes this servlet fail to start.
		try
		{
			WFApplication wfapp = new WFApplication();
			wfapp.init(getServletContext());
			handler = new ForeignDataStreamHandler(wfapp);
		}
		catch (WFException e)
		{
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// When the application bean was never stored in the context, getApplication has already
		// sent a 500, so the request just stops.
		WFApplication wfapp = getApplication(response);
		if (wfapp == null)
			return;
		// A missing parameter and an unknown name both end in 404; with no parameter the message
		// reads "Unknown invocation: null".
		String name = request.getParameter(INVOCATION);
		InvocationProperties invocation = name == null ? null : wfapp.getInvocationProperties(name);
		if (invocation == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown invocation: " + name);
			return;
		}
		// Creates a session if needed, because a GET starts a new host job.
		HttpSession session = request.getSession();
		WFClient wfclient = (WFClient) session.getAttribute(WFClient.WFCLIENT);
		// A second GET in the same session closes the earlier job's socket before the new
		// connection is opened.
		if (wfclient != null)
			wfclient.logoff();
		WFAppProperties props = wfapp.getWfAppProp();
		try
		{
			// The WFConnection constructor connects, sends the command and reads the job
			// information. Any I/O failure arrives here as WFConnectionException and gives a 503.
			wfclient = new WFClient(request.getHeader("User-Agent"), request.getContextPath(),
					new WFConnection(props.getHostName(), props.getHostPort(), invocation.getCommand()));
		}
		catch (WFConnectionException e)
		{
			log(e.getMessage(), e.getCause());
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage());
			return;
		}
		// Stored before serve so that the following POSTs of this session find the client.
		session.setAttribute(WFClient.WFCLIENT, wfclient);
		if (wfapp.getTransaction() != null)
			wfapp.getTransaction().InitTransaction(wfclient, session.getId());
		// No browser data on a GET: the first page comes from the host's data streams alone.
		serve(wfapp, wfclient, false, request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		WFApplication wfapp = getApplication(response);
		if (wfapp == null)
			return;
		// Passing false creates no session, so a POST without one is answered with 410 rather than
		// starting anything.
		HttpSession session = request.getSession(false);
		WFClient wfclient = session == null ? null : (WFClient) session.getAttribute(WFClient.WFCLIENT);
		// A page must already exist, because serve takes the protocol for the browser's data from
		// the current HtmlOutputContainer.
		if (wfclient == null || wfclient.getHtmlOutputContainer() == null)
		{
			response.sendError(HttpServletResponse.SC_GONE, "No host session is running; start one with ?" + INVOCATION + "=name.");
			return;
		}
		serve(wfapp, wfclient, true, request, response);
	}

	private WFApplication getApplication(HttpServletResponse response) throws IOException
	{
		WFApplication wfapp = (WFApplication) getServletContext().getAttribute(WFApplication.WFAPPLICATION_BEAN);
		if (wfapp == null)
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The WebFacing application could not be initialized.");
		return wfapp;
	}

	/**
	 * Sends the browser's data when there is any, then handles the host's data streams until a page
	 * is ready (state 2) and includes the page builder, or ends the session when the host job ends.
	 */
	private void serve(WFApplication wfapp, WFClient wfclient, boolean browserData, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		IWFArmTransaction tx = wfapp.getTransaction();
		// Starts as failed so that every exception path stops the transaction as failed. Only the
		// ended-job page and the included page set it to good.
		int status = IWFArmTransaction.STATUS_FAILED;
		if (tx != null)
			tx.start(IWFArmTransaction.TIER2_TRANSACTION_ID);
		// Binds the client to this thread for the code that handles the data streams and builds
		// the page.
		WFSession.setClient(wfclient);
		try
		{
			WFConnection connection = wfclient.getConnection();
			if (browserData)
				handler.handleBrowserData(wfclient.getHtmlOutputContainer().getProtocol(), wfclient, request);
			// The loop ends only when handling a data stream leaves the client in state 2, or when
			// the connection reports the end of the host job.
			while (wfclient.getState() != 2)
			{
				int datatype = connection.readDataStream();
				// readDataStream returns -1 once the connection is closed or the host closes the
				// stream. The return below still runs the finally block, so the transaction is
				// stopped as good.
				if (datatype < 0)
				{
					wfclient.logoff();
					request.getSession().removeAttribute(WFClient.WFCLIENT);
					response.setContentType("text/html; charset=UTF-8");
					response.getWriter().print("<html><body><p>The host session has ended.</p></body></html>");
					status = IWFArmTransaction.STATUS_GOOD;
					return;
				}
				handler.handleDataStream(datatype, wfclient, wfapp, connection.getHostData());
			}
			// The page builder JSP reads the page to render from this request attribute.
			request.setAttribute(HtmlOutputContainer.HTML_BEAN, wfclient.getHtmlOutputContainer());
			response.setContentType("text/html; charset=UTF-8");
			// The forward is the JSP's base name: a forward of "abc" includes /webfacing/abc.jsp.
			getServletContext().getRequestDispatcher("/webfacing/" + wfclient.getForward() + ".jsp").include(request, response);
			status = IWFArmTransaction.STATUS_GOOD;
		}
		catch (Exception e)
		{
			log("WFController: the host data stream could not be handled", e);
			// Once the include has committed the response, an error status can no longer be sent,
			// so the failure is only logged.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		finally
		{
			// Runs on every path, including the early return, so each started transaction is
			// stopped.
			if (tx != null)
				tx.stop(IWFArmTransaction.TIER2_TRANSACTION_ID, status);
		}
	}
}
