package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.runtime.core.WebfacingInternalException;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnectionException;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * This class determines which 'real' data stream handler to invoke
 * to process the data stream
 */
public class ForeignDataStreamHandler implements IForeignDataStreamHandler {
	/**
	 * Only the public constructor is meant to be used; it ignores its WFApplication argument and
	 * keeps no state.
	 */
	private ForeignDataStreamHandler() {
		super();
	}

	public ForeignDataStreamHandler(WFApplication wfApp) {
		super();
	}
	
	public static final String Copyright = "(C) Copyright IBM Corp. 2004-2006.  All Rights Reserved."; //$NON-NLS-1$
	/**
	 * Both delegates are shared by every instance and every client, so they must keep no
	 * per-session state of their own.
	 */
	private static IForeignDataStreamHandler fds5250 = new ForeignDataStreamHandler5250();
	private static IForeignDataStreamHandler fds5250Ex = new ForeignDataStreamHandler5250Ex();

	/**
	 * Handle data stream from the host.
	 * This is a routing stub.
	 * 
	 * @param datatype - protocol - 29 for 5250, 31 for the extended 5250 handler
	 * @param wfclient - WFClient object
	 * @param wfapplication - WFApplication object 
	 * @param hostData - data stream from host
	 */
	public void handleDataStream(int datatype, WFClient wfclient, WFApplication wfapplication,  DataInputStream hostData )
	throws WFConnectionException, WebfacingInternalException, IOException
	{
		// Protocol values other than 29 and 31, including 'T' and 34, are consumed without any
		// processing.
		switch(datatype)
		{
			default:
			case('T'):
			case(34):
				return;
			case(29):		// call 5250 handler
				fds5250.handleDataStream(datatype, wfclient, wfapplication, hostData);
				break;
			case(31):		// call extended 5250 data stream handler
				fds5250Ex.handleDataStream(datatype, wfclient, wfapplication, hostData);
				break;
		}
	}

	/**
	 * Handle data stream from the browser.
	 * This is a routing stub.
	 * 
	 * @param datatype - protocol passed on to the selected handler
	 * @param wfclient - WFClient object
	 * @param request - request object
	 */
	public void handleBrowserData(int datatype, WFClient wfclient,HttpServletRequest request) 
	throws WFConnectionException, WebfacingInternalException, IOException
	{
		// A client with no saved HtmlOutputContainer makes getProtocol fail here.
		HtmlOutputContainer hoc = wfclient.getHtmlOutputContainer();
		int dt = hoc.getProtocol();
		
		// Routing uses the protocol saved with the last rendered screen, not the datatype
		// argument, which is only passed through to the chosen handler.
		switch(dt)
		{
			default:
			case('T'):
			case(34):
				return;
			case(29):		// call 5250 handler
				if (fds5250 != null) {
					fds5250.handleBrowserData(datatype, wfclient, request);
				}
				break;
			case(31):		// call extended 5250 data stream handler
				if (fds5250Ex != null) {
					fds5250Ex.handleBrowserData(datatype, wfclient, request);
				}
				break;
		}
	}
}
