/*
 * Connects a host 5250 session to a browser. handleDataStream parses each host buffer with
 * GenericOutputBufferReader. On a client's first stream it builds a rendering interaction from the
 * browser type and codepage. Depending on opcode and first command it then replies to the host,
 * ignores the buffer, or renders HTML into an HtmlOutputContainer and forwards to
 * "systempagebuilder". handleBrowserData turns the next browser request into inbound bytes through
 * the same interaction and sends them with the opcode saved in that container. The client's
 * interaction, container and state (1 skips browser input, 2 accepts it) are shared between the
 * two paths, so handleDataStream must run first; the AID key set is cached statically for all
 * clients.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.common.GenericInputBufferWriter;
import com.ibm.as400ad.webfacing.common.WebfacingConstants;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.runtime.core.WebfacingInternalException;
import com.ibm.as400ad.webfacing.util.ITraceLogger;
import com.ibm.as400ad.webfacing.util.TraceLogger;
import com.ibm.eNetwork.ECL.tn5250.bidi.PS5250BIDI;
import com.ibm.eNetwork.HOD.common.HODVersionBase;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnectionException;
import com.ibm.hi.component.i5250.screenrender.ScreenRenderingInteraction5250;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * 5250 data stream handler. Renders host data streams to HTML and sends
 * browser input back to the host.
 */
public class ForeignDataStreamHandler5250Ex implements IForeignDataStreamHandler {
    static public final String COPYRIGHT = new String(
    "\u00a9 Copyright IBM Corporation 2005,2008, all rights reserved"); //$NON-NLS-1$

    public ForeignDataStreamHandler5250Ex() {
        super();
    }

    /**
     * Two bytes left at their default zeros, passed as the last argument of every
     * putExtended5250Data call in this class.
     */
    private static final byte[] empty_bytes = new byte[2];

    private static final String default_html = "<html><body><!-- Screen Rendering Failed --></body></html>"; //$NON-NLS-1$        
    /**
     * Id the shared keys are set up with in addKey; getKeys hands a client with this id the shared
     * key objects instead of per-client clones.
     */
    private static final String default_id = "SCREEN"; //$NON-NLS-1$
    /**
     * Process-wide cache of the AID keys built once by getKeys and read by every later call for
     * any client.
     */
    private static Collection _keys = null;

