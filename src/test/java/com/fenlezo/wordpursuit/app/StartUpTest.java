package com.fenlezo.wordpursuit.app;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTest {
	@Test
	public void splashOpensHome() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
	}
}
