package com.ibm.etools.iseries.webfacing.systemscreens;

import com.ibm.as400ad.webfacing.common.IPluginDetector;

/***************************************************************************
 * Detects whether the system screens plugin is available
 */
public class SystemScreensDetector implements IPluginDetector {

	public boolean isThere() {
		return true;
	}
}
