/*
 * Builds, once per instance, the Paint objects used to draw selection circles, frame backgrounds
 * and numbers, stick figures with their highlight and shadow, edit marks and dashed curve-edit
 * paths. Colours and fixed sizes come from resources through the application context, while figure
 * stroke widths scale with the drawable width passed to the constructor. The fields are final and
 * are assigned only in the constructor, so a different width needs a new instance.
 */
package com.mitatix.stickfighter.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;

public class PaintCache {
  public final Paint SELECTION_CIRCLE_BORDER;
  public final Paint SELECTION_CIRCLE_RING_FILL;
  public final Paint SELECTION_CIRCLE_FILL;

  public final Paint FRAME_BACKGROUND;
  public final Paint FRAME_NUMBER;

  public final Paint ANIMATION_OBJECT_HIGHLIGHT;
  public final Paint ANIMATION_OBJECT;
  /**
   * Resolved once, when the class is initialized, so the application context must already be
   * available the first time PaintCache is used; all instances share this value.
   */
  private static final int MINIMUM_STROKE_WIDTH = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.minimum_figure_width);
  public final Paint ANIMATION_OBJECT_SHADOW;
  public final Paint EDIT_MARK_TRANSLATE;
  public final Paint EDIT_MARK_MOVE;
  public final Paint EDIT_MARK_STRETCH;
  public final Paint EDIT_MARK_MODIFY;
  public final Paint EDIT_MARK_FLIP;

  public final Paint CURVE_EDIT;

  /**
   * drawableWidth sets the scale of the figure strokes: 0.0078125 is 1/128, so a 1024 px drawable
   * gives 8 px strokes.
   */
  public PaintCache(float drawableWidth) {
    Context context = StickFighterApplication.getContext();
    Resources resources = context.getResources();


    SELECTION_CIRCLE_BORDER = new Paint();
    SELECTION_CIRCLE_BORDER.setStyle(Paint.Style.STROKE);
    // getDimensionPixelSize rounds the dimension to whole pixels, so the ring stroke widths are
    // integers.
    SELECTION_CIRCLE_BORDER.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.selection_circle_border));
    SELECTION_CIRCLE_BORDER.setColor(resources.getColor(R.color.selection_circle_border));
    SELECTION_CIRCLE_BORDER.setAntiAlias(true);
    SELECTION_CIRCLE_BORDER.setDither(true);

    SELECTION_CIRCLE_RING_FILL = new Paint();
    SELECTION_CIRCLE_RING_FILL.setStyle(Paint.Style.STROKE);
    SELECTION_CIRCLE_RING_FILL.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.selection_circle_ring_fill));
    SELECTION_CIRCLE_RING_FILL.setColor(resources.getColor(R.color.selection_circle_ring_fill));
    SELECTION_CIRCLE_RING_FILL.setAntiAlias(true);
    SELECTION_CIRCLE_RING_FILL.setDither(true);

    SELECTION_CIRCLE_FILL = new Paint();
    SELECTION_CIRCLE_FILL.setStyle(Paint.Style.FILL);
    SELECTION_CIRCLE_FILL.setColor(resources.getColor(R.color.selection_circle_fill));
    SELECTION_CIRCLE_FILL.setAntiAlias(true);
    SELECTION_CIRCLE_FILL.setDither(true);

    // Unlike every other paint here, anti-aliasing is not enabled; this paint fills the frame area
    // in plain white.
    FRAME_BACKGROUND = new Paint();
    FRAME_BACKGROUND.setColor(Color.WHITE);
    FRAME_BACKGROUND.setStyle(Paint.Style.FILL);
    FRAME_BACKGROUND.setDither(true);

    FRAME_NUMBER = new Paint();
    FRAME_NUMBER.setColor(resources.getColor(R.color.frame_number));
    FRAME_NUMBER.setStyle(Paint.Style.FILL);
    // With LEFT alignment, the x coordinate passed to drawText is the left edge of the number.
    FRAME_NUMBER.setTextAlign(Paint.Align.LEFT);
    FRAME_NUMBER.setTextSize(resources.getDimensionPixelSize(R.dimen.frame_number_text));
    FRAME_NUMBER.setAntiAlias(true);
    FRAME_NUMBER.setDither(true);


    ANIMATION_OBJECT_HIGHLIGHT = new Paint();
    ANIMATION_OBJECT_HIGHLIGHT.setStyle(Paint.Style.STROKE);
    ANIMATION_OBJECT_HIGHLIGHT.setColor(resources.getColor(R.color.animation_object_highlight));
    // Twice the base figure ratio and not clamped to the minimum: at a 1024 px width it is 16 px
    // around an 8 px figure, but on small drawables it can be narrower than the clamped figure
    // stroke.
    ANIMATION_OBJECT_HIGHLIGHT.setStrokeWidth(drawableWidth * 0.0078125f * 2);
    ANIMATION_OBJECT_HIGHLIGHT.setAntiAlias(true);
    ANIMATION_OBJECT_HIGHLIGHT.setDither(true);
    ANIMATION_OBJECT_HIGHLIGHT.setStrokeCap(Paint.Cap.ROUND);

    ANIMATION_OBJECT = new Paint();
    ANIMATION_OBJECT.setStyle(Paint.Style.STROKE);
    ANIMATION_OBJECT.setColor(Color.BLACK);
    ANIMATION_OBJECT.setAntiAlias(true);
    ANIMATION_OBJECT.setDither(true);
    ANIMATION_OBJECT.setStrokeCap(Paint.Cap.ROUND);
    // Clamped from below: at a 256 px drawable the scaled width is 2 px, so MINIMUM_STROKE_WIDTH
    // is used whenever it is larger.
    ANIMATION_OBJECT.setStrokeWidth(Math.max(MINIMUM_STROKE_WIDTH, drawableWidth * 0.0078125f));

    ANIMATION_OBJECT_SHADOW = new Paint();
    ANIMATION_OBJECT_SHADOW.setStyle(Paint.Style.STROKE);
    ANIMATION_OBJECT_SHADOW.setColor(resources.getColor(R.color.animation_object_shadow));
    ANIMATION_OBJECT_SHADOW.setAntiAlias(true);
    ANIMATION_OBJECT_SHADOW.setDither(true);
    ANIMATION_OBJECT_SHADOW.setStrokeCap(Paint.Cap.ROUND);
    // Uses the same width rule as ANIMATION_OBJECT, so a shadow traces the figure at the same
    // thickness and differs only in colour.
    ANIMATION_OBJECT_SHADOW.setStrokeWidth(Math.max(MINIMUM_STROKE_WIDTH, drawableWidth * 0.0078125f));

    // The five edit-mark paints are identical anti-aliased fill brushes that differ only in their
    // resource colour.
    EDIT_MARK_TRANSLATE = new Paint();
    EDIT_MARK_TRANSLATE.setColor(resources.getColor(R.color.edit_mark_translate));
    EDIT_MARK_TRANSLATE.setAntiAlias(true);
    EDIT_MARK_TRANSLATE.setDither(true);
    EDIT_MARK_TRANSLATE.setStyle(Paint.Style.FILL);

    EDIT_MARK_MOVE = new Paint();
    EDIT_MARK_MOVE.setColor(resources.getColor(R.color.edit_mark_move));
    EDIT_MARK_MOVE.setAntiAlias(true);
    EDIT_MARK_MOVE.setDither(true);
    EDIT_MARK_MOVE.setStyle(Paint.Style.FILL);

    EDIT_MARK_STRETCH = new Paint();
    EDIT_MARK_STRETCH.setColor(resources.getColor(R.color.edit_mark_stretch));
    EDIT_MARK_STRETCH.setAntiAlias(true);
    EDIT_MARK_STRETCH.setDither(true);
    EDIT_MARK_STRETCH.setStyle(Paint.Style.FILL);

    EDIT_MARK_MODIFY = new Paint();
    EDIT_MARK_MODIFY.setColor(resources.getColor(R.color.edit_mark_modify));
    EDIT_MARK_MODIFY.setAntiAlias(true);
    EDIT_MARK_MODIFY.setDither(true);
    EDIT_MARK_MODIFY.setStyle(Paint.Style.FILL);

    EDIT_MARK_FLIP = new Paint();
    EDIT_MARK_FLIP.setColor(resources.getColor(R.color.edit_mark_flip));
    EDIT_MARK_FLIP.setAntiAlias(true);
    EDIT_MARK_FLIP.setDither(true);
    EDIT_MARK_FLIP.setStyle(Paint.Style.FILL);

    CURVE_EDIT = new Paint();
    CURVE_EDIT.setColor(Color.LTGRAY);
    CURVE_EDIT.setStyle(Paint.Style.STROKE);
    CURVE_EDIT.setAntiAlias(true);
    CURVE_EDIT.setDither(true);
    CURVE_EDIT.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.curve_edit_path_width));
    // The intervals alternate between a drawn length and an empty length, both read from
    // resources; phase 0 starts each path with a drawn dash.
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{resources.getDimensionPixelSize(R.dimen.curve_edit_path_color_length),
        resources.getDimensionPixelSize(R.dimen.curve_edit_path_empty_length)}, 0);
    CURVE_EDIT.setPathEffect(dashPathEffect);
  }
}
