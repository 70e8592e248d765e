/*
 * Abstract base for the shapes drawn in a frame: it holds an id, frame id, type id, colour and a
 * list of anchor points that each point back to this object. Subclasses supply the shape-specific
 * DrawObject and DrawHighlight, while this class layers the selection highlight, coloured edit
 * marks, connected translation and XML output on top. Translation walks anchor connections into
 * other objects through an id-to-anchor-point map, so that map must cover every connected point.
 * ReleaseResources must be the last call, since it leaves the anchor list null.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;

import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.data.SequenceXmlObject;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AnimationObject implements SequenceXmlObject {
	public final long ID;
	public final long FrameId;
	
	/**
	 * Holds LINE_TYPE, CIRCLE_TYPE or CURVE_TYPE. It is written to XML as TypeId, which
	 * AnimationObjectFactory maps back to the matching subclass.
	 */
	public final int AnimationObjectTypeId;
	public static final int LINE_TYPE = 1;
	public static final int CIRCLE_TYPE = 2;
	public static final int CURVE_TYPE = 3;

	/**
	 * Never null from construction until ReleaseResources, because the constructor substitutes an
	 * empty list for null.
	 */
	protected ArrayList<AnchorPoint> anchorPoints = null; 
	
	/**
	 * Read by the public DrawObject to decide whether the highlight is painted under the shape.
	 */
	protected boolean IsSelected = false;
	private int ArgbColor;
	
	/**
	 * These paints are static and shared by every instance, so changing one restyles all objects.
	 * The highlight stroke of 12 is wider than the object stroke of 8, so a cyan rim stays visible
	 * around the shape.
	 */
	protected static final Paint HIGHLIGHT_PAINT = new Paint();

	protected static final Paint OBJECT_PAINT;
	protected static final Paint PREVIEW_OBJECT_PAINT;
	protected static final Paint SHADOW_OBJECT_PAINT;
	protected static final Paint BLUE_EDIT_MARK_PAINT;
	protected static final Paint RED_EDIT_MARK_PAINT;
	protected static final Paint TEAL_EDIT_MARK_PAINT;
	protected static final Paint GREEN_EDIT_MARK_PAINT;
	protected static final Paint YELLOW_EDIT_MARK_PAINT;
	protected static final Paint PURPLE_EDIT_MARK_PAINT;
	
	
	static {
		HIGHLIGHT_PAINT.setStyle(Style.STROKE);
		HIGHLIGHT_PAINT.setColor(Color.CYAN);
		HIGHLIGHT_PAINT.setStrokeWidth(12);
		
		OBJECT_PAINT = new Paint();
		OBJECT_PAINT.setStyle(Style.STROKE);
		OBJECT_PAINT.setColor(Color.BLACK);
		OBJECT_PAINT.setAntiAlias(true);
		OBJECT_PAINT.setStrokeCap(Cap.ROUND);
		OBJECT_PAINT.setStrokeWidth(8);
		
		PREVIEW_OBJECT_PAINT = new Paint();
		PREVIEW_OBJECT_PAINT.setStyle(Style.STROKE);
		PREVIEW_OBJECT_PAINT.setColor(Color.BLACK);
		PREVIEW_OBJECT_PAINT.setAntiAlias(true);
		PREVIEW_OBJECT_PAINT.setFilterBitmap(true);
		PREVIEW_OBJECT_PAINT.setDither(true);
		PREVIEW_OBJECT_PAINT.setStrokeCap(Cap.ROUND);
		PREVIEW_OBJECT_PAINT.setStrokeWidth(2);
		
		SHADOW_OBJECT_PAINT = new Paint();
		SHADOW_OBJECT_PAINT.setStyle(Style.STROKE);
		SHADOW_OBJECT_PAINT.setColor(Color.LTGRAY);
		SHADOW_OBJECT_PAINT.setAntiAlias(true);
		SHADOW_OBJECT_PAINT.setStrokeCap(Cap.ROUND);
		SHADOW_OBJECT_PAINT.setStrokeWidth(8);
		
		BLUE_EDIT_MARK_PAINT = new Paint();
		BLUE_EDIT_MARK_PAINT.setColor(Color.BLUE);
		BLUE_EDIT_MARK_PAINT.setAntiAlias(true);
		BLUE_EDIT_MARK_PAINT.setStyle(Style.FILL);
		
		RED_EDIT_MARK_PAINT = new Paint();
		RED_EDIT_MARK_PAINT.setColor(Color.RED);
		RED_EDIT_MARK_PAINT.setAntiAlias(true);
		RED_EDIT_MARK_PAINT.setStyle(Style.FILL);
		
		TEAL_EDIT_MARK_PAINT = new Paint();
		TEAL_EDIT_MARK_PAINT.setColor(Color.argb(255, 0, 204, 204));
		TEAL_EDIT_MARK_PAINT.setAntiAlias(true);
		TEAL_EDIT_MARK_PAINT.setStyle(Style.FILL);
		
		GREEN_EDIT_MARK_PAINT = new Paint();
		GREEN_EDIT_MARK_PAINT.setColor(Color.GREEN);
		GREEN_EDIT_MARK_PAINT.setAntiAlias(true);
		GREEN_EDIT_MARK_PAINT.setStyle(Style.FILL);
		
		YELLOW_EDIT_MARK_PAINT = new Paint();
		YELLOW_EDIT_MARK_PAINT.setColor(Color.YELLOW);
		YELLOW_EDIT_MARK_PAINT.setAntiAlias(true);
		YELLOW_EDIT_MARK_PAINT.setStyle(Style.FILL);
		
		PURPLE_EDIT_MARK_PAINT = new Paint();
		PURPLE_EDIT_MARK_PAINT.setColor(Color.argb(255, 128, 0, 128));
		PURPLE_EDIT_MARK_PAINT.setAntiAlias(true);
		PURPLE_EDIT_MARK_PAINT.setStyle(Style.FILL);
	}
	
	
	
	
	
	
	
