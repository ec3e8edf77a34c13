/*
 * Checks the text forms of 5250 command bytes, opcodes and whole data streams, for known and
 * unknown values.
 */
package com.ibm.etools.iseries.webfacing.systemscreens;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Interpret5250Test
{
	@Test
	public void commandsKnownAndUnknown()
	{
		assertEquals("WRITE TO DISPLAY(11)", Interpret5250Command.toString((byte) 0x11));
		assertEquals("WRITE STRUCTURED FIELD(f3)", Interpret5250Command.toString((byte) 0xF3));
		assertEquals("05", Interpret5250Command.toString((byte) 0x05));
	}

	@Test
	public void opcodesKnownAndUnknown()
	{
		assertEquals("Put-Get(f3)", Interpret5250Opcode.toString((byte) 0xF3));
		assertEquals("07", Interpret5250Opcode.toString((byte) 0x07));
	}

	@Test
	public void datastreamListsEachCommandAfterItsEscape()
	{
		// Each 0x04 escape starts an entry headed by the index of its command byte: 04 40 04 11 00
		// 08 04 99 gives entries at 1, 3 and 7, with null for the unknown 99. A stream without an
		// escape, or an escape at the very end, adds nothing.
		assertEquals("\n[1] 40 CLEAR UNIT\n[3] 11 WRITE TO DISPLAY\n[7] 99 null",
				Interpret5250Datastream.toString(new byte[] {0x04, 0x40, 0x04, 0x11, 0x00, 0x08, 0x04, (byte) 0x99}));
		assertEquals("", Interpret5250Datastream.toString(new byte[] {0x11, 0x01}));
		assertEquals("\n[1] 40 CLEAR UNIT", Interpret5250Datastream.toString(new byte[] {0x04, 0x40, 0x04}));
	}
}
