/*
 * Stand-in for a request metrics entry of the application server: with no request metrics on
 * here, it has no ARM transaction and no correlator.
 */
package com.ibm.websphere.pmi.reqmetrics;

public class PmiRmArmTx {
	public Object getArmTransaction() {
		return null;
	}

	public byte[] getCorrelatorBytes() {
		return null;
	}
}
