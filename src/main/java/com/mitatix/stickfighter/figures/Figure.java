/*
 * Base for drawable shapes defined by an ordered list of control points. Construction and addJoint
 * set each point's figure back-reference, which ControlPoint uses to reach sibling joints and
 * connected figures. moveAll translates this figure and every figure reachable from it through
 * point connections, resolved in the synced point array. Subclasses supply the drawing, draw
 * passes the caller's paint to them, and toXml nests each joint's XML inside an AO element.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Figure {

	private int color;
	protected ArrayList joints = null;
	public final int id;
	public final byte typeId;
	
	protected transient boolean selected = false;

	protected Figure(long objId, long animId, ArrayList figureJoints, byte figureTypeId, int figureColor) {
		this.id = (int) objId;
		// A null joint list is replaced by an empty one with capacity 2; a list that is passed in
		// is kept and used as this figure's own.
		this.joints = figureJoints != null ? figureJoints : new ArrayList(2);
		this.typeId = figureTypeId;
		this.color = figureColor;
		
		for (Iterator it = this.joints.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.setFigure(this);
		}
	}
	
	public ArrayList<ControlPoint> getJoints() {
		return joints;
	}
	
	public void moveAll(float xDiff, float yDiff, SparseArray syncedPoints) {
		moveRecursive(xDiff, yDiff, new ArrayList(), syncedPoints);
	}
	
	public void moveRecursive(float xDiff, float yDiff, ArrayList movedFigures, SparseArray syncedPoints) {
		// movedFigures ends cycles. If A connects to B and B back to A, A is translated and B is
		// reached through the connection, but B's link back to A stops here. Each figure therefore
		// moves once per moveAll call.
		if (movedFigures.contains(this))
			return;
		
		movedFigures.add(this);

		ArrayList joints = getJoints();

		for (Iterator it = joints.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.translate(xDiff, yDiff);

			ArrayList connections = next.getConnections();

			for (Iterator it1 = connections.iterator(); it1.hasNext();) {
				ConnectionRef next1 = (ConnectionRef) it1.next();
				ControlPoint otherPoint = (ControlPoint) syncedPoints.get(next1.pointId);

				if (otherPoint == null)
					continue;
				
				// Ids not found were skipped above; the connected point's owning figure moves by
				// the same delta.
				otherPoint.getFigure().moveRecursive(xDiff, yDiff, movedFigures, syncedPoints);
			}
		}
	}


	public void setColor(int newColor) {
		this.color = newColor;
	}
	
	public void addJoint(ControlPoint joint) {
		joints.add(joint);
		joint.setFigure(this);
	}
	
	protected abstract void drawShape(Viewport vp, Canvas canvas);
	
	protected abstract void drawShapeWith(Viewport vp, Canvas canvas, Paint paint);
	
	public void draw(Viewport vp, Canvas canvas, Paint paint, boolean drawTool) {
		drawShapeWith(vp, canvas, paint);
	}
	public int getColor() {
		return color;
	}
	
	public void drawJoints(Viewport vp, Canvas canvas) {
		ArrayList points = getJoints();

		for (Iterator it = points.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.draw(canvas, vp);
		}
	}
	
	public void select() {
		selected = true;
	}
	
	public void deselect() {
		selected = false;
	}
	
	public String toXml() {
		StringBuilder result = new StringBuilder("<AO ID=\"");
		
		result.append(id).append("\" TypeId=\"").append(typeId).append("\" Color=\"").append(color).append("\">");
		
		for (Iterator it = joints.iterator(); it.hasNext();) {
			result.append(((ControlPoint) it.next()).toXml());
		}
		
		result.append("</AO>");
		
		return result.toString();
	}
}
