/*
 * Carries a buffer position together with the text built up while walking a field: buffVal
 * advances the position with incrementPos and appends with addChar, and toString(int) passes the
 * text through HTMLStringTransform.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.dhtmlview.HTMLStringTransform;

public class SystemScreensRV
{
 	public final static String COPYRIGHT = new String("(c) Copyright IBM Corporation 2005, all rights reserved.");
 	
	private int buffpos;
	private StringBuffer buffer;
	private HTMLStringTransform transformer = new HTMLStringTransform();

	public SystemScreensRV()
	{
		buffpos = 0;
		buffer = new StringBuffer(140);
	}

	public SystemScreensRV(int rv, String buf)
	{
		buffpos = rv;
		buffer = new StringBuffer(140);
		buffer.append(buf);
	}

	public String toString()
	{
		return buffer.toString();
	}

	public int intValue()
	{
		return buffpos;
	}

	public String toString(int transformType)
	{
		// The transformType is handed unchanged to the transformer.
		return transformer.transform(this.toString(), transformType);
	}

	public int incrementPos(int i)
	{
		buffpos+=i;
		return buffpos;
	}

	public int incrementPos()
	{
		++buffpos;
		return buffpos;
	}

	public void addChar(char c)
	{
		buffer.append(c);
	}

}
