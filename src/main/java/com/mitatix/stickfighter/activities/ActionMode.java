/*
 * Base for touch-driven editing modes: DispatchTouchEvent reads the event's x and y and passes
 * them to the down, up or move handler, which each subclass must supply.
 */
package com.mitatix.stickfighter.activities;

import android.view.MotionEvent;

public abstract class ActionMode {

	public static final int MOVE = 0;
	public static final int MODIFY = 1;
	public static final int REFLECT = 2;
	
	protected abstract void HandleTouchDownEvent(float x, float y);

	protected abstract void HandleTouchUpEvent(float x, float y);

	protected abstract void HandleTouchMoveEvent(float x, float y);
	
	public void DispatchTouchEvent(MotionEvent e) {
		
		float eventx = e.getX();
		float eventy = e.getY();
		
		// Any other action value, such as a cancel or a pointer action, matches no case and is
		// dropped.
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				HandleTouchDownEvent(eventx, eventy);
				break;
			case MotionEvent.ACTION_UP:
				HandleTouchUpEvent(eventx, eventy);
				break;
			case MotionEvent.ACTION_MOVE:
				HandleTouchMoveEvent(eventx, eventy);
				break;
		}
	}	
}