////*******************************************   Constructors   *******************************************////
	
	
	protected AnimationObject(long id, long frameId, ArrayList<AnchorPoint> anchorPoints, int animationObjectTypeId, int argbColor) {
		this.ID = id;
		this.FrameId = frameId;
		// A non-null list is kept by reference rather than copied, so later changes the caller
		// makes to it show up here.
		this.anchorPoints = (anchorPoints == null) ? new ArrayList<AnchorPoint>(2) : anchorPoints;
		this.AnimationObjectTypeId = animationObjectTypeId;
		this.ArgbColor = argbColor;
		
		// Gives each point its back-reference, which PropagateTranslation needs to reach the
		// owning object from a connected point.
		for (AnchorPoint anchorPoint : this.anchorPoints) {
			anchorPoint.SetParentAnimationObject(this); 
		}
	}
	
	

	
	
	
////*******************************************   Accessors   *******************************************////

	public ArrayList<AnchorPoint> GetAnchorPoints() {
		// Returns the live list; points added to it directly do not get the parent link that
		// AddAnchorPoint sets.
		return this.anchorPoints;
	}
	
	
	public int GetArgbColor() {
		return this.ArgbColor;
	}
	
	
	public void SetArgbColor(int argbColor) {
		this.ArgbColor = argbColor;
	}
	
	
	protected abstract void DrawObject(DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint);
	
	protected abstract void DrawHighlight(DrawInformation drawInformation, Canvas drawCanvas);
	
	
	public void AddAnchorPoint(AnchorPoint anchorPoint) {
		this.anchorPoints.add(anchorPoint);
		anchorPoint.SetParentAnimationObject(this);
	}
	
	
	public void Select() {
		this.IsSelected = true;
	}
	
	
	public void Deselect() {
		this.IsSelected = false;
	}


