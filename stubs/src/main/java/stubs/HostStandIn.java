/*
 * Stand-in for the host program: a console program that answers the runtime on a loopback port,
 * with 5250 data streams of type 29 or 31. Its first screen names the command it was asked to run
 * and has one input field; each key but F3 gets a READ SCREEN and then a screen showing the key,
 * the text typed and the size of the screen read back. F3 ends it. It has no licence to give.
 *
 * Usage: java -cp target/classes stubs.HostStandIn PORT [29|31]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HostStandIn implements Runnable {
	private static final String CODE_PAGE = "Cp037";
	private static final int READ_SCREEN_OPCODE = 0xF8;
	private static final int PUT_GET_OPCODE = 0xF3;

	private final ServerSocket server;
	private final int dataType;

	public HostStandIn(int port, int dataType) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.dataType = dataType;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		HostStandIn host = new HostStandIn(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 29);
		System.out.println("Host stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + host.getPort()
			+ ", data type " + host.dataType);
		host.run();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread job = new Thread() {
					public void run() {
						serve(socket);
					}
				};
				job.setDaemon(true);
				job.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] invoke = readFrame(in, 'I');
			String command = new String(invoke, "UTF-8");
			System.out.println("Job started for command " + command);
			ByteArrayOutputStream job = new ByteArrayOutputStream();
			DataOutputStream jobData = new DataOutputStream(job);
			jobData.writeInt(37);
			jobData.writeBoolean(false);
			jobData.writeUTF("en_US");
			writeFrame(out, 'J', job.toByteArray());

			byte[] screen = screen(new String[] {"Host stand-in", "Command: " + command, "", "Type a text and press Enter, F3 to end:"});
			while (true) {
				sendScreen(out, PUT_GET_OPCODE, screen);
				byte[] inbound = readInbound(in);
				if (inbound.length < 3)
					continue;
				int aid = inbound[2] & 0xFF;
				if (aid == 0x33)
					break;
				String typed = fieldText(inbound);
				sendScreen(out, READ_SCREEN_OPCODE, new byte[] {0x04, 0x62});
				int screenBytes = readInbound(in).length;
				screen = screen(new String[] {"Host stand-in", "Command: " + command, "Key: " + keyName(aid),
					"Text: " + typed, "Screen read back: " + screenBytes + " bytes", "Type a text and press Enter, F3 to end:"});
			}
			System.out.println("Job ended for command " + command);
		} catch (EOFException e) {
			System.out.println("The runtime closed the connection");
		} catch (IOException e) {
			System.out.println("Job failed: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A CLEAR UNIT and a WRITE TO DISPLAY with one line of text a row and one input field after the
	 * last line.
	 */
	private static byte[] screen(String[] lines) throws IOException {
		ByteArrayOutputStream ds = new ByteArrayOutputStream();
		ds.write(new byte[] {0x04, 0x40, 0x04, 0x11, 0x00, 0x08});
		for (int i = 0; i < lines.length; i++) {
			ds.write(new byte[] {0x11, (byte) (i + 1), 2});
			ds.write(lines[i].getBytes(CODE_PAGE));
		}
		int row = lines.length + 1;
		ds.write(new byte[] {0x11, (byte) row, 2, 0x1D, 0x40, 0x00, 0x20, 0x00, 40, 0x13, (byte) row, 3});
		ds.write(new byte[] {0x11, (byte) row, 43, 0x20});
		return ds.toByteArray();
	}

	private void sendScreen(DataOutputStream out, int opcode, byte[] data) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(frame);
		if (dataType == 31) {
			header.writeInt(15);
			header.writeInt(0);
			header.writeByte(opcode);
			header.write(new byte[2]);
		}
		header.writeInt(37);
		header.write(data);
		writeFrame(out, dataType, frame.toByteArray());
	}

	/**
	 * @return the inbound bytes of the next data frame, without the opcode and request bytes of type 31
	 */
	private byte[] readInbound(DataInputStream in) throws IOException {
		byte[] data = readFrame(in, dataType);
		if (dataType != 31)
			return data;
		byte[] rv = new byte[Math.max(0, data.length - 3)];
		System.arraycopy(data, data.length - rv.length, rv, 0, rv.length);
		return rv;
	}

	/**
	 * Reads frames up to the next one of the type; ARM correlators ahead of it are shown.
	 */
	private static byte[] readFrame(DataInputStream in, int type) throws IOException {
		while (true) {
			int t = in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			if (t == type)
				return data;
			if (t == 'A')
				System.out.println("ARM correlator " + data.length + " bytes");
			else
				throw new IOException("Unexpected frame type " + t);
		}
	}

	private static void writeFrame(DataOutputStream out, int type, byte[] data) throws IOException {
		out.writeInt(type);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/**
	 * @return the text of the first field in the inbound bytes, after its SBA order
	 */
	private static String fieldText(byte[] inbound) throws IOException {
		if (inbound.length < 6 || inbound[3] != 0x11)
			return "";
		int end = 6;
		while (end < inbound.length && inbound[end] != 0x11)
			end++;
		return new String(inbound, 6, end - 6, CODE_PAGE).trim();
	}

	private static String keyName(int aid) {
		if (aid == 0xF1)
			return "Enter";
		if (aid >= 0x31 && aid <= 0x3C)
			return "F" + (aid - 0x30);
		if (aid >= 0xB1 && aid <= 0xBC)
			return "F" + (aid - 0xB0 + 12);
		return "AID " + Integer.toHexString(aid);
	}
}
