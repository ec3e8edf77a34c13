/*
 * Walks a 5250 field value counting display columns: an SBCS character takes one, a DBCS character
 * two, and every switch between the two kinds one more for the shift. buffInc returns only the
 * position reached, while buffVal also collects the characters and puts a space where each shift
 * goes. The overloads take the value from a display record field and an optional CCSID; without a
 * usable CCSID, DBCS is judged from the low and high range tables.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.runtime.view.IDisplayRecord;
import com.ibm.etools.iseries.util.DBCSUtil;

public class SystemScreenUtils {

    public final static String COPYRIGHT =  new String("\u00A9 Copyright IBM Corp. 2005, 2013 All Rights Reserved");
    
	/**
	 * Each index i pairs low[i] with high[i] as one inclusive character range.
	 */
	private static final char[] low = {
		//*-- This array and the next make up 1 section per entry.
		};  //*-- Low array.
	private static final char[] high = {
		//*-- The array used with the previous one.
		};  //*-- High array.
	private static final int len = low.length;
	private static final boolean SBCS = false;
	private static final boolean DBCS = true;
	private static final char SPACE = ' ';
	
	public static int buffInc(int numchars,
							  int startpos,
							  IDisplayRecord record,
							  String field){
		return buffInc(numchars,
							startpos,
							record.getFieldValue(field));
	}

	public static int buffInc(int numchars,
							  int startpos,
							  IDisplayRecord record,
							  String field, String ccsidStr){
		return buffInc(numchars,
							startpos,
							record.getFieldValue(field), ccsidStr);
	}

	public static int buffInc(int numchars,
							  int startpos,
							  String bufr){
		return buffInc(numchars,
							startpos,
							bufr, null);
	}

	/**
	 * The position is advanced before each read, so reading starts at startpos+1, the character at
	 * startpos itself is never read, and the return value is the last position taken. bufr must
	 * not be null.
	 */
	public static int buffInc(int numchars,
			  int startpos,
			  String bufr,String ccsidStr){
		int rv = startpos;
		int count = 0;
		String buffer = bufr;
		int len = buffer.length();
		// Starting as SBCS means a leading DBCS character also pays for a shift.
		boolean lastchar = SBCS;
		int ccsid= -1;
		if(ccsidStr != null){
			try{
				ccsid = Integer.parseInt(ccsidStr);
			}catch(Exception e){
				//*-- Fall back to the built-in DBCS ranges.
			}
		}
		// With position 1 SBCS and position 2 DBCS, numchars 3 and startpos 0, count goes to 1 and
		// then to 1+2+1=4, so the loop stops and returns 2. Once rv reaches len, charAt throws,
		// the catch ignores it, and the loop ends.
		while(count < numchars && rv < len){
			++rv;
			try{
				char c = buffer.charAt(rv);
				boolean isDBCS = false;
				if(ccsid < 0) {
					isDBCS = isDBCS(c);
				}else {
					isDBCS = DBCSUtil.isDBCS(c, ccsid);
				}
				if(isDBCS){
					count +=2;
					if(lastchar == SBCS){
						++count;
					}
					lastchar = DBCS;
				}else{
					++count;
					if(lastchar == DBCS){
						++count;
					}
					lastchar = SBCS;
				}
			}catch(Throwable t){
				//*-- Do nothing
			}
		}
		return rv;
	}

	public static SystemScreensRV buffVal(int numchars,
										  int startpos,
										  IDisplayRecord record,
										  String field){
		return buffVal(numchars,
							startpos,
							record.getFieldValue(field) );
	}
			
	public static SystemScreensRV buffVal(int numchars,
	  int startpos,
	  IDisplayRecord record,
		String field, String ccsidStr){
	return buffVal(numchars,
			startpos,
			record.getFieldValue(field), ccsidStr);
	}

	public static SystemScreensRV buffVal(int numchars,
									  int startpos,
									  String bufr){
		return buffVal(numchars,
						startpos,
						bufr, null);
	}

	/**
	 * Same walk as buffInc, but the result holds both the final position and the collected text.
	 */
	public static SystemScreensRV buffVal(int numchars,
									  int startpos,
									  String bufr, String ccsidStr){
		SystemScreensRV rv = new SystemScreensRV(startpos, "");
		int count = 0;
		String buffer = bufr;
		int len = buffer.length();
		boolean lastchar = SBCS;
		int ccsid= -1;
		if(ccsidStr != null){
			try{
				ccsid = Integer.parseInt(ccsidStr);
			}catch(Exception e){
				//*-- Fall back to the built-in DBCS ranges.
			}
		}
		while(count < numchars && rv.intValue() < len){
			rv.incrementPos();
			try{
				char c = buffer.charAt(rv.intValue());
				boolean isDBCS = false;
				if(ccsid < 0) {
					isDBCS = isDBCS(c);
				}else {
					isDBCS = DBCSUtil.isDBCS(c, ccsid);
				}
				if(isDBCS){  //*-- If it is DBCS;
					count +=2;
					if(lastchar == SBCS){
						++count;
						// The space takes the place of the shift column counted just above.
						rv.addChar(SPACE);
					}
					rv.addChar(c);
					lastchar = DBCS;
				}else{  //*-- It is SBCS;
					count +=1;
					if(lastchar == DBCS){
						++count;
						rv.addChar(SPACE);
					}
					rv.addChar(c);
					lastchar = SBCS;
				}
			}catch(Throwable t){
				//*-- Do nothing
			}
		}
		return rv;
	}

    //*-- Return true if this is a DBCS char in the Unicode range.
	private static boolean isDBCS(char c){
		boolean rv = false;
		// Linear scan that stops at the first inclusive range holding c.
		for(int i = 0; i < len && !rv; ++i){
			if(c >= low[i] && c <= high[i]){
				rv = true;
			}
		}
		return rv;
	}
	
}
