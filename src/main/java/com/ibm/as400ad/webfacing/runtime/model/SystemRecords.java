package com.ibm.as400ad.webfacing.runtime.model;

/**
 * Records, for all system records, whether they serve an application that interoperates with a
 * linked project.
 */
public class SystemRecords
{
	private static boolean interoperate = false;

	public SystemRecords(boolean interop)
	{
		// The flag is static, so the most recently created instance sets it for all.
		interoperate = interop;
	}
}
