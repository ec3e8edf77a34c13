/*
 * Stand-in for the 5250 presentation space of Arabic and Hebrew code pages in the host access class
 * library. This stand-in never turns the screen to right-to-left, top-to-bottom.
 */
package com.ibm.eNetwork.ECL.tn5250.bidi;

import com.ibm.eNetwork.ECL.tn5250.PS5250;

public class PS5250BIDI extends PS5250 {
	public boolean isCHECKRLTB() {
		return false;
	}
}
