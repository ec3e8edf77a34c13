/*
 * Wraps a ScreenRenderingInteraction5250 so system screens can be rendered and driven. The
 * constructor fixes rendering flags in the given properties, builds the renderer from them and
 * reads the session code page. Outbound data streams are rendered or processed after clearing any
 * input-inhibited state, and inbound data is taken from the HTTP request. The AUTOPUSH and
 * LAYERGUESS strings and the key collection are only held for callers.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;
import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.tn5250.PS5250;
import com.ibm.hi.component.i5250.screenrender.ScreenRenderingInteraction5250;

import java.io.Serializable;
import java.util.Collection;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class SystemScreenRenderingInteraction
    implements ISystemScreenRenderingInteraction, Serializable {
    
    public static final String Copyright =
        "(C) Copyright IBM Corp. 2004-2006.  All Rights Reserved.";
    
    private ScreenRenderingInteraction5250 SRI5250;
    
    private Collection systemKeys = null;
    /**
     * Stays 37 when SESSION_CODE_PAGE is absent or not a number.
     */
    private int ccsid = 37;
    private ITraceLogger logger;
    private final static String emptyString = "";
    private final static String falseString = "false";
    private String autopush = emptyString;
    private String layerguess = falseString;
    
    SystemScreenRenderingInteraction(Properties properties, ITraceLogger traceLogger)
    {
    	logger = traceLogger;
    //*-- Set up properties for ScreenRenderingInteraction5250
        properties.put("screenRenderDoLogging", ScreenRenderingInteraction5250.FALSE);
        properties.put("screenRenderIsIE", ScreenRenderingInteraction5250.TRUE);
        properties.put("screenRenderIsLinux", ScreenRenderingInteraction5250.FALSE);
        properties.put("screenRenderIsSafari", ScreenRenderingInteraction5250.FALSE);
        properties.put( "SESSION_QUIETMODE", "true");

        SRI5250 = new ScreenRenderingInteraction5250(properties);
        
        String ccsidString = properties.getProperty("SESSION_CODE_PAGE");
        // A missing property makes parseInt throw NumberFormatException, which the catch absorbs,
        // leaving ccsid at 37.
        try{
            ccsid = Integer.parseInt(ccsidString);
        }catch(Exception e){
                //*-- Keep the default CCSID.
        }
    }
    
    public void setKeys(Collection c){
        systemKeys = c;
    }
    
    public Collection getKeys(){
        return systemKeys;
    }
    
    public int getCCSID(){
        return ccsid;
    }

    public String renderOutboundDataStream(byte[] data)
    {
        // Reset runs before the data reaches the renderer whenever isInputInhibited reports a
        // message line.
        if(isInputInhibited())
        {
            doReset();
        }        
        return SRI5250.renderOutboundDataStream(data);
    }

    public byte[] processOutboundDataStream(byte[] data)
    {
        if(isInputInhibited())
        {
            doReset();
        }        
        return SRI5250.processOutboundDataStream(data);
    }

    public byte[] getInboundDataStream(HttpServletRequest req)
    {
        return SRI5250.getInboundDataStream(req);
    }

    public boolean isInputInhibited()
    {
        boolean rv = false;
        try
        {
            // Input counts as inhibited when the presentation space reports a message line
            // position of zero or more; any failure, such as a presentation space that is not a
            // PS5250, is swallowed and reports false.
            if(((PS5250)getECLPS()).getMsgLinePos() >= 0)
            {
                rv = true;
            }
        }
        catch (Throwable t) {}
        
        return rv;
    }
    
    public void doReset()
    {
        // The logger is used only while TraceLogger.DBG is set.
        if (TraceLogger.DBG)
        {
            logger.dbg( 5, "SSRI:doReset()");
        }

        SRI5250.doReset();
    }

	public ECLPS getECLPS() {
        return SRI5250.getECLPS();
	}
	
	/***************************************************************************
	 * get the AUTOPUSH property
	 */
	public String getAUTOPUSH() {
		return autopush;
	}

	/***************************************************************************
     * set the AUTOPUSH property
	 * @param autopush The AUTOPUSH property
	 */
	public void setAUTOPUSH(String autopush) {
	    // Null is stored as the empty string, matching the initial value, so getAUTOPUSH never
	    // returns null.
	    if (autopush != null)
	    {
			this.autopush = autopush;
	    }
	    else
	    {
		    this.autopush = emptyString;
	    }
	}
	
	/***************************************************************************
	 * get the LAYERGUESS property
	 */
	public String getLAYERGUESS() {
		return layerguess;
	}

	/***************************************************************************
	 * set the LAYERGUESS property
	 * @param layerguess  The LAYERGUESS property (true or false)
	 */
	public void setLAYERGUESS(String layerguess) {
	    // Null becomes "false", the same as the initial value, so getLAYERGUESS never returns
	    // null.
	    if (layerguess != null)
	    {
			this.layerguess = layerguess;
	    }
	    else
	    {
		    this.layerguess = falseString;
	    }
	}
	
    public String renderECLPS()
    {
        return SRI5250.renderECLPS(null,null);
    }	
}
