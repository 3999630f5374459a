// Stand-in for the Facebook SDK 3.x: a user's profile picture, drawn as a plain box.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
