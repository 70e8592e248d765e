/*
 * Static helpers that read and write text in views found under a root view, and that query the
 * full display size and the screen size class.
 */
package com.mitatix.stickfighter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {
  private ViewUtil() {
  }

  /**
   * Throws an exception if no view with that id exists under root, or if the view found is not an
   * EditText.
   */
  public static String getStringFromEditText(View root, int editTextId) {
    EditText editText = root.findViewById(editTextId);
    return editText.getText().toString();
  }


  public static void setStringToTextView(View root, int textViewId, String text) {
    TextView textView = root.findViewById(textViewId);
    textView.setText(text);
  }


  /**
   * Divides the shorter display side by the longer one, so the ratio is the same in either
   * orientation and is at most 1; for example, 1080×1920 gives 0.5625.
   */
  public static float getScreenAspectRatio(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getRealSize(size);

    float width = Math.max(size.x, size.y);
    float height = Math.min(size.x, size.y);

    return height / width;
  }

  /**
   * Returns the longer display side whatever the rotation, unlike getCurrentScreenWidth, which
   * returns the x extent as currently oriented.
   */
  public static int getScreenWidth(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getRealSize(size);
    int width = Math.max(size.x, size.y);
    return width;
  }

  public static int getCurrentScreenWidth(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getRealSize(size);
    return size.x;
  }

  public static boolean isTablet(Context context) {
    // True for the large and xlarge size classes, because the masked size value is compared with
    // LARGE using >=.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }


}
