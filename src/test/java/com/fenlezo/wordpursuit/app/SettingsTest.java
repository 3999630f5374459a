/*
 * Checks the settings screen: the sound toggle and its effect on a game, the help and ranking
 * pages opened from the menu with back navigation, and the outside links to the store and the
 * Facebook page. Web pages are checked through the shadow WebView's last loaded URL, and starts of
 * other activities through the next started intent.
 */
package com.fenlezo.wordpursuit.app;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
	@Test
	public void soundTogglesOffAndOn() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Sound is on by default, and each click flips the stored SOUND flag.
		settings.findViewById(R.id.imgSound).performClick();
		assertFalse(app.settings.getBoolean(Parameter.SOUND, true));
		settings.findViewById(R.id.imgSound).performClick();
		assertTrue(app.settings.getBoolean(Parameter.SOUND, true));
	}

	@Test
	public void soundOffSilencesTheGame() throws Exception {
		Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.imgSound).performClick();
		GameActivity game = openGame(0, 0);
		// With sound off, the game's sound manager is disabled and loads no players.
		SoundManager sounds = ReflectionHelpers.getField(game, "soundManager");
		assertFalse(sounds.enabled);
		assertTrue(sounds.playerMap.isEmpty());
	}

	@Test
	public void pagesOpenFromTheMenuAndBackReturnsToIt() {
		app.setFacebookID("fb-ann");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		WebView web = settings.findViewById(R.id.webContainer);
		settings.showHowToPlay(null);
		assertEquals("file:///android_asset/howto.html", shadowOf(web).getLastLoadedUrl());
		// Opening a page hides the menu and shows the content; back returns to the menu without
		// finishing the screen.
		assertEquals(View.GONE, settings.findViewById(R.id.layoutMenu).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutContent).getVisibility());
		settings.onBackPressed();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutMenu).getVisibility());
		assertFalse(settings.isFinishing());

		settings.showDictionary(null);
		assertEquals("file:///android_asset/dictionary.html", shadowOf(web).getLastLoadedUrl());
		settings.showTopScores(null);
		// The score pages carry the player's Facebook id as fid.
		assertEquals("https://game-server.example/top_scores.jsp?fid=fb-ann", shadowOf(web).getLastLoadedUrl());
		settings.showFirstFinishers(null);
		assertEquals("https://game-server.example/first_finishers.jsp?fid=fb-ann", shadowOf(web).getLastLoadedUrl());
		settings.showTiles(null);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tilesContainer).getVisibility());
		// The tiles view takes the place of the web view.
		assertEquals(View.GONE, web.getVisibility());
		settings.onBackPressed();
		// The first back returns to the menu, and the second finishes the screen.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void storeAndFacebookPageLinksStartTheirIntents() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each link starts a view intent, and the test checks its data string.
		settings.showFacebook(null);
		assertEquals("http://www.facebook.com/example.studio", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.showHexWords(null);
		assertEquals("market://details?id=com.fenlezo.hexwords.app", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.showWaW(null);
		assertEquals("market://details?id=rz.scrambler.app", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void storeLinksWithNoStoreAppLeaveTheMenuOpen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With activity checks on, the store intents cannot be resolved, and the menu must stay
		// shown.
		shadowOf(app).checkActivities(true);
		settings.showHexWords(null);
		settings.showWaW(null);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutMenu).getVisibility());
	}
}
