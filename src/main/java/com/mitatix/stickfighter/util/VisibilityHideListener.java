/*
 * Animator callback that makes its view INVISIBLE when the animation ends, so a faded view stays
 * hidden but keeps its layout space.
 */
package com.mitatix.stickfighter.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class VisibilityHideListener extends AnimatorListenerAdapter {
	final View view;

	VisibilityHideListener(View view) {
		super();
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setVisibility(View.INVISIBLE);
	}
}
