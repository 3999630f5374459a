/*
 * Checks that a first start fills the DICTIONARY table and sets its populated flag by the time
 * Splash starts the next screen, and that the word set then loaded accepts a nine-letter and a
 * three-letter word but not an unknown one.
 */
package com.fenlezo.wordpursuit.app;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DictionaryTest extends AppTest {
	@Test
	public void firstStartFillsTheWordTableAndLongWordsAreAccepted() throws Exception {
		assertFalse(app.settings.getBoolean(Parameter.DICTIONARY_POPULATED, false));
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		assertTrue(app.settings.getBoolean(Parameter.DICTIONARY_POPULATED, false));
		// An exact row count, so any change to the word list changes this number.
		assertEquals(23256, DatabaseUtils.queryNumEntries(app.dbHelper.getReadableDatabase(), "DICTIONARY"));

		// The word set can still be null after Splash moves on, so wait for it.
		waitFor(() -> app.dictionary != null);
		assertTrue(app.dictionary.contains("ABANDONED"));
		assertTrue(app.dictionary.contains("CAT"));
		assertFalse(app.dictionary.contains("ABANDONEDX"));
	}
}
