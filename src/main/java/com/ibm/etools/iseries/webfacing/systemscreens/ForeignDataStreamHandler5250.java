package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.common.GenericInputBufferWriter;
import com.ibm.as400ad.webfacing.common.WebfacingConstants;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.runtime.core.WebfacingInternalException;
import com.ibm.as400ad.webfacing.runtime.view.def.AIDKey;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnectionException;
import com.ibm.hi.component.i5250.screenrender.ScreenRenderingInteraction5250;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the IForeignDataStreamHandler interface
 * Class to handle data streams from the host
 * ForeignDataStreamHandler5250 will translate 5250 data streams from the host into html
 * and send user input from the html data stream back to the host.
 **/
public class ForeignDataStreamHandler5250 implements IForeignDataStreamHandler 
{

	public static final String COPYRIGHT = new String("© Copyright IBM Corporation 2004,2011, all rights reserved");	//$NON-NLS-1$
	
	private static Map _keys = Collections.synchronizedMap(new HashMap());
	/**
	 * Handle data stream from the host
	 * 
	 * @param datatype - protocol - 29 for 5250
	 * @param wfclient - WFClient object
	 * @param wfapp - WFApplication object 
	 * @param indata - data stream from host
	 */
	public void handleDataStream(int datatype, WFClient wfclient,
				WFApplication wfapp, 
				DataInputStream indata )
	throws WFConnectionException, WebfacingInternalException, IOException
	{
		ISystemScreenRenderingInteraction hsri;
		boolean enabled = false;

		ITraceLogger logger = wfclient.getTraceLogger();
		
		// Any datatype other than 29 is silently ignored by this handler.
		if(29 == datatype)
		{
			if(TraceLogger.DBG) logger.dbg(1, "ForeignDataStreamHandler5250: handle data stream"); //$NON-NLS-1$
			GenericOutputBufferReader gobr = new GenericOutputBufferReader(datatype, indata);
			if(TraceLogger.DBG) logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250: gobr buffer: ").append(gobr.toString()).toString()); //$NON-NLS-1$
 
 			// The rendering object is created once per client and reused for later screens.
 			hsri = (ISystemScreenRenderingInteraction)wfclient.getScreenRenderingInteraction();
			if(hsri == null)    // create new implementation object
			{
				// Enablement is checked only when a client's rendering object is first built, not
				// on every data stream.
				enabled = RuntimeEnablement.isEnabled(wfapp, wfclient, datatype);
				if(enabled == false)
				{
					throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0153")); //$NON-NLS-1$
				}
				// create new implementation object
				try
				{
					Properties p = new Properties();
					p.put("screenRenderFormId", wfclient.getUniqueId()); //$NON-NLS-1$
					p.put("screenRenderPortal",ScreenRenderingInteraction5250.PORTAL_ON); //$NON-NLS-1$
			    	
					// A missing user agent makes indexOf fail; that Throwable is caught below and
					// leads to logoff or WF0151. User agents containing "MSIE" are checked first,
					// so an agent containing both strings counts as IE.
					String userAgent = wfclient.getUserAgent();
					if(userAgent.indexOf("MSIE") >= 0) { //$NON-NLS-1$
						p.put("screenRenderIsIE",ScreenRenderingInteraction5250.TRUE); //$NON-NLS-1$
						p.put("screenRenderIsSafari",ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$
					} else if (userAgent.indexOf("Safari") >= 0) { //$NON-NLS-1$
						p.put("screenRenderIsSafari",ScreenRenderingInteraction5250.TRUE); //$NON-NLS-1$
						p.put("screenRenderIsIE",ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$
					}
					p.put("screenRenderIsLinux", ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$
			    	
					p.put("SESSION_PS_SIZE", "5"); //$NON-NLS-1$ //$NON-NLS-2$
			    	
					int icodepage = wfclient.getJobCCSID();
					// These job CCSIDs are passed to the renderer as a different code page; all
					// others are passed unchanged, e.g. 5026 becomes "930".
					switch(icodepage)
					{
						case(935):
							if(TraceLogger.DBG) logger.dbg(3, "ForeignDataStreamHandler5250: mapping code page 935 to 1388"); //$NON-NLS-1$
							icodepage = 1388;
							break;
						case(5026):
							if(TraceLogger.DBG) logger.dbg(3, "ForeignDataStreamHandler5250: mapping code page 5026 to 930"); //$NON-NLS-1$
							icodepage = 930;
							break;
						case(5035):
							if(TraceLogger.DBG) logger.dbg(3, "ForeignDataStreamHandler5250: mapping code page 5035 to 939"); //$NON-NLS-1$
							icodepage = 939;
							break;
						default:
							break;
					}
					String cps = Integer.toString(icodepage);
					p.put("SESSION_CODE_PAGE", cps); //$NON-NLS-1$
					if(TraceLogger.DBG) logger.dbg(1, "ForeignDataStreamHandler5250: Creating new transformation object for code page \'" + cps + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					hsri = new SystemScreenRenderingInteraction(p, logger);
				}
				catch(Throwable t)
				{
					hsri = null;
					// The failure is logged; with debug tracing on, it throws WF0151; with it off, the
					// client is logged off instead and nothing is rendered.
					if(TraceLogger.ERR) logger.err(1, t, "ForeignDataStreamHandler5250: Exception creating new transformation object \n" +  t.toString() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
					if(TraceLogger.DBG)
					{
						throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0151")); //$NON-NLS-1$
					}
					wfclient.logoff();
					return;
				}

				wfclient.setScreenRenderingInteraction(hsri);
			}
			if(hsri != null)
			{
				// The command is read from byte offset 1 of the host buffer and picks between
				// answering the host directly and rendering a page.
				byte command = gobr.getByte(1);
				switch(command & 0xff)
				{
					// commands answered directly to the host without rendering a screen
					case 2:
					case 3:
					case 22:
					case 66:
					case 82:
					case 98:
					case 100:
					case 102:
					case 104:
					case 106:
					case 108:
					case 114:
					case 131:
					{
						byte[] buf;
						try
						{
							if(TraceLogger.DBG) logger.dbg(1,new StringBuffer("ForeignDataStreamHandler5250: Process outbound data for command \'").append(command).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							buf = hsri.processOutboundDataStream(gobr.toByteArray());
						}
						catch(Throwable t)
						{
							if(TraceLogger.ERR) logger.err(1, t, "ForeignDataStreamHandler5250: error processing 5250"); //$NON-NLS-1$
				      		throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0155")); //$NON-NLS-1$
						}
						// A null reply means nothing is sent to the host, but the client state is
						// still reset.
						if(buf != null)
						{
							GenericInputBufferWriter gibw = new GenericInputBufferWriter(buf);
							if(TraceLogger.DBG) 
							{
								logger.dbg(1, "ForeignDataStreamHandler5250: Send command response to host"); //$NON-NLS-1$
								logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250: gibw buffer: ").append(gibw.toString()).toString()); //$NON-NLS-1$
							}
							WFConnection connection = wfclient.getConnection();
							connection.put5250Data(gibw);
						}
						wfclient.resetState(1);
					}
					break;
					default:    // draw the screen!
					{
						// The fallback is only ever a starting value, because any rendering
						// failure throws before it is saved.
						String html = default_html;
						try	// catch rendering errors
						{
							if(TraceLogger.DBG) logger.dbg(1,"ForeignDataStreamHandler5250: rendering outbound stream"); //$NON-NLS-1$
							html = hsri.renderOutboundDataStream(gobr.toByteArray());
						}
						catch(Throwable t)
						{
							if(TraceLogger.ERR) logger.err(1, t, "ForeignDataStreamHandler5250: error rendering screen" ); //$NON-NLS-1$
				      		throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0154")); //$NON-NLS-1$
						}
						HtmlOutputContainer hoc = new HtmlOutputContainer(hsri, wfclient, wfapp);
						hoc.saveHTML(html, false);
						hoc.setProtocol(datatype);
						hoc.setOpcode(gobr.getOpcode());
						wfclient.setHtmlOutputContainer(hoc);
						// Keys are loaded once and cached on the rendering object, so later
						// screens skip getKeys.
						Collection c = hsri.getKeys();
						if(c == null)
						{
							c = getKeys(wfclient);
							hsri.setKeys(c);
						}
						// State 2 with the systempagebuilder forward hands the saved page to the
						// browser; the host is answered later from handleBrowserData.
						wfclient.setState(2);
						wfclient.setForward("systempagebuilder"); //$NON-NLS-1$
					}
					break;
				}
			}
			else
			{
				// Reached only when hsri is still null after the creation step; this sends fixed
				// bytes to the host in place of a screen.
				logger.err(1, "ForeignDataStreamHandler5250: Screen render bypass - sending F3"); //$NON-NLS-1$
				byte[] buf = {0x02, 0x02, 0x33};
				GenericInputBufferWriter gibw = new GenericInputBufferWriter(buf);
				if(TraceLogger.DBG) 
				{
					logger.dbg(5, "Default5250DataStreamHandler: send inbound F3 to host"); //$NON-NLS-1$
					logger.dbg(5, new StringBuffer("Default5250DataStreamHandler: gibw buffer: ").append(gibw.toString()).toString()); //$NON-NLS-1$ 
				}
				WFConnection connection = wfclient.getConnection();
				connection.put5250Data(gibw);
				wfclient.resetState(1);
			}
		}
	}

	/**
	 * Handle data stream from the browser
	 * 
	 * @param datatype - protocol - 29 for 5250 (only 5250 is handled in this routine)
	 * @param wfclient - WFClient object
	 * @param request - request object
	 */
	public void handleBrowserData(int datatype, WFClient wfclient,HttpServletRequest request) 
	throws WFConnectionException, IOException
	{
		ISystemScreenRenderingInteraction hsri;
		ITraceLogger logger = wfclient.getTraceLogger();
		if(29 == datatype)
		{
			// Assumes handleDataStream already stored a rendering object for this client;
			// otherwise this call fails.
			hsri = (ISystemScreenRenderingInteraction)wfclient.getScreenRenderingInteraction();
			if(TraceLogger.DBG) logger.dbg(1,"ForeignDataStreamHandler5250: get inbound data"); //$NON-NLS-1$
			byte [] buf = hsri.getInboundDataStream(request);
			GenericInputBufferWriter gibw = new GenericInputBufferWriter(buf);
			if(TraceLogger.DBG) 
			{
				logger.dbg(2, "ForeignDataStreamHandler5250: send inbound data to host" ); //$NON-NLS-1$
				logger.dbg(5,new StringBuffer("ForeignDataStreamHandler5250: gibw buffer: ").append(gibw.toString()).toString()); //$NON-NLS-1$
			}
			WFConnection connection = wfclient.getConnection();
			connection.put5250Data(gibw);
			// The saved page is cleared so the page is not served again after the input has gone
			// to the host.
			wfclient.setHtmlOutputContainer(null);
			wfclient.resetState(1);
		}
	}
	
	private static final String default_html = "<html><body><!-- Screen Rendering Failed --></body></html>";  //$NON-NLS-1$
	
	/**
	 * Loads the key list once per unique id and caches it in the static _keys, since each AIDKey
	 * embeds the client's unique id in its URI.
	 */
	private Collection getKeys(WFClient wfclient)
	{
		Collection keyList = (Collection) _keys.get(wfclient.getUniqueId());
		
		if(keyList == null)
		{
			boolean processed = false;

			InputStream instream = null;
			try
			{
				ClassLoader myClassLoader = this.getClass().getClassLoader();
				if (null == myClassLoader)
		        	myClassLoader = ClassLoader.getSystemClassLoader();
				instream = myClassLoader.getResourceAsStream("conf/systemscreens.keys"); //$NON-NLS-1$

				if(instream != null)
				{
					InputStreamReader isr = new InputStreamReader(instream);
					LineNumberReader lnr = new LineNumberReader(isr);
					String line = lnr.readLine();
					while(line != null)
					{
						if (line != null ) line = line.trim();
						// skip blank lines and comment lines
						if (line.length() > 0 && line.charAt(0) != '#' && line.charAt(0) != ';' ) {
							int index = line.indexOf("="); //$NON-NLS-1$
							if (index > 0) {
								String key = line.substring(0,index).trim();
								line = line.substring(index+1).trim();
								index = line.indexOf(","); //$NON-NLS-1$
								if (index > 0) {
									String name = line.substring(0,index).trim();
									String label = line.substring(index+1).trim();
									keyList = addKey(key, name, label, keyList, wfclient);
								}
							}
						}
						line = lnr.readLine();
					}
					// A present file, even one that yields no keys, counts as processed, so the
					// built-in list is then not used and keyList may stay null.
					processed = true;
				}
			}
			catch (Throwable t) 
			{
				processed = false;
				keyList = null;
			}
			finally
			{
				if (instream != null) try{instream.close();}catch (IOException e){}
				// Also runs after a read error, discarding any keys already parsed and building
				// the full built-in list.
				if (processed == false) // file missing or unreadable: use the built-in keys
				{ 
					keyList = addKey("ENTER", "enter", "Enter", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$ 
					keyList = addKey("01", "pf1", "F1", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$ 
					keyList = addKey("02", "pf2", "F2", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$ 
					keyList = addKey("03", "pf3", "F3", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$ 
					keyList = addKey("04", "pf4", "F4", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("05", "pf5", "F5", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("06", "pf6", "F6", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("07", "pf7", "F7", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("08", "pf8", "F8", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("09", "pf9", "F9", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("10", "pf10", "F10", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("11", "pf11", "F11", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("12", "pf12", "F12", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("13", "pf13", "F13", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("14", "pf14", "F14", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("15", "pf15", "F15", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("16", "pf16", "F16", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("17", "pf17", "F17", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("18", "pf18", "F18", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("19", "pf19", "F19", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("20", "pf20", "F20", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("21", "pf21", "F21", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("22", "pf22", "F22", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("23", "pf23", "F23", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("24", "pf24", "F24", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("HELP", "help", "Help", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("PAGEUP", "pageup", "PAGEUP", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("PAGEDOWN", "pagedn", "PAGEDOWN", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("PRINT", "print", "Print", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
					keyList = addKey("CLEAR", "clear", "Clear", keyList, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			_keys.put(wfclient.getUniqueId(), keyList);
		}
		return keyList;
	}

    private Collection addKey(String aid, String name, String defaultTitle, Collection keyList, WFClient wfclient)
    {
    	try
    	{
        	// The label is used as a bundle key; when no translation is found, the literal label
        	// is kept.
        	defaultTitle = WebfacingConstants.RUNTIME_MRI_BUNDLE.getString(defaultTitle);
    	}
    	catch (Throwable t)
    	{
    		//leave default alone
    	}
    	try
    	{
    		AIDKey k = new AIDKey(aid,defaultTitle);
    		k.setIsOverriden(true);
    		k.setOverridingURI("javascript:ms('[" + name + "]',"+"'"+wfclient.getUniqueId()+"')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    		// A new list is created lazily, so callers must always keep the returned collection. A
    		// failing AIDKey is dropped and the list is returned unchanged.
    		if (keyList == null) keyList = new Vector(30);
    		keyList.add(k);
    	}
    	catch (Throwable t)
    	{
    		//Do not add this AID
    	}
		return keyList;	
    	
    }
	
	
}
