/*
 * Checks that SplashActivity, then HomeActivity, come up through Robolectric's setup without
 * throwing; nothing is asserted.
 */
package com.fenlezo.wordpursuit.app;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {
	@Test
	public void splashOpensHome() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Robolectric.buildActivity(HomeActivity.class, nextActivity(HomeActivity.class)).setup();
	}
}
