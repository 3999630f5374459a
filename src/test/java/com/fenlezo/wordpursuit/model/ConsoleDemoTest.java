/*
 * Runs the console demo Game.main under AppTestRunner with System.out captured, echoes what it
 * printed, and checks that the text opens with the initial board, has the later section headings,
 * and has a tab-ended cell beginning "BM".
 */
package com.fenlezo.wordpursuit.model;

import com.fenlezo.wordpursuit.app.AppTest;
import com.fenlezo.wordpursuit.app.AppTestRunner;
import com.fenlezo.wordpursuit.app.WordPursuitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/** Game.main, the console demo, runs where the app is up: `mvn test -Dtest=ConsoleDemoTest`. */
@RunWith(AppTestRunner.class)
public class ConsoleDemoTest {
	@Test
	public void runsWithTheApplicationsDictionary() throws Exception {
		// The test is about running the demo with the application's dictionary, so it first waits
		// until the application has one.
		AppTest.waitFor(() -> WordPursuitApplication.getInstance().dictionary != null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Game.main(new String[0]);
		} finally {
			// The real stream is put back in finally, so a demo that throws does not leave later
			// output going into the buffer.
			System.setOut(out);
		}
		// Echoes the captured text, so the demo's boards still show on the console.
		System.out.print(printed);
		String text = printed.toString();
		assertTrue(text.startsWith("initial board\n"));
		assertTrue(text.contains("after remove some tiles\n"));
		assertTrue(text.contains("after exploding mines\n"));
		assertTrue(text.contains("BM\t"));
	}
}
