package com.ibm.as400ad.webfacing.common;

import com.ibm.as400ad.webfacing.runtime.core.WFException;

import java.io.InputStream;
import java.util.Properties;

/**
 * A character mapping table, loaded from a class-path resource of the application; empty when the
 * application ships none.
 */
public class MappingProperties extends Properties
{
	public static final String INPUTCHARMAPPING_FILENAME = "conf/inputcharmapping.properties";
	public static final String OUTPUTCHARMAPPING_FILENAME = "conf/outputcharmapping.properties";

	public static MappingProperties getMappingProperties(String fileName) throws WFException
	{
		MappingProperties rv = new MappingProperties();
		rv.load(fileName);
		return rv;
	}

	/**
	 * Loads the resource through the application's class loader.
	 * @throws WFException when the resource is there but cannot be read
	 */
	protected void load(String fileName) throws WFException
	{
		// Found through the thread's context class loader, so which file is read depends on that
		// loader; the test swaps it to supply its own conf folder.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
		// No resource means no mappings: the table stays empty and nothing fails.
		if (in == null)
			return;
		try
		{
			load(in);
			in.close();
		}
		catch (Exception e)
		{
			throw new WFException("Cannot read the character mapping " + fileName, e);
		}
	}
}
