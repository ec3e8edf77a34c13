/*
 * Loads the UIM help panel character mapping from its own class-path resource through the
 * inherited loader, so a missing resource gives an empty table.
 */
package com.ibm.as400ad.webfacing.common;

import com.ibm.as400ad.webfacing.runtime.core.WFException;

/**
 * The character mapping table of UIM help panels.
 */
public class UIMMappingProperties extends MappingProperties
{
	public static final String UIMMAPPING_FILENAME = "conf/uimcharmapping.properties";

	public static UIMMappingProperties getMappingProperties() throws WFException
	{
		UIMMappingProperties rv = new UIMMappingProperties();
		rv.load(UIMMAPPING_FILENAME);
		return rv;
	}
}
