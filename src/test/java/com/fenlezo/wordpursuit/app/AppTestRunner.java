package com.fenlezo.wordpursuit.app;

import gameserver.GameServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;


/**
 * Robolectric, the app's host here, with the game-server stand-in started and emptied before each
 * test's application starts, so that the app registers with it as a first install does. The
 * stand-in's classes stay outside the sandbox, so tests and the runner share one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		GameServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gameserver").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		GameServer.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
