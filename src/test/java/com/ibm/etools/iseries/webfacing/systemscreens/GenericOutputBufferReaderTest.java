/*
 * Builds byte streams by hand and reads them with GenericOutputBufferReader. It checks how each
 * data type lays out its header, which code page is taken and what toString reports. Every stream
 * ends in the same data bytes 04 11 00, so length is always 3.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GenericOutputBufferReaderTest
{
	/**
	 * Writes the ints, then the opcode and two zero bytes unless opcode is negative, the code page
	 * int unless it is 0, skip zero bytes, and finally the data.
	 */
	private static GenericOutputBufferReader read(int datatype, int[] ints, int opcode, int skip, int codepage) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < ints.length; i++)
			out.writeInt(ints[i]);
		if (opcode >= 0)
			out.write(new byte[] {(byte) opcode, 0, 0});
		if (codepage != 0)
			out.writeInt(codepage);
		out.write(new byte[skip]);
		out.write(new byte[] {0x04, 0x11, 0x00});
		return new GenericOutputBufferReader(datatype, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void type29HasTheCodePageThenData() throws Exception
	{
		GenericOutputBufferReader gobr = read(29, new int[0], -1, 0, 500);
		assertEquals(500, gobr.getCodepage());
		assertEquals(3, gobr.length());
		assertEquals(0x11, gobr.getByte(1));
		assertEquals("cp=500, len=3, data= 04 11 00", gobr.toString());
	}

	@Test
	public void type31HeaderAndLongerHeader() throws Exception
	{
		// 15 equals the bytes written before the data here: two ints, three opcode bytes and the
		// code page int. 17 adds the two skip bytes, which toString lists as skipped.
		GenericOutputBufferReader gobr = read(31, new int[] {15, 0}, 0xF3, 0, 273);
		assertEquals((byte) 0xF3, gobr.getOpcode());
		assertEquals(273, gobr.getCodepage());
		assertEquals("cp=273, len=3, opcode=f3, data= 04 11 00", gobr.toString());
		gobr = read(31, new int[] {17, 1}, 0xF2, 2, 37);
		assertEquals("cp=37, len=3, opcode=f2, skipped= 00 00, data= 04 11 00", gobr.toString());
	}

	@Test
	public void codePageRules() throws Exception
	{
		// 31 and 28672 fall back to 37 while 28671 is kept; 0x101B5 gives 437 and 0x10000 gives
		// 37.
		assertEquals(37, read(29, new int[0], -1, 0, 31).getCodepage());
		assertEquals(37, read(29, new int[0], -1, 0, 28672).getCodepage());
		assertEquals(28671, read(29, new int[0], -1, 0, 28671).getCodepage());
		assertEquals(437, read(29, new int[0], -1, 0, 0x101B5).getCodepage());
		assertEquals(37, read(29, new int[0], -1, 0, 0x10000).getCodepage());
		GenericOutputBufferReader gobr = read(29, new int[0], -1, 0, 500);
		// For type 29 the code page from the stream wins over setCodepage. Type 34 has no code
		// page in its stream, so it starts at 37 and takes the set value.
		gobr.setCodepage(273);
		assertEquals(500, gobr.getCodepage());
		gobr = read(34, new int[0], -1, 0, 0);
		assertEquals(37, gobr.getCodepage());
		gobr.setCodepage(273);
		assertEquals(273, gobr.getCodepage());
	}
}
