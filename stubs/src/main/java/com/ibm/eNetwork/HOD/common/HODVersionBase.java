/*
 * Stand-in for the version information of the host access class library.
 */
package com.ibm.eNetwork.HOD.common;

public class HODVersionBase {
	public static String getECLVersion() {
		return "5250 screen renderer stand-in";
	}
}
