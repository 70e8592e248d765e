/*
 * Holds one animation frame of a sequence: its zero-based position, its animation objects (loaded
 * lazily from DataAccess and then cached), and an optional ID map used for interpolation. Draw
 * paints a gray surround and the background, then this frame's objects. In editing mode it also
 * paints the frame number, the previous frame's objects as shadows, and edit marks. The static
 * Interpolate2 pairs the objects of two frames by ID and blends their colour and anchor positions
 * into an InterpolatedFrame. It reads the second frame's map directly, so CreateAnimationObjectMap
 * must run on that frame first.
 */
package com.mitatix.stickfighter.sequences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.SequenceXmlObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Frame implements DrawableFrame, SequenceXmlObject {

	public static final String KEY_FRAME_ID = "FrameId";	//for intents
	/**
	 * Shared by every Frame and by InterpolatedFrame; each Draw call sets its colour to the
	 * sequence background before use, so the white set here only lasts until the first draw.
	 */
	public static final Paint BACKGROUND_PAINT;
	static {
		BACKGROUND_PAINT = new Paint();
		BACKGROUND_PAINT.setColor(Color.WHITE);
		BACKGROUND_PAINT.setStyle(Paint.Style.FILL);
	}	
	private static final Paint NUMBER_PAINT;
	static {
		NUMBER_PAINT = new Paint();
		NUMBER_PAINT.setColor(Color.BLACK);
		NUMBER_PAINT.setStyle(Paint.Style.FILL);
		NUMBER_PAINT.setTextAlign(Paint.Align.LEFT);
		NUMBER_PAINT.setTextSize(36);
		NUMBER_PAINT.setAntiAlias(true);
	}	
	
	public static final int INVALID_FRAME_ID = -1;
	public final long ID;
	public final long SequenceId;
	
	/**
	 * Zero-based order within the sequence; Draw shows it plus one.
	 */
	private int position;
	
	/**
	 * Null means not yet loaded; the first GetAnimationObjects call fills it from the database and
	 * every later call returns that same list.
	 */
	private ArrayList<AnimationObject> animationObjects = null;
	
	/**
	 * Object ID to object, built from the cached list by CreateAnimationObjectMap and dropped by
	 * ReleaseAnimationObjectMap or ReleaseResources; null at other times.
	 */
	public HashMap<Long, AnimationObject> animationObjectMap = null;
	
	public Frame(long id, int frameNumber, long sequenceId) {
		ID = id;
		position = frameNumber;
		SequenceId = sequenceId;
	}
	
	public ArrayList<AnimationObject> GetAnimationObjects(Context requestingContext) {
		if (animationObjects != null)
			return animationObjects;
		else {
			// Opens its own DataAccess and closes it after the single query; the overload below
			// takes a caller-owned DataAccess and leaves it open.
			DataAccess dataAccess = new DataAccess(requestingContext);
			animationObjects = dataAccess.GetAnimationObjectsForFrame(this);
			dataAccess.close();
			return animationObjects;
		}
	}
	public ArrayList<AnimationObject> GetAnimationObjects(DataAccess dataAccess) {
		if (animationObjects != null)
			return animationObjects;
		else {			
			animationObjects = dataAccess.GetAnimationObjectsForFrame(this);
			return animationObjects;
		}
	}
	public void AddAnimationObject(AnimationObject animationObject) {
		// Creating the list here also marks the frame as loaded, so adding objects before any
		// GetAnimationObjects call stops the database query from running for this frame.
		if (animationObjects == null) {
			animationObjects = new ArrayList<AnimationObject>();
		}
			
		animationObjects.add(animationObject);
	}	
	public int GetPosition() {
		return position;
	}
	
	public void SetPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Paints in fixed layers so later ones sit on top: surround, background rectangle, then frame
	 * number and previous-frame shadows (editing only), this frame's objects, then edit marks.
	 * preview picks PREVIEW_OBJECT_PAINT instead of OBJECT_PAINT; both are static paints
	 * recoloured per object.
	 */
	public void Draw(Context requestingContext, DrawInformation drawInformation, Canvas canvas, boolean editing, Frame previousFrame, boolean preview, int backgroundColor) {
		canvas.drawColor(Color.LTGRAY);	//surface outside of drawable area
		RectF drawableArea = drawInformation.GetDrawableArea();
		BACKGROUND_PAINT.setColor(backgroundColor);
		canvas.drawRect(drawableArea, BACKGROUND_PAINT);	
		if (editing) {
			// Position 0 is shown as 1, drawn 10 px from the left and 46 px above the canvas
			// bottom.
			canvas.drawText(String.valueOf(position+1), 10, canvas.getHeight() - 46, NUMBER_PAINT);	//Don't show frame numbers if not editing	
			
	    	//if a different frame id selected, find and show previous frame animation objects
	    	if (previousFrame != null) {
				// Shadows are drawn before this frame's objects so the current pose covers them.
				ArrayList<AnimationObject> previousFrameAnimationObjects = previousFrame.GetAnimationObjects(requestingContext);
				for (AnimationObject animObject : previousFrameAnimationObjects) {
					animObject.DrawObject(drawInformation, canvas, AnimationObject.SHADOW_OBJECT_PAINT);	
				}
			}
						
		}
    	for (AnimationObject animObject : GetAnimationObjects(requestingContext)) {
    		if (preview)
    			AnimationObject.PREVIEW_OBJECT_PAINT.setColor(animObject.GetArgbColor());
    		else
    			AnimationObject.OBJECT_PAINT.setColor(animObject.GetArgbColor());
    		animObject.DrawObject(drawInformation, canvas, preview ? AnimationObject.PREVIEW_OBJECT_PAINT : AnimationObject.OBJECT_PAINT, editing);
    	}
    	if (editing) {
    		// A separate pass after all objects are drawn keeps every edit mark above every
    		// object, not only above the objects drawn before it.
    		for (AnimationObject animObject : GetAnimationObjects(requestingContext)) {
    			animObject.DrawEditMarks(drawInformation, canvas);
    		}    		
		}
	}
	
	/**
	 * Draws drawable frame to drawableFrame's canvas
	 */
	@Override
	public void Draw(Context requestingContext, DrawInformation drawInformation, Canvas canvas, boolean editing, Frame previousFrame, int backgroundColor) {
		Draw(requestingContext, drawInformation, canvas, editing, previousFrame, false, backgroundColor);
	}
	
	private static AnchorPoint GetComplementaryAnchorPoint(AnchorPoint comparePoint, ArrayList<AnchorPoint> secondAnchorPoints) {
		for (AnchorPoint complement : secondAnchorPoints) {
			// Matches on IndexNumber rather than list position, so the two objects may list their
			// anchors in different orders; the first match wins, and null means no match.
			if (comparePoint.IndexNumber == complement.IndexNumber)
				return complement;
		}
		return null;
	} 
	
	public void CreateAnimationObjectMap() {
		animationObjectMap = new HashMap<Long, AnimationObject>();
		
		// An unloaded frame gets an empty list, which leaves the map empty and also stops later
		// GetAnimationObjects calls from loading from the database.
		if (animationObjects == null) {
			animationObjects = new ArrayList<AnimationObject>();
		}
		for (AnimationObject animationObject : animationObjects) {
			// If two objects share an ID, the one put last is kept.
			animationObjectMap.put(animationObject.ID, animationObject);
		}			
	} 
	public void ReleaseAnimationObjectMap() {
		animationObjectMap = null;
	}
	
	/**
	 * Interpolates two animation objects and returns an interpolated animation object
	 * 
	 * @param firstObject First frame animation object
	 * @param secondObject Second frame animation object
	 * @param progressPercent Interpolation amount from 0 to 1
	 */
	private static InterpolatedAnimationObject Interpolate2(AnimationObject firstObject, AnimationObject secondObject, float progressPercent, Context requestingContext) {		
		int firstArgbColor = firstObject.GetArgbColor();
		int secondArgbColor = secondObject.GetArgbColor();
		// Each channel moves linearly and is truncated toward zero: alpha from 0 to 255 at 0.5
		// gives 0 + (int)127.5 = 127.
		int a = Color.alpha(firstArgbColor) + (int)((Color.alpha(secondArgbColor) - Color.alpha(firstArgbColor)) * progressPercent);
		int r = Color.red(firstArgbColor) + (int)((Color.red(secondArgbColor) - Color.red(firstArgbColor)) * progressPercent);
		int g = Color.green(firstArgbColor) + (int)((Color.green(secondArgbColor) - Color.green(firstArgbColor)) * progressPercent);
		int b = Color.blue(firstArgbColor) + (int)((Color.blue(secondArgbColor) - Color.blue(firstArgbColor)) * progressPercent);
		int finalArgbColor = Color.argb(a, r, g, b);
		
		ArrayList<AnchorPoint> firstAnchorPoints = firstObject.GetAnchorPoints();
		ArrayList<AnchorPoint> secondAnchorPoints = secondObject.GetAnchorPoints();
		// The result has one point per anchor of the first object, in that object's order, and
		// takes the first object's type; every first anchor needs a matching IndexNumber in the
		// second object.
		InterpolatedAnchorPoint[] interpolatedAnchorPoints = new InterpolatedAnchorPoint[firstAnchorPoints.size()];
		for (int i = 0; i < firstAnchorPoints.size(); i++) {
			AnchorPoint firstPoint = firstAnchorPoints.get(i);
			float firstX = firstPoint.GetX();
			float firstY = firstPoint.GetY();
			AnchorPoint secondPoint = GetComplementaryAnchorPoint(firstPoint, secondAnchorPoints);
			float secondX = secondPoint.GetX();
			float secondY = secondPoint.GetY();
			
			// Example: x from 10 to 30 at progress 0.25 gives 10 + 20 * 0.25 = 15; progress 0
			// returns the first pose and 1 returns the second.
			float finalX = firstX + (secondX - firstX) * progressPercent;
			float finalY = firstY + (secondY - firstY) * progressPercent;
			
			InterpolatedAnchorPoint interpolatedAnchorPoint = new InterpolatedAnchorPoint(finalX, finalY);
			interpolatedAnchorPoints[i] = interpolatedAnchorPoint;			
		}			
		
		InterpolatedAnimationObject toReturn = new InterpolatedAnimationObject(interpolatedAnchorPoints, firstObject.AnimationObjectTypeId, finalArgbColor);
		return toReturn;
	}

	/**
	 * Interpolates two frames by interpolating their common animation objects
	 * 
	 * @param firstFrame First frame
	 * @param secondFrame Second frame
	 * @param progressPercent Interpolation amount from 0 to 1
	 * 
	 * @return Drawable frame
	 */
	public static DrawableFrame Interpolate2(Frame firstFrame, Frame secondFrame, float progressPercent, Context requestingContext) {
		ArrayList<InterpolatedAnimationObject> interpolatedAnimationObjects = new ArrayList<InterpolatedAnimationObject>();
		//iterate through animation objects in the first frame, get the complimentary from the second frame, and interpolate
		for (AnimationObject firstObject : firstFrame.GetAnimationObjects(requestingContext)) {
			// Objects are paired by ID through the second frame's map. Objects only in the first
			// frame are skipped, and objects only in the second never appear, because iteration
			// follows the first frame.
			AnimationObject secondObject = secondFrame.animationObjectMap.get(firstObject.ID);
			if (secondObject != null) {
				//interpolate
				InterpolatedAnimationObject interpolatedAnimationObject = Interpolate2(firstObject, secondObject, progressPercent, requestingContext);
				interpolatedAnimationObjects.add(interpolatedAnimationObject);
			}			
		}	
		
		InterpolatedFrame interpolatedFrame = new InterpolatedFrame(interpolatedAnimationObjects.toArray(new InterpolatedAnimationObject[interpolatedAnimationObjects.size()]));
		return interpolatedFrame;
	}

	@Override
	public String GetXml() {
		StringBuilder xml = new StringBuilder("<Frame ID=\"");
		
		// Writes a Frame element with ID and Position attributes, then each object's XML in list
		// order; the list must already be loaded or added to.
		xml.append(ID).append("\" Position=\"").append(position).append("\">");
				
		//animation objects
		for (AnimationObject animObject : animationObjects) {
			xml.append(animObject.GetXml());
		}
				
		xml.append("</Frame>");
		return xml.toString();
	}
	
	public void ReleaseResources() {
		// Releases every object, then nulls both the list and the map so the next
		// GetAnimationObjects call reloads from the database.
		for (AnimationObject animObject : animationObjects) {
			animObject.ReleaseResources();
		}
		animationObjects.clear();
		animationObjects = null;
		animationObjectMap = null;
	}
}
