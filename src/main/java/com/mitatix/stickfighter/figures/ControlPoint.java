/*
 * Models a draggable point on a figure and turns touch drags into edits of the group of figures
 * connected to it. Points are linked to points on other figures by id, and every lookup goes
 * through a SparseArray of points keyed by id. A drag first builds chain data in the lazy
 * ChainCache. collectLinked gathers the points joined through connections, connectedNeighbors
 * finds the other joints of their figures, and propagateDrag floods outward from each neighbor.
 * That data then drives pulling (rotation about a pivot), pushing (snapping to the finger),
 * translating and mirroring. The cache is kept across calls until clearChainCache discards it.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SparseArray;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeState;
import com.mitatix.stickfighter.activities.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ControlPoint implements TouchTool {

	/**
	 * Position in the viewport's 0–100 local units; drawing and rotation convert it to screen
	 * pixels.
	 */
	private float x, y;

	private transient Figure figure;
	/**
	 * Stays null for points built with an id below 0.
	 */
	private ArrayList connections;

	public final int id;
	public final int index;

	/**
	 * Bit 1 marks selectable points; bits 2, 4 and 8 give the kind that selects the drag
	 * behaviour.
	 */
	public int flags;
	/**
	 * Radius of the drawn point mark, read once from resources when the class loads.
	 */
	private static float markThickness = StickFighterApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.edit_mark_thickness);

	public transient ChainCache chainCache = null;


	/**
	 * Mirrors x across the vertical line through the pivot: x becomes 2*px - x, so x 10 with pivot
	 * 30 becomes 50. y is unchanged.
	 */
	private void alignToMirror(ControlPoint negativePole) {
		setPosition(x + (negativePole.getX() - getX()) * 2, y);
	}

	/**
	 * Depth-first flood through linked points and their figures' other joints, appending each
	 * visited point to dragChain. It stops at any point lying exactly on endJoint's coordinates,
	 * which is the grabbed point in every call here, so the flood does not cross it. It also stops
	 * at points already in dragChain, which ends cycles.
	 */
	private void propagateDrag(ControlPoint endJoint, ArrayList dragChain, SparseArray syncedPoints) {
		if (((endJoint.x == x) && (endJoint.y == y)) || dragChain.contains(this))
			return;

		dragChain.add(this);

		ArrayList segmentLines = new ArrayList();
		collectLinked(segmentLines, syncedPoints);
		ArrayList adjacent = connectedNeighbors(syncedPoints);

		for (Iterator it = segmentLines.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.propagateDrag(endJoint, dragChain, syncedPoints);
		}

		for (Iterator it = adjacent.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.propagateDrag(endJoint, dragChain, syncedPoints);
		}
	}

	/**
	 * Rotates the chain about its root joint by the angle the finger swept around that root. The
	 * chain is built on first use and reused afterwards.
	 */
	private void pullChain(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		if ((chainCache == null) || (chainCache.rootJoint == null))
			buildChain(syncedPoints);

		float angle = computeAngle(dragStart, dragDest, chainCache.rootJoint, vp);

		for (Iterator it = chainCache.orderedJoints.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();

			// Selectable kind-2 points stay where they are; every other ordered joint rotates.
			if ((next.getKind() == 2) && next.isSelectable())
				continue;

			next.rotateAround(angle, chainCache.rootJoint, vp);
		}
	}

	/**
	 * Returns the joints of the figures of all points linked to this one, leaving out each linked
	 * point itself. The list may hold duplicates when several linked points belong to the same
	 * figure.
	 */
	private ArrayList connectedNeighbors(SparseArray syncedPoints) {
		ArrayList neighbors = new ArrayList();
		ArrayList segmentLines = new ArrayList();
		collectLinked(segmentLines, syncedPoints);

		for (Iterator it = segmentLines.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();

			for (Iterator it1 = next.getFigure().getJoints().iterator(); it1.hasNext();) {
				ControlPoint neighbor = (ControlPoint) it1.next();

				if (next == neighbor)
					continue;

				neighbors.add(neighbor);
			}
		}

		return neighbors;
	}

	/**
	 * Rotates the joints of the cached member figures, apart from selectable kind-2 joints, about
	 * a kind-2 end joint by the angle swept around it. The end joint is looked up once and then
	 * kept in the cache.
	 */
	private void pullChainEnd(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		if (chainCache == null)
			chainCache = new ChainCache(this);

		if (chainCache.endJoint == null) {
			ArrayList cylinderFigures = figureMembers(syncedPoints);

			for (Iterator it = cylinderFigures.iterator(); it.hasNext();) {
				Figure next = (Figure) it.next();
				ArrayList joints = next.getJoints();

				for (Iterator it1 = joints.iterator(); it1.hasNext();) {
					ControlPoint joint = (ControlPoint) it1.next();

					if (joint.getKind() == 2) {
						chainCache.endJoint = joint;
						break;
					}
				}
			}
		}

		float angle = computeAngle(dragStart, dragDest, chainCache.endJoint, vp);

		for (Iterator it = chainCache.figures.iterator(); it.hasNext();) {
			Figure next = (Figure) it.next();
			ArrayList joints = next.getJoints();

			for (Iterator it1 = joints.iterator(); it1.hasNext();) {
				ControlPoint joint = (ControlPoint) it1.next();

				if ((joint.getKind() == 2) && joint.isSelectable())
					continue;

				joint.rotateAround(angle, chainCache.endJoint, vp);
			}
		}
	}

	/**
	 * Moves this point and every point linked to it onto the finger position in local units, so
	 * linked points stay coincident. A touch at the drawing's centre maps to (50,50).
	 */
	private void pushChainTarget(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		if ((chainCache == null) || (chainCache.rootJoint == null))
			buildChain(syncedPoints);

		float x = vp.toLocalX(dragDest.x);
		float y = vp.toLocalY(dragDest.y);

		for (Iterator it = chainCache.directChildren.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();
			next.setPosition(x, y);
		}
	}

	/**
	 * Floods from each neighbor and picks the neighbor with the longest flood as rootJoint. It
	 * then records directChildren followed by the other neighbors' floods as orderedJoints.
	 * Example: floods of size 5 from A and 2 from B make A the root, and orderedJoints is the
	 * linked points followed by B's two points.
	 */
	private void buildChain(SparseArray syncedPoints) {
		if (chainCache == null)
			chainCache = new ChainCache(this);

		ArrayList segmentLines = new ArrayList();
		collectLinked(segmentLines, syncedPoints);
		chainCache.directChildren = segmentLines;

		ArrayList adjacent = connectedNeighbors(syncedPoints);

		// build a chain for each adjacent joint
		HashMap chains = new HashMap();
		ControlPoint crestJoint = null;
		
		for (int i = 0, max = -1; i < adjacent.size(); i++) {
			ControlPoint adjPoint = (ControlPoint) adjacent.get(i);

			ArrayList newChain = new ArrayList();
			adjPoint.propagateDrag(this, newChain, syncedPoints);

			// chose the longest chain as the founding crest joint
			chains.put(adjPoint, newChain);

			// The strict comparison keeps the earlier neighbor when two floods are equally long.
			if (newChain.size() > max) {
				max = newChain.size();
				crestJoint = adjPoint;
			}
		}

		chainCache.rootJoint = crestJoint;
		chainCache.orderedJoints = new ArrayList();
		chainCache.orderedJoints.addAll(segmentLines); // add the direct

		// children
		// first in the ordered
		for (Iterator it = adjacent.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();

			// The root's own flood is left out, so pullChain does not rotate the root side.
			if (next == crestJoint)
				continue;

			ArrayList subChain = (ArrayList) chains.get(next);

			chainCache.orderedJoints.addAll((Collection) subChain);
		}

	}

	/**
	 * Mirrors every joint of the member figures horizontally across the cached kind-2 end joint.
	 */
	private void dragAnimationChain(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		if (chainCache == null) {
			chainCache = new ChainCache(this);
		}

		if (chainCache.figures == null)
			chainCache.figures = figureMembers(syncedPoints);

		if (chainCache.endJoint == null) {
			ArrayList cylinderFigures = figureMembers(syncedPoints);

			for (Iterator it = cylinderFigures.iterator(); it.hasNext();) {
				Figure next = (Figure) it.next();
				ArrayList joints = next.getJoints();

				for (Iterator it1 = joints.iterator(); it1.hasNext();) {
					ControlPoint joint = (ControlPoint) it1.next();

					if (joint.getKind() == 2) {
						chainCache.endJoint = joint;
						break;
					}
				}
			}
		}

		for (Iterator it = chainCache.figures.iterator(); it.hasNext();) {
			Figure next = (Figure) it.next();
			ArrayList joints = next.getJoints();

			for (Iterator it1 = joints.iterator(); it1.hasNext();) {
				ControlPoint joint = (ControlPoint) it1.next();

				joint.alignToMirror(chainCache.endJoint);
			}
		}
	}

	/**
	 * Signed angle in radians between the directions from the pivot's screen position to dragStart
	 * and to dragDest, or zero if either is null. Example: pivot (0,0), start (10,0) and dest
	 * (0,10) give pi/2 minus 0 = pi/2.
	 */
	public float computeAngle(PointF dragStart, PointF dragDest, ControlPoint pivot, Viewport vp) {
		if ((dragDest != null) && (dragStart != null)) {
			float originX = vp.toScreenX(pivot.getX());
			float originY = vp.toScreenY(pivot.getY());
		
			double angle = Math.atan2((dragDest.y - originY), (dragDest.x - originX))
				- Math.atan2((dragStart.y - originY), (dragStart.x - originX));
		
			return (float) angle;
		}
		
		return 0;
	}

	/**
	 * Returns the cached figures if they are present. Otherwise it rebuilds the chain data as
	 * buildChain does and returns the distinct figures of every point in every neighbor's flood,
	 * the root's included. The result is not stored here; select, deselect and dragAnimationChain
	 * store it in chainCache.figures.
	 */
	public ArrayList<Figure> figureMembers(SparseArray syncedPoints) {
		if ((chainCache != null) && (chainCache.figures != null)) {
			return chainCache.figures;
		}

		// build chain
		if (chainCache == null)
			chainCache = new ChainCache(this);

		if (chainCache.directChildren == null) {
			ArrayList segmentLines = new ArrayList();
			collectLinked(segmentLines, syncedPoints);
			chainCache.directChildren = segmentLines;
		}

		ArrayList adjacent = connectedNeighbors(syncedPoints);

		// build a chain for each adjacent joint
		HashMap chains = new HashMap();
		ControlPoint crestJoint = null;

		for (int i = 0, max = -1; i < adjacent.size(); i++) {
			ControlPoint adjPoint = (ControlPoint) adjacent.get(i);

			ArrayList newChain = new ArrayList();
			adjPoint.propagateDrag(this, newChain, syncedPoints);

			// chose the longest chain as the founding crest joint
			chains.put(adjPoint, newChain);

			if (newChain.size() > max) {
				max = newChain.size();
				crestJoint = adjPoint;
			}
		}
		
		chainCache.rootJoint = crestJoint;
		chainCache.orderedJoints = new ArrayList();
		chainCache.orderedJoints.addAll(chainCache.directChildren); // add
		// the
		// direct
		// children
		// first
		// in
		// the
		// ordered
		// joint
		// list

		for (Iterator it = adjacent.iterator(); it.hasNext();) {
			ControlPoint next = (ControlPoint) it.next();

			if (next == crestJoint)
				continue;

			ArrayList subChain = (ArrayList) chains.get(next);
			chainCache.orderedJoints.addAll((Collection) subChain);
		}

		// Used as a set keyed by figure so that each figure appears once. The values are ignored,
		// and the result order follows hashing rather than the chain.
		HashMap hullFigures = new HashMap();

		for (Iterator keys = chains.keySet().iterator(); keys.hasNext();) {
			ControlPoint next = (ControlPoint) keys.next();
			ArrayList chain = (ArrayList) chains.get(next);

			for (Iterator it2 = chain.iterator(); it2.hasNext();) {
				ControlPoint next2 = (ControlPoint) it2.next();
				hullFigures.put(next2.getFigure(), (long) 0);
			}
		}

		ArrayList hullFiguresArray = new ArrayList(hullFigures.keySet());

		return hullFiguresArray;
	}

	public void translate(float xDiff, float yDiff) {
		x += xDiff;
		y += yDiff;
	}

	/**
	 * Rotates about the pivot in screen pixels, where the drag angle was measured, then converts
	 * back. This makes the turn match the finger even when unitX and unitY differ.
	 */
	public void rotateAround(float angle, ControlPoint pivot, Viewport vp) {
		float x = vp.toScreenX(getX());
		float y = vp.toScreenY(getY());

		float pivotX = vp.toScreenX(pivot.getX());
		float pivotY = vp.toScreenY(pivot.getY());
		float oldTransX = x - pivotX;
		float oldTransY = y - pivotY;

		float sinAngle = (float) Math.sin(angle);
		float cosAngle = (float) Math.cos(angle);
		// rotate transformed coordinates according to angle
		float rotX = oldTransX * cosAngle - oldTransY * sinAngle;
		float rotY = oldTransX * sinAngle + oldTransY * cosAngle;

		this.x = vp.toLocalX(rotX + pivotX);
		this.y = vp.toLocalY(rotY + pivotY);
	}

	/**
	 * Only selectable points get a mark. Its paint depends on the kind and the current action
	 * mode, and no paint means nothing is drawn.
	 */
	public void draw(Canvas canvas, Viewport vp) {
		if (isSelectable()) {
			float pointX = vp.toScreenX(getX());
			float pointY = vp.toScreenY(getY());

			int kind = getKind();
			Paint markPaint = null;

			switch (kind) {
			case 2:
				if (ActionModeState.currentMode == 0)
					markPaint = vp.view.translateMarkPaint;
				else if (ActionModeState.currentMode == 1)
					markPaint = vp.view.modifyMarkPaint;
				else if (ActionModeState.currentMode == 2)
					markPaint = vp.view.flipMarkPaint;

				break;
			case 4:
			case 8:
				// For kinds 4 and 8, mode 2 leaves markPaint null, so no mark appears.
				if (ActionModeState.currentMode == 0)
					markPaint = vp.view.moveMarkPaint;
				else if (ActionModeState.currentMode == 1)
					markPaint = vp.view.stretchMarkPaint;
				else if (ActionModeState.currentMode == 2);
				
				break;
			default:
				break;
			}

			if (markPaint != null)
				canvas.drawCircle(pointX, pointY, markThickness, markPaint);
		}
	}

	@Override
	public void doMovementAction(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		// In mode 0, kind 2 translates the whole connected figure group, kind 4 pulls the chain
		// about its root and kind 8 pulls it about its end joint. In mode 1, kinds 4 and 8 snap to
		// the finger. Other modes and kinds do nothing.
		if (ActionModeState.currentMode == 0) {
			switch (getKind()) {
			case 2:
				float dragStartLocalX = vp.toLocalX(dragStart.x), dragStartLocalY = vp.toLocalY(dragStart.y);
				float dragDestLocalX = vp.toLocalX(dragDest.x), dragDestLocalY = vp.toLocalY(dragDest.y);
				// The delta is taken in local units so that moveAll can add it directly to point
				// positions.
				float xDiff = dragDestLocalX - dragStartLocalX;
				float yDiff = dragDestLocalY - dragStartLocalY;
				this.figure.moveAll(xDiff, yDiff, syncedPoints);
				break;
			case 4:
				pullChain(dragStart, dragDest, vp, syncedPoints);
				break;
			case 8:
				pullChainEnd(dragStart, dragDest, vp, syncedPoints);
				break;
			default:
				break;
			}
		} else if (ActionModeState.currentMode == 1) {
			switch (getKind()) {
			case 4:
			case 8:
				pushChainTarget(dragStart, dragDest, vp, syncedPoints);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void doReflectionAction(PointF dragStart, PointF dragDest, Viewport vp, SparseArray syncedPoints) {
		dragAnimationChain(dragStart, dragDest, vp, syncedPoints);
	}

	public ControlPoint(long pointId, int pointIndex, float xPoint, float yPoint, int anchorFlags) {
		id = (int) pointId;
		x = xPoint;
		y = yPoint;
		index = pointIndex;
		if (pointId > -1)
			connections = new ArrayList();

		flags = anchorFlags;
	}

	public void addConnection(ConnectionRef conn) {
		connections.add(conn);
	}

	public void setFigure(Figure figure) {
		this.figure = figure;
	}

	/**
	 * Depth-first collection of this point and every point reachable through connections, each
	 * added once. Ids missing from syncedPoints are skipped.
	 */
	public void collectLinked(ArrayList result, SparseArray syncedPoints) {
		if (result.contains(this))
			return;

		result.add(this);

		ArrayList connections = getConnections();

		for (Iterator it = connections.iterator(); it.hasNext();) {
			ConnectionRef next = (ConnectionRef) it.next();

			ControlPoint otherPoint = (ControlPoint) syncedPoints.get(next.pointId);

			if (otherPoint == null)
				continue;

			otherPoint.collectLinked(result, syncedPoints);
		}
	}

	// bit 1 of the flags marks a point that is drawn and can be grabbed
	public boolean isSelectable() {
		return ((flags & 1) == 1);
	}

	// the kind is one of the flag bits 2, 4 or 8
	public int getKind() {
		return ((flags & 2) | (flags & 4) | (flags & 8));
	}

	public void setPosition(float xValue, float yValue) {
		x = xValue;
		y = yValue;
	}

	/**
	 * Only points whose kind is exactly 2 qualify.
	 */
	@Override
	public boolean isDeleteCandidate() {
		return (getKind() == 2);
	}

	@Override
	public void select(SparseArray syncedPoints) {
		if (chainCache == null)
			chainCache = new ChainCache(this);

		if (chainCache.figures == null) {
			chainCache.figures = figureMembers(syncedPoints);
		}

		for (Iterator it = chainCache.figures.iterator(); it.hasNext();) {
			Figure next = (Figure) it.next();
			next.select();
		}

	}

	@Override
	public void deselect(SparseArray syncedPoints) {
		if (chainCache == null)
			chainCache = new ChainCache(this);

		if (chainCache.figures == null) {
			chainCache.figures = figureMembers(syncedPoints);
		}

		for (Iterator it = chainCache.figures.iterator(); it.hasNext();) {
			Figure next = (Figure) it.next();
			next.deselect();
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public ArrayList<ConnectionRef> getConnections() {
		return connections;
	}

	/**
	 * Null until some call has cached the member figures.
	 */
	public ArrayList getChainFigures() {
		return chainCache == null ? null : chainCache.figures;
	}

	public Figure getFigure() {
		return figure;
	}
	
	/**
	 * Discards all chain data, so the next gesture rebuilds it from the current connections and
	 * positions.
	 */
	public void clearChainCache() {
		chainCache = null;
	}

	/**
	 * Emits an AP element with id, flags, index and position attributes, followed by one AC child
	 * per connection.
	 */
	public String toXml() {
		StringBuilder result = new StringBuilder("<AP ID=\"");

		result.append(id).append("\" Flags=\"").append(flags).append("\" Index=\"")
			.append(index).append("\" X=\"").append(x).append("\" Y=\"").append(y).append("\">");

		for (Iterator it = connections.iterator(); it.hasNext();) {
			result.append(((ConnectionRef) it.next()).toXml());
		}

		result.append("</AP>");

		return result.toString();
	}
}
