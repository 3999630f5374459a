/*
 * Runs GameInitiator.main with System.out captured and checks that it printed exactly four rows,
 * each of four tab-ended "RE,<letter>" cells.
 */
package com.fenlezo.wordpursuit.util;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameInitiatorTest {
	@Test
	public void printsTheStartingBoardOfItsLevelLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GameInitiator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] rows = printed.toString().split("\n");
		assertEquals(4, rows.length);
		for (String row : rows) {
			// A passing row looks like "RE,A\tRE,B\tRE,C\tRE,D\t". The row itself is the failure
			// message, so a mismatch shows the row that failed.
			assertTrue(row, row.matches("(RE,[A-Z]\t){4}"));
		}
	}
}
