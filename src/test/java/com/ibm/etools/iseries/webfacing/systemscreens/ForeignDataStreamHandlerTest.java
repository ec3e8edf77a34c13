package com.ibm.etools.iseries.webfacing.systemscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.as400ad.webfacing.runtime.controller.WFApplication;
import com.ibm.as400ad.webfacing.runtime.controller.WFClient;
import com.ibm.etools.iseries.webfacing.runtime.host.core.WFConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import stubs.HostStandIn;

public class ForeignDataStreamHandlerTest
{
	/**
	 * A data stream of the type with code page 37 whose first command is command; under 31 the
	 * header carries opcode Put-Get.
	 */
	private static DataInputStream stream(int datatype, int command) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (datatype == 31)
		{
			// The type 31 header is 15, then 0, then opcode 0xF3 and two zero bytes; in both types
			// the code page follows.
			out.writeInt(15);
			out.writeInt(0);
			out.write(new byte[] {(byte) 0xF3, 0, 0});
		}
		out.writeInt(37);
		// 0x04 is the escape that comes before each command byte.
		out.write(new byte[] {0x04, (byte) command});
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void command0x83IsAnsweredToTheHostNotRendered() throws Exception
	{
		int[] datatypes = {29, 31};
		for (int i = 0; i < datatypes.length; i++)
		{
			HostStandIn host = new HostStandIn(0, datatypes[i]);
			new Thread(host).start();
			WFClient wfclient = new WFClient("test", "", new WFConnection("localhost", host.getPort(), "CALL PGM(HELLO)"));
			try
			{
				// Passes null to the handler's constructor; afterwards the client must have no
				// HTML container and be in state 1.
				new ForeignDataStreamHandler(null).handleDataStream(datatypes[i], wfclient, new WFApplication(), stream(datatypes[i], 0x83));
				assertNull(wfclient.getHtmlOutputContainer());
				assertEquals(1, wfclient.getState());
			}
			finally
			{
				wfclient.logoff();
				host.close();
			}
		}
	}
}
