package com.ibm.as400ad.webfacing.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * One invocation: a context parameter named PREFIX plus the invocation's name, whose value is the
 * host command that it runs.
 */
public class InvocationProperties implements Serializable
{
	public static final String PREFIX = "WFInvocation_";

	private String command;

	/**
	 * Built only by getAllInvocationProperties, one per matching context parameter.
	 */
	private InvocationProperties(String command)
	{
		this.command = command;
	}

	/**
	 * @return every invocation of the context, keyed by its full parameter name
	 */
	public static HashMap getAllInvocationProperties(ServletContext context)
	{
		HashMap rv = new HashMap();
		Enumeration names = context.getInitParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			// Other parameters are ignored; the map key keeps the prefix, so invocation HELLO is
			// stored under WFInvocation_HELLO.
			if (name.startsWith(PREFIX))
				rv.put(name, new InvocationProperties(context.getInitParameter(name)));
		}
		return rv;
	}

	public String getCommand()
	{
		return command;
	}
}
