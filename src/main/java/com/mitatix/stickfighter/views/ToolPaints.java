/*
 * Builds a fixed set of Paint objects for drawing, reading colours and pixel sizes from the
 * application context's resources. Most stroke widths come from dimension resources, but the
 * highlight, outline and shadow widths scale with the pointsPerUnit passed in. The outline and
 * shadow widths never drop below a minimum figure width that is read once when the class loads.
 * All paints are public final fields created in the constructor, so each instance's set of Paint
 * objects is fixed, though callers can still change the Paint objects themselves.
 */
package com.mitatix.stickfighter.views;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;

public class ToolPaints {

	/**
	 * Read once in the static initializer, so the application context must exist before this class
	 * is first used; getDimensionPixelSize rounds the dimension to whole pixels.
	 */
	private static final int minimumFigureWidth;
	static {
		minimumFigureWidth = StickFighterApplication.getAppContext()
				.getResources()
				.getDimensionPixelSize(R.dimen.minimum_figure_width);
	}

	/**
	 * pointsPerUnit sets the scale of the figure strokes. 0.0078125 is 1/128, so with
	 * pointsPerUnit 1024 the base width is 8 px, the highlight gets 16 px, and outline and shadow
	 * get 8 px unless the minimum figure width is larger.
	 */
	public ToolPaints(float pointsPerUnit) {
		Resources resources = StickFighterApplication.getAppContext()
				.getResources();

		this.selectionBorderPaint = new Paint();
		this.selectionBorderPaint.setStyle(Style.STROKE);
		this.selectionBorderPaint
				.setStrokeWidth(resources
						.getDimensionPixelSize(R.dimen.selection_circle_border));
		this.selectionBorderPaint.setColor(resources
				.getColor(R.color.selection_circle_border));
		this.selectionBorderPaint.setAntiAlias(true);
		this.selectionBorderPaint.setDither(true);

		this.selectionRingPaint = new Paint();
		this.selectionRingPaint.setStyle(Style.STROKE);
		this.selectionRingPaint
				.setStrokeWidth(resources
						.getDimensionPixelSize(R.dimen.selection_circle_ring_fill));
		this.selectionRingPaint.setColor(resources
				.getColor(R.color.selection_circle_ring_fill));
		this.selectionRingPaint.setAntiAlias(true);
		this.selectionRingPaint.setDither(true);

		this.selectionFillPaint = new Paint();
		this.selectionFillPaint.setStyle(Style.FILL);
		this.selectionFillPaint.setColor(resources
				.getColor(R.color.selection_circle_fill));
		this.selectionFillPaint.setAntiAlias(true);
		this.selectionFillPaint.setDither(true);

		this.whiteFillPaint = new Paint();
		this.whiteFillPaint.setColor(Color.WHITE);
		this.whiteFillPaint.setStyle(Style.FILL);
		this.whiteFillPaint.setDither(true);

		this.frameNumberPaint = new Paint();
		this.frameNumberPaint
				.setColor(resources.getColor(R.color.frame_number));
		this.frameNumberPaint.setStyle(Style.FILL);
		// Left alignment makes the x coordinate given to drawText the left edge of the text.
		this.frameNumberPaint.setTextAlign(Align.LEFT);
		this.frameNumberPaint.setTextSize(resources
				.getDimensionPixelSize(R.dimen.frame_number_text));
		this.frameNumberPaint.setAntiAlias(true);
		this.frameNumberPaint.setDither(true);

		this.highlightPaint = new Paint();
		this.highlightPaint.setStyle(Style.STROKE);
		this.highlightPaint.setColor(resources
				.getColor(R.color.animation_object_highlight));
		// Twice the base width, and unlike outline and shadow it has no minimum: pointsPerUnit 256
		// gives a 4 px highlight even when the minimum is larger.
		this.highlightPaint.setStrokeWidth(pointsPerUnit * 0.0078125f * 2);
		this.highlightPaint.setAntiAlias(true);
		this.highlightPaint.setDither(true);
		this.highlightPaint.setStrokeCap(Cap.ROUND);

		this.outlinePaint = new Paint();
		this.outlinePaint.setStyle(Style.STROKE);
		this.outlinePaint.setColor(Color.BLACK);
		this.outlinePaint.setAntiAlias(true);
		this.outlinePaint.setDither(true);
		this.outlinePaint.setStrokeCap(Cap.ROUND);
		// Takes the larger of the minimum and the scaled width; with pointsPerUnit 512 the scaled
		// width is 4 px, so a 6 px minimum would win.
		this.outlinePaint.setStrokeWidth(
				Math.max(ToolPaints.minimumFigureWidth, pointsPerUnit * 0.0078125f));

		this.shadowPaint = new Paint();
		this.shadowPaint.setStyle(Style.STROKE);
		this.shadowPaint.setColor(resources
				.getColor(R.color.animation_object_shadow));
		this.shadowPaint.setAntiAlias(true);
		this.shadowPaint.setDither(true);
		this.shadowPaint.setStrokeCap(Cap.ROUND);
		// Uses the same width rule as outlinePaint, so shadow and outline strokes always match in
		// width.
		this.shadowPaint.setStrokeWidth(
				Math.max(ToolPaints.minimumFigureWidth, pointsPerUnit * 0.0078125f));

		this.translateMarkPaint = new Paint();
		this.translateMarkPaint.setColor(resources
				.getColor(R.color.edit_mark_translate));
		this.translateMarkPaint.setAntiAlias(true);
		this.translateMarkPaint.setDither(true);
		this.translateMarkPaint.setStyle(Style.FILL);

		this.moveMarkPaint = new Paint();
		this.moveMarkPaint.setColor(resources
				.getColor(R.color.edit_mark_move));
		this.moveMarkPaint.setAntiAlias(true);
		this.moveMarkPaint.setDither(true);
		this.moveMarkPaint.setStyle(Style.FILL);

		this.stretchMarkPaint = new Paint();
		this.stretchMarkPaint.setColor(resources
				.getColor(R.color.edit_mark_stretch));
		this.stretchMarkPaint.setAntiAlias(true);
		this.stretchMarkPaint.setDither(true);
		this.stretchMarkPaint.setStyle(Style.FILL);

		this.modifyMarkPaint = new Paint();
		this.modifyMarkPaint.setColor(resources
				.getColor(R.color.edit_mark_modify));
		this.modifyMarkPaint.setAntiAlias(true);
		this.modifyMarkPaint.setDither(true);
		this.modifyMarkPaint.setStyle(Style.FILL);
		
		this.flipMarkPaint = new Paint();
		this.flipMarkPaint.setColor(resources
				.getColor(R.color.edit_mark_flip));
		this.flipMarkPaint.setAntiAlias(true);
		this.flipMarkPaint.setDither(true);
		this.flipMarkPaint.setStyle(Style.FILL);

		this.curvePathPaint = new Paint();
		this.curvePathPaint.setColor(Color.LTGRAY);
		this.curvePathPaint.setStyle(Style.STROKE);
		this.curvePathPaint.setAntiAlias(true);
		this.curvePathPaint.setDither(true);
		this.curvePathPaint.setStrokeWidth(resources.getDimensionPixelSize(
				R.dimen.curve_edit_path_width));

		// The intervals alternate drawn and empty lengths: one dash of the colour length, then a
		// gap of the empty length, repeated. Phase 0 makes the pattern start with a dash at the
		// beginning of the path.
		this.curvePathPaint
				.setPathEffect(new DashPathEffect(
						new float[] {
								resources
										.getDimensionPixelSize(R.dimen.curve_edit_path_color_length),
								resources
										.getDimensionPixelSize(R.dimen.curve_edit_path_empty_length) }, 0));
	}

	/**
	 * Stroke paint used to draw edit objects to the screen to represent the
	 * current edit selection.
	 */
	public final Paint selectionBorderPaint;

	/**
	 * Stroke paint used to draw edit objects to the screen to represent the
	 * current edit selection.
	 */
	public final Paint selectionRingPaint;

	/**
	 * Fill paint used to draw edit objects to the screen to represent the
	 * current edit selection.
	 */
	public final Paint selectionFillPaint;

	/**
	 * Fill paint used to draw white circles.
	 */
	public final Paint whiteFillPaint;

	public final Paint frameNumberPaint;

	public final Paint highlightPaint;

	public final Paint outlinePaint;

	public final Paint shadowPaint;

	/**
	 * The five mark paints differ only in colour; each is an anti-aliased fill.
	 */
	public final Paint translateMarkPaint;

	public final Paint moveMarkPaint;

	public final Paint stretchMarkPaint;

	public final Paint modifyMarkPaint;
	
	public final Paint flipMarkPaint;

	/**
	 * Dashed light grey stroke whose width and dash lengths come from resource dimensions and do
	 * not depend on pointsPerUnit.
	 */
	public final Paint curvePathPaint;
}
