// Stand-in for the Facebook SDK 3.x: a Like button, drawn as a plain box.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {

	public enum Style {
		BOX_COUNT
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	private String objectId;
	private Style likeViewStyle;
	private AuxiliaryViewPosition auxiliaryViewPosition;

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLUE);
	}

	/**
	 * This stub only stores the id and draws nothing new, while the SDK's LikeView loads that
	 * object's like state.
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setLikeViewStyle(Style likeViewStyle) {
		this.likeViewStyle = likeViewStyle;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
		this.auxiliaryViewPosition = auxiliaryViewPosition;
	}
}
