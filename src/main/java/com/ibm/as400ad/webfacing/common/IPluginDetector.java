package com.ibm.as400ad.webfacing.common;

/**
 * Tells whether an optional plug-in is installed.
 */
public interface IPluginDetector
{
	/**
	 * Implementations answer whether the optional plug-in can be used here.
	 */
	public boolean isThere();
}
