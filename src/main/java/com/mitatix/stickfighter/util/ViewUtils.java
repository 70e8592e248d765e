package com.mitatix.stickfighter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * Gets the ratio of the shorter to the longer side of the real display
	 * size.
	 */
	public static float getScreenAspectRatio(Activity activity) {
		// Uses the full physical display size, including system bars. The result does not depend
		// on orientation; 1080x1920 gives 0.5625.
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(p);

		float max = Math.max(p.x, p.y);
		float min = Math.min(p.x, p.y);
		return min / max;
	}

	public static String getEditTextText(View rootView, int editTextId) {
		// Throws if the id is missing (null) or the view is not an EditText.
		EditText editText = (EditText) rootView.findViewById(editTextId);
		return editText.getText().toString();
	}

	/**
	 * A null view is ignored. The view is left at alpha 0, so showing it again needs the alpha
	 * reset as well as the visibility.
	 */
	public static void fadeOutAndHide(final View view) {
		if (view != null) {
			int shortAnimTime = view.getContext().getResources()
					.getInteger(android.R.integer.config_shortAnimTime);
			view.animate().alpha(0).setDuration(shortAnimTime)
					.setListener(new VisibilityHideListener(view));
		}
	}

	/**
	 * Sets the text of a TextView child in connection with a view context
	 * 
	 * @param rootView
	 *            Parent view with a view hierarchy
	 * @param textViewId
	 *            id of a TextView that can be found via findViewById
	 * @param text
	 *            the text to set
	 */
	public static void setTextViewText(View rootView, int textViewId,
			String text) {
		TextView textView = (TextView) rootView.findViewById(textViewId);
		textView.setText(text);
	}
	
	public static boolean isLargeScreen(Context context) {
		// Size classes are ordered values, so x-large screens also count as large.
		return (context.getResources().getConfiguration().screenLayout
		        & Configuration.SCREENLAYOUT_SIZE_MASK)
		        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Real size in the current orientation, so height and width swap on rotation.
	 */
	public static int getScreenHeight(Activity activity) {
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(p);

		return p.y;
	}
	
	public static int getScreenWidth(Activity activity) {
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(p);

		return p.x;
	}
}
