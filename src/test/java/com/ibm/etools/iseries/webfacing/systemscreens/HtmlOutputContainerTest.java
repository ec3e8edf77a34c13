/*
 * Builds an HtmlOutputContainer from a saved HTML fragment for a chosen session code page and
 * checks the markup that toString and render produce. container sets the code page through
 * SESSION_CODE_PAGE, loads application properties from a fake context with no parameters, and uses
 * client context /ctx, which shows up in the script paths. It keeps the WFApplication in a field
 * so a test can switch its client type and render the same container again.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.runtime.controller.Fakes;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class HtmlOutputContainerTest
{
	private WFApplication wfapp;

	private HtmlOutputContainer container(int ccsid, String html) throws Exception
	{
		Properties p = new Properties();
		p.put("SESSION_CODE_PAGE", Integer.toString(ccsid));
		wfapp = new WFApplication();
		wfapp.setWfAppProp(WFAppProperties.getWFAppProperties(Fakes.context("t", new HashMap(), "/", new ArrayList())));
		HtmlOutputContainer hoc = new HtmlOutputContainer(new SystemScreenRenderingInteraction(p, null), new WFClient("test", "/ctx", null), wfapp);
		hoc.saveHTML(html, false);
		return hoc;
	}

	private static int count(String s, String part)
	{
		// split with limit -1 keeps trailing empty parts, so a match at the very end still counts,
		// and quote makes part literal. For example, count("a.b.", ".") splits into a, b and an
		// empty part, giving 2.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void decomposeCutsCenterAndFocusAndMapsStyles() throws Exception
	{
		String rv = container(37, "<p>x</p><CENTER><span class=\"HBLUE\">a</span><span class=\"x RHRED\">b</span></CENTER>"
				+ "<script>setInitHatsFocus('SCREEN');go();</script><td><tt>").toString();
		// CENTER tags and setInitHatsFocus calls are cut while the rest of the script stays. HBLUE
		// becomes wpsLabelText wf_hsr wf_blue wf_field, and RHRED becomes wf_ri_red with the other
		// classes kept. td gets wf_font, and the KBS.js script and the ccsid comment close the
		// output.
		assertFalse(rv, rv.contains("CENTER"));
		assertFalse(rv, rv.contains("setInitHatsFocus('"));
		assertTrue(rv, rv.contains("<script>go();</script>"));
		assertTrue(rv, rv.contains("class=\"wpsLabelText wf_hsr wf_blue wf_field\">a"));
		assertTrue(rv, rv.contains("class=\"x wf_ri_red\">b"));
		assertTrue(rv, rv.contains("<td class=\"wf_font\"><tt>"));
		assertTrue(rv, rv.endsWith("src=\"/ctx/webfacing/ClientScript/systemscreens/KBS.js\"></script>\n<!-- ccsid = 37 -->\n"));
	}

	@Test
	public void kbsIsAddedOnceAfterEnv() throws Exception
	{
		String rv = container(37, "<script src=\"common/ClientScript/systemscreens/env.js\"></script><p>x</p>").toString();
		assertEquals(1, count(rv, "ClientScript/systemscreens/KBS.js"));
		// KBS.js goes right after the env.js script and before the content; an existing KBS.js
		// script is not added a second time.
		assertTrue(rv, rv.indexOf("env.js") < rv.indexOf("KBS.js") && rv.indexOf("KBS.js") < rv.indexOf("<p>x"));
		rv = container(37, "<script src=\"/ctx/webfacing/ClientScript/systemscreens/KBS.js\"></script>").toString();
		assertEquals(1, count(rv, "KBS.js"));
	}

	@Test
	public void codePagesAddTheirBlocks() throws Exception
	{
		// 930 puts the dbcs.js script first and adds a DBCS marker. 420 adds the ARABICORIENTATION
		// input ahead of the content, plus LAYERGUESS and initVIF. 424 gets initVIF only.
		String rv = container(930, "<p>x</p>").toString();
		assertTrue(rv, rv.startsWith("\n<script type=\"text/javascript\" language=\"javascript\" src=\"/ctx/webfacing/ClientScript/systemscreens/dbcs.js\">"));
		assertTrue(rv, rv.contains("<!-- DBCS -->"));
		rv = container(420, "<p>x</p>").toString();
		assertTrue(rv, rv.contains("<INPUT TYPE=\"HIDDEN\" ID=\"ARABICORIENTATION\" NAME=\"ARABICORIENTATION\" VALUE=\"ltr\"/>\n<p>x</p>"));
		assertTrue(rv, rv.contains("ID=\"LAYERGUESS\" NAME=\"LAYERGUESS\" VALUE=\"false\""));
		assertTrue(rv, rv.contains("initVIF(\"SCREEN\",\"ltr\",420,false,true);"));
		rv = container(424, "<p>x</p>").toString();
		assertFalse(rv, rv.contains("ARABICORIENTATION"));
		assertTrue(rv, rv.contains("initVIF(\"SCREEN\",\"ltr\",424,"));
		assertFalse(rv, rv.contains("DBCS"));
	}

	@Test
	public void renderDefersFocusOnlyForANewPortalDisplay() throws Exception
	{
		HtmlOutputContainer hoc = container(37, "<p>x</p>");
		Map attributes = new HashMap();
		attributes.put("isNewDisplay", "true");
		String direct = "function SCREENssetfocus(){SCREENsetfocus(\"SCREEN\");}";
		// The 300 passed to render is the setTimeout delay. Focus is deferred only when the client
		// type is portal and isNewDisplay is true; the first two renders each lack one of these
		// and keep the direct call.
		assertTrue(hoc.render(Fakes.request(new HashMap(), attributes), 300).contains(direct));
		wfapp.setClientType(WFApplication.CLIENTTYPE_PORTAL);
		assertTrue(hoc.render(Fakes.request(new HashMap(), new HashMap()), 300).contains(direct));
		String rv = hoc.render(Fakes.request(new HashMap(), attributes), 300);
		assertTrue(rv, rv.contains("function SCREENssetfocus(){setTimeout('SCREENsetfocus(\"SCREEN\")',300);}"));
		assertTrue(rv, rv.contains("window.onload=wf8_addStatementToFunction(window.onload,'SCREENssetfocus();',true);"));
	}
}