    /**
     * Handles a 5250 data stream received from the host.
     * 
     * @param datatype
     *            the data stream type
     * @param wfclient
     *            the client
     * @param wfapp
     *            the application
     * @param hostData
     *            the data received from the host
     * @throws WFConnectionException
     *             the wF connection exception
     * @throws WebfacingInternalException
     *             the webfacing internal exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void handleDataStream(int datatype, WFClient wfclient, WFApplication wfapp, DataInputStream hostData) throws WFConnectionException,
    WebfacingInternalException, IOException {
        ITraceLogger logger = wfclient.getTraceLogger();
        // Any other datatype returns without reading hostData at all.
        if (31 == datatype) {
            if (TraceLogger.DBG) { logger.dbg(1, "ForeignDataStreamHandler5250Ex: handle data stream"); }

            // The reader's constructor consumes hostData up to end of stream, so only gobr holds
            // the buffer from here on.
            GenericOutputBufferReader gobr = new GenericOutputBufferReader(datatype, hostData);
            if (TraceLogger.DBG) { logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250Ex: gobr buffer: ").append(gobr.toString()).toString()); }

            // The interaction is kept on the client and reused for each later stream; creation and
            // the enablement check below run only while none is stored.
            ISystemScreenRenderingInteraction hsri = (ISystemScreenRenderingInteraction) wfclient.getScreenRenderingInteraction();
            if (null == hsri) {
                if (!RuntimeEnablement.isEnabled(wfapp, wfclient, datatype)) { throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE
                        .getString("WF0156")); }
                try {
                    Properties p = new Properties();

                    // URL Related Params
                    p.put("screenRenderFormId", wfclient.getUniqueId()); //$NON-NLS-1$
                    p.put("screenRenderPortal", ScreenRenderingInteraction5250.PORTAL_ON); //$NON-NLS-1$

                    //Browser type
                    String userAgent = wfclient.getUserAgent();
                    // MSIE is tested first, so a user agent containing both tokens counts as IE;
                    // when neither token appears, neither flag is set.
                    if (-1 != userAgent.indexOf("MSIE")) { //$NON-NLS-1$
                        p.put("screenRenderIsIE", ScreenRenderingInteraction5250.TRUE); //$NON-NLS-1$
                        p.put("screenRenderIsSafari", ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$
                    }else if (-1 != userAgent.indexOf("Safari")) { //$NON-NLS-1$
                        p.put("screenRenderIsSafari", ScreenRenderingInteraction5250.TRUE); //$NON-NLS-1$
                        p.put("screenRenderIsIE", ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$
                    }
                    // Set to FALSE whatever the user agent says.
                    p.put("screenRenderIsLinux", ScreenRenderingInteraction5250.FALSE); //$NON-NLS-1$

                    p.put("SESSION_PS_SIZE", "5"); //$NON-NLS-1$ //$NON-NLS-2$
                    p.put("WFEnabled", ScreenRenderingInteraction5250.TRUE); //$NON-NLS-1$
                    p.put("ENPTUI", "true"); //$NON-NLS-1$ //$NON-NLS-2$

                    // Map codepage 935 to simplified SAA mixed (1388)
                    // Map codepage 5026/5035 to EBCDIC mixed (930/939)
                    int codepage = gobr.getCodepage();

                    // Codepages other than the three cases pass through unchanged, e.g. 37 stays
                    // 37.
                    switch (codepage) {
                    case 935:
                        if (TraceLogger.DBG) { logger.dbg(3, "ForeignDataStreamHandler5250Ex: mapping code page 935 to 1388"); }
                        codepage = 1388;
                        break;
                    case 5026:
                        if (TraceLogger.DBG) { logger.dbg(3, "ForeignDataStreamHandler5250Ex: mapping code page 5026 to 930"); }
                        codepage = 930;
                        break;
                    case 5035:
                        if (TraceLogger.DBG) { logger.dbg(3, "ForeignDataStreamHandler5250Ex: mapping code page 5035 to 939"); }
                        codepage = 939;
                        break;
                    }

                    // For example a stream with codepage 5035 puts "939" here.
                    String codepage_string = Integer.toString(codepage);
                    p.put("SESSION_CODE_PAGE", codepage_string); //$NON-NLS-1$
                    if (TraceLogger.DBG) { logger.dbg(1, new StringBuffer("ForeignDataStreamHandler5250Ex: Creating new transformation object for code page '").append(codepage_string).append("'").toString()); }

                    // Construction can throw; the catch below handles any Throwable from this
                    // block, not only exceptions.
                    hsri = new SystemScreenRenderingInteraction(p, logger);
                    if (TraceLogger.DBG) { logger.dbg(1, new StringBuffer("ForeignDataStreamHandler5250Ex: HSR Version :\n").append(HODVersionBase.getECLVersion()).toString()); }
                } catch (Throwable t) {
                    hsri = null;
                    // The failure is logged. With debug tracing on, it surfaces as WF0151. Otherwise
                    // the client is logged off and the stream is dropped without storing an interaction.
                    if (TraceLogger.ERR) { logger.err(1, t, new StringBuffer("ForeignDataStreamHandler5250Ex: Exception creating new transformation object \n").append(t.toString()).append("\n").toString()); }
                    if (TraceLogger.DBG) {
                        throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0151"));
                    } // if (DBG)

                    // No interaction is stored, so a later stream for this client would take the
                    // creation path again.
                    wfclient.logoff();
                    return;
                } // try/catch
                // Stored before dispatch so later streams and handleBrowserData find the same
                // interaction.
                wfclient.setScreenRenderingInteraction(hsri);
            } // if (null == hsri)

            if (null != hsri) {
                // State 1 makes handleBrowserData skip browser input until a rendered page moves
                // the client to state 2.
                wfclient.resetState(1);
                // When true, processOutboundDataStream still runs but its reply bytes are not sent
                // to the host.
                boolean no_response = false;
                byte opcode = gobr.getOpcode();
                if (TraceLogger.DBG) { logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250Ex: Handling opcode value '").append(Interpret5250Opcode.toString(opcode)).append("'").toString()); }

                // Masking turns the signed byte into 0..255 so the cases match, e.g. byte -63
                // becomes 193.
                switch (opcode & 0xff)
                {
                case 193:
                {
                    if (TraceLogger.DBG) { logger.dbg(1, new StringBuffer("ForeignDataStreamHandler5250Ex: Send empty command response to host for opcode ").append(opcode).toString()); }
                    WFConnection connection = wfclient.getConnection();
                    // Opcode 193 gets an immediate reply with a null data buffer; nothing is
                    // rendered or processed.
                    connection.putExtended5250Data(null, opcode, empty_bytes);
                    break;
                }
                // Opcodes 194 and 195 are dropped: nothing is sent, rendered or stored, and the
                // state stays 1.
                case 194:
                    // fall through
                case 195: {
                    break;
                }
                default: { // PROCESS OUTBOUND stream

                    String html = default_html;

                    // An empty buffer returns with no reply and state 1; otherwise the first
                    // command is read from index 1, the second byte, not index 0.
                    if (gobr.length() < 1) {
                        return;
                    } // if gobr.length()

                    /*
                     * Get first command
                     */
                    byte command = gobr.getByte(1);
                    if (TraceLogger.DBG) { logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250Ex: Handling first command '").append(Interpret5250Command.toString(command)).append("'").toString()); }
      // Write event opcodes get no response
      if (   -14 == opcode
          || -11 == opcode) {
              // Forcing command 0 routes these two opcodes to the no_response case, so their
              // stream is processed but the reply is dropped.
              command = 0;   
          }

                    // Same masking as for the opcode, e.g. byte -125 becomes 131.
                    switch (command & 0xff)
                    {
                    case 0:
                    {
                        no_response = true;
                        break;
                    }
                    // The commands listed through 131 skip rendering and fall to
                    // processOutboundDataStream below, whose reply is sent to the host.
                    case 2:
                        // fall through
                    case 3:
                        // fall through
                    case 22:
                        // fall through
                    case 66:
                        // fall through
                    case 98:
                        // fall through
                    case 100:
                        // fall through
                    case 102:
                        // fall through
                    case 104:
                        // fall through
                    case 106:
                        // fall through
                    case 108:
                        // fall through
                    case 114:
                        // fall through
                    case 131: {
                        break;
                    }
                    // Every command not listed above is rendered to HTML for the browser instead
                    // of being answered directly.
                    default: {
                        // Process outbound Datastream
                        try {
                            // Sits inside the try, so a failure of the license check is reported
                            // as WF0154 just like a rendering failure.
                            RuntimeEnablement.isLicenseEnabled(wfclient, true);
                            if (TraceLogger.DBG) {
                                logger.dbg(1, "ForeignDataStreamHandler5250Ex: rendering outbound stream"); //$NON-NLS-1$
                            }
                            // toByteArray holds only the bytes after the header the reader
                            // consumed.
                            html = hsri.renderOutboundDataStream(gobr.toByteArray());
                        } catch (Throwable t) {
                            if (TraceLogger.ERR) {
                                logger.err(5, new StringBuffer("ForeignDataStreamHandler5250Ex: stack trace for following error").append(TraceLogger.throwableToString(t)).toString()); //$NON-NLS-1$
                                logger.err(1, t,
                                "ForeignDataStreamHandler5250Ex: error rendering 5250 data"); //$NON-NLS-1$
                            }
                            // Every Throwable from the check or the render maps to the single
                            // WF0154 message; the cause goes only to the error log.
                            throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0154")); // WF0154
                        } // try/catch

                        HtmlOutputContainer hoc = new HtmlOutputContainer(hsri, wfclient, wfapp);
                        boolean isRLTB = false;
                		                        
                        // This is the codepage read from this stream, not the value mapped when
                        // the interaction was created.
                        int cp = gobr.getCodepage();    
                        //if codepage is 420 or 424 or 803 need to get isRLTB flag
                        if (420 == cp || 424 == cp || 803 == cp) { // Arabic or Hebrew
                            try {
                                // If the presentation space is not a PS5250BIDI the cast throws,
                                // the catch swallows it and isRLTB stays false.
                                isRLTB = ((PS5250BIDI) hsri.getECLPS()).isCHECKRLTB();                      
                                if (isRLTB && TraceLogger.DBG) { logger.dbg(5, "ForeignDataStreamHandler5250Ex: setting RLTB=true"); }
                            } catch (Throwable t) {
                                if (TraceLogger.DBG) { logger.dbg(5, new StringBuffer("ForeignDataStreamHandler5250Ex: checking RLTB failed \n").append(TraceLogger.throwableToString(t)).toString()); }
                            }
                        }

                        // The flag is kept in the container so handleBrowserData can re-render
                        // with it through isRLTB().
                        hoc.saveHTML(html, isRLTB);

                        // The protocol and the opcode stored next are what handleBrowserData reads
                        // back when it sends the user's input.
                        hoc.setProtocol(datatype);
                        // opcode needs to be persisted and sent back with
                        // inbound data.
                        hoc.setOpcode(gobr.getOpcode());
                        // From here handleBrowserData uses this container for the return opcode
                        // and for re-rendering.
                        wfclient.setHtmlOutputContainer(hoc);

                        /*
                         * Set up the collection of AID keys
                         */
                        Collection c = hsri.getKeys();
                        // Keys are attached once per interaction; getKeys caches the base set
                        // across all clients.
                        if (null == c) {
                            c = getKeys(wfclient);
                            hsri.setKeys(c);
                        }

                        // State 2 lets handleBrowserData accept the next browser request, and the
                        // forward selects the page builder.
                        wfclient.setState(2);
                        wfclient.setForward("systempagebuilder"); //$NON-NLS-1$
                        // Returning here means a rendered screen never gets a direct reply to the
                        // host.
                        return;
                    }
                    } // switch command

                    /*
                     * *** Process the outbound datastream.
                     */
                    byte[] buf = null;
                    try {
                        if (TraceLogger.DBG) {
                            logger.dbg(1, "ForeignDataStreamHandler5250Ex: Process outbound data"); //$NON-NLS-1$
                        }
                        // Inhibited input is reset first so the stream is applied to an
                        // interaction that accepts input.
                        if (hsri.isInputInhibited()) {
                            // Reset inhibited input before processing the
                            // outbound data stream
                            hsri.doReset();
                        }
                        // buf holds the reply the interaction produced for this stream and may be
                        // null.
                        buf = hsri.processOutboundDataStream(gobr.toByteArray());
                    } catch (Throwable t) {
                        if (TraceLogger.ERR) {
                            logger
                            .err(
                                    5,
                                    new StringBuffer(
                                    "ForeignDataStreamHandler5250Ex: stack trace for following error").append(TraceLogger.throwableToString(t)).toString()); //$NON-NLS-1$
                            logger
                            .err(
                                    1,
                                    t,
                                    "ForeignDataStreamHandler5250Ex: Error processing outbound data"); //$NON-NLS-1$
                        }
                        // Any Throwable while resetting or processing maps to WF0155.
                        throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE
                                .getString("WF0155")); // WF0155
                    } // try

