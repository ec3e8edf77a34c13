package com.ibm.as400ad.webfacing.common;

import java.util.ResourceBundle;

/**
 * Constants of the runtime and its string helpers.
 */
public class WebfacingConstants
{
	/** The runtime's messages, WF0104 and the others. */
	public static final ResourceBundle RUNTIME_MRI_BUNDLE = ResourceBundle.getBundle("com.ibm.as400ad.webfacing.common.RuntimeMessages");

	/** Prefix of the versioned functions that ClientScript/systemscreens/KBS.js defines. */
	public static final String JS_VERSIONED_PREFIX = "wf8_";

	/** A character outside ASCII by which the browser's encoding of a page can be checked. */
	public static final char UTF8_CHECK_CHAR = '\u00e9';

	/**
	 * Replaces every occurrence of find in src.
	 */
	public static String replaceSubstring(String src, String find, String repl)
	{
		return replaceSubstring(src, find, repl, 0);
	}

	/**
	 * Replaces every occurrence of find in src at or after fromIndex; the text before it stays.
	 */
	public static String replaceSubstring(String src, String find, String repl, int fromIndex)
	{
		int index = src.indexOf(find, fromIndex);
		// An empty find would match at every index without advancing, so the source is returned
		// unchanged.
		if (index < 0 || find.length() == 0)
			return src;
		StringBuffer sb = new StringBuffer(src.length());
		int last = 0;
		while (index >= 0)
		{
			sb.append(src.substring(last, index)).append(repl);
			last = index + find.length();
			// The search resumes after the matched text, so matches never overlap and repl is
			// never rescanned: "aa" replaced by "b" in "aaa" gives "ba".
			index = src.indexOf(find, last);
		}
		sb.append(src.substring(last));
		return sb.toString();
	}
}
