/*
 * Forces UTF-8 decoding of request parameters, then runs the rest of the chain. A
 * NoClassDefFoundError for the runtime host core package becomes a console hint about linking
 * projects instead of an error.
 */
package com.ibm.etools.iseries.webfacing.runtime.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class WFCharacterEncodingFilter implements Filter
{

	public static final String COPYRIGHT = new String("© Copyright Example Vendor Inc. 2004-2006 all rights reserved");
	
	public void destroy()
	{
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException
	{
		if (request != null)
		{
			// Must run before anything reads parameters or the body, because the container fixes
			// the decoding on first read.
			request.setCharacterEncoding("UTF-8");
			if (chain != null)
			{
				try
				{
					chain.doFilter(request, response);
				}
				catch (ServletException e)
				{
					// The class name in the message may use dots or slashes, so both forms are
					// checked; any other ServletException is rethrown.
					if ((e.getRootCause() instanceof NoClassDefFoundError) &&
							(e.getRootCause().getMessage().indexOf("com.ibm.etools.iseries.webfacing.runtime.host.core.") != -1 ||
								e.getRootCause().getMessage().indexOf("com/ibm/etools/iseries/webfacing/runtime/host/core/") != -1)
						)
					{
						System.err.println("This linkable WebFacing project is not currently linked to a HATS project. " +
								"Please link it with a HATS project using the Create Linked HATS/WebFacing Project wizard and try again.");
					}
					else
					{
						throw e;
					}
				}
			}
			else
			{
				// With a null request or chain the filter only logs, and the chain does not
				// continue.
				System.err.println("chain is null");
			}
		}
		else
		{
			System.err.println("request is null");
		}
	}
	
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

}
