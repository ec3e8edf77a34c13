/*
 * Drives CompressionFilter directly, with proxy request and response objects in place of a
 * container. The request advertises gzip, the response records headers and collects every written
 * byte, and the chain writes a small page through the response's output stream. The test then
 * requires a gzip Content-Encoding header and that the collected bytes decompress back to the
 * page.
 */
package com.ibm.etools.iseries.webfacing.runtime.filters;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class CompressionFilterTest
{
	@Test
	public void bytesWrittenThroughTheOutputStreamAreCompressed() throws Exception
	{
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		final Map headers = new HashMap();
		// Every method except getHeader("Accept-Encoding") returns null, so the only thing the
		// filter sees is "gzip, deflate" as the accepted encoding.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method m, Object[] a)
					{
						return m.getName().equals("getHeader") && "Accept-Encoding".equals(a[0]) ? "gzip, deflate" : null;
					}
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletResponse.class}, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method m, Object[] a)
					{
						// setHeader calls land in headers, and the output stream hands each byte
						// to sent; isReady always answers true, so no write listener is needed.
						if (m.getName().equals("setHeader"))
							headers.put(a[0], a[1]);
						if (!m.getName().equals("getOutputStream"))
							return null;
						return new ServletOutputStream()
						{
							public void write(int b)
							{
								sent.write(b);
							}

							public boolean isReady()
							{
								return true;
							}

							public void setWriteListener(WriteListener listener)
							{
							}
						};
					}
				});
		new CompressionFilter().doFilter(request, response, new FilterChain()
		{
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException
			{
				res.getOutputStream().write("<html>bytes</html>".getBytes("UTF-8"));
			}
		});
		assertEquals("gzip", headers.get("Content-Encoding"));
		// GZIPInputStream fails on a truncated stream, so this also requires the filter to finish
		// the gzip data before doFilter returns.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(sent.toByteArray()));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			page.write(b);
		assertEquals("<html>bytes</html>", page.toString("UTF-8"));
	}
}
