package com.garleren.music4uplayer.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Plays the screens' slide animations through BaseActivity's animationManager.
 */
public class AnimationManager {

	public void runAnimations(Context context, View view, int animRes) {
		view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}
}
