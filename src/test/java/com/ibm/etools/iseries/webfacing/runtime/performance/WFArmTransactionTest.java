/*
 * Checks the ARM transaction that WFApplication creates when WFARMSUPPORT is true, by reading the
 * lines it prints to System.out. setUp initialises an application on a fake context and starts the
 * transaction for client test and session S1. Only then does it redirect System.out, so the buffer
 * holds just what each test triggers; tearDown restores the stream.
 */
package com.ibm.etools.iseries.webfacing.runtime.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.as400ad.webfacing.common.WFAppProperties;
import com.ibm.as400ad.webfacing.runtime.controller.Fakes;
import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.as400ad.webfacing.util.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WFArmTransactionTest
{
	private PrintStream before;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private IWFArmTransaction tx;

	@Before
	public void setUp() throws Exception
	{
		Map params = new HashMap();
		params.put(WFAppProperties.WFARMSUPPORT, "true");
		WFApplication wfapp = new WFApplication();
		wfapp.init(Fakes.context("arm", params, System.getProperty("java.io.tmpdir"), new ArrayList()));
		tx = wfapp.getTransaction();
		tx.InitTransaction(new WFClient("test", "", null), "S1");
		before = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(before);
	}

	@Test
	public void startAndStopOfTheTier2TransactionAreReported()
	{
		tx.start(IWFArmTransaction.TIER2_TRANSACTION_ID);
		tx.stop(IWFArmTransaction.TIER2_TRANSACTION_ID, IWFArmTransaction.STATUS_FAILED);
		String line = out.toString();
		// A FAILED stop prints one line with the application, transaction, status and elapsed ms,
		// ending in the session id.
		assertTrue(line, line.startsWith("ARM: application=WebFacing Runtime transaction=WFRuntime status=FAILED ms="));
		assertTrue(line, line.trim().endsWith("SessionID=S1"));
	}

	@Test
	public void debugTracingBeforeInitTransactionDoesNotAbortTheConstructor() throws Exception
	{
		Map params = new HashMap();
		params.put(WFAppProperties.WFARMSUPPORT, "true");
		WFApplication wfapp = new WFApplication();
		// DBG is static, so it is reset in finally to keep tracing off for other tests. init must
		// still produce a transaction while tracing runs before InitTransaction.
		TraceLogger.DBG = true;
		try
		{
			wfapp.init(Fakes.context("arm", params, System.getProperty("java.io.tmpdir"), new ArrayList()));
		}
		finally
		{
			TraceLogger.DBG = false;
		}
		assertNotNull(wfapp.getTransaction());
	}

	@Test
	public void blockedTimeIsMeasuredAndUnblockWithoutBlockDoesNothing() throws Exception
	{
		WFArmTransaction arm = (WFArmTransaction) tx;
		arm.start(IWFArmTransaction.TIER2_TRANSACTION_ID);
		// An unblock with no block before it must not add any blocked time.
		arm.unblock(IWFArmTransaction.TIER2_TRANSACTION_ID);
		arm.block(IWFArmTransaction.TIER2_TRANSACTION_ID);
		// The 50 ms sleep between block and unblock sets the lower bound, so blockedms must fall
		// between 50 and 999.
		Thread.sleep(50);
		arm.unblock(IWFArmTransaction.TIER2_TRANSACTION_ID);
		// This second unblock finds no open block and must change nothing.
		arm.unblock(IWFArmTransaction.TIER2_TRANSACTION_ID);
		arm.stop(IWFArmTransaction.TIER2_TRANSACTION_ID, IWFArmTransaction.STATUS_GOOD);
		Matcher m = Pattern.compile("status=GOOD ms=(\\d+) blockedms=(\\d+)").matcher(out.toString());
		assertTrue(out.toString(), m.find());
		assertTrue(Integer.parseInt(m.group(2)) >= 50);
		assertTrue(Integer.parseInt(m.group(2)) < 1000);
		// start, block and unblock must print nothing; only stop writes a line.
		assertEquals(1, out.toString().split("\n").length);
	}
}
