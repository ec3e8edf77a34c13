/*
 * Holds the HTML generated for a host system screen and rewrites it into a fragment for the
 * WebFacing page. saveHTML stores the markup and right-to-left flag, and it must run before
 * toString or render because decompose reads that markup directly. decompose strips centering and
 * a focus call, points script and image paths at the client's URL encoding, and renames style
 * classes through a mapping cached in a static field shared by all instances. It also adds
 * CCSID-specific scripts and hidden inputs. render returns that text plus a script that sets focus
 * on load and chains key and mouse handlers on the screen table.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.common.WebfacingConstants;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.runtime.controller.WFSession;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class HtmlOutputContainer implements Serializable, IHtmlBean
{
    public final static String COPYRIGHT = new String("\u00a9 Copyright IBM Corporation 2004, 2012, all rights reserved");

	public final static String HTML_BEAN = "htmlBean";

	/**
	 * Shared by all instances; getStyleMapping fills it on first use and then reuses it, even if
	 * reading the resource failed.
	 */
	private static Properties styleMapping = null;

	private WFClient _wfclient = null;

	private WFApplication _wfapp = null;

	private String _html = null;

	private ISystemScreenRenderingInteraction _hsri = null;

	/**
	 * Copied from the rendering interaction in the constructor; decompose uses it to choose which
	 * extra scripts and inputs to add.
	 */
	private int _ccsid = 0;

	/**
	 * Default value returned by getProtocol until setProtocol is called.
	 */
	private int _protocol = 0x1d;

	private byte _opcode;

	/**
	 * Right-to-left flag from saveHTML; decompose passes it to initVIF for the bidirectional
	 * CCSIDs, and isRLTB returns it.
	 */
	private boolean _rltb = false;

	public HtmlOutputContainer(
		ISystemScreenRenderingInteraction hsri,
		WFClient wfclient,
		WFApplication wfapp)
	{
		super();
		_hsri = hsri;
		_wfclient = wfclient;
		// hsri must be non-null here; the CCSID is read only once, so later changes in the
		// interaction are not seen by this container.
		_ccsid = _hsri.getCCSID();
		_wfapp = wfapp;
	}

	/**
	 * Must be called before toString or render, since decompose starts from this markup.
	 */
	public void saveHTML(String html, boolean isRLTB)
	{
		_html = html;
		_rltb = isRLTB;
	}
	
	public String toString()
	{
		return decompose();
	}
	
	public String render(HttpServletRequest request, int delay)
	{
		String rv = toString();
	
		boolean settimeout = false;
		// The focus call is deferred by delay milliseconds only for portal clients and only when
		// the request carries isNewDisplay; otherwise it runs at once.
		if (_wfapp.getClientType() == WFApplication.CLIENTTYPE_PORTAL && request.getAttribute("isNewDisplay") != null) {
			settimeout = true;
		}

		// Example with unique id U and delay 500 in the portal case: the result is function
		// Ussetfocus(){setTimeout('Usetfocus("U")',500);...; in the other case the body is just
		// Usetfocus("U").
		rv += "<script>" + "function " + getUniqueId() + "ssetfocus(){";

		if (settimeout) {
			rv += "setTimeout('";
		}
		
		rv += getUniqueId()+	"setfocus(\"" + getUniqueId() + "\")";
		
		if (settimeout) {
			rv += "'," + delay + ")";
		}

		String jsPrefix = WebfacingConstants.JS_VERSIONED_PREFIX;

		// Ussetfocus is added to window.onload so focus is set after the page loads. The table's
		// key, help, context-menu and click handlers are chained only when the page script's isIE
		// is true, and each existing handler is passed with its new statement to
		// addStatementToFunction.
		rv += ";}"+
		"function " + getUniqueId() + "setfocus(uniqueid){"+
		"hatsForm=null;setInitHatsFocus(\"" + getUniqueId() + "\");"+
			"}" + 

			"window.onload=" + jsPrefix + "addStatementToFunction(window.onload,'"+ getUniqueId() + "ssetfocus();',true);"+
			"var table=" + jsPrefix + "getTable(\"" +  getUniqueId() + "\");"+
			"if(isIE) {"+
			"table.onkeydown=" + jsPrefix + "addStatementToFunction(table.onkeydown,\"keydownhandlerHSR(event, '" +  getUniqueId() + "');\",true);"+
			"table.onkeypress=" + jsPrefix + "addStatementToFunction(table.onkeypress,\"keypresshandler(event);\",true);"+	
			"table.onkeyup=" + jsPrefix + "addStatementToFunction(table.onkeyup,\"keyuphandler(event);\",true);" +
			"table.onhelp=" + jsPrefix + "addStatementToFunction(table.onhelp,\"helpfunction();\",true);"+
	        "table.oncontextmenu=" + jsPrefix + "addStatementToFunction(table.oncontextmenu,\"contextfunction(event);\",true);"+
	        "table.onclick=" + jsPrefix + "addStatementToFunction(table.onclick,\"clickhandler(event);\",true);"+
			"}" + 
			"</script>"
			;
		
		return rv;
	}
	
	public int getPageId()
	{
		// The page id comes from the client and is not stored in this container.
		return _wfclient.getPageID();
	}
	
	/**
	 * Applies every rewrite again on each call and stores no result, so each toString or render
	 * call repeats the whole pass over _html.
	 */
	private String decompose()
    {
		String rv = _html;
		//remove unecessary html tags, not used by HATS client.
		int centerOpen = rv.indexOf("<CENTER>");
		int centerClose = rv.lastIndexOf("</CENTER>");

		// Uppercase tags are tried first, and lowercase ones only when an uppercase tag is
		// missing; the lowercase close tag is found by searching from the start.
		if (centerOpen < 0)
			centerOpen = rv.indexOf("<center>");
		if (centerClose < 0)
			centerClose = rv.indexOf("</center>");

		// Both tags must be found with the close after the open; otherwise the markup is left as
		// it is.
		if ((centerClose >= 0 && centerOpen >= 0) && (centerClose > centerOpen)) {
			// 8 and 9 are the lengths of the open and close tags, so "a<CENTER>b</CENTER>c"
			// becomes "abc".
			rv = rv.substring(0, centerOpen) + rv.substring(centerOpen + 8, centerClose) + rv.substring(centerClose + 9);
		}

		//remove unecessary java script, not used by HATS client.
		int beginIndex = rv.indexOf("setInitHatsFocus('");
		// Only a match after position 0 is cut. The cut runs from the call to the first semicolon
		// after it, inclusive, and only this first occurrence is targeted.
		if (beginIndex > 0) {
			int endIndex = rv.indexOf(";", beginIndex);
			if (endIndex > 0) {

				String toCut = rv.substring(beginIndex, endIndex + 1);
				rv = WebfacingConstants.replaceSubstring(rv, toCut, "", beginIndex);
			}
		}

		
		// Script and image references under common/ are redirected to the systemscreens folders,
		// prefixed with the client's URL encoding.
		rv = WebfacingConstants.replaceSubstring(rv, "language=\"javascript\" src=\"common/", "language=\"javascript\" src=\"" + _wfclient.getUrlEncoding() + "ClientScript/systemscreens/");
		rv = WebfacingConstants.replaceSubstring(rv, "common/images", _wfclient.getUrlEncoding() + "images/IBM/systemscreens");
		
		//UI improvements
		rv = WebfacingConstants.replaceSubstring(rv, "<td><tt>","<td class=\"wf_font\"><tt>");

		rv = WebfacingConstants.replaceSubstring(rv, "<tr valign=\"top\" align=\"left\">","<tr valign=\"bottom\" align=\"left\" class=\"trsytle\">");
		
		rv = WebfacingConstants.replaceSubstring(rv, "checkInput(this)\" style=\"text-decoration :underline;","checkInput(this)\" style=\"");
		
		if (rv.indexOf("HATSPROTLINK") > 0) {
			// The longer " null HATSPROTLINK" form is replaced first; if the shorter pattern ran
			// first, the word null would remain in the class attribute.
			if (rv.indexOf("null HATSPROTLINK") > 0) {
				rv = WebfacingConstants.replaceSubstring(rv, " null HATSPROTLINK\"", " wf_hsr_protlink\" tabindex=\"-1\"");
			}

			if (rv.indexOf("HATSPROTLINK") > 0) {
				rv = WebfacingConstants.replaceSubstring(rv, " HATSPROTLINK\"", " wf_hsr_protlink\" tabindex=\"-1\"");
			}
		}
		
		// KBS.js is added only when it is not referenced yet. It goes right after the env.js tag
		// when that tag exists, so it loads after env.js; otherwise it is added at the end.
		if (rv.indexOf("ClientScript/systemscreens/KBS.js") < 0)
        {
            if (rv.indexOf("ClientScript/systemscreens/env.js\"></script>") > 0)
                rv = WebfacingConstants.replaceSubstring(rv, "ClientScript/systemscreens/env.js\"></script>",
                        "ClientScript/systemscreens/env.js\"></script>\n<script type=\"text/javascript\" language=\"javascript\" src=\""
                                + _wfclient.getUrlEncoding() + "ClientScript/systemscreens/KBS.js\"></script>");
            else
                rv += "\n<script type=\"text/javascript\" language=\"javascript\" src=\""
                        + _wfclient.getUrlEncoding() + "ClientScript/systemscreens/KBS.js\"></script>";
        }

		Properties mapping = this.getStyleMapping();
		if(mapping != null)
		{
			// Keys come in the hash order of the Properties table, not in the order they were put.
			Enumeration e = mapping.keys();
			while(e.hasMoreElements()) {
				Object hatsStyleObj = e.nextElement();
				if(hatsStyleObj != null)
				{
					String hatsStyle = (String)hatsStyleObj;
					String wfStyle = mapping.getProperty(hatsStyle);
					// RH keys longer than two characters are matched as the last class token, with
					// a space before and a closing quote after, so ' RHRED"' becomes '
					// wf_ri_red"'. Other keys are matched right after class=", so class="HBLUE
					// becomes class="wpsLabelText wf_hsr wf_blue wf_field.
					if(hatsStyle.length() > 2 && hatsStyle.startsWith("RH"))//some reverse image may start with RH
						rv = WebfacingConstants.replaceSubstring(rv, " " + hatsStyle + "\"", " " + wfStyle+ "\"");
					else
					  rv = WebfacingConstants.replaceSubstring(rv, "class=\"" + hatsStyle, "class=\"" + wfStyle);	
				}
			}
		}
	

		//UI improvements

		switch (_ccsid)
		{
				// Case 420 has no break, so it gets the orientation input and then everything the
				// 424 and 803 branch adds.
				case 420 : // Arabic
					rv = "<INPUT TYPE=\"HIDDEN\" ID=\"ARABICORIENTATION\" NAME=\"ARABICORIENTATION\" VALUE=\"ltr\"/>\n"+rv;
				case 424 :
				case 803 : // Hebrew and Arabic layer
					// The hidden inputs and visualfield.js are prepended. initVIF is appended with
					// the client's unique id, "ltr", the CCSID and the RLTB flag, giving for
					// example initVIF("U","ltr",424,true,true) when _rltb is true. The hint DIV is
					// added only when the application properties turn it on.
					rv = "<INPUT TYPE=\"HIDDEN\" ID=\"LAYERGUESS\" NAME=\"LAYERGUESS\" VALUE=\""+_hsri.getLAYERGUESS()+"\"/>\n" +
						 "<script type=\"text/javascript\" language=\"javascript\" src=\""
                        + _wfclient.getUrlEncoding() + "ClientScript/systemscreens/visualfield.js\"></script>\n" +
						 "<INPUT TYPE=\"HIDDEN\" ID=\"AUTOPUSH\" NAME=\"AUTOPUSH\"  VALUE=\""+_hsri.getAUTOPUSH()+"\"/>\n"+
						 "<INPUT NAME=\"reverse\" ID=\"reverse\" TYPE='hidden' >\n"+
						 rv;
					
				     //HE and BiDi layer
					 rv += "\n<script type=\"text/javascript\" language=\"javascript\" >initVIF(\"" +
									_wfclient.getUniqueId() + "\",\"ltr\"," + _ccsid+ ","+(_rltb?"true":"false")+ ",true);</script>";
					 if (_wfapp.getWfAppProp().showBiDiHint())
						 rv += "\n<DIV dir=\"ltr\" id=\"hint\" style=\"FONT-SIZE: x-small; Z-INDEX: 1; LEFT: 1px; VISIBILITY: hidden; WIDTH: 219px; BORDER-TOP-STYLE: groove; FONT-FAMILY: serif; BORDER-RIGHT-STYLE: groove; BORDER-LEFT-STYLE: groove; POSITION: absolute; TOP: 1px; HEIGHT:107px;BACKGROUND-COLOR: #ffff80; BORDER-BOTTOM-STYLE:groove\">Field&nbsp;reverse&nbsp;-&nbsp;&quot;Alt+Numpad&nbsp;Numlock&quot;<BR>&nbsp;Auto&nbsp;field&nbsp;reverse&nbsp;-&nbsp;&quot;Alt+Numpad&nbsp;5&quot;<BR>&nbsp;Auto&nbsp;push&nbsp;-&nbsp;&quot;Alt+Numpad&nbsp;/&quot;<BR>&nbsp;Push&nbsp;on&nbsp;-&nbsp;&quot;Shift+Numpad&nbsp;Numlock&quot;<BR>&nbsp;Push&nbsp;off&nbsp;-&nbsp;&quot;Shift+Numpad&nbsp;/&quot;<BR> Screen reverse&nbsp;-&nbsp;&quot;Alt+Enter&quot;</DIV>";
					break;
		
				case 930 :
				case 933 :
				case 937 :
				case 949 :
				case 970 :
				case 954 :
				case 948 :
				case 950 :
				case 964 :
				case 942 :
				case 935 ://CCSIDs for double/single byte chars
				case 5035 :
				case 897 :
				case 1381:
				case 1383:
				case 1388:
				case 5026:
				case 1363:
				case 1386:
				case 939:
				case 953:
				case 952:
				case 943:
					// dbcs.js is prepended only when no reference to it is present, but the DBCS
					// marker comment is appended for every CCSID in this group.
					if (rv.indexOf("dbcs.js") < 0)
						rv = "\n<script type=\"text/javascript\" language=\"javascript\" src=\""
							+ _wfclient.getUrlEncoding() + "ClientScript/systemscreens/dbcs.js\">"
							+ "</script>\n" + rv;

					rv += "\n<!-- DBCS -->";

					break;
			}

			// Runs for every CCSID, including those matching no case; ccsid 937, for example, ends
			// the markup with <!-- ccsid = 937 -->.
			rv += "\n<!-- ccsid = " + _ccsid + " -->\n";

			return rv;
    }
	
	public char getUTF8CheckChar()
    {
	    return WebfacingConstants.UTF8_CHECK_CHAR;
    }

    public String getUniqueId()
    {
        return _wfclient.getUniqueId();
    }

    public void postScreenBuild()
    {
        // Clears data through a static WFSession call, so this does not go through this
        // container's client.
        WFSession.clearSessionData();
    }

    /**
     * Builds the defaults, then loads conf/systemscreens.stylemapping from the class path on top
     * of them, so entries there replace defaults with the same key and can add new keys.
     */
    private Properties getStyleMapping()
	{
		Properties rv = styleMapping;

		if(rv == null)
		{
			rv = new Properties();
			rv.put("HBLANK","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HBLUE","wpsLabelText wf_hsr wf_blue wf_field");
			rv.put("HGREEN","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HCYAN","wpsLabelText wf_hsr wf_turquoise wf_field");
			rv.put("HRED","wpsLabelText wf_hsr wf_red wf_field");
			rv.put("HMAGENTA","wpsLabelText wf_hsr wf_pink wf_field");
			rv.put("HBROWN","wpsLabelText wf_hsr wf_yellow wf_field");
			rv.put("HWHITE","wpsLabelText wf_hsr wf_white wf_field");
			rv.put("HGRAY","wpsLabelText wf_hsr wf_white wf_field");
			rv.put("HYELLOW","wpsLabelText wf_hsr wf_yellow wf_field");
			rv.put("HLBLUE","wpsLabelText wf_hsr wf_hi wf_blue wf_field");
			rv.put("HLGREEN","wpsLabelText wf_hsr wf_hi wf_default wf_field");
			rv.put("HLCYAN","wpsLabelText wf_hsr wf_hi wf_turquoise wf_field");
			rv.put("HLRED","wpsLabelText wf_hsr wf_hi wf_red wf_field");
			rv.put("HLMAGENTA","wpsLabelText wf_hsr wf_hi wf_pink wf_field");
			rv.put("HLYELLOW","wpsLabelText wf_hsr wf_hi wf_yellow wf_field");
			rv.put("HHWHITE","wpsLabelText wf_hsr wf_hi wf_white wf_field");
			rv.put("RHBLANK","wf_ri_default");
			rv.put("RHBLUE","wf_ri_blue");
			rv.put("RHGREEN","wf_ri_default");
			rv.put("RHCYAN","wf_ri_turquoise");
			rv.put("RHRED","wf_ri_red");
			rv.put("RHMAGENTA","wf_ri_pink");
			rv.put("RHBROWN","wf_ri_yellow");
			rv.put("RHWHITE","wf_ri_white");
			rv.put("RHGRAY","wf_ri_black");
			// EXTENDED CLASSES
			rv.put("HATSTABLE","wpsLabelText wf_hsr wf_default wf_field trstyle");
			rv.put("HATSTABLEHEADER","wpsLabelText wf_hsr wf_tableheader wf_hi wf_white wf_field trstyle");
			rv.put("HATSTABLEODDROW","wpsLabelText wf_hsr subfileRecord1 wf_default wf_field trstyle");
			rv.put("HATSTABLEEVENROW","wpsLabelText wf_hsr subfileRecord2 wf_default wf_field trstyle");
			rv.put("HATSDROPDOWN","wpsLabelText wf_hsr wf_default wf_field wf_dropdown");
			rv.put("HATSOPTION","wpsLabelText wf_hsr wf_default wf_field wf_option");
			rv.put("HATSLINK","wpsLabelText wf_hsr wf_link wf_default wf_field");
			rv.put("HATSBUTTON","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSCAPTION","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSBUTTONTABLECELL","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSTABLEROW","wpsLabelText wf_hsr wf_default wf_field trstyle");
			rv.put("HATSINPUT","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSCHECKBOX","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSPROTLINK","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSFIELDTABLE","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSMENUBAR","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSOPPUPITEMLINK","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSPOPUPTD","wpsLabelText wf_hsr wf_default wf_field trstyle");
			rv.put("HATSPOPUPTH","wpsLabelText wf_hsr wf_default wf_field trstyle  wdwTitleBar");
			rv.put("HATSPOPUPTR","wpsLabelText wf_hsr wf_default wf_field trstyle");
			rv.put("HATSPOPUPTABLE","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSPOPUP","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSTEXT","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSRADIOBUTTON","wpsLabelText wf_hsr wf_default wf_field");
			rv.put("HATSCAPTION","wpsLabelText wf_hsr wf_default wf_field");

			try {
	
				ClassLoader myClassLoader = getClass().getClassLoader();
				// A null class loader stands for the bootstrap loader, so the system class loader
				// is used to look up the resource instead.
				if (myClassLoader==null) myClassLoader = ClassLoader.getSystemClassLoader();
				InputStream instream = myClassLoader.getResourceAsStream("conf/systemscreens.stylemapping");
				
				if(instream != null)
				{
					rv.load(instream);
					instream.close();
				}
			}
			
			catch(Throwable e) {}
			
			finally {
				// The map is cached even when loading threw, because every Throwable is swallowed;
				// after that the resource is not read again while the class stays loaded.
				styleMapping = rv;
			}
		}

		return rv;
	}
	
	public int getProtocol()
	{
		return _protocol;
	}
	
	public void setProtocol(int protocol)
	{
		_protocol = protocol;
	}
	
	public byte getOpcode()
	{
		return _opcode;
	}
	
	public void setOpcode(byte opcode)
	{
		_opcode = opcode;
	}
	
	public boolean isInputInhibited()
	{
		// Queries the client's current rendering interaction, not the one given to the
		// constructor; that object must implement ISystemScreenRenderingInteraction or the cast
		// throws.
		return ((ISystemScreenRenderingInteraction) _wfclient.getScreenRenderingInteraction()).isInputInhibited();
	}
	
	public boolean isRLTB() 
	{
		return _rltb;
	}
}
