/*
 * Frame layout that reports itself larger than the size it is offered, by a fixed padding in both
 * dimensions, while measuring its first child at exactly the offered specs. The padding comes from
 * DimensionUtils.convertDpToPixels(4) and is added under every measure mode, so the three branches
 * for each axis give the same result.
 */
package com.mitatix.stickfighter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mitatix.stickfighter.util.DimensionUtils;

public class FrameSnapshot extends FrameLayout {

  public FrameSnapshot(Context context) {
    super(context);
  }

  public FrameSnapshot(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FrameSnapshot(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int originalWidth;
    int originalHeight;
    int measuredWidth;
    int measuredHeight;

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    originalWidth = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    originalHeight = MeasureSpec.getSize(heightMeasureSpec);

    // For example, with an 8 px padding and an EXACTLY 200 px width spec, this view measures 208
    // px wide while its child is offered 200 px; under UNSPECIFIED the spec size may be 0, leaving
    // only the padding.
    int cardPadding = (int) DimensionUtils.convertDpToPixels(4);

    //Measure Width
    if (widthMode == MeasureSpec.EXACTLY) {
      //Must be this size
      measuredWidth = originalWidth + cardPadding;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      measuredWidth = originalWidth + cardPadding;
    } else {
      //Be whatever you want
      measuredWidth = originalWidth + cardPadding;
    }

    //Measure Height
    if (heightMode == MeasureSpec.EXACTLY) {
      //Must be this size
      measuredHeight = originalHeight + cardPadding;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      measuredHeight = originalHeight + cardPadding;
    } else {
      //Be whatever you want
      measuredHeight = originalHeight + cardPadding;
    }

    //MUST CALL THIS
    setMeasuredDimension(measuredWidth, measuredHeight);

    // Requires at least one child: with none, getChildAt(0) returns null and the measure call
    // throws; any further children are never measured here.
    View child = getChildAt(0);
    child.measure(widthMeasureSpec, heightMeasureSpec);
  }
}
