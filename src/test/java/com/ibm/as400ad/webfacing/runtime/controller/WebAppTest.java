package com.ibm.as400ad.webfacing.runtime.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

import stubs.HostStandIn;

/**
 * The web application in Jetty with its web.xml and page builder, talking to the host stand-in.
 */
public class WebAppTest
{
	private HostStandIn host;
	private Server server;
	private String base;
	/**
	 * Session cookie as name=value, taken from the last Set-Cookie, so later requests reach the
	 * same host session.
	 */
	private String cookie;
	/**
	 * Content-Encoding of the last response, or null when it came uncompressed; the compression
	 * tests assert on it.
	 */
	private String encoding;

	/**
	 * Starts the host stand-in of the data type, and the web application on a copy of web.xml that
	 * names the host's port; with gathering, GatheringFilter takes the place of compression.
	 */
	private void start(int datatype, boolean gathering, String requestEncoding) throws Exception
	{
		host = new HostStandIn(0, datatype);
		new Thread(host).start();
		String xml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/web.xml").toPath()), "UTF-8");
		xml = xml.replace("<param-value>5250</param-value>", "<param-value>" + host.getPort() + "</param-value>");
		// This matches the CompressionFilter mapping only when a newline, four spaces and
		// servlet-name follow it. If web.xml were reformatted, compression would stay in place and
		// the gathering test would see gzip.
		if (gathering)
			xml = xml.replace("<filter-name>CompressionFilter</filter-name>\n    <servlet-name>", "<filter-name>GatheringFilter</filter-name>\n    <servlet-name>");
		// A temporary descriptor leaves the source web.xml untouched; deleteOnExit removes it when
		// the JVM ends.
		File descriptor = File.createTempFile("web", ".xml");
		descriptor.deleteOnExit();
		Files.write(descriptor.toPath(), xml.getBytes("UTF-8"));

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so the connector takes a free one on loopback; the real port is read
		// after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext("src/main/webapp", "/app");
		context.setDescriptor(descriptor.getPath());
		// Parent loader priority makes the web app load classes through the test's class loader
		// first.
		context.setParentLoaderPriority(true);
		context.setDefaultRequestCharacterEncoding(requestEncoding);
		// The Jasper initializer lets Jetty compile and serve JSP pages.
		context.addServletContainerInitializer(new JettyJasperInitializer());
		server.setHandler(context);
		server.start();
		// getLocalPort is only known once the server has started; base is the controller URL that
		// every send appends its query to.
		base = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort() + "/app/WFController";
	}

	@After
	public void stop() throws Exception
	{
		if (server != null)
			server.stop();
		if (host != null)
			host.close();
	}

