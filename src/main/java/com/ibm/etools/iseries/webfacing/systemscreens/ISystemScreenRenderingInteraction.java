/*
 * Contract between screen rendering and a host emulation session: it turns raw outbound frames
 * into HTML or processed bytes, builds inbound bytes from a browser request, and exposes the
 * presentation space, AID keys, CCSID and bidirectional settings.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.eNetwork.ECL.ECLPS;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public interface ISystemScreenRenderingInteraction {
	
	public final static String  Copyright = "(C) Copyright IBM Corp. 2005.  All Rights Reserved.";

	public String renderOutboundDataStream(byte []rawFrame);

	public byte[] processOutboundDataStream(byte []rawFrame);

	public byte[] getInboundDataStream(HttpServletRequest req);

	public boolean isInputInhibited();

	public void setKeys(Collection keys);

	public Collection getKeys();

	public void doReset();
	
	public ECLPS getECLPS();
	
	public String renderECLPS();

	public String getAUTOPUSH();

	public void   setAUTOPUSH(String push);

	public String getLAYERGUESS();

	public void setLAYERGUESS(String guess);
	
	public int getCCSID();
}
