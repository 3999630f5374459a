package com.fenlezo.wordpursuit.app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartUpTest {
	@Test
	public void splashOpensHome() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		AppTestRunner.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
	}
}
