/*
 * Builds fake ServletContext and HttpServletRequest objects as dynamic proxies over maps, so tests
 * can run the application's init and request code without a container. Each proxy answers the
 * methods it knows by name from its maps and returns null for every other method.
 */
package com.ibm.as400ad.webfacing.runtime.controller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet API objects for tests, backed by maps.
 */
public class Fakes
{
	/**
	 * A context with a display name, init parameters and a real path; attributes are kept, log
	 * lines are added to log.
	 */
	public static ServletContext context(final String name, final Map params, final String realPath, final List log)
	{
		// One attribute map per fake context: what setAttribute stores, getAttribute returns.
		final Map attributes = new HashMap();
		return (ServletContext) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] {ServletContext.class},
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method m, Object[] a)
					{
						String n = m.getName();
						// Methods are matched by name only, so both log(String) and log(String,
						// Throwable) add their first argument to the list.
						if (n.equals("getServletContextName"))
							return name;
						if (n.equals("getInitParameter"))
							return params.get(a[0]);
						if (n.equals("getInitParameterNames"))
							return Collections.enumeration(params.keySet());
						if (n.equals("getRealPath"))
							return realPath;
						if (n.equals("getAttribute"))
							return attributes.get(a[0]);
						if (n.equals("setAttribute"))
							attributes.put(a[0], a[1]);
						if (n.equals("log"))
							log.add(a[0]);
						// Unhandled methods return null. Calling one with a primitive return type
						// would therefore throw NullPointerException from the proxy.
						return null;
					}
				});
	}

	/**
	 * A request with parameters and attributes.
	 */
	public static HttpServletRequest request(final Map params, final Map attributes)
	{
		// Reads only; setAttribute on this request changes nothing, so tests fill the attribute
		// map beforehand.
		return (HttpServletRequest) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method m, Object[] a)
					{
						if (m.getName().equals("getParameter"))
							return params.get(a[0]);
						if (m.getName().equals("getAttribute"))
							return attributes.get(a[0]);
						return null;
					}
				});
	}
}
