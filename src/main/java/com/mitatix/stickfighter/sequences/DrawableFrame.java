/*
 * Contract for frames that paint themselves onto a canvas using a DrawInformation scale.
 */
package com.mitatix.stickfighter.sequences;

import android.content.Context;
import android.graphics.Canvas;

public interface DrawableFrame {
	public void Draw(Context context, DrawInformation drawInformation, Canvas drawCanvas, boolean IsPreview, Frame callingFrame, int timeDelta);
}
