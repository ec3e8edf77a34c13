package com.ibm.etools.iseries.webfacing.runtime.host.core;

import com.ibm.as400ad.webfacing.common.GenericInputBufferWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * A socket to the host program of one client. Frames go both ways as int type, int length and
 * that many bytes: 'I' (the command to run) and 'A' (an ARM correlator) to the host, 'J' (the job
 * information) from it, and data streams of type 29 and 31 both ways.
 */
public class WFConnection
{
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private boolean closed = false;

	private int jobCCSID;
	private boolean licensed;

	private byte[] correlator = null;
	private DataInputStream hostData = null;

	/**
	 * Connects to the host, asks it to run the command and reads the job information it answers.
	 */
	public WFConnection(String host, int port, String command) throws WFConnectionException
	{
		try
		{
			socket = new Socket(host, port);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			writeFrame('I', command.getBytes("UTF-8"));
			// The handshake order is fixed: the 'I' frame goes first and the first answer must be
			// 'J'.
			if (in.readInt() != 'J')
				throw new IOException("The host did not send its job information");
			// The J frame's length is skipped; its fields are read by position: CCSID, licence
			// flag, then locale.
			in.readInt();
			jobCCSID = in.readInt();
			licensed = in.readBoolean();
			in.readUTF(); // the job's locale
		}
		catch (IOException e)
		{
			// Closes whatever was opened before the failure so the socket is not left open.
			close();
			throw new WFConnectionException("The host " + host + ":" + port + " cannot be reached", e);
		}
	}

	public int getJobCCSID()
	{
		return jobCCSID;
	}

	/**
	 * @return whether the host found a licence; when it did not and show is true, that is logged
	 */
	public boolean hasLicense(boolean show)
	{
		if (!licensed && show)
			System.err.println("WFConnection: no licence for system screens was found on the host.");
		return licensed;
	}

	/**
	 * The correlator goes to the host ahead of the next data stream.
	 */
	public void setARMCorrelator(byte[] correlator)
	{
		this.correlator = correlator;
	}

	public void put5250Data(GenericInputBufferWriter gibw) throws WFConnectionException
	{
		writeData(29, gibw.toByteArray());
	}

	/**
	 * Sends the opcode, the two request bytes and the inbound bytes, none when gibw is null.
	 */
	public void putExtended5250Data(GenericInputBufferWriter gibw, byte opcode, byte[] request) throws WFConnectionException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(opcode);
		// request must hold at least two bytes; only the first two are sent. Opcode, two request
		// bytes and 10 inbound bytes make a 13-byte type-31 frame.
		data.write(request, 0, 2);
		if (gibw != null)
			data.write(gibw.toByteArray(), 0, gibw.toByteArray().length);
		writeData(31, data.toByteArray());
	}

	/**
	 * Synchronized so the correlator frame and the data frame it precedes go out together.
	 */
	private synchronized void writeData(int type, byte[] data) throws WFConnectionException
	{
		try
		{
			if (correlator != null)
			{
				writeFrame('A', correlator);
				// The correlator goes out once, with the next data stream only.
				correlator = null;
			}
			writeFrame(type, data);
		}
		catch (IOException e)
		{
			throw new WFConnectionException("The data stream cannot be sent to the host", e);
		}
	}

	private void writeFrame(int type, byte[] data) throws IOException
	{
		out.writeInt(type);
		out.writeInt(data.length);
		out.write(data);
		// Flushed per frame so nothing stays buffered while this side waits for the host's answer.
		out.flush();
	}

	/**
	 * Waits for the next data stream of the host.
	 * @return its type, 29 or 31, or -1 when the host program ended or the connection is closed;
	 *         the data stream itself is then given by getHostData
	 */
	public int readDataStream() throws IOException
	{
		if (closed)
			return -1;
		try
		{
			int type = in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			// Each call replaces hostData, so the previous data stream must be consumed first.
			hostData = new DataInputStream(new ByteArrayInputStream(data));
			return type;
		}
		catch (EOFException e)
		{
			// End of stream, even inside a frame, closes the connection; later calls then return
			// -1 at once.
			close();
			return -1;
		}
	}

	public DataInputStream getHostData()
	{
		return hostData;
	}

	public synchronized void close()
	{
		closed = true;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}
}