                    // A reply goes out only when bytes were produced and the command was not 0 (or
                    // forced to 0 for the write-event opcodes).
                    if ((null != buf) && (!no_response)) {
                        GenericInputBufferWriter gibw = new GenericInputBufferWriter(buf);
                        if (TraceLogger.DBG) {
                            logger.dbg(1, "ForeignDataStreamHandler5250Ex: Send command response to host"); //$NON-NLS-1$
                            logger.dbg(
                                    5,
                                    new StringBuffer(
                                    "ForeignDataStreamHandler5250Ex: gibw buffer: ").append(gibw.toString()).toString()); //$NON-NLS-1$
                        }
                        /*
                         * Send data back to host
                         */
                        WFConnection connection = wfclient.getConnection();
                        // The reply carries the same opcode the host buffer arrived with.
                        connection.putExtended5250Data(gibw, opcode, empty_bytes);
                    } // if
                    // The state stays 1 on this path, so browser input is skipped until a later
                    // stream renders a page.
                    return;

                } // default
                }
            } // if (hsri != null)
            else {
                // No rendering interaction available
                logger.err(1, "ForeignDataStreamHandler5250Ex: Transformation object not found");
                throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0156")); // WF0156
            } // else
        } // if (31 == datatype)
    } // method

    /**
     * Handles input requests from the browser and sends them to the host.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void handleBrowserData(int datatype, WFClient wfclient, HttpServletRequest request) throws WFConnectionException,
    WebfacingInternalException, IOException {
        ITraceLogger logger = wfclient.getTraceLogger();
        // Only datatype 31 is handled; other datatypes return without touching the request.
        if (31 == datatype) {
            // State 1 means no rendered page is waiting for input, so the request is ignored.
            if (1 != wfclient.getState()) {
                ISystemScreenRenderingInteraction hsri = (ISystemScreenRenderingInteraction) wfclient.getScreenRenderingInteraction();
                // Kept if the container is missing or throws, e.g. a null container makes
                // getOpcode throw, the catch logs it and -13 is sent.
                byte return_opcode = -13;
                try {
                    return_opcode = wfclient.getHtmlOutputContainer().getOpcode();
                } catch (Throwable t) {
                    if (TraceLogger.DBG) {
                        logger.err(
                                3,
                                new StringBuffer(
                                "ForeignDataStreamHandler5250Ex: Error getting return_opcode. \n").append(t).toString()); //$NON-NLS-1$
                    }
                }
                /*
                 * *** Process binary inbound datastream.
                 */
                byte[] buf = null;

                if (TraceLogger.DBG) {
                    logger.dbg(1, "ForeignDataStreamHandler5250Ex: get inbound data"); //$NON-NLS-1$
                }
                try {
                    // Each request parameter is applied to the interaction before the inbound
                    // bytes are built; a failure only skips that setting.
                    String as400PropertyRequest = request.getParameter("AUTOPUSH"); //$NON-NLS-1$
                    if (as400PropertyRequest != null) {
                        hsri.setAUTOPUSH(as400PropertyRequest);
                    }
                } catch (Throwable e) {
                    // do not set auto push.
                }
                try {
                    String as400PropertyRequest =  request.getParameter("LAYERGUESS"); //$NON-NLS-1$
                    if (as400PropertyRequest != null) {
                        hsri.setLAYERGUESS(as400PropertyRequest);
                    }
                } catch (Throwable e) {
                    // do not set layerguess.
                }

                // The interaction turns the submitted request into the inbound byte buffer for the
                // host.
                buf = hsri.getInboundDataStream(request);
                // Null or zero-length means there is nothing to send, so the current screen is
                // shown again instead.
                if ((null != buf) && (buf.length > 0)) {
                    GenericInputBufferWriter gibw = new GenericInputBufferWriter(buf);
                    if (TraceLogger.DBG) {
                        logger.dbg(2, "ForeignDataStreamHandler5250Ex: send inbound data to host"); //$NON-NLS-1$
                        logger.dbg(
                                5,
                                new StringBuffer(
                                "ForeignDataStreamHandler5250Ex: gibw buffer: ").append(gibw.toString()).toString()); //$NON-NLS-1$
                    }

                    // Sends with the opcode saved from the last rendered screen, so the host gets
                    // input tagged to the screen it answers.
                    wfclient.getConnection().putExtended5250Data(gibw, return_opcode, empty_bytes);
                    // Clearing the container and returning to state 1 makes further browser
                    // requests be skipped until the host sends the next screen.
                    wfclient.setHtmlOutputContainer(null);
                    wfclient.resetState(1);
                } // if
                else {
                    // Do not send empty host data. Re-render the screen
                    try {
                        // Same license check as rendering; a failure here also becomes WF0154.
                        RuntimeEnablement.isLicenseEnabled(wfclient, true);
                        if (TraceLogger.DBG) {
                            logger.dbg(1, "ForeignDataStreamHandler5250Ex: re-rendering outbound stream"); //$NON-NLS-1$
                        }
                        // Renders from the interaction's current presentation space, not from a
                        // host stream, and reuses the RLTB flag saved at the first render.
                        String html = hsri.renderECLPS();
                        wfclient.getHtmlOutputContainer().saveHTML(html,
                                wfclient.getHtmlOutputContainer().isRLTB());
                    } catch (Throwable t) {
                        if (TraceLogger.ERR) {
                            logger
                            .err(
                                    5,
                                    new StringBuffer(
                                    "ForeignDataStreamHandler5250Ex: stack trace for following error").append(TraceLogger.throwableToString(t)).toString()); //$NON-NLS-1$
                            logger
                            .err(
                                    1,
                                    t,
                                    "ForeignDataStreamHandler5250Ex: error rerendering 5250 data"); //$NON-NLS-1$
                        }
                        throw new WebfacingInternalException(WebfacingConstants.RUNTIME_MRI_BUNDLE.getString("WF0154")); // WF0154
                    } // try/catch
                    // Back to state 2 so the browser can submit again against the re-rendered
                    // page.
                    wfclient.setState(2);
                    wfclient.setForward("systempagebuilder"); //$NON-NLS-1$  
                } // else
            } // if
            else {
                if (TraceLogger.DBG) {
                    logger.dbg(1, "ForeignDataStreamHandler5250Ex: skipping inbound data"); //$NON-NLS-1$
                }
            } // else
        } // if
    } // handleBrowserData

    /**
     * Returns the AID keys for a client, building the shared base set on first use from the
     * resource conf/systemscreens.keys or from built-in defaults, then cloning it per client. Each
     * resource line that is not blank and does not start with '#' or ';' reads key=name,label,
     * e.g. "01 = pf1, F1" gives key "01", name "pf1", label "F1". The built-in set is used when
     * the resource is absent or reading throws.
     */
    private Collection getKeys(WFClient wfclient) {
        // _keys is read once into a local; the loading branch runs only while the cache is still
        // empty.
        Collection rv = _keys; // local copy
        if (null == rv) {
            boolean processed = false;
            InputStream instream = null;
            try {
                ClassLoader myClassLoader = this.getClass().getClassLoader();
                // getClassLoader returns null for a class loaded by the bootstrap loader, so the
                // system loader is used then.
                if (null == myClassLoader) {
                    myClassLoader = ClassLoader.getSystemClassLoader();
                }
                instream = myClassLoader.getResourceAsStream("conf/systemscreens.keys");  
                if (instream != null) {
                    InputStreamReader isr = new InputStreamReader(instream);
                    LineNumberReader lnr = new LineNumberReader(isr);
                    String line = lnr.readLine();
                    while (null != line) {
                        if (null != line) {
                            line = line.trim();
                            if (line.length() > 0 && '#' != line.charAt(0) && ';' != line.charAt(0)) {
                                int index = line.indexOf("="); //$NON-NLS-1$
                                // index > 0 needs at least one character before '=', so a line
                                // such as "=pf1,F1" is skipped.
                                if (index > 0) {
                                    String key = line.substring(0, index).trim();
                                    line = line.substring(index + 1).trim();
                                    // Only the first comma splits, so in "pf1, a, b" the name is
                                    // "pf1" and the label is "a, b".
                                    index = line.indexOf(","); //$NON-NLS-1$
                                    if (index > 0) {
                                        String name = line.substring(0, index).trim();
                                        String label = line.substring(index + 1).trim();
                                        rv = addKey(key, name, label, rv, wfclient);
                                    }
                                }
                            }
                        }
                        line = lnr.readLine();
                    } // while
                    // Set after the whole file is read, even if no line matched.
                    processed = true;
                }
            } catch (Throwable e) {
                // Keys parsed before the failure are discarded, so the defaults below start from
                // an empty collection.
                processed = false;
                rv = null;
            } finally {
                if (null != instream) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        // we are done
                    }
                }
                // Also reached when the resource is absent, since processed stays false then.
                if (!processed) {
                    // Append key information
                    rv = addKey("ENTER", "enter", "Enter", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("01", "pf1", "F1", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("02", "pf2", "F2", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("03", "pf3", "F3", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("04", "pf4", "F4", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("05", "pf5", "F5", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("06", "pf6", "F6", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("07", "pf7", "F7", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("08", "pf8", "F8", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("09", "pf9", "F9", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("10", "pf10", "F10", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("11", "pf11", "F11", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("12", "pf12", "F12", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("13", "pf13", "F13", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("14", "pf14", "F14", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("15", "pf15", "F15", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("16", "pf16", "F16", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("17", "pf17", "F17", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("18", "pf18", "F18", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("19", "pf19", "F19", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("20", "pf20", "F20", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("21", "pf21", "F21", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("22", "pf22", "F22", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("23", "pf23", "F23", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("24", "pf24", "F24", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HELP", "help", "Help", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("PAGEUP", "pageup", "PAGEUP", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("PAGEDOWN", "pagedn", "PAGEDOWN", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("PRINT", "print", "Print", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("CLEAR", "clear", "Clear", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HSRFIELDEXIT", "fldext", "FLDEXT", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HSRFIELDPLUS", "field+", "FIELD+", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HSRFIELDMINUS", "field-", "FIELD-", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HOME", "home", "HOME", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                    rv = addKey("HSRALTVIEW", "altview", "ALTVIEW", rv, wfclient); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // Cached for every later call and every client.
            _keys = rv;
        }

        String uniqueid = wfclient.getUniqueId();
        // A client whose id equals default_id gets the shared objects, whose URIs addKey already
        // built with that id.
        if (!default_id.equals(uniqueid)) {
            try { // copy each key for this client
                int size = ((Vector) _keys).size();
                rv = new Vector(size);
                for (int i = 0; i < size; ++i) {
                    // Cloning lets setupURI build this client's URIs without changing the shared
                    // cached keys.
                    HSRAIDKey k = (HSRAIDKey) ((HSRAIDKey) ((Vector) _keys).get(i)).clone();
                    k.setupURI(uniqueid);
                    rv.add(k);
                }
            } catch (Throwable e) {
                // use single copy of keys
            }
        }

        return rv;
    }

    /**
     * Wraps one key in an HSRAIDKey and appends it, creating the Vector on first use; the 35
     * defaults exceed the initial capacity of 30. Label is first looked up as a bundle key and
     * kept as given if the lookup throws. When construction or adding fails, the error is printed
     * to System.err and the collection returns unchanged, possibly still null.
     */
    private Collection addKey(String key, String name, String label, Collection collection, WFClient wfclient) {
        try {
            label = WebfacingConstants.RUNTIME_MRI_BUNDLE.getString(label);
        } catch (Throwable t) {
            // no punishment -- just leave as-is
        }
        try { // be robust
            HSRAIDKey k = new HSRAIDKey(key, label, name);
            k.setupURI(ForeignDataStreamHandler5250Ex.default_id);
            if (null == collection) {
                collection = new Vector(30);
            }
            collection.add(k);
        } catch (Throwable t) {
            // no punishment -- it is hard to recover from this case
            System.err.println(t);
        }
        return collection;
    }
}
