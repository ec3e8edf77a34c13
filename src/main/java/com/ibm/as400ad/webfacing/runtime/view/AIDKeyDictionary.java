package com.ibm.as400ad.webfacing.runtime.view;

/**
 * The 5250 AID codes of the command keys.
 */
public class AIDKeyDictionary
{
	/**
	 * @param keyName CA01 to CA24
	 * @return the AID code: F1 to F12 are 0x31 to 0x3C, F13 to F24 are 0xB1 to 0xBC
	 */
	public static byte getKeyCode(String keyName)
	{
		int n = Integer.parseInt(keyName.substring(2));
		// CA03 gives 0x33, CA12 gives 0x3C and CA13 gives 0xB1.
		return (byte) (n <= 12 ? 0x30 + n : 0xB0 + n - 12);
	}
}
