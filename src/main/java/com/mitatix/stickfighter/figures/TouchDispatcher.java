/*
 * Routes a MotionEvent's down, move and up actions, with the first pointer's x and y, to the
 * matching abstract hook. Other actions, such as cancel, are ignored.
 */
package com.mitatix.stickfighter.figures;

import android.view.MotionEvent;

public abstract class TouchDispatcher {

	protected abstract void onPress(float x, float y);

	protected abstract void onMove(float x, float y);

	protected abstract void onRelease(float x, float y);
	
	public void dispatch(MotionEvent event) {
		float x = event.getX(), y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onPress(x, y);
			break;
		case MotionEvent.ACTION_UP:
			onRelease(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(x, y);
			break;
		default:
			break;
		}
	}
}
