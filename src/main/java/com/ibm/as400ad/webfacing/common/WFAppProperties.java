/*
 * Reads the application's web.xml context parameters into one object per servlet context and
 * caches it as a context attribute. getWFAppProperties is the only way in: the first call reads
 * and stores the settings, and later calls return the stored object. The flag and number helpers
 * supply each setting's default when its parameter is absent. Once built, the object only offers
 * getters.
 */
package com.ibm.as400ad.webfacing.common;

import java.io.Serializable;

import javax.servlet.ServletContext;

/**
 * The application's settings, read once from the context parameters of web.xml and kept as a
 * context attribute. Absent parameters take their defaults: upper case on, ARM off.
 */
public class WFAppProperties implements Serializable
{
	public static final String WFSHOWVISIBLELABELSONLY = "WFShowVisibleLabelsOnly";
	public static final String WFCONVERTTOUPPERCASE = "WFConvertToUppercase";
	public static final String WFBEANCACHESIZE = "WFBeanCacheSize";
	public static final String WFUSESINGLESIGNON = "WFUseSingleSignon";
	public static final String WFARMSUPPORT = "WFARMSupport";
	public static final String WFARMRUNTIMETXS = "WFARMRuntimeTxs";
	public static final String WFARMTRANSFACTORY = "WFARMTransFactory";
	public static final String WFSHOWBIDIHINT = "WFShowBiDiHint";
	public static final String WFHOSTNAME = "WFHostName";
	public static final String WFHOSTPORT = "WFHostPort";

	/**
	 * Context attribute key under which the single instance of a context is stored.
	 */
	private static final String ATTRIBUTE = "WFAppProperties";

	private boolean convertToUppercase;
	private int beanCacheSize;
	private boolean useSingleSignon;
	private boolean armSupport;
	private boolean armRuntimeTxs;
	private String armTransFactory;
	private boolean showBiDiHint;
	private String hostName;
	private int hostPort;

	/**
	 * An absent host name becomes "localhost", an absent port 5250 and an absent cache size 100.
	 * An absent ARM transaction factory stays null.
	 */
	private WFAppProperties(ServletContext context)
	{
		convertToUppercase = flag(context, WFCONVERTTOUPPERCASE, true);
		beanCacheSize = number(context, WFBEANCACHESIZE, 100);
		useSingleSignon = flag(context, WFUSESINGLESIGNON, false);
		armSupport = flag(context, WFARMSUPPORT, false);
		armRuntimeTxs = flag(context, WFARMRUNTIMETXS, true);
		armTransFactory = context.getInitParameter(WFARMTRANSFACTORY);
		showBiDiHint = flag(context, WFSHOWBIDIHINT, false);
		hostName = context.getInitParameter(WFHOSTNAME);
		if (hostName == null)
			hostName = "localhost";
		hostPort = number(context, WFHOSTPORT, 5250);
	}

	/**
	 * Returns the settings of this context, reading them on the first call.
	 */
	public static synchronized WFAppProperties getWFAppProperties(ServletContext context)
	{
		// The method is synchronized on the class, so for callers of this method the check and the
		// store act as one step. Concurrent first requests therefore share one instance.
		WFAppProperties rv = (WFAppProperties) context.getAttribute(ATTRIBUTE);
		if (rv == null)
		{
			rv = new WFAppProperties(context);
			context.setAttribute(ATTRIBUTE, rv);
		}
		return rv;
	}

	/**
	 * A present value is true only when it reads "true" in any case after trimming: " TRUE " gives
	 * true, while "yes" or "1" give false rather than the default.
	 */
	private static boolean flag(ServletContext context, String name, boolean dflt)
	{
		String value = context.getInitParameter(name);
		return value == null ? dflt : "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * A present value that is not an integer makes Integer.parseInt throw NumberFormatException.
	 * That exception passes out of the constructor and getWFAppProperties, and nothing is stored.
	 * For example, " 200 " gives 200.
	 */
	private static int number(ServletContext context, String name, int dflt)
	{
		String value = context.getInitParameter(name);
		return value == null ? dflt : Integer.parseInt(value.trim());
	}

	public boolean convertToUppercase()
	{
		return convertToUppercase;
	}

	public int getBeanCacheSize()
	{
		return beanCacheSize;
	}

	public boolean useSingleSignon()
	{
		return useSingleSignon;
	}

	public boolean ARMSupport()
	{
		return armSupport;
	}

	public boolean ARMRuntimeTxs()
	{
		return armRuntimeTxs;
	}

	public String ARMTransFactory()
	{
		return armTransFactory;
	}

	public boolean showBiDiHint()
	{
		return showBiDiHint;
	}

	public String getHostName()
	{
		return hostName;
	}

	public int getHostPort()
	{
		return hostPort;
	}
}
