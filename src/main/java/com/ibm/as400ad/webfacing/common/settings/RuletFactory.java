package com.ibm.as400ad.webfacing.common.settings;

import org.w3c.dom.Document;

/**
 * Holds the runtime's rules document.
 */
public class RuletFactory
{
	/** Class-path resource of the runtime rules. */
	public static final String RUNTIME_RULES = "conf/runtime.rules.xml";

	private Document rules;

	/**
	 * The document is kept by reference, not copied.
	 */
	public RuletFactory(Document rules)
	{
		this.rules = rules;
	}
}
