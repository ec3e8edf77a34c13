package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.runtime.core.WebfacingInternalException;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnectionException;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface IForeignDataStreamHandler
{
  public final static String Copyright = "(C) Copyright IBM Corp. 2004-2006.  All Rights Reserved.";
  
  /**
   * Handles one data stream arriving from the host for the given data type, using the client
   * and application that own the session.
   */
  public void handleDataStream(int datatype, WFClient wfclient, WFApplication wfapp, DataInputStream hostData) throws WFConnectionException,
      WebfacingInternalException, IOException;

  /**
   * Handles data posted from the browser for the given data type and client.
   */
  public void handleBrowserData(int datatype, WFClient wfclient, HttpServletRequest request) throws WFConnectionException,
      WebfacingInternalException, IOException;
}