////*******************************************   Overriden Methods / Drawing Methods   *******************************************////

	public void DrawShadowObject(DrawInformation drawInformation,
			Canvas drawCanvas) {
		// Uses the light grey paint and skips the selection highlight.
		this.DrawObject(drawInformation, drawCanvas, SHADOW_OBJECT_PAINT);
	}
	
	
	public void DrawObject(DrawInformation drawInformation,
			Canvas drawCanvas,
			Paint drawPaint,
			boolean drawEditMarks) {
		// The highlight is drawn first so the shape's own stroke lies on top of the wider cyan
		// outline.
		if (IsSelected) {
			this.DrawHighlight(drawInformation, drawCanvas);
		}
		this.DrawObject(drawInformation, drawCanvas, drawPaint);
		
	}

	
	
	
	public void DrawEditMarks(DrawInformation drawInformation,
			Canvas drawCanvas) {
		// Each selectable anchor point gets a filled dot of radius 5 at its screen position.
		for (AnchorPoint aPoint : this.GetAnchorPoints()) {
			
			if (!aPoint.GetIsSelectable()) continue;
			
			float translatedPointX = drawInformation.TranslateToScreenX(aPoint.GetX());
			float translatedPointY = drawInformation.TranslateToScreenY(aPoint.GetY());
			
			Paint markPaint = null;
			// The colour depends on the anchor type and on the static
			// EditFrameActivity.ActiveActionMode. Types 8 and 4 give red in mode 0, teal in mode 1
			// and no mark in mode 2. Type 2 gives blue, yellow and purple in modes 0, 1 and 2. Any
			// other type or mode leaves the paint null.
			if ((aPoint.GetAnchorPointType() == 8) || (aPoint.GetAnchorPointType() == 4)) {
				if (EditFrameActivity.ActiveActionMode == 0) {
					markPaint = RED_EDIT_MARK_PAINT;
				}
				else if (EditFrameActivity.ActiveActionMode == 1) {
					markPaint = TEAL_EDIT_MARK_PAINT;
				}
				else if (EditFrameActivity.ActiveActionMode == 2) {
					markPaint = null;
				}
			}
			else if (aPoint.GetAnchorPointType() == 2) {
				if (EditFrameActivity.ActiveActionMode == 0) {
					markPaint = BLUE_EDIT_MARK_PAINT;
				}
				else if (EditFrameActivity.ActiveActionMode == 1) {
					markPaint = YELLOW_EDIT_MARK_PAINT;
				}
				else if (EditFrameActivity.ActiveActionMode == 2) {
					markPaint = PURPLE_EDIT_MARK_PAINT;
				}
			}
			
			if (markPaint == null) {
				continue;
			}
			drawCanvas.drawCircle(translatedPointX, translatedPointY, 5, markPaint);

		}
	}
	
	
	
	
	
	public void PropagateTranslation(float percentageToTranslateX, float percentageToTranslateY, ArrayList<AnimationObject> alreadyTranslatedObjects, HashMap<Long, AnchorPoint> AnchorPoints) {
	// This method is a recursive function to translate the current object as well as all connected objects... 
		if (!alreadyTranslatedObjects.contains(this)) {
			alreadyTranslatedObjects.add(this);
			
			
			for (AnchorPoint aPoint : this.GetAnchorPoints()) {
				// The same offsets are passed unchanged to every point of every reached object, so
				// a connected group moves as one piece.
				aPoint.TranslateBy(percentageToTranslateX, percentageToTranslateY);
				
				for (AnchorConnection c : aPoint.GetAnchorConnections()) {
					// If the connected id is missing from the map, get returns null and this line
					// throws a NullPointerException.
					AnimationObject aoToPropagateTranslationTo = AnchorPoints.get(c.ConnectedAnchorPointId).GetParentAnimationObject();
					aoToPropagateTranslationTo.PropagateTranslation(percentageToTranslateX, percentageToTranslateY, alreadyTranslatedObjects, AnchorPoints);
				}
			}
		}
	}
	
	
	public void TranslateBy(float percentageToTranslateX, float percentageToTranslateY, HashMap<Long, AnchorPoint> anchorPoints) {
		// Starts the walk with an empty visited list; the map must contain every anchor point that
		// can be reached through connections.
		this.PropagateTranslation(percentageToTranslateX, percentageToTranslateY, new ArrayList<AnimationObject>(), anchorPoints);
	}
	

////*******************************************   XML Methods   *******************************************////
	@Override
	public String GetXml() {
		// Produces, for example, <AO ID="5" TypeId="2" Color="-16777216"> followed by each point's
		// XML and then </AO>. The colour is the signed int form, so opaque black 0xFF000000 prints
		// as -16777216, and FrameId is not written.
		StringBuilder sb = new StringBuilder();
		sb.append("<AO");
		sb.append(" ID=\"");
		sb.append(this.ID);
		sb.append("\"");
		
		sb.append(" TypeId=\"");
		sb.append(this.AnimationObjectTypeId);
		sb.append("\"");
		
		sb.append(" Color=\"");
		sb.append(this.ArgbColor);
		sb.append("\"");
		
		sb.append(">");
		
		for (AnchorPoint aP : this.anchorPoints) {
			sb.append(aP.GetXml());
		}
		
		sb.append("</AO>");
		return sb.toString();
	}
	
////*******************************************   Memory Cleanup Methods   *******************************************////
	public void ReleaseResources() {
		// Each point releases its own resources before the list is cleared and set to null. After
		// this, drawing, translating or GetXml on this object throws a NullPointerException.
		for (AnchorPoint aP : this.anchorPoints) {
			aP.ReleaseResources();
		}
		this.anchorPoints.clear();
		this.anchorPoints = null;
	}
}
