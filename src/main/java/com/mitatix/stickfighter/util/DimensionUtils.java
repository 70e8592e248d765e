/*
 * Converts a dp length to pixels through the application context's display metrics; at density
 * 2.0, 8 dp yields 16.0 pixels.
 */
package com.mitatix.stickfighter.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.mitatix.stickfighter.StickFighterApplication;

public class DimensionUtils {
    
	public static float dpToPixels(int dp) {
		Resources r = StickFighterApplication.getAppContext().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
		return px;
	}
}
