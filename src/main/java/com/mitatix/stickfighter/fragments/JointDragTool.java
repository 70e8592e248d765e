/*
 * Drags a joint in FrameEditorFragment's frame, with snapping and deletion. onPress picks the
 * nearest joint within selectThreshold as touchState.startTool. Each onMove shifts that joint
 * along the last segment of the drag and, outside the delete area, looks for a joint of another
 * figure within snapThreshold to use as endTool. onRelease either deletes the joint's chain of
 * figures, when a kind-2 point ends in the delete area, or merges the joint into endTool and
 * stores the new link and flags in the repository. touchState carries the gesture between calls
 * and is cleared on every release.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.PointF;
import android.widget.ImageView;

import com.mitatix.stickfighter.activities.HitResult;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.ConnectionRef;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.TouchDispatcher;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.ArrayList;

class JointDragTool extends TouchDispatcher {

    final FrameEditorFragment editor;

    JointDragTool(FrameEditorFragment frameEditorFragment) {
        this.editor = frameEditorFragment;
    }

    /**
     * Returns the selectable joint of another figure that is closest to (x, y) in screen pixels,
     * or null if none qualifies. Joints already linked to startTool are skipped. The caller
     * decides whether the distance is close enough.
     */
    private HitResult findJointNear(ControlPoint startTool, float x, float y) {
        HitResult closestHit = null;
        if ((startTool.getFigure().typeId == 3) && (startTool.index == 1)) {
            // Index 1 of a type-3 figure can't be linked
            return null;

        }
        for (Figure figure : this.editor.frame.getStrokes()) {
            // Joints of the dragged joint's own figure are skipped here by id, and again below by
            // equals.
            if (startTool.getFigure().id != figure.id) {
                for (ControlPoint joint : figure.getJoints()) {
                    if (joint.isSelectable()) {
                        if ((!joint.equals(startTool)) && (joint.getFigure().equals(startTool.getFigure()) == false)) {
                            if(areLinked(joint, startTool)) {
                                // These two are already linked
                                continue;
                            }
                            if ((joint.getFigure().typeId == 3) && (joint.index == 1)) {
                                // Index 1 of a type-3 figure can't be linked
                                continue;
                            }
                            float xFigure = this.editor.figureSettings.toScreenX(joint.getX());
                            float yFigure = this.editor.figureSettings.toScreenY(joint.getY());
                            // A joint drawn 30 px right and 40 px below (x, y) is 50 px away. The
                            // strict comparison below keeps the first joint found on a tie.
                            float rawDistance = (float) Math.sqrt(Math.pow(xFigure - x, 2) + Math.pow(yFigure - y, 2));
                            if (closestHit == null) {
                                closestHit = new HitResult(joint, xFigure, yFigure, rawDistance);
                            } else if (rawDistance < closestHit.distance) {
                                closestHit = new HitResult(joint, xFigure, yFigure, rawDistance);
                            }
                        }
                    }
                }
            }
        }
        return closestHit;
    }

    /**
     * Looks through both points' connection lists for the other point's id, so a link stored on
     * either side counts.
     */
    private boolean areLinked(ControlPoint joint, ControlPoint startTool) {
        boolean areLinked = false;
        ArrayList<ConnectionRef> connections = joint.getConnections();
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).pointId == startTool.id) {
                return true;
            }
        }
        connections = startTool.getConnections();
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).pointId == joint.id) {
                return true;
            }
        }
        return areLinked;
    }

    @Override
    public void onPress(float x, float y) {
        // All three points start at the press, so the first move's segment begins there.
        this.editor.touchState.startPoint = new PointF(x, y);
        this.editor.touchState.endPoint = new PointF(x, y);
        this.editor.touchState.controlPoint = new PointF(x, y);
        HitResult hitResult = this.editor.findNearestComponent(x, y);
        // A press further than selectThreshold from every selectable joint selects nothing, and
        // the moves that follow do nothing.
        if (hitResult != null && (hitResult.distance < editor.selectThreshold)) {
            this.editor.touchState.startTool = hitResult.point;
        } else {
            this.editor.touchState.startTool = null;
        }
    }

    @Override
    public void onMove(float x, float y) {
        // endPoint takes the previous touch and controlPoint the new one, so doMovementAction
        // receives the last segment of the drag.
        this.editor.touchState.endPoint = this.editor.touchState.controlPoint;
        this.editor.touchState.controlPoint = new PointF(x, y);
        if (this.editor.touchState.startTool != null) {
            ControlPoint startTool= (ControlPoint)this.editor.touchState.startTool;
            // While a delete candidate is inside the delete area, its figures are selected and no
            // snap target is searched. endTool keeps its last value.
            if(this.editor.touchState.startTool.isDeleteCandidate() && isInDeleteArea(startTool)) {
                this.editor.touchState.startTool.select(this.editor.componentsById);
                this.editor.touchState.startTool.doMovementAction(this.editor.touchState.endPoint, this.editor.touchState.controlPoint, this.editor.figureSettings, this.editor.componentsById);
                this.editor.refresh();
            } else {
                // The snap search uses the joint's screen position before this move's shift is
                // applied, not the finger's position.
                float xFigure = this.editor.figureSettings.toScreenX(startTool.getX());
                float yFigure = this.editor.figureSettings.toScreenY(startTool.getY());
                // A selection made in the delete area on an earlier move is undone once the joint
                // leaves that area.
                this.editor.touchState.startTool.deselect(this.editor.componentsById);
                HitResult hitResult = findJointNear(startTool, xFigure, yFigure);
                if (hitResult != null && (hitResult.distance < editor.snapThreshold)) {
                    this.editor.touchState.endTool = hitResult.point;
                } else {
                    this.editor.touchState.endTool = null;
                }
                this.editor.touchState.startTool.doMovementAction(this.editor.touchState.endPoint, this.editor.touchState.controlPoint, this.editor.figureSettings, this.editor.componentsById);
                this.editor.refresh();
            }
        }
    }

    @Override
    public void onRelease(float x, float y) {
        if (this.editor.touchState.startTool != null) {
            // The figures are deselected before either branch runs, including after a drag that
            // selected them in the delete area.
            this.editor.touchState.startTool.deselect(this.editor.componentsById);
            ControlPoint startTool= (ControlPoint)this.editor.touchState.startTool;
            // Deletion needs a kind-2 point whose screen position is in the delete area at
            // release. Otherwise the snap target found on the last move, if there is one, is
            // merged.
            if(startTool.getKind()==2 && isInDeleteArea(startTool)) {
                ArrayList<Figure> linkedFigures = startTool.getChainFigures();
                GameRepository repository = GameRepositoryHolder.getInstance();
                // The chain figures are passed to deleteControlPoints and removed from the frame
                // between beginTransaction and commitTransaction. finishTransaction runs even if a
                // step throws, and the commit is skipped in that case.
                try {
                    repository.beginTransaction();
                    for (Figure figure : linkedFigures) {
                        repository.deleteControlPoints(this.editor.frame, figure);
                        this.editor.frame.getStrokes().remove(figure);
                    }
                    repository.commitTransaction();
                } finally {
                    repository.finishTransaction();
                }
            } else {
                if (this.editor.touchState.endTool != null) {
                    mergeJoints(startTool, (ControlPoint)this.editor.touchState.endTool);
                }
            }
        }
        // Both are cleared on every release, including presses that hit no joint.
        this.editor.touchState.startTool = null;
        this.editor.touchState.endTool = null;
        this.editor.refresh();
    }

    /**
     * Moves every point linked to draggingPoint onto targetPoint and stores the connection. Cached
     * chains of the affected points are then dropped so that they are rebuilt with the new link.
     */
    private void mergeJoints(ControlPoint draggingPoint, ControlPoint targetPoint) {
        ArrayList<ControlPoint> pointset = new ArrayList<>();
        draggingPoint.collectLinked(pointset, this.editor.componentsById);
        for (ControlPoint p : pointset) {
            p.setPosition(targetPoint.getX(),targetPoint.getY());
        }
        GameRepository repository = GameRepositoryHolder.getInstance();
        repository.connectControlPoints(draggingPoint, targetPoint);
        draggingPoint.chainCache = null;
        targetPoint.chainCache = null;
        // After the link, the chains of all joints in the target's figures are out of date.
        ArrayList<Figure> figures = targetPoint.figureMembers(this.editor.componentsById);
        for (Figure figure : figures) {
            for (ControlPoint p : figure.getJoints()) {
                p.chainCache=null;
            }
        }
        // A dragged kind-2 point has 2 taken from its own flags and 8 added, and the result is
        // stored. For any other kind, a kind-2 point of the same figures has its flags changed
        // instead.
        if(draggingPoint.getKind()== 2) {
            draggingPoint.flags-=2;
            draggingPoint.flags += 8;
            repository.setControlPointFlags(draggingPoint.id, draggingPoint.flags);
        } else {
            // First and second kind-2 points of the dragged point's figures
            ControlPoint begin = null;
            ControlPoint end = null;
            // begin takes the first kind-2 point other than draggingPoint and end the second, so
            // end is only set once begin already is.
            for (Figure figure : draggingPoint.figureMembers(this.editor.componentsById)) {
                for (ControlPoint p : figure.getJoints()) {
                    p.chainCache = null;
                    if(begin== null && p.getKind()==2 && p!=draggingPoint) {
                        begin = p;
                    } else if(end==null && p.getKind()==2 && p!=draggingPoint) {
                        end = p;
                    }
                }
            }
            // begin is changed only when two such points exist: by +6 if they are at different
            // positions and by +5 if they coincide. With fewer than two, only draggingPoint's
            // flags change.
            if(end!=null) {
                if(begin.getX()!=end.getX() || begin.getY()!= end.getY()) {
                    begin.flags-=2;
                    begin.flags += 8;
                    repository.setControlPointFlags(begin.id, begin.flags);
                } else {
                    begin.flags-=2;
                    begin.flags += 8;
                    begin.flags--;
                    repository.setControlPointFlags(begin.id, begin.flags);
                }
            }

        }
        // draggingPoint's flags drop by one in every case, so a kind-2 point with flags 3 ends at
        // 8 (3 - 2 + 8 - 1).
        draggingPoint.flags--;
        repository.setControlPointFlags(draggingPoint.id, draggingPoint.flags);
        this.editor.refresh();
    }

    /**
     * Compares the point's screen position only with the delete button's left and top edges, so
     * any point to the right of and below that corner counts. Those edges are in the button's
     * parent coordinates.
     */
    private boolean isInDeleteArea(ControlPoint point) {
        ImageView view = (ImageView)this.editor.getView().findViewById(R.id.DeleteAreaView);
        float xFigure = this.editor.figureSettings.toScreenX(point.getX());
        float yFigure = this.editor.figureSettings.toScreenY(point.getY());
        return xFigure> view.getLeft() && yFigure> view.getTop();
    }
}
