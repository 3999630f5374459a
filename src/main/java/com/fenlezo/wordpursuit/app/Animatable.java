/*
 * Declares a single animate action for types that can be animated.
 */
package com.fenlezo.wordpursuit.app;

public interface Animatable {
	public void animate();
}
