/*
 * Drives the Facebook SDK session through the app's screens with a preset device account. The
 * account has an ID, a name, friends and a last list. The tests check that a login from Home, the
 * game intro or Settings stores the ID and reaches the game server, and that Settings disconnects
 * and shows the like option. They also check that the like reward is paid once, that invitations
 * and reconnects reach the server, that asking friends for a key leaves a request memo on a
 * friend's install, and that a stage brag is posted. GameServer is read directly to see what the
 * app sent.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FacebookTest extends AppTest {
	@Test
	public void connectFromHomeGreetsAndStoresTheUser() throws Exception {
		// A non-zero install ID means first-install registration with the server has finished.
		waitFor(() -> app.getInstallID() != 0);
		Session.setDeviceAccount("fb-ann", "Ann", List.of("fb-bob"), List.of());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.loginButton).performClick();
		TextView greeting = home.findViewById(R.id.txtGreetings);
		waitFor(() -> greeting.getVisibility() == View.VISIBLE);
		assertEquals("Hi Ann!", greeting.getText().toString());
		assertEquals("fb-ann", app.getFacebookID());
		// The request log writes lists as {a,b,} with a trailing comma, and the expected text
		// matches that form.
		waitFor(() -> GameServer.requests().toString().contains("friends={fb-bob,}"));
		assertTrue(GameServer.requests().toString().contains("login==>"));
	}

	@Test
	public void gameIntroOffersTheLoginAndConnects() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of(), List.of());
		GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class).setup().get();
		View login = intro.findViewById(R.id.loginButton);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		// The ID is checked right after the click, with no wait.
		assertEquals("fb-ann", app.getFacebookID());
	}

	@Test
	public void settingsConnectsAndDisconnects() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of(), List.of());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The opt-out row is hidden until a connection is made.
		assertEquals(View.GONE, settings.findViewById(R.id.layoutOptOut).getVisibility());
		settings.findViewById(R.id.imgFacebook).performClick();
		waitFor(() -> settings.findViewById(R.id.layoutOptOut).getVisibility() == View.VISIBLE);
		assertEquals("fb-ann", app.getFacebookID());

		// A second tap on the same toggle disconnects: the ID clears to null at once, and the row
		// hides again.
		settings.findViewById(R.id.imgFacebook).performClick();
		assertNull(app.getFacebookID());
		assertEquals(View.GONE, settings.findViewById(R.id.layoutOptOut).getVisibility());
		assertEquals("Disconnected from Facebook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTakesTheSignInResultAndOffersTheLike() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of(), List.of());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.imgFacebook).performClick();
		waitFor(() -> "fb-ann".equals(app.getFacebookID()));
		// The sign-in result is handed to the screen directly, the way the platform returns one,
		// and the like option then appears.
		settings.onActivityResult(64206, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.likeFacebookContainer).getVisibility());
	}

	@Test
	public void likeRewardIsPaidOnce() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of(), List.of("173315722807337"));
		app.setFacebookID("fb-ann");
		int silver = app.getSilverCoinBalance();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		// The reward arrives in the background, and the FACEBOOK_LIKE flag marks it as paid.
		waitFor(() -> app.settings.getBoolean(Parameter.FACEBOOK_LIKE, false));
		assertEquals(silver + 20, app.getSilverCoinBalance());
		// Running the lifecycle again reruns the screen's checks, yet the balance stays at +20.
		settings.pause().stop().restart().start().resume();
		assertEquals(silver + 20, app.getSilverCoinBalance());
	}

	@Test
	public void invitationReachesTheServer() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of("fb-bob", "fb-cy"), List.of());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// null stands in for the clicked view; both friends' IDs must reach the server.
		settings.inviteFriends(null);
		waitFor(() -> GameServer.requests().toString().contains("inviteFacebookIDs={fb-bob,fb-cy,}"));
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reconnectingAfterAnInvitationLogsInInsteadOfInvitingAgain() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of("fb-bob"), List.of());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View toggle = settings.findViewById(R.id.imgFacebook);
		toggle.performClick();
		settings.inviteFriends(null);
		waitFor(() -> GameServer.requests().toString().contains("inviteFacebookIDs"));
		// Disconnecting and connecting again must end with the ID stored once more.
		toggle.performClick();
		toggle.performClick();
		waitFor(() -> "fb-ann".equals(app.getFacebookID()));
	}

	@Test
	public void askingFriendsForAKeyLeavesARequestForTheFriendsInstall() throws Exception {
		// Registers a second install on the server, tied to the friend's account. That install's
		// key is where the memo should land.
		int friend = GameServer.addInstall("friend-phone", "fb-bob");
		Session.setDeviceAccount("fb-ann", "Ann", List.of("fb-bob"), List.of());
		UnlockStageActivity unlock = Robolectric.buildActivity(UnlockStageActivity.class,
				new Intent(app, UnlockStageActivity.class).putExtra("STAGE_ID", 1)).setup().get();
		unlock.askFriends(null);
		// The friend's install must come to hold a request memo for a key, with the rest of the
		// memo text matching as given.
		waitFor(() -> GameServer.memos(friend).contains("REQUEST KEY 1 1"));
	}

	@Test
	public void stageCompletedBragIsPosted() throws Exception {
		Session.setDeviceAccount("fb-ann", "Ann", List.of(), List.of());
		app.setFacebookID("fb-ann");
		// Shows the result of a passed level 15 of stage 0, which the brag text reports as the
		// stage completed.
		GameResultActivity screen = showResult(0, 15, true).get();
		screen.bragFacebook(null);
		waitFor(() -> !GameServer.posts().isEmpty());
		// The first logged post is the session's access token followed by the brag text.
		assertEquals(Session.getActiveSession().getAccessToken() + " I've just completed the Garden stage!!", GameServer.posts().get(0));
		// The confirming toast may come after the post, so the test waits for it.
		waitFor(() -> "bragging posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
	}
}
