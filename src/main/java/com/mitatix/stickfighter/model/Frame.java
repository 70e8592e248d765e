package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A Frame represents a unique visible state
 * of a Sequence
 *
 */
public class Frame implements DrawableFrame, SequenceXmlObject {
	/**
	 * Database ID (readonly)
	 */
	public final long ID;
	/**
	 * ID for the holding sequence (readonly) 
	 */
	public final long SequenceId;
	/**
	 * Created lazily on first access and set back to null by ReleaseResources, so read it only
	 * through getAnimationObjects or after a null check.
	 */
	private ArrayList<AnimationObject> mAnimationObjects = null;
	/**
	 * Built only by createAnimationObjectMap and keyed by each object's ID. Objects added after it
	 * is built do not appear in it. Release and rebuild it after changing the list. Interpolate2
	 * reads the next frame's map directly.
	 */
	public transient SparseArray<AnimationObject> animationObjectMap = null;
	
	private transient Rect MeasureRect = new Rect();
    /**
     * Resources are read on every construction, so the application context must be available
     * before any Frame is created.
     */
    private transient int mCanvasColor = StickFighterApplication.getContext().getResources().getColor(R.color.canvas);
    private transient int mNumberEdgeOffset = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.frame_number_offset);

	
	/**
	 * Constructs a new frame
	 */
	public Frame(long id, int position, long sequenceId) {
        ID = id;
        mPosition = position;
        SequenceId = sequenceId;
	}
	
	/**
	 * Animation objects for this frame.  Should not be externally modified
	 * @return list of AnimationObjects that are part of this frame
	 */
	public ArrayList<AnimationObject> getAnimationObjects() {
		if (mAnimationObjects == null) {
			mAnimationObjects = new ArrayList<AnimationObject>();
		}
		return mAnimationObjects;
	}
	
	/**
	 * Add an animation object to this frame.  ID should be set.
	 * @param animationObject the AnimationObject to add
	 */
	public void AddAnimationObject(AnimationObject animationObject) {
        if (mAnimationObjects == null) {
            mAnimationObjects = new ArrayList<AnimationObject>();
        }
		mAnimationObjects.add(animationObject);
	}
	
	/**
	 * Adds all the animation objects from a collection of animation objects to this frame
	 * @param animationObjects collection of AnimationObjects to add to this frame
	 */
	public void addAllAnimationObjects(Collection<AnimationObject> animationObjects) {
		if (mAnimationObjects == null) {
		    mAnimationObjects = new ArrayList<AnimationObject>();
        }
		mAnimationObjects.addAll(animationObjects);
	}
	
	private int mPosition;
	/**
	 * The position of this frame compared to the others in the holding sequence.
	 * 0 indicates the first, 1 is the second, etc
	 */
	public int getPosition() {
		return mPosition;
	}
	/**
	 * Sets the position of this frame within the holding sequence
     */
	public void setPosition(int value) {
		mPosition = value;
	}
	/**
	 * Draws this frame using specifed current canvas and graphic interface parameters
     * @param drawInformation Draw info for this frame
     * @param drawCanvas Canvas into which to draw this frame
	 * @param drawBackground Determines whether edit marks and the previous frame's shadow should be drawn
	 */
	@Override
	public void Draw(DrawInformation drawInformation, Canvas drawCanvas, boolean drawBackground, Frame previousFrame, int backgroundColor) {
		// Non-preview draw without the frame number.
		Draw(drawInformation, drawCanvas, drawBackground, previousFrame, false, backgroundColor, false);
	}

	/**
	 * Draws this frame using specified current canvas and graphic interface parameters
     * @param drawInformation Draw info for this frame
	 * @param drawCanvas Canvas into which to draw this frame
	 * @param drawBackground Determines whether edit marks and the previous frame's shadow should be drawn
	 */
	public void Draw(DrawInformation drawInformation, Canvas drawCanvas, boolean drawBackground, Frame previousFrame, boolean isPreview, int backgroundColor, boolean drawFrameNumber) {
		//Fill the background and set the canvas limits
		drawCanvas.drawColor(mCanvasColor);
		RectF DrawableArea = drawInformation.GetDrawableArea();
        drawInformation.PAINT_CACHE.FRAME_BACKGROUND.setColor(backgroundColor);
		// Fills the drawable area with the sequence background. Anything outside that area keeps
		// the canvas colour drawn just above.
		drawCanvas.drawRect(DrawableArea, drawInformation.PAINT_CACHE.FRAME_BACKGROUND);

		// drawBackground controls the frame number, the previous-frame shadow and the edit marks
		// together.
		if (drawBackground) {
			if (drawFrameNumber) {
				//Add the frame number to the canvas in the lower left
				String NumberString = String.valueOf(mPosition + 1);
				drawInformation.PAINT_CACHE.FRAME_NUMBER.getTextBounds(NumberString, 0, NumberString.length(), MeasureRect);
				// The baseline sits mNumberEdgeOffset above the bottom edge. With an offset of 10
				// on a 400 px canvas, the text is drawn at x=10, y=390.
				drawCanvas.drawText(NumberString, mNumberEdgeOffset, drawCanvas.getHeight() - mNumberEdgeOffset, drawInformation.PAINT_CACHE.FRAME_NUMBER);
			}

            // The shadow is drawn before this frame's objects, so the current objects paint over
            // it.
            if (previousFrame != null) {
                //Draw animation object edit shadows
                for (AnimationObject animObject : previousFrame.getAnimationObjects()) {
                    animObject.DrawObject(drawInformation, drawCanvas, drawInformation.PAINT_CACHE.ANIMATION_OBJECT_SHADOW);
                }
            }
		}

        //Draw selection highlights under the animation objects
        for (AnimationObject animObject : getAnimationObjects()) {
            //Draw selection outline
            if (animObject.IsSelected) {
                // Highlights get their own pass before any body is drawn, so no object's body is
                // covered by another object's highlight.
                animObject.DrawHighlight(drawInformation, drawCanvas);
            }
        }

        //Draw animation objects
        for (AnimationObject animObject : getAnimationObjects()) {
            //Draw animation object
            drawInformation.PAINT_CACHE.ANIMATION_OBJECT.setColor(animObject.GetArgbColor());
            // The paint is shared across objects, so its colour must be set before each draw.
            animObject.DrawObject(drawInformation, drawCanvas, drawInformation.PAINT_CACHE.ANIMATION_OBJECT, drawBackground);
        }

		if (drawBackground) {
			//Draw edit marks last so they are on top
			for (AnimationObject animObject : getAnimationObjects()) {
				animObject.DrawEditMarks(drawInformation, drawCanvas);
			}
		}

		// Only drawn when drawing a preview that also asks for the frame number.
		if (drawFrameNumber && isPreview) {
			Paint previewNumberPaint = new Paint();
			previewNumberPaint.setAntiAlias(true);
			previewNumberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			previewNumberPaint.setColor(StickFighterApplication.getContext().getResources().getColor(R.color.accent_dark));
			previewNumberPaint.setTextAlign(Paint.Align.RIGHT);
			// Integer division runs first. A height of 455 gives 455 / 10 = 45, times 3 = 135 px.
			previewNumberPaint.setTextSize((drawCanvas.getHeight() / 10) * 3);

			// The number is right-aligned, so it ends 15 px in from the right edge, with its
			// baseline 15 px above the bottom.
			int xPos = (drawCanvas.getWidth() - 15);
			int yPos = (drawCanvas.getHeight() - 15);

			String NumberString = String.valueOf(mPosition + 1);
			drawCanvas.drawText(NumberString, xPos, yPos, previewNumberPaint);
		}
	}

	/**
	 * Non-preview draw with optional frame number.
	 */
	public void Draw(DrawInformation drawInformation, Canvas drawCanvas, boolean drawBackground, Frame previousFrame, int backgroundColor, boolean drawFrameNumber) {
		Draw(drawInformation, drawCanvas, drawBackground, previousFrame, false, backgroundColor, drawFrameNumber);
	}
	
	/**
	 * Returns the first point in secondAnchorPoints with the same IndexNumber, or null if none
	 * matches.
	 */
	private static AnchorPoint GetComplementaryAnchorPoint(AnchorPoint comparePoint, ArrayList<AnchorPoint> secondAnchorPoints) {
		for (AnchorPoint secAnchorPoint : secondAnchorPoints) {
			if (comparePoint.IndexNumber == secAnchorPoint.IndexNumber) {
				return secAnchorPoint;
			}
		}
		
		return null;
	}

    /**
     * Does nothing if the map already exists. It creates the object list if it is missing. For
     * duplicate IDs, the later object replaces the earlier one.
     */
    public void createAnimationObjectMap() {
        if (animationObjectMap == null) {
            if (mAnimationObjects == null) {
                mAnimationObjects = new ArrayList<AnimationObject>();
            }
            animationObjectMap = new SparseArray<AnimationObject>();
            for (AnimationObject animationObject : mAnimationObjects) {
                animationObjectMap.put(animationObject.ID, animationObject);
            }
        }
    }

    public void ReleaseAnimationObjectMap() {
        // The next createAnimationObjectMap call rebuilds the map from the current list.
        animationObjectMap = null;
    }
	
	private static InterpolatedAnimationObject Interpolate2(AnimationObject firstObj, AnimationObject secondObj, float percentCompletion) {
		int firstColor = firstObj.GetArgbColor();
		int secondColor = secondObj.GetArgbColor();
		
		// Each channel moves linearly and the step is truncated toward zero. Alpha 0 to 255 at 0.5
		// gives 127; red 200 to 100 at 0.5 gives 150.
		int a = Color.alpha(firstColor) + (int)((float)(Color.alpha(secondColor) - Color.alpha(firstColor)) * percentCompletion);
		int r = Color.red(firstColor) + (int)((float)(Color.red(secondColor) - Color.red(firstColor)) * percentCompletion);
		int g = Color.green(firstColor) + (int)((float)(Color.green(secondColor) - Color.green(firstColor)) * percentCompletion);
		int b = Color.blue(firstColor) + (int)((float)(Color.blue(secondColor) - Color.blue(firstColor)) * percentCompletion);
		int InterpolatedArgbColor = Color.argb(a, r, g, b);
		
		ArrayList<AnchorPoint> firstAnchorPoints = firstObj.GetAnchorPoints();
		ArrayList<AnchorPoint> secondAnchorPoints = secondObj.GetAnchorPoints();
		
		// The result has one point per anchor point of firstObj, in firstObj's order.
		InterpolatedAnchorPoint[] newAnchorPoints = new InterpolatedAnchorPoint[firstAnchorPoints.size()];
		
		for (int j = 0; j < firstAnchorPoints.size(); j++) {
			AnchorPoint firstPoint = firstAnchorPoints.get(j);
			float startPointX = firstPoint.GetX();
			float startPointY = firstPoint.GetY();
			
			// Every anchor point of firstObj needs a matching IndexNumber in secondObj. A null
			// result makes the next line throw.
			AnchorPoint secondPoint = GetComplementaryAnchorPoint(firstPoint, secondAnchorPoints);
			
			// These hold the matching point's target coordinates, not a difference.
			float xDelta = secondPoint.GetX();
			float yDelta = secondPoint.GetY();
			
			// 0 yields the start and 1 yields the target. Start 10, target 30 at 0.25 gives 15.
			float NewX = startPointX + ((xDelta - startPointX) * percentCompletion);
			float NewY = startPointY + ((yDelta - startPointY) * percentCompletion);
			
			InterpolatedAnchorPoint newPoint = new InterpolatedAnchorPoint(NewX, NewY);
			newAnchorPoints[j] = newPoint;
		}
		
		// The shape type comes from the first object.
		InterpolatedAnimationObject interpolatedObject = new InterpolatedAnimationObject(newAnchorPoints, firstObj.AnimationObjectTypeId, InterpolatedArgbColor);
		return interpolatedObject;
	}
	
	/**
	 * Calculates an intermediate frame between FirstFrame and NextFrame
	 * based on AnchorPoint locations and colors.
     * @param FirstFrame Starting frame for the interpolation
	 * @param NextFrame Frame to use to calculate the points to interpolate between
	 * @param percentCompletion Value indicating how close the new frame is to NextFrame
	 */
	public static DrawableFrame Interpolate2(Frame FirstFrame, Frame NextFrame, float percentCompletion) {
        // NextFrame.createAnimationObjectMap must have been called first. Objects present only in
        // NextFrame never appear, and the output follows FirstFrame's order.
        ArrayList<InterpolatedAnimationObject> InterpolatedObjects = new ArrayList<InterpolatedAnimationObject>();

        //Beginning objects
        for (AnimationObject firstObj : FirstFrame.getAnimationObjects()) {
            //Skip objects that have no counterpart in the next frame
            AnimationObject secondObj = NextFrame.animationObjectMap.get(firstObj.ID);
            if (secondObj == null) {
                continue;
            }

            InterpolatedAnimationObject interpolatedObject = Interpolate2(firstObj, secondObj, percentCompletion);

            InterpolatedObjects.add(interpolatedObject);
        }
		
		InterpolatedFrame interpolatedFrame = new InterpolatedFrame(InterpolatedObjects.toArray(new InterpolatedAnimationObject[InterpolatedObjects.size()]));
		return interpolatedFrame;
	}

	/**
	 * Serializes this frame to an XML string
	 * @return Returns an XML string for this frame and its animation objects
	 */
	@Override
	public String GetXml() {
		// Attributes are ID and Position. Child elements are each object's own XML, in list order.
		StringBuilder sqlCommand = new StringBuilder("<Frame ID=\"");
		sqlCommand.append(ID);
		sqlCommand.append("\" Position=\"");
		sqlCommand.append(mPosition);
		sqlCommand.append("\">");

		// A frame with no objects gets an empty list here and serializes as an element with no
		// children.
		if (mAnimationObjects == null) {
			mAnimationObjects = new ArrayList<AnimationObject>();
		}
		for (AnimationObject animationObject : mAnimationObjects) {
			sqlCommand.append(animationObject.GetXml());
		}

		sqlCommand.append("</Frame>");
		return sqlCommand.toString();
	}

	/**
	 * Releases all resources associated with this object
	 */
	public void ReleaseResources() {
		// Skips the list if it is null. Afterwards getAnimationObjects returns a new empty
		// list.
		if (mAnimationObjects != null) {
			for (AnimationObject animObject : mAnimationObjects) {
				animObject.ReleaseResources();
			}
			mAnimationObjects.clear();
		}
		mAnimationObjects = null;
        animationObjectMap = null;
	}

    /**
     * ID, position and sequence ID are all -1. The given list is stored by reference, so
     * ReleaseResources on this frame clears the caller's list.
     */
    public static Frame CreateTemporaryFrame(ArrayList<AnimationObject> animationObjects) {
        Frame temporaryFrame = new Frame(-1, -1, -1);
        temporaryFrame.mAnimationObjects = animationObjects;
        return temporaryFrame;
    }
}
