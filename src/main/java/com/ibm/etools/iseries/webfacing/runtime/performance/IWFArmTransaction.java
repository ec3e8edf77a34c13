/*
 * Contract for ARM transaction tracking: transaction ids choose which transaction start and stop
 * act on. Status codes index PRINT_STATUS.
 */
package com.ibm.etools.iseries.webfacing.runtime.performance;

import com.ibm.as400ad.webfacing.runtime.controller.WFClient;

public interface IWFArmTransaction
{
	public static final String copyRight = new String("(c) Copyright Example Vendor Inc. 2006, all rights reserved");
	/**
	 * Constants to be used to set status
	 */
	public static final int STATUS_GOOD = 0;
	public static final int STATUS_ABORT = 1;
	public static final int STATUS_FAILED = 2;
	
	/**
	 * Indexed by the STATUS_ values, so STATUS_ABORT (1) prints "ABORT".
	 */
	public static final String[] PRINT_STATUS = {"GOOD", "ABORT", "FAILED"};
	
	/**
	 * Id of the tier 2 transaction
	 */
	public static final int TIER2_TRANSACTION_ID = 1;
	
	/**
	 * Id of the communication transaction
	 */
	public static final int COMM_TRANSACTION_ID = 2;
	
	public static final String DEFAULT_ARM_TXFACTORY = "org.opengroup.arm40.transaction.ArmTransactionFactory";
	/**
	 * Class name loaded when neither the application properties nor the system property name a
	 * factory.
	 */
	public static final String WLM_TXFACTORY = "com.ibm.wlm.arm40SDK.transaction.Arm40TransactionFactory";
	/**
	 * Expected to be called before start, so the client and session are known when a transaction
	 * begins.
	 */
	public void InitTransaction(WFClient wfclient, String session_id);
	public void start(int trans_id);
	public void stop(int trans_id, int status);

}
