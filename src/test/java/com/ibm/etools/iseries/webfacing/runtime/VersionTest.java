/*
 * Runs Version.main with System.out redirected to a buffer, restoring it in finally, and checks
 * that the printed text names version 8.0.0.4.
 */
package com.ibm.etools.iseries.webfacing.runtime;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest
{
	@Test
	public void mainPrintsTheRuntimeVersion()
	{
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			Version.main(new String[0]);
		}
		finally
		{
			System.setOut(before);
		}
		assertTrue(out.toString().contains("Version: 8.0.0.4"));
	}
}
