package com.ibm.etools.iseries.webfacing.runtime.platform;

import java.io.Serializable;

import javax.servlet.ServletRequest;

/**
 * Implementations are Serializable, so each one's fields must serialize too. The string and
 * numeric levels pair up: J2EE12 with 120, J2EE13 with 130, so numeric comparisons order levels.
 */
public interface J2eeLevel extends Serializable {
	/**
	 * Built with new String, so this is a distinct object rather than the interned literal.
	 */
	public static final String COPYRIGHT =
		new String("(c) Copyright IBM Corporation 2002-2004, all rights reserved.");

	/**
	 * J2EE 1.2 level constant
	 */
	public static final String J2EE12 = "J2EE12";

	/**
	 * J2EE 1.3 level constant
	 */
	public static final String J2EE13 = "J2EE13";

	/**
	 * J2EE 1.2 numeric level
	 */
	public static final int J2EE12Numeric = 120;

	/**
	 * J2EE 1.3 numeric level
	 */
	public static final int J2EE13Numeric = 130;

	/**
	 * Sets the character encoding on the given request.
	 */
	public void wfSetCharacterEncoding(ServletRequest request);

	/**
	 * Returns the J2EE level the application is hosted on.
	 */
	public String getJ2EELevel();

	/**
	 * Returns the J2EE level the application is hosted on as a number.  For instance, J2EE 1.3 is
	 * 130, 1.2 is 120.
	 */
	public int getJ2EELevelNumeric();
}
