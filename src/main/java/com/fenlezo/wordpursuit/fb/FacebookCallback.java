/*
 * Results that FacebookAgent reports: session opened, friends list, post done, like status,
 * errors.
 */
package com.fenlezo.wordpursuit.fb;

import com.facebook.model.GraphUser;

import java.util.List;

public interface FacebookCallback {
	void onSessionOpened();
	void onFriendsRetrieved(List<GraphUser> users);
	void onMessagePosted();
	void onCheckLikeResponse(Boolean like);
	void onException(String message, Exception exception);
 }
