/*
 * Renders one frame of a sequence into an RGB_565 bitmap on a background thread and posts it in a
 * FramePreviewBitmapEvent along with the sequence and position; the bitmap keeps the given width
 * and takes its height from the sequence's height/width ratio.
 */
package com.mitatix.stickfighter.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mitatix.stickfighter.events.FramePreviewBitmapEvent;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

public class CreateFramePreviewBitmapTask extends SimpleEventBusTask<FramePreviewBitmapEvent>
{
  private Sequence mSequence;
  private int mFramePosition;
  private int mWidth;
  private int mHeight;

  public CreateFramePreviewBitmapTask(Sequence sequence, int framePosition, int width)
  {
    mSequence = sequence;
    mFramePosition = framePosition;
    mWidth = width;
    // Height is width times the ratio, truncated toward zero: width 200 and ratio 2.2285712 give
    // 445.71, stored as 445.
    mHeight = (int)(width * sequence.getHeightWidthRatio());
  }

  @Override
  protected FramePreviewBitmapEvent createResult()
  {
    FramePreviewBitmapEvent event;
    Frame frame = mSequence.getFrames().getAtPosition(mFramePosition);
    // A position with no frame still produces an event, with a null bitmap, so listeners hear back
    // either way.
    if (frame == null)
    {
      event = new FramePreviewBitmapEvent(mSequence, mFramePosition, null);
    }
    else
    {
      Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      frame.Draw(new DrawInformation(mSequence.getHeightWidthRatio(), canvas), canvas,
        false, null, true, mSequence.getBackgroundColor(), false);
      event = new FramePreviewBitmapEvent(mSequence, mFramePosition, bitmap);
    }
    return event;
  }
}
