package com.ibm.as400ad.webfacing.runtime.dhtmlview;

import java.io.Serializable;

/**
 * A command key override of web.xml that applies only while the key is active on the page.
 */
public class CmdKeyOverride implements Serializable
{
	private int keyNumber;
	private String keyName;
	private String action;
	private String uri;
	private String target;
	private String label;
	private boolean pageOverride;

	/**
	 * All values are kept as given; no argument is checked.
	 */
	public CmdKeyOverride(int keyNumber, String keyName, String action, String uri, String target, String label, boolean pageOverride)
	{
		this.keyNumber = keyNumber;
		this.keyName = keyName;
		this.action = action;
		this.uri = uri;
		this.target = target;
		this.label = label;
		this.pageOverride = pageOverride;
	}
}
