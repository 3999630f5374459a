package com.fenlezo.wordpursuit.app;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
	@Test
	public void soundTogglesOffAndOn() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.imgSound).performClick();
		assertFalse(app.settings.getBoolean(Parameter.SOUND, true));
		settings.findViewById(R.id.imgSound).performClick();
		assertTrue(app.settings.getBoolean(Parameter.SOUND, true));
	}
}
