/*
 * Runs WFApplication.init against a fake context and checks the results. One test checks how
 * command key parameters split into application and page overrides, and how invocations are found.
 * Another checks the context attribute the application stores, and that the context's display name
 * decides interoperation. A third checks the folder insertion of insertEnvFolders. The last shows
 * that an unreadable mapping resource is logged as WF0104 and leaves no bean in the context.
 */
package com.ibm.as400ad.webfacing.runtime.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.as400ad.webfacing.common.InvocationProperties;
import com.ibm.as400ad.webfacing.runtime.view.def.AIDKey;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WFApplicationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects the fake context's log lines; JUnit builds a new instance per test, so each test
	 * starts with an empty list.
	 */
	private List log = new ArrayList();

	private ServletContext init(String name, Map params, WFApplication wfapp) throws Exception
	{
		ServletContext context = Fakes.context(name, params, tmp.getRoot().getPath(), log);
		wfapp.init(context);
		return context;
	}

	@Test
	public void initStoresSettingsInvocationsAndTheBean() throws Exception
	{
		Map params = new HashMap();
		params.put("F3_URI", "/exit.html");
		params.put("F3_Label", "Exit");
		params.put("F12_URI", "/back.html");
		params.put("F12_EnabledWhenKeyActive", "TRUE");
		params.put(InvocationProperties.PREFIX + "HELLO", "CALL PGM(HELLO)");
		WFApplication wfapp = new WFApplication();
		ServletContext context = init("other", params, wfapp);

		// F3 maps to AID code 0x30 + 3 = 0x33.
		AIDKey f3 = (AIDKey) wfapp.getAppCmdKeyOvrs().get(new Byte((byte) 0x33));
		assertEquals("Exit", f3.getLabel());
		assertEquals("/exit.html", f3.getURI());
		// Only F3 counts: F12 is enabled only while the key is active, so it is expected among the
		// page overrides instead.
		assertEquals(1, wfapp.getAppCmdKeyList().size());
		// F12 maps to AID code 0x30 + 12 = 0x3C.
		assertNotNull(wfapp.getPageCmdKeyOvrs().get(new Byte((byte) 0x3C)));
		assertNull(wfapp.getAppCmdKeyOvrs().get(new Byte((byte) 0x3C)));

		assertEquals("CALL PGM(HELLO)", wfapp.getInvocationProperties("HELLO").getCommand());
		assertNull(wfapp.getInvocationProperties("NOPE"));
		assertSame(wfapp, context.getAttribute(WFApplication.WFAPPLICATION_BEAN));
		// With the display name "other", the application does not interoperate.
		assertFalse(wfapp.isInteroperate());
		assertTrue(wfapp.isConvertToUppercase());
	}

	@Test
	public void insertEnvFoldersPutsTheMarkupFolderBeforeTheFileName() throws Exception
	{
		WFApplication wfapp = new WFApplication();
		assertEquals("/a/wml/b.jsp", wfapp.insertEnvFolders("/a/b.jsp", "wml"));
		assertEquals("wml/b.jsp", wfapp.insertEnvFolders("b.jsp", "wml"));
	}

	@Test
	public void interoperatesWhenWfhatsNamesTheContextRoot() throws Exception
	{
		WFApplication wfapp = new WFApplication();
		// Same init as above, but the display name is "wftest", which the test expects to turn
		// interoperation on.
		init("wftest", new HashMap(), wfapp);
		assertTrue(wfapp.isInteroperate());
	}

	@Test
	public void unreadableMappingIsLoggedWithWF0104AndTheBeanIsNotStored() throws Exception
	{
		File conf = tmp.newFolder("conf");
		FileWriter w = new FileWriter(new File(conf, "inputcharmapping.properties"));
		w.write("a=\\u00zz\n");
		w.close();
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		// With a null parent, the loader searches only the bootstrap classes and the temporary
		// folder, so conf/inputcharmapping.properties resolves to the file just written.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, null));
		try
		{
			ServletContext context = init("other", new HashMap(), new WFApplication());
			assertNull(context.getAttribute(WFApplication.WFAPPLICATION_BEAN));
			assertTrue(log.get(0).toString().startsWith("WF0104"));
		}
		finally
		{
			// Restores the thread's loader so later tests on this thread do not load from the
			// temporary folder.
			Thread.currentThread().setContextClassLoader(before);
		}
	}
}
