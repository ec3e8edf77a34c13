package com.ibm.etools.iseries.webfacing.runtime.host.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the class-path resource wfhats.xml that a linked project ships: the context root named by
 * the wfContextRoot attribute of its app element.
 */
public class WFHatsXmlParser
{
	public static final String WFHATS_XML = "wfhats.xml";

	private boolean exists = false;
	private Document document = null;

	private WFHatsXmlParser()
	{
		InputStream in = getClass().getClassLoader().getResourceAsStream(WFHATS_XML);
		if (in != null)
		{
			exists = true;
			try
			{
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				in.close();
			}
			catch (Exception e)
			{
				// A resource that does not parse still counts as existing, but not as well formed.
				document = null;
			}
		}
	}

	/**
	 * Each call reads and parses the resource anew.
	 */
	public static WFHatsXmlParser getInstance()
	{
		return new WFHatsXmlParser();
	}

	public boolean isFileExist()
	{
		return exists;
	}

	public boolean isFileWellFormed()
	{
		return document != null;
	}

	/**
	 * @return the wfContextRoot of the first app element, or null when there is none
	 */
	public String getWfhatsAppWfContextRoot()
	{
		// Needs a well-formed file: document is null otherwise.
		Element app = (Element) document.getElementsByTagName("app").item(0);
		// An app element without the attribute gives null, not an empty string.
		return app == null || !app.hasAttribute("wfContextRoot") ? null : app.getAttribute("wfContextRoot");
	}
}
