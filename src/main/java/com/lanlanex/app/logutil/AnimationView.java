package com.lanlanex.app.logutil;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Plays an animation resource on a view.
 */
public class AnimationView {

	private final Context context;

	public AnimationView(Context context) {
		this.context = context;
	}

	public void initAnimation(View view, int animRes) {
		view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}
}
