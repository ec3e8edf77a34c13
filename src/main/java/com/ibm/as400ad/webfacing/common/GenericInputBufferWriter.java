package com.ibm.as400ad.webfacing.common;

/**
 * One inbound data stream buffer on its way to the host.
 */
public class GenericInputBufferWriter
{
	private byte[] _ba;

	public GenericInputBufferWriter(byte[] data)
	{
		_ba = data;
	}

	public byte[] toByteArray()
	{
		return _ba;
	}

	public String toString()
	{
		StringBuffer rv = new StringBuffer("len=").append(_ba.length).append(", data=");
		for (int i = 0; i < _ba.length; i++)
		{
			// Masking keeps negative bytes to two digits: (byte) -1 prints as ff, not ffffffff.
			String hex = Integer.toHexString(_ba[i] & 0xFF);
			// A single digit gets a leading zero, so 0x0A prints as " 0a".
			rv.append(hex.length() < 2 ? " 0" : " ").append(hex);
		}
		return rv.toString();
	}
}
