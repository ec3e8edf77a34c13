/*
 * Buffers the whole downstream response in a ByteArrayHTTPResponseWrapper and then copies it to
 * the real output stream in a single write once the chain has finished. Nothing is transformed, so
 * the only effect is that the client receives the body after the servlet has produced all of it.
 */
package com.ibm.etools.iseries.webfacing.runtime.filters;

import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GatheringFilter implements Filter
{
	public static final String COPYRIGHT = new String("© Copyright Example Vendor Inc. 2007, all rights reserved");
	private FilterConfig config;
	
	public void doFilter(
		ServletRequest request,
		ServletResponse response,
		FilterChain chain)
		throws ServletException, IOException
	{
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
		ByteArrayHTTPResponseWrapper responseWrapper = new ByteArrayHTTPResponseWrapper(res);
		chain.doFilter(req,responseWrapper);

		// Flushes the wrapper's writer first, so output sent through getWriter is included.
		ByteArrayOutputStream baos = responseWrapper.getByteOutputStream();
		byte[] responseBytes = baos.toByteArray();
		
		// If the servlet produced no bytes, the real output stream is never opened.
		if (responseBytes != null && responseBytes.length > 0)
		{
			try
			{
				OutputStream os = res.getOutputStream();
				baos.writeTo(os);
			}
			catch (Throwable t) 
			{
				// Copy failures are swallowed; they are reported only under debug tracing, using
				// the session client's logger when there is one.
				if (TraceLogger.DBG)
				{
					WFClient wfclient = (WFClient)req.getSession().getAttribute("WFClient");
					if (wfclient != null)
					{
						ITraceLogger itl = wfclient.getTraceLogger();
						if (itl != null) 
					  {
							itl.err(1, t, "WebFacing GatheringFilter.doFilter : ");
						}
					}
					else 
					{
						System.out.println("WebFacing GatheringFilter.doFilter : " + t);
						t.printStackTrace(System.out);
					}
				}
			}
		}
	}
		
	public void init(FilterConfig config) throws ServletException
  {
		this.config = config;
  }

  protected FilterConfig getFilterConfig()
  {
    return this.config;
  }
  
  public void destroy()
  {
  	this.config = null;
  }
}
