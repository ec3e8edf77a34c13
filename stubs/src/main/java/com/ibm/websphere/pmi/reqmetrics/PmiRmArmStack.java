/*
 * Stand-in for the application server's request metrics, which are not on here: the thread's entry
 * carries no ARM transaction.
 */
package com.ibm.websphere.pmi.reqmetrics;

public class PmiRmArmStack {
	private static final ThreadLocal entries = new ThreadLocal() {
		protected Object initialValue() {
			return new PmiRmArmTx();
		}
	};

	public static PmiRmArmTx peekTransaction() {
		return (PmiRmArmTx) entries.get();
	}
}
