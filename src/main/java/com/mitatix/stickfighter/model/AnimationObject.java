/*
 * Base class for drawable shapes, each defined by a list of anchor points whose coordinates are
 * percentages of the drawable area. The constructor and AddAnchorPoint set every anchor's parent
 * back-reference, which PropagateTranslation needs to step from a connected anchor to the object
 * that owns it. A move starts at TranslateBy and spreads to every object reachable through anchor
 * connections, moving each one once. GetXml writes id, type, colour and anchors as one AO element.
 * ReleaseResources empties and nulls the anchor list, so it must be the last call made on the
 * object.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.ArrayList;

public abstract class AnimationObject implements SequenceXmlObject
{
	public final int ID;	
	protected ArrayList<AnchorPoint> anchorPoints = null;
	/**
	 * Marked transient, so Java serialization leaves the selection state out.
	 */
	protected transient boolean IsSelected = false;
	public final int AnimationObjectTypeId;
	private int ArgbColor;

	public static final int LINE_TYPE = 1;
	public static final int CIRCLE_TYPE = 2;
	public static final int CURVE_TYPE = 3;
	
	protected AnimationObject( long id, long frameId, ArrayList<AnchorPoint> points, int animationObjectTypeId, int argbColor )
	{
		// The long id is narrowed to int, so values outside the int range wrap.
		ID = (int)id;
		// A null list becomes an empty list, so later loops and AddAnchorPoint never meet null
		// before ReleaseResources runs.
		anchorPoints = (null != points) ? points : new ArrayList<AnchorPoint>(2);
		AnimationObjectTypeId = animationObjectTypeId;
		ArgbColor = argbColor;
		
		for ( AnchorPoint aP : anchorPoints )
		{
			aP.SetParentAnimationObject( this );
		}
	}
	
	public ArrayList<AnchorPoint> GetAnchorPoints()
	{
		return anchorPoints;
	}
	
	public int GetArgbColor()
	{
		return ArgbColor;
	}
	
	public void SetArgbColor( int argbColor )
	{
		ArgbColor = argbColor;
	}
	
	public void AddAnchorPoint( AnchorPoint newAnchor )
	{
		anchorPoints.add( newAnchor );
		newAnchor.SetParentAnimationObject( this );
	}
	
	public void Select()
	{
		IsSelected = true;
	}
	
	public void Deselect()
	{
		IsSelected = false;
	}
	
	public void DrawShadowObject( DrawInformation drawInformation, Canvas drawCanvas )
	{
		DrawObject(drawInformation, drawCanvas, drawInformation.PAINT_CACHE.ANIMATION_OBJECT_SHADOW );
	}

	public void DrawObject( DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint, boolean drawEditMarks )
	{
		DrawObject( drawInformation, drawCanvas, drawPaint );
	}
	
	public void DrawEditMarks( DrawInformation drawInformation, Canvas drawCanvas )
	{
		for ( AnchorPoint aP : GetAnchorPoints() )
		{
			aP.Draw(drawCanvas, drawInformation);
		}
	}
	
	protected abstract void DrawHighlight( DrawInformation drawInformation, Canvas drawCanvas );
	
	protected abstract void DrawObject( DrawInformation drawInformation, Canvas drawCanvas, Paint drawPaint );
	
	public void PropagateTranslation( float translateX, float translateY, ArrayList<AnimationObject> alreadyTranslatedObjects, SparseArray<AnchorPoint> anchorPointLookupTable )
	{
		// The visited list stops cycles: if A's anchor links to B and B's links back to A, the
		// second visit to A finds it here and returns. contains() is a linear scan.
		if ( !alreadyTranslatedObjects.contains( this ) )
		{
			// The object is recorded before recursing, so any path that leads back to it ends at
			// the check above.
			alreadyTranslatedObjects.add( this );
			for ( AnchorPoint anchor : GetAnchorPoints()  )
			{
				anchor.TranslateBy(translateX, translateY);
				
				for ( AnchorConnection aC : anchor.GetAnchorConnections() )
				{
					// Every connected id must be in the lookup table; SparseArray.get returns null
					// for an absent key.
					AnchorPoint connectedAnchor = anchorPointLookupTable.get(aC.ConnectedAnchorPointId);
					AnimationObject parentOfConnectedAnchor = connectedAnchor.GetParentAnimationObject();
					parentOfConnectedAnchor.PropagateTranslation(translateX, translateY, alreadyTranslatedObjects, anchorPointLookupTable);
				}
			}
		}
	}
	
	public void TranslateBy( float translateX, float translateY, SparseArray<AnchorPoint> anchorPointLookupTable )
	{
		// A fresh visited list for each top-level move, so an object can move again on the next
		// call.
		ArrayList<AnimationObject> alreadyTranslatedObjects = new ArrayList<AnimationObject>();
		PropagateTranslation(translateX, translateY, alreadyTranslatedObjects, anchorPointLookupTable );
	}
	
	@Override
	public String GetXml()
	{
		// For example, ID 5, a line in opaque black gives <AO ID="5" TypeId="1" Color="-16777216">
		// followed by each anchor's XML and </AO>. The colour is written as a signed decimal int.
		StringBuilder sB = new StringBuilder("<AO ID=\"");
		sB.append(ID); sB.append("\" TypeId=\""); sB.append(AnimationObjectTypeId); sB.append("\" Color=\"");sB.append(ArgbColor);
		sB.append("\">");
		for ( AnchorPoint anchor : anchorPoints )
		{
			sB.append(anchor.GetXml());
		}
		sB.append("</AO>");
		return sB.toString();
	}

	public void ReleaseResources()
	{
		for ( AnchorPoint anchor : anchorPoints )
		{
			anchor.ReleaseResources();
		}
		anchorPoints.clear();
		anchorPoints = null;
	}

}
