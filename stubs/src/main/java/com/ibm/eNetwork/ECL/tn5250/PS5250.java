/*
 * Stand-in for the 5250 presentation space of the host access class library: it tells the line of
 * an error message, which keeps input inhibited until a reset.
 */
package com.ibm.eNetwork.ECL.tn5250;

import com.ibm.eNetwork.ECL.ECLPS;

public class PS5250 extends ECLPS {
	private int msgLinePos = -1;

	/**
	 * @return the row of the error line after a WRITE ERROR CODE, or -1 when input is not inhibited
	 */
	public int getMsgLinePos() {
		return msgLinePos;
	}

	public void setMsgLinePos(int row) {
		msgLinePos = row;
	}
}
