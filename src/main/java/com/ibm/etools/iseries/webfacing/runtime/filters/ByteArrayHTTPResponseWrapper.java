package com.ibm.etools.iseries.webfacing.runtime.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Buffers everything the wrapped servlet writes, through getWriter as UTF-8 bytes or through
 * getOutputStream as they are, so a filter can inspect or re-encode the whole body before it
 * reaches the real response.
 */
public class ByteArrayHTTPResponseWrapper extends HttpServletResponseWrapper
{
	public static final String COPYRIGHT = new String("© Copyright Example Vendor Inc. 2007, 2008,  all rights reserved");
	private ByteArrayOutputStream byteStream;
	private OutputStreamWriter byteWriter;
	
	public ByteArrayHTTPResponseWrapper(HttpServletResponse response)
	{
		super(response); 
		try
		{
			byteStream = new ByteArrayOutputStream();
			byteWriter = new OutputStreamWriter(byteStream, "UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			System.err.println("ByteArrayHTTPResponseWrapper :" + uee);	
		}
	}
	
	/**
	 * Each call wraps the same shared writer, so output from several PrintWriters lands in one
	 * buffer in call order.
	 */
	public PrintWriter getWriter()
	{
		return new PrintWriter(byteWriter);
	}
	
	/**
	 * The bytes go to the same buffer as the writer's.
	 */
	public ServletOutputStream getOutputStream()
	{
		return new ServletOutputStream()
		{
			public void write(int b)
			{
				byteStream.write(b);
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
	
	/**
	 * Flushes the encoder first; without it, characters still held in the OutputStreamWriter would
	 * be missing from the returned bytes.
	 */
	ByteArrayOutputStream getByteOutputStream() throws IOException
	{
		try
		{
			byteWriter.flush();
		}
		catch (Throwable e)
		{
		}
		return byteStream;
	}
}
