/*
 * Stand-in for the presentation space of the host access class library: the screen that the
 * stand-in renderer ScreenRenderingInteraction5250 keeps.
 */
package com.ibm.eNetwork.ECL;

import java.util.Arrays;

public class ECLPS {
	public static final int ROWS = 24;
	public static final int COLUMNS = 80;

	/** The characters of the screen, row by row from 0. */
	protected final char[][] text = new char[ROWS][COLUMNS];

	public ECLPS() {
		clear();
	}

	public void clear() {
		for (int r = 0; r < ROWS; r++)
			Arrays.fill(text[r], ' ');
	}

	public char getChar(int row, int col) {
		return text[row - 1][col - 1];
	}

	public void setChar(int row, int col, char c) {
		text[row - 1][col - 1] = c;
	}
}
