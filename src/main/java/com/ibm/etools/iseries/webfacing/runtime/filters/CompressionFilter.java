/*
 * Buffers the downstream response and then sends it gzip-compressed when the request's
 * Accept-Encoding mentions gzip, or unchanged otherwise. The Content-Encoding header goes on the
 * real response before the chain runs. The servlet writes into a ByteArrayHTTPResponseWrapper, and
 * after the chain returns the buffered bytes are copied to the real output stream in one pass.
 */
package com.ibm.etools.iseries.webfacing.runtime.filters;

import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressionFilter implements Filter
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
		boolean fGzip = false;
		
		// The header is decided before the chain runs, while the real response is still unwritten.
		if(isClientGzipEnabled(req) == true)
		{
			res.setHeader("Content-Encoding", "gzip");
			fGzip = true;
		}
		ByteArrayHTTPResponseWrapper responseWrapper = new ByteArrayHTTPResponseWrapper(res);
		chain.doFilter(req,responseWrapper);

		// getByteOutputStream flushes the wrapper's UTF-8 writer first, so text sent through
		// getWriter is in the buffer before it is read.
		ByteArrayOutputStream baos = responseWrapper.getByteOutputStream();
		byte[] responseBytes = baos.toByteArray();
		
		// An empty body writes nothing to the real stream, although the gzip header may already be
		// set.
		if (responseBytes != null && responseBytes.length > 0)
		{
			try
			{
				OutputStream os = res.getOutputStream();
				if (fGzip)
        {
        	GZIPOutputStream zipOut = new GZIPOutputStream(os);
        	baos.writeTo(zipOut);
        	// Closing the gzip stream writes the gzip trailer; GZIPOutputStream.close also closes
        	// the response stream underneath it.
        	zipOut.close();
        }
				else
				{
					baos.writeTo(os);
				}
			}
			catch (Throwable t)
			{
				// Write failures are swallowed and reported only when debug tracing is on;
				// req.getSession() creates a session if the request has none.
				if (TraceLogger.DBG)
				{
					WFClient wfclient = (WFClient)req.getSession().getAttribute("WFClient");
					if (wfclient != null)
					{
						ITraceLogger itl = wfclient.getTraceLogger();
						if (itl != null) 
					  {
							itl.err(1, t, "CompressionFilter.doFilter : ");
						}
					}
					else 
					{
						System.out.println("CompressionFilter.doFilter : " + t);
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
  
  private boolean isClientGzipEnabled(HttpServletRequest req)
	{
  	boolean fGzip = false;
		String clientEncoding = req.getHeader("Accept-Encoding");
		// This is a plain substring test, so "deflate, gzip" and "x-gzip" both enable compression.
		if (clientEncoding != null && clientEncoding.indexOf("gzip")!=-1)
		{
			fGzip = true;
		}
		return fGzip;
	}
}
