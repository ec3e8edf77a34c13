/*
 * Stand-in for the 5250 screen renderer of the host access class library. It keeps a 24x80
 * presentation space, applies the commands of outbound data streams to it (CLEAR UNIT, WRITE TO
 * DISPLAY with the orders SBA, IC and SF, text and attributes, WRITE ERROR CODE), renders it as an
 * HTML table with an input element per input field, answers read commands with the screen in
 * EBCDIC, and builds the inbound data stream of a browser request.
 */
package com.ibm.hi.component.i5250.screenrender;

import com.ibm.eNetwork.ECL.ECLPS;
import com.ibm.eNetwork.ECL.tn5250.PS5250;
import com.ibm.eNetwork.ECL.tn5250.bidi.PS5250BIDI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ScreenRenderingInteraction5250 {
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String PORTAL_ON = "portal";

	private static final int ESC = 0x04;

	private final String formId;
	private final char[] toChar = new char[256];
	private final Map toByte = new HashMap();
	private final PS5250 ps;
	/** Input fields as {row, column, length}. */
	private final List fields = new ArrayList();
	private int row = 1;
	private int col = 1;
	private int cursorRow = 0;
	private int cursorCol = 0;

	public ScreenRenderingInteraction5250(Properties properties) {
		formId = properties.getProperty("screenRenderFormId", "SCREEN");
		int codePage = 37;
		try {
			codePage = Integer.parseInt(properties.getProperty("SESSION_CODE_PAGE"));
		} catch (Exception e) {
		}
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		String name = (codePage < 100 ? "Cp0" : "Cp") + codePage;
		String decoded = Charset.isSupported(name) ? new String(all, Charset.forName(name)) : "";
		if (decoded.length() != 256)
			decoded = new String(all, Charset.forName("Cp037"));
		for (int i = 255; i >= 0; i--) {
			toChar[i] = decoded.charAt(i);
			toByte.put(new Character(toChar[i]), new Byte((byte) i));
		}
		ps = (codePage == 420 || codePage == 424 || codePage == 803) ? new PS5250BIDI() : new PS5250();
	}

	/**
	 * Applies the data stream and renders the screen.
	 */
	public String renderOutboundDataStream(byte[] data) {
		apply(data);
		return renderECLPS(null, null);
	}

	/**
	 * Applies the data stream.
	 * @return the screen in EBCDIC when the stream holds a read command, else null
	 */
	public byte[] processOutboundDataStream(byte[] data) {
		if (!apply(data))
			return null;
		byte[] rv = new byte[ECLPS.ROWS * ECLPS.COLUMNS];
		for (int r = 1; r <= ECLPS.ROWS; r++)
			for (int c = 1; c <= ECLPS.COLUMNS; c++)
				rv[(r - 1) * ECLPS.COLUMNS + c - 1] = encode(ps.getChar(r, c));
		return rv;
	}

	/**
	 * @return cursor row and column, the AID of the request's COMMAND, then SBA and text of each
	 *         input field; no bytes without a known COMMAND
	 */
	public byte[] getInboundDataStream(HttpServletRequest req) {
		int aid = aid(req.getParameter("COMMAND"));
		if (aid < 0)
			return new byte[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] first = fields.isEmpty() ? new int[] {1, 1} : (int[]) fields.get(0);
		out.write(cursorRow > 0 ? cursorRow : first[0]);
		out.write(cursorRow > 0 ? cursorCol : first[1]);
		out.write(aid);
		for (Iterator i = fields.iterator(); i.hasNext();) {
			int[] f = (int[]) i.next();
			String value = req.getParameter("in_" + f[0] + "_" + f[1] + "_" + f[2]);
			if (value == null)
				continue;
			if (value.length() > f[2])
				value = value.substring(0, f[2]);
			out.write(0x11);
			out.write(f[0]);
			out.write(f[1]);
			row = f[0];
			col = f[1];
			for (int k = 0; k < f[2]; k++) {
				char c = k < value.length() ? value.charAt(k) : ' ';
				if (k < value.length())
					out.write(encode(c));
				put(c);
			}
		}
		return out.toByteArray();
	}

	public void doReset() {
		ps.setMsgLinePos(-1);
	}

	public ECLPS getECLPS() {
		return ps;
	}

	/**
	 * Renders the present screen as an HTML table.
	 */
	public String renderECLPS(String a, String b) {
		StringBuffer sb = new StringBuffer("<table id=\"").append(formId).append("\" cellspacing=\"0\" cellpadding=\"0\">\n");
		for (int r = 1; r <= ECLPS.ROWS; r++) {
			sb.append("<tr valign=\"top\" align=\"left\"><td><tt>");
			int c = 1;
			while (c <= ECLPS.COLUMNS) {
				int[] f = fieldAt(r, c);
				if (f == null) {
					escape(sb, ps.getChar(r, c), true);
					c++;
					continue;
				}
				int len = Math.min(f[2], ECLPS.COLUMNS + 1 - c);
				StringBuffer value = new StringBuffer();
				for (int k = 0; k < len; k++)
					escape(value, ps.getChar(r, c + k), false);
				sb.append("<input type=\"text\" name=\"in_").append(r).append('_').append(c).append('_').append(f[2])
					.append("\" size=\"").append(f[2]).append("\" maxlength=\"").append(f[2])
					.append("\" value=\"").append(value.toString().trim()).append("\">");
				c += len;
			}
			sb.append("</tt></td></tr>\n");
		}
		return sb.append("</table>").toString();
	}

	/**
	 * @return whether the stream holds a read command
	 */
	private boolean apply(byte[] ds) {
		boolean read = false;
		int i = 0;
		while (i < ds.length) {
			if (ds[i] != ESC || i + 1 >= ds.length) {
				i++;
				continue;
			}
			int command = ds[i + 1] & 0xFF;
			i += 2;
			switch (command) {
			case 0x40: // CLEAR UNIT
				ps.clear();
				ps.setMsgLinePos(-1);
				fields.clear();
				cursorRow = cursorCol = 0;
				row = col = 1;
				break;
			case 0x11: // WRITE TO DISPLAY: two control bytes, then orders
				i = writeOrders(ds, i + 2);
				break;
			case 0x21: // WRITE ERROR CODE: the message goes to the last line
				row = ECLPS.ROWS;
				col = 1;
				for (; i < ds.length && ds[i] != ESC; i++)
					put((ds[i] & 0xFF) >= 0x40 ? toChar[ds[i] & 0xFF] : ' ');
				ps.setMsgLinePos(ECLPS.ROWS);
				break;
			case 0x42: case 0x52: case 0x62: case 0x64: case 0x66: case 0x68: case 0x6A: case 0x6C:
			case 0x72: case 0x82: case 0x83:
				read = true;
				break;
			default:
				break;
			}
		}
		return read;
	}

	private int writeOrders(byte[] ds, int i) {
		while (i < ds.length && ds[i] != ESC) {
			int b = ds[i] & 0xFF;
			if (b == 0x11 && i + 2 < ds.length) { // SBA
				row = ds[i + 1];
				col = ds[i + 2];
				i += 3;
			} else if (b == 0x13 && i + 2 < ds.length) { // IC
				cursorRow = ds[i + 1];
				cursorCol = ds[i + 2];
				i += 3;
			} else if (b == 0x1D) { // SF: format word, control words, attribute, length
				i++;
				boolean input = i < ds.length && (ds[i] & 0xC0) == 0x40;
				if (input)
					i += 2;
				while (i < ds.length && (ds[i] & 0xC0) == 0x80)
					i += 2;
				int length = i + 2 < ds.length ? ((ds[i + 1] & 0xFF) << 8) | (ds[i + 2] & 0xFF) : 0;
				i += 3;
				put(' ');
				if (input) {
					fields.remove(fieldAt(row, col));
					fields.add(new int[] {row, col, length});
				}
			} else {
				put(b >= 0x40 ? toChar[b] : ' ');
				i++;
			}
		}
		return i;
	}

	private void put(char c) {
		if (row < 1 || row > ECLPS.ROWS || col < 1 || col > ECLPS.COLUMNS)
			row = col = 1;
		ps.setChar(row, col, c);
		if (++col > ECLPS.COLUMNS) {
			col = 1;
			row = row % ECLPS.ROWS + 1;
		}
	}

	private int[] fieldAt(int r, int c) {
		for (Iterator i = fields.iterator(); i.hasNext();) {
			int[] f = (int[]) i.next();
			if (f[0] == r && f[1] == c)
				return f;
		}
		return null;
	}

	private byte encode(char c) {
		Byte b = (Byte) toByte.get(new Character(c));
		return b == null ? 0x40 : b.byteValue();
	}

	private static void escape(StringBuffer sb, char c, boolean nbsp) {
		if (c == '<')
			sb.append("&lt;");
		else if (c == '>')
			sb.append("&gt;");
		else if (c == '&')
			sb.append("&amp;");
		else if (c == '"')
			sb.append("&quot;");
		else if (c == ' ' && nbsp)
			sb.append("&nbsp;");
		else
			sb.append(c);
	}

	private static int aid(String command) {
		if (command == null)
			return -1;
		if (command.startsWith("[pf") && command.endsWith("]")) {
			try {
				int n = Integer.parseInt(command.substring(3, command.length() - 1));
				if (n >= 1 && n <= 24)
					return n <= 12 ? 0x30 + n : 0xB0 + n - 12;
			} catch (NumberFormatException e) {
			}
			return -1;
		}
		String[] names = {"[enter]", "[help]", "[pageup]", "[pagedn]", "[print]", "[clear]"};
		int[] codes = {0xF1, 0xF3, 0xF4, 0xF5, 0xF6, 0xBD};
		for (int k = 0; k < names.length; k++)
			if (names[k].equals(command))
				return codes[k];
		return -1;
	}
}
