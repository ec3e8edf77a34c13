/*
 * Turns a 5250 command byte into a readable label for tracing. commandAsString maps known byte
 * values to names and returns null for any other value. toString always gives two lowercase hex
 * digits, with the name in front when one is known.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

public class Interpret5250Command
{

	public final static String COPYRIGHT = new String("(c) Copyright IBM Corporation 2005, all rights reserved");

	public Interpret5250Command()
	{
		super();
	}
	
	/**
	 * Example: (byte)0x11 gives "11" and then "WRITE TO DISPLAY(11)", while (byte)0x05 has no name
	 * and gives "05". The mask turns negative bytes into 0 to 255, so (byte)0xF3 gives "WRITE
	 * STRUCTURED FIELD(f3)".
	 */
	public static String toString(byte command)
	{
		String rv = Integer.toHexString(command & 0xFF);
		
		if(rv.length()<2)
			rv = "0" + rv;
		
		String s = commandAsString(command);
		
		if(s != null)
			rv = s + "(" + rv + ")";
		
		return rv;
	}

	public static String commandAsString(byte command)
	{
		String rv = null;
		
		// Masking with 0xFF lets the labels above 127 (130, 131, 243 and 244) match; without it
		// those bytes would be negative and fall to default.
		switch(command & 0xFF)
		{
			case 2:
				rv = "SAVE SCREEN";
				break;

			case 3:
				rv = "SAVE PARTIAL SCREEN";
				break;

			case 17:
				rv = "WRITE TO DISPLAY";
				break;

			case 18:
				rv = "RESTORE SCREEN";
				break;

			case 19:
				rv = "RESTORE PARTIAL SCREEN";
				break;

			case 22:
				rv = "COPY-TO-PRINTER";
				break;

			case 32:
				rv = "CLEAR UNIT ALTERNATE";
				break;

			case 33:
				rv = "WRITE ERROR CODE";
				break;

			case 34:
				rv = "WRITE ERROR CODE TO WINDOW";
				break;

			case 35:
				rv = "ROLL";
				break;

			case 64:
				rv = "CLEAR UNIT";
				break;

			case 66:
				rv = "READ INPUT FIELDS";
				break;
	
			case 80:
				rv = "CLEAR FORMAT TABLE";
				break;

			case 82:
				rv = "READ MDT FIELDS";
				break;
	
			case 98:
				rv = "READ SCREEN";
				break;

			case 100:
				rv = "READ SCREEN WITH EXTENDED ATTRIBUTES";
				break;

			case 102:
				rv = "READ SCREEN TO PRINT";
				break;

			case 104:
				rv = "READ SCREEN TO PRINT WITH EXTENDED ATTRIBUTES";
				break;

			case 106:
				rv = "READ SCREEN TO PRINT WITH GRIDLINES";
				break;

			case 108:
				rv = "READ SCREEN TO PRINT WITH EXTENDED ATTRIBUTES AND GRIDLINES";
				break;

			case 114:
				rv = "READ IMMEDIATE";
				break;

			case 130:
				rv = "READ MDT ALTERNATE";
				break;

			case 131:
				rv = "READ MODIFIED IMMEDIATE ALTERNATE";
				break;

			case 243:
				rv = "WRITE STRUCTURED FIELD";
				break;

			case 244:
				rv = "WRITE SINGLE STRUCTURED FIELD";
				break;

			default:
				rv = null;
				break;
		}
		
		return rv;
	}
}