	/**
	 * Sends the request with the session cookie; a form is posted, else it is a GET.
	 */
	private String send(String query, String[] form, boolean gzip) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (gzip)
			c.setRequestProperty("Accept-Encoding", "gzip");
		// form holds name/value pairs at even and odd indexes. Only the values are URL-encoded, in
		// UTF-8, so names must already be URL-safe; for example {"COMMAND", "[enter]"} gives
		// COMMAND=%5Benter%5D.
		if (form != null)
		{
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < form.length; i += 2)
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Reading a header sends the request; the cookie keeps only name=value and drops the
		// attributes after the first ';'.
		String session = c.getHeaderField("Set-Cookie");
		if (session != null)
			cookie = session.substring(0, session.indexOf(';'));
		encoding = c.getContentEncoding();
		// Error statuses deliver their body through getErrorStream, so error pages can still be
		// asserted on.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// HttpURLConnection does not unpack gzip itself, so the stream is wrapped only when the
		// server says gzip.
		if ("gzip".equals(encoding))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			page.write(buf, 0, n);
		// The renderer writes spaces outside input fields as &nbsp;. Turning them back into spaces
		// lets assertions use plain text such as "Command: CALL PGM(HELLO)".
		return new String(page.toByteArray(), "UTF-8").replace("&nbsp;", " ");
	}

	@Test
	public void dataType29RoundTrip() throws Exception
	{
		start(29, false, null);
		// The inv query opens the host session and returns its first screen.
		String page = send("?inv=HELLO", null, false);
		assertTrue(page, page.contains("Command: CALL PGM(HELLO)"));
		assertTrue(page, page.contains("<a href=\"javascript:ms('[pf3]','SCREEN')\">F3</a>"));
		// The field name in_5_3_40 is row 5, column 3, length 40, the pattern the screen renderer
		// uses for input elements.
		assertTrue(page, page.contains("<input type=\"text\" name=\"in_5_3_40\""));
		page = send("", new String[] {"COMMAND", "[enter]", "in_5_3_40", "hello"}, false);
		assertTrue(page, page.contains("Key: Enter"));
		assertTrue(page, page.contains("Text: hello"));
		// 1920 bytes is the whole 24x80 screen that the renderer returns for a read command.
		assertTrue(page, page.contains("Screen read back: 1920 bytes"));
		// F3 ends the host session, so the Enter that follows finds none.
		assertTrue(send("", new String[] {"COMMAND", "[pf3]"}, false).contains("The host session has ended."));
		assertTrue(send("", new String[] {"COMMAND", "[enter]"}, false).contains("No host session is running"));
	}

	@Test
	public void dataType31RoundTripAndRerender() throws Exception
	{
		start(31, false, null);
		send("?inv=HELLO", null, false);
		// Without COMMAND the renderer builds no inbound bytes, so the same screen comes back
		// rerendered and no key is reported.
		String page = send("", new String[] {"in_5_3_40", "typed"}, false);
		assertTrue(page, page.contains("Type a text and press Enter"));
		assertFalse(page, page.contains("Key:"));
		// [pf5] maps to AID 0x35, which is 0x30 plus 5.
		page = send("", new String[] {"COMMAND", "[pf5]", "in_5_3_40", "typed"}, false);
		assertTrue(page, page.contains("Key: F5"));
		assertTrue(page, page.contains("Text: typed"));
		assertTrue(send("", new String[] {"COMMAND", "[pf3]"}, false).contains("The host session has ended."));
	}

	@Test
	public void compressionFilterGzipsForClientsThatAcceptIt() throws Exception
	{
		start(29, false, null);
		// With gzip accepted, the page must arrive compressed and, once unpacked, be complete up
		// to </html>; the second request does not accept gzip, so no encoding may be set.
		String page = send("?inv=HELLO", null, true);
		assertEquals("gzip", encoding);
		assertTrue(page, page.contains("Command: CALL PGM(HELLO)") && page.trim().endsWith("</html>"));
		page = send("?inv=HELLO", null, false);
		assertNull(encoding);
		assertTrue(page, page.contains("Command: CALL PGM(HELLO)") && page.trim().endsWith("</html>"));
	}

	@Test
	public void gatheringFilterGivesTheWholePage() throws Exception
	{
		start(29, true, null);
		// gzip is accepted, but the mapping now names GatheringFilter, so the response must arrive
		// uncompressed yet whole.
		String page = send("?inv=HELLO", null, true);
		assertNull(encoding);
		assertTrue(page, page.contains("Command: CALL PGM(HELLO)") && page.trim().endsWith("</html>"));
	}

	@Test
	public void characterEncodingFilterPassesUtf8ToTheHost() throws Exception
	{
		// The container default is ISO-8859-1 while send posts UTF-8 bytes. The accented text only
		// comes back intact if the request is decoded as UTF-8 before its parameters are read.
		start(29, false, "ISO-8859-1");
		send("?inv=HELLO", null, false);
		String page = send("", new String[] {"COMMAND", "[enter]", "in_5_3_40", "\u00e9t\u00e9"}, false);
		assertTrue(page, page.contains("Text: \u00e9t\u00e9"));
	}

	@Test
	public void unknownInvocationGivesAnErrorPageAndArmReportsRequests() throws Exception
	{
		start(29, false, null);
		String page = send("?inv=NOPE", null, false);
		assertTrue(page, page.contains("Unknown invocation: NOPE"));
		// The error page must not expose an exception.
		assertFalse(page, page.contains("Exception"));
		// System.out is captured only around the valid request and restored in finally, so the ARM
		// line it prints can be checked and the console is restored even on failure.
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			send("?inv=HELLO", null, false);
		}
		finally
		{
			System.setOut(before);
		}
		assertTrue(out.toString(), out.toString().contains("transaction=WFRuntime status=GOOD"));
	}
}
