// Stand-in for the Facebook SDK 3.x: the requests dialog, sent at once to all the account's friends.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Activity activity, Session session, Bundle parameters) {
			this.session = session;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private static int lastRequestId;

	private final RequestsDialogBuilder builder;

	private WebDialog(RequestsDialogBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Completes at once with a new "request" id and "to[i]" for each friend; with no friends
	 * nothing is sent and there is no "request".
	 */
	public void show() {
		Request.newMyFriendsRequest(builder.session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				Bundle values = new Bundle();
				if (!users.isEmpty()) {
					values.putString("request", String.valueOf(++lastRequestId));
					for (int i = 0; i < users.size(); i++) {
						values.putString("to[" + i + "]", users.get(i).getId());
					}
				}
				builder.listener.onComplete(values, null);
			}
		}).executeAsync();
	}
}
