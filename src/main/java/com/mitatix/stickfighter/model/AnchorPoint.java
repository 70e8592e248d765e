/*
 * Stores one joint of a stick figure: a position in the units that DrawInformation converts to and
 * from screen pixels, a Flags bitmask giving its role, and links to other points by ID. Editing
 * starts with Select, which walks those links to find every connected AnimationObject and caches
 * the results in HelperValues. DoMovementAction and DoReflectionAction then translate, rotate,
 * drag or mirror the figure, depending on the point's type and
 * ActionModeActivity.ActiveActionMode. The caches last across touch moves until ReleaseResources
 * drops them. GetXml writes the point and its connections out as an AP element.
 */
package com.mitatix.stickfighter.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SparseArray;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.ActionModeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AnchorPoint implements SelectableObject, SequenceXmlObject {
    /**
     * Bit values for Flags. SELECTABLE is combined with at most one type bit; GetAnchorPointType
     * masks out only the three type bits.
     */
    public static final int SELECTABLE = 1;
    public static final int TRANSLATION = 2;
    public static final int LIMB_PIVOT = 4;
    public static final int ABSOLUTE_PIVOT = 8;

    /**
     * Narrowed from the long passed to the constructor. Other points refer to this point by this
     * value in AnchorConnection.ConnectedAnchorPointId and in the SparseArray lookups.
     */
    public final int ID;
    /**
     * Stored in the units returned by DrawInformation.TranslateToPercentageX/Y, not in pixels.
     */
    private float x;
    private float y;
    private transient AnimationObject parentAnimationObject;
    private ArrayList<AnchorConnection> anchorConnections;
    /**
     * Per-edit cache of the traversal results, built lazily by the movement, selection and
     * reflection methods. It stays in place between touch moves so that the pivot choice is fixed
     * for the whole drag.
     */
    public transient EditHelperValues HelperValues = null;
    public int Flags;
    public final int IndexNumber;
    /**
     * Read from the application resources when the class is first loaded, so the application
     * context must already exist. It is used as the radius of the edit marker circle.
     */
    private static float EDIT_MARK_THICKNESS = StickFighterApplication.getContext().getResources().getDimensionPixelSize(R.dimen.edit_mark_thickness);

    public boolean GetIsSelectable() {
        return (Flags & SELECTABLE) == SELECTABLE;
    }

    public int GetAnchorPointType(){
        // A point with two type bits set, for example 6, yields a value that matches no case in
        // Draw or DoMovementAction, so that point is neither drawn nor moved.
        return (Flags & TRANSLATION) | (Flags & LIMB_PIVOT) | (Flags & ABSOLUTE_PIVOT);
    }

    public AnchorPoint(long id, int index, float x, float y, int flags) {
        this.ID = (int)id;
        this.x = x;
        this.y = y;
        this.IndexNumber = index;
        // For a negative id the connection list stays null, so such a point must not receive
        // connections, be serialized or be walked by GetConcurrentAnchorPoints.
        if(id > -1){
        anchorConnections = new ArrayList<AnchorConnection>();
        }
        Flags = flags;
    }

    public AnchorPoint(long id, int index, float x, float y) {
        this(id, index, x, y, 0);
    }

    public float GetX() {
        return this.x;
    }

    public float GetY() {
        return this.y;
    }

    public ArrayList<AnchorConnection> GetAnchorConnections() {
        return this.anchorConnections;
    }

    public void AddAnchorConnection(AnchorConnection anchorConnection) {
        this.anchorConnections.add(anchorConnection);
    }

    public ArrayList<AnimationObject> GetAllConnectedAnimationObjects() {
        // Returns only the cached list that Select, Deselect or reflection stored; this overload
        // never computes it.
        return HelperValues == null ? null : HelperValues.AllConnectedAnimationObjects;
    }

    public AnimationObject GetParentAnimationObject() {
        return this.parentAnimationObject;
    }

    public void Draw(Canvas canvas, DrawInformation drawInfo) {
        // Non-selectable points are internal joints and get no edit marker.
        if (!GetIsSelectable()) {
            return;
        }
        float screenX = drawInfo.TranslateToScreenX(this.GetX());
        float screenY = drawInfo.TranslateToScreenY(this.GetY());

        // action modes: 0 = translate, 1 = modify, 2 = flip
        Paint p = null;
        // The paint depends on both the point's type and the current action mode. A pivot point in
        // mode 2 gets a null paint, so no marker is drawn for it.
        switch(GetAnchorPointType()) {
            case TRANSLATION:
                if (ActionModeActivity.ActiveActionMode == 0) {
                    p = drawInfo.PAINT_CACHE.EDIT_MARK_TRANSLATE;
                }
                else if (ActionModeActivity.ActiveActionMode == 1) {
                    p = drawInfo.PAINT_CACHE.EDIT_MARK_MODIFY;
                }
                else if(ActionModeActivity.ActiveActionMode == 2){
                    p = drawInfo.PAINT_CACHE.EDIT_MARK_FLIP;
                }

                break;
            case ABSOLUTE_PIVOT:
            case LIMB_PIVOT:
                if (ActionModeActivity.ActiveActionMode == 0) {
                    p = drawInfo.PAINT_CACHE.EDIT_MARK_MOVE;
                }
                else if (ActionModeActivity.ActiveActionMode  == 1) {
                    p = drawInfo.PAINT_CACHE.EDIT_MARK_STRETCH;
                }
                else if (ActionModeActivity.ActiveActionMode == 2){
                    p = null;
                }
                break;

        }

        if(p != null) {
            canvas.drawCircle(screenX, screenY, this.EDIT_MARK_THICKNESS, p);
        }

    }

    public boolean IsDeleteCandidate() {
        // Only a point whose type is exactly TRANSLATION qualifies, whether or not its SELECTABLE
        // bit is set.
        return this.GetAnchorPointType() == TRANSLATION;
    }

    public void SetParentAnimationObject(AnimationObject animObj) {
        this.parentAnimationObject = animObj;
    }

    public void TranslateBy(float deltaX, float deltaY) {
        this.x += deltaX;
        this.y += deltaY;
    }

    /**
     * Depth-first walk over AnchorConnection IDs that collects this point and every point
     * reachable through connections. The contains check stops cycles and repeat visits. IDs
     * missing from allAnchorPoints are skipped. The result always includes this point as its first
     * element.
     */
    public void GetConcurrentAnchorPoints(ArrayList<AnchorPoint> list, SparseArray<AnchorPoint> allAnchorPoints) {
        if (list.contains(this)) {
            return;
        }

        list.add(this);

        ArrayList<AnchorConnection> connections = this.GetAnchorConnections();
        for (AnchorConnection ac : connections) {
            AnchorPoint ap = allAnchorPoints.get(ac.ConnectedAnchorPointId);
            if (ap == null)
                continue;

            ap.GetConcurrentAnchorPoints(list, allAnchorPoints);
        }
    }

    /**
     * Collects the sibling points, meaning every other point of the same AnimationObject, for each
     * point in this point's concurrent set. Each concurrent point must have a parent set. A
     * sibling shared by two concurrent points appears twice.
     */
    private ArrayList<AnchorPoint> GetAdjacentAnchorPoints(SparseArray<AnchorPoint> allAnchorPoints) {
        ArrayList<AnchorPoint> adjacentAnchorPoints = new ArrayList<AnchorPoint>();
        ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
        this.GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
        for (AnchorPoint currentAP : concurrentAnchorPoints) {
            for (AnchorPoint ap : currentAP.GetParentAnimationObject().GetAnchorPoints()) {
                if (currentAP == ap)
                    continue;

                adjacentAnchorPoints.add(ap);
            }
        }
        return adjacentAnchorPoints;
    }

    /**
     * Flood fill across both connection links and sibling links that gathers everything reachable
     * from this point. It stops at any point whose coordinates equal apAvoid's. Because the test
     * compares position and not identity, the fill never passes through the dragged joint or
     * anything stacked on the same spot, and each branch off that joint stays separate.
     */
    private void GetAllConnectedAnchorPoints(AnchorPoint apAvoid, ArrayList<AnchorPoint> currentList, SparseArray<AnchorPoint> allAnchorPoints) {
        if (apAvoid.x == this.x && apAvoid.y == this.y || currentList.contains(this))
            return;

        currentList.add(this);

        ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
        this.GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
        ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);

        for (AnchorPoint ap : concurrentAnchorPoints) {
            ap.GetAllConnectedAnchorPoints(apAvoid, currentList, allAnchorPoints);
        }

        for (AnchorPoint ap : adjacentAnchorPoints) {
            ap.GetAllConnectedAnchorPoints(apAvoid, currentList, allAnchorPoints);
        }
    }
    
    /**
     * Chooses the fixed end for a limb rotation. Each sibling branch is flood-filled without
     * passing through this joint, and the largest branch becomes the pivot. For example, if branch
     * A reaches 12 points and branch B reaches 3, A is the pivot. B's 3 points and this joint's
     * concurrent set then rotate about it. Ties keep the first branch because the comparison is
     * strict.
     */
    private void SetPivotVariables(SparseArray<AnchorPoint> allAnchorPoints){
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }


        ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
        this.GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
        HelperValues.ConcurrentAnchorPoints = concurrentAnchorPoints;  //doesn't matter which is a parent or child

        ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);

        HashMap<AnchorPoint, ArrayList<AnchorPoint>> adjacentAnchorPointsConnectedAnchorPoints = new HashMap<AnchorPoint, ArrayList<AnchorPoint>>();
        int maxConnectionPointCount = -1;
        AnchorPoint pivotAnchorPoint = null;

        //go through each adjacent anchor point (within the same group, we don't care at this point), and get a full list of Anchor Points that are connected to it
        //then choose the one that has the largest set, this is the ADJACENT anchor point we will use to calculate the angle of our move
        for (AnchorPoint adjAp : adjacentAnchorPoints) {
            ArrayList<AnchorPoint> connectedAPs = new ArrayList<AnchorPoint>();
            // Passing this point as apAvoid keeps each branch from crossing back through the joint
            // being moved.
            adjAp.GetAllConnectedAnchorPoints(this, connectedAPs, allAnchorPoints);

            adjacentAnchorPointsConnectedAnchorPoints.put(adjAp, connectedAPs);

            if (connectedAPs.size() > maxConnectionPointCount) {
                maxConnectionPointCount = connectedAPs.size();
                pivotAnchorPoint = adjAp;
            }
        }

        HelperValues.PivotAnchorPoint = pivotAnchorPoint;


        //build a list of all AnchorPoints that are being rotated, both concurrent (within this limb) and all adjacent AnchorPoints and their connected Anchor Points
        HelperValues.PivotGroupMembers = new ArrayList<AnchorPoint>();
        // The pivot is not added here, so it stays fixed while the group turns around it.
        HelperValues.PivotGroupMembers.addAll(concurrentAnchorPoints);  //concurrent anchor points and their connections

        for(AnchorPoint ap: adjacentAnchorPoints){
            if(ap != pivotAnchorPoint) {
                HelperValues.PivotGroupMembers.addAll(adjacentAnchorPointsConnectedAnchorPoints.get(ap)); //adjacent point group (minus the pivot point) and their connections.
            }
        }
    }

    ///angle swept from the last to the current touch point around the pivot point, in screen coordinates
    public float CalculateAngleOfChange(PointF lastTouchPoint, PointF currentTouchPoint, AnchorPoint pivotPoint, DrawInformation drawInformation){
        // Worked example: pivot on screen at (100,100), last touch at (200,100) gives 0, current
        // touch at (100,200) gives π/2, so theta is π/2 radians. Screen y points down, so a
        // positive angle turns clockwise on screen. The result is not normalized; a step across ±π
        // gives a value near ±2π, which rotates to the same place.
        float originX = drawInformation.TranslateToScreenX(pivotPoint.GetX());
        float originY = drawInformation.TranslateToScreenY(pivotPoint.GetY());

        float a1 = (float)Math.atan2(currentTouchPoint.y - originY, currentTouchPoint.x - originX);
        float a2 = (float)Math.atan2(lastTouchPoint.y - originY, lastTouchPoint.x - originX);
        float theta = a1 - a2;

        return theta;
    }

    /**
     * Rotates this point about pivotPoint by theta radians. The work is done in screen pixels,
     * where both axes share one scale, and the result is converted back to stored units. Rotating
     * in stored units directly would be distorted whenever the x and y conversions differ.
     */
    public void Rotate(float theta, AnchorPoint pivotPoint, DrawInformation drawInformation){
        float originScreenX = drawInformation.TranslateToScreenX(this.GetX());
        float originScreenY = drawInformation.TranslateToScreenY(this.GetY());

        float pivotPointScreenX = drawInformation.TranslateToScreenX(pivotPoint.GetX());
        float pivotPointScreenY = drawInformation.TranslateToScreenY(pivotPoint.GetY());

        //translate to center point
        float centeredOriginX = originScreenX - pivotPointScreenX;
        float centeredOriginY = originScreenY - pivotPointScreenY;

        //do rotation
        float sinTheta = (float)Math.sin(theta);
        float cosTheta = (float)Math.cos(theta);

        // Standard 2D rotation matrix applied to the offset from the pivot.
        float x2 = (centeredOriginX * cosTheta) - (centeredOriginY * sinTheta);
        float y2 = (centeredOriginX * sinTheta) + (centeredOriginY * cosTheta);

        //translate back
        float tempScreenX = x2 + pivotPointScreenX;
        float tempScreenY = y2 + pivotPointScreenY;

        float newX = drawInformation.TranslateToPercentageX(tempScreenX);
        float newY = drawInformation.TranslateToPercentageY(tempScreenY);

        this.x = newX;
        this.y = newY;
    }

    private void PivotTo(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> allAnchorPoints) {


            // The pivot and its group are computed once per drag and then reused on every move, so
            // the pivot cannot change partway through the drag. SetPivotVariables must find at
            // least one sibling, otherwise PivotAnchorPoint stays null and the angle calculation
            // dereferences it.
            if(HelperValues == null || HelperValues.PivotAnchorPoint == null) {
                SetPivotVariables(allAnchorPoints);
            }
            float theta = CalculateAngleOfChange(lastTouchPoint, currentTouchPoint, HelperValues.PivotAnchorPoint, drawInformation);
            //rotate the whole group, except for those we don't want to move
            for (AnchorPoint ap : HelperValues.PivotGroupMembers) {
                // Selectable translation points are left alone so that their positions stay fixed
                // while the limb turns.
                if (!(ap.GetAnchorPointType() == AnchorPoint.TRANSLATION && ap.GetIsSelectable()))  //don't rotate selectable translation points
                {
                    ap.Rotate(theta, HelperValues.PivotAnchorPoint, drawInformation);
                }
            }
    }

    /**
     * Rotates every point of every connected AnimationObject about a translation point found among
     * them. The rotation loop reads HelperValues.AllConnectedAnimationObjects, which only Select,
     * Deselect or reflection fill, so Select must have run first.
     */
    private  void RotateAllAnchorPoints(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> allAnchorPoints){
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }

        //on the first call, find a translation anchor point among the connected animation objects to rotate around
        if(HelperValues.TranslationAnchorPoint == null) {
            ArrayList<AnimationObject> connectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);

            for(AnimationObject animObj: connectedAnimationObjects){
                for(AnchorPoint ap : animObj.GetAnchorPoints()){
                    // The break leaves only the inner loop, so later objects overwrite the choice.
                    // The result is the first translation point of the last object, in HashMap key
                    // order, that has one.
                    if(ap.GetAnchorPointType() == TRANSLATION){
                        HelperValues.TranslationAnchorPoint = ap;
                        break;
                    }
                }
            }
        }

        float theta = CalculateAngleOfChange(lastTouchPoint, currentTouchPoint, HelperValues.TranslationAnchorPoint, drawInformation);

        for(AnimationObject animObj: HelperValues.AllConnectedAnimationObjects){
            for(AnchorPoint ap : animObj.GetAnchorPoints()){
                if (!(ap.GetAnchorPointType() == AnchorPoint.TRANSLATION && ap.GetIsSelectable()))  //don't rotate selectable translation points, only the others
                {
                    ap.Rotate(theta, HelperValues.TranslationAnchorPoint, drawInformation);
                }
            }
        }
    }

    private void DragConcurrentPointsTo(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> allAnchorPoints) {
        // SetPivotVariables is called here only to fill ConcurrentAnchorPoints; the pivot fields
        // it also sets are not used by this drag.
        if(HelperValues == null || HelperValues.PivotAnchorPoint == null) {
            SetPivotVariables(allAnchorPoints);
        }

        float newX = drawInformation.TranslateToPercentageX(currentTouchPoint.x);
        float newY = drawInformation.TranslateToPercentageY(currentTouchPoint.y);

        // Every point in the concurrent set is placed exactly at the finger, which keeps joined
        // points coincident; this is an absolute move, not a delta.
        for(AnchorPoint ap: HelperValues.ConcurrentAnchorPoints){
            ap.SetPosition(newX, newY);
        }
    }

    public void DoMovementAction(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> allAnchorPoints) {
        if (ActionModeActivity.ActiveActionMode == 0) {
            switch (this.GetAnchorPointType()) {
                case TRANSLATION:
                    // Both touches are converted to stored units before subtracting, so the delta
                    // is in the same units as x and y. For example, touches at 0.40 and 0.45 give
                    // deltaX 0.05. The whole parent object moves through its own TranslateBy.
                    float currentTouchPercentX = drawInformation.TranslateToPercentageX(currentTouchPoint.x);
                    float currentTouchPercentY = drawInformation.TranslateToPercentageY(currentTouchPoint.y);
                    float lastTouchPercentX = drawInformation.TranslateToPercentageX(lastTouchPoint.x);
                    float lastTouchPercentY = drawInformation.TranslateToPercentageY(lastTouchPoint.y);

                    float deltaX = currentTouchPercentX - lastTouchPercentX;
                    float deltaY = currentTouchPercentY - lastTouchPercentY;
                    this.parentAnimationObject.TranslateBy(deltaX, deltaY, allAnchorPoints);
                    break;
                case LIMB_PIVOT:
                    PivotTo(lastTouchPoint, currentTouchPoint, drawInformation, allAnchorPoints);
                    break;
                case ABSOLUTE_PIVOT:
                    RotateAllAnchorPoints(lastTouchPoint, currentTouchPoint, drawInformation, allAnchorPoints);
                    break;
            }
        }
        else if(ActionModeActivity.ActiveActionMode == 1){
            switch(this.GetAnchorPointType()){
                case LIMB_PIVOT:
                case ABSOLUTE_PIVOT:
                    DragConcurrentPointsTo(lastTouchPoint, currentTouchPoint, drawInformation, allAnchorPoints);  //concurrent only
                    break;
            }
        }
    }

    /**
     * Computes the set of AnimationObjects reached through this joint's sibling branches,
     * returning the cached list when one exists. As a side effect it overwrites PivotAnchorPoint
     * and PivotGroupMembers exactly as SetPivotVariables does. It does not store its own result;
     * Select, Deselect and ReflectAllAnchorPoints do that.
     */
    public ArrayList<AnimationObject> GetAllConnectedAnimationObjects(SparseArray<AnchorPoint> allAnchorPoints) {
        if (HelperValues != null && HelperValues.AllConnectedAnimationObjects != null) {
            return HelperValues.AllConnectedAnimationObjects;
        }

        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }

        // An existing concurrent set is kept, unlike in SetPivotVariables, which always rebuilds
        // it.
        if (HelperValues.ConcurrentAnchorPoints == null) {
            ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
            this.GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
            HelperValues.ConcurrentAnchorPoints = concurrentAnchorPoints;  //doesn't matter which is a parent or child
        }

        ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);

        HashMap<AnchorPoint, ArrayList<AnchorPoint>> adjacentAnchorPointsConnectedAnchorPoints = new HashMap<AnchorPoint, ArrayList<AnchorPoint>>();
        int maxConnectionPointCount = -1;
        AnchorPoint pivotAnchorPoint = null;

        //go through each adjacent anchor point (within the same group, we don't care at this point), and get a full list of Anchor Points that are connected to it
        //then choose the one that has the largest set, this is the ADJACENT anchor point we will use to calculate the angle of our move
        for (AnchorPoint adjAp : adjacentAnchorPoints) {
            ArrayList<AnchorPoint> connectedAPs = new ArrayList<AnchorPoint>();
            adjAp.GetAllConnectedAnchorPoints(this, connectedAPs, allAnchorPoints);

            adjacentAnchorPointsConnectedAnchorPoints.put(adjAp, connectedAPs);

            if (connectedAPs.size() > maxConnectionPointCount) {
                maxConnectionPointCount = connectedAPs.size();
                pivotAnchorPoint = adjAp;
            }
        }

        HelperValues.PivotAnchorPoint = pivotAnchorPoint;


        //build a list of all AnchorPoints that are being rotated, both concurrent (within this limb) and all adjacent AnchorPoints and their connected Anchor Points
        HelperValues.PivotGroupMembers = new ArrayList<AnchorPoint>();
        HelperValues.PivotGroupMembers.addAll(HelperValues.ConcurrentAnchorPoints);  //concurrent anchor points and their connections

        for(AnchorPoint ap: adjacentAnchorPoints){
            if(ap != pivotAnchorPoint) {
                HelperValues.PivotGroupMembers.addAll(adjacentAnchorPointsConnectedAnchorPoints.get(ap)); //adjacent point group (minus the pivot point) and their connections.
            }
        }

        ///collect the parent animation object of every connected anchor point

        HashMap<AnimationObject, Long> allAnimationObjectsMap = new HashMap<AnimationObject, Long>(); //use this map to ensure we don't have duplicates

        for(AnchorPoint adjAp: adjacentAnchorPointsConnectedAnchorPoints.keySet()){
            ArrayList<AnchorPoint> connectedAPs = adjacentAnchorPointsConnectedAnchorPoints.get(adjAp);

            for(AnchorPoint cAP: connectedAPs){ //add all connectedAP's parents
                allAnimationObjectsMap.put(cAP.GetParentAnimationObject(), (long)0);
            }
        }

        // Order follows HashMap iteration and is not stable, which affects which translation point
        // RotateAllAnchorPoints and ReflectAllAnchorPoints pick.
        return new ArrayList<AnimationObject>(allAnimationObjectsMap.keySet());
    }

    public void Select(SparseArray<AnchorPoint> allAnchorPoints) {
        if (this.HelperValues == null) {
            this.HelperValues = new EditHelperValues();
        }

        // The list is computed once and reused, so selection covers the same objects that the
        // later movement calls operate on.
        if (this.HelperValues.AllConnectedAnimationObjects == null) {
            this.HelperValues.AllConnectedAnimationObjects = this.GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        for (AnimationObject animObj : this.HelperValues.AllConnectedAnimationObjects) {
            animObj.Select();
        }
    }

    public void Deselect(SparseArray<AnchorPoint> allAnchorPoints) {
        if (this.HelperValues == null) {
            this.HelperValues = new EditHelperValues();
        }

        // Deselect builds the same cache when it is missing, so it also works on a point that was
        // never selected.
        if (this.HelperValues.AllConnectedAnimationObjects == null) {
            this.HelperValues.AllConnectedAnimationObjects = this.GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        for (AnimationObject animObj : this.HelperValues.AllConnectedAnimationObjects) {
            animObj.Deselect();
        }
    }

    /**
     * Drops every reference this point holds. The cached lists are cleared in place, which also
     * empties any list a caller obtained from GetAllConnectedAnimationObjects. After this call the
     * connection list is null, so the point can no longer be serialized or traversed.
     */
    public void ReleaseResources() {
        this.parentAnimationObject = null;

        if (this.HelperValues != null) {
            this.HelperValues.PivotAnchorPoint = null;
            this.HelperValues.TranslationAnchorPoint = null;

            if (this.HelperValues.PivotGroupMembers != null) {
                this.HelperValues.PivotGroupMembers.clear();
                this.HelperValues.PivotGroupMembers = null;
            }

            if (this.HelperValues.AllConnectedAnimationObjects != null) {
                this.HelperValues.AllConnectedAnimationObjects.clear();
                this.HelperValues.AllConnectedAnimationObjects = null;
            }
        }

        this.HelperValues = null;

        if (this.anchorConnections != null) {
            this.anchorConnections.clear();
            this.anchorConnections = null;
        }
    }

    public void SetPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The touch points are not used; the mirror line is the x of a translation point found the
     * same way as in RotateAllAnchorPoints.
     */
    private void ReflectAllAnchorPoints(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> allAnchorPoints){
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }

        if(HelperValues.AllConnectedAnimationObjects == null){
            HelperValues.AllConnectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        if(HelperValues.TranslationAnchorPoint == null) { //makes sure we're using the right anchor point for our calculations
            ArrayList<AnimationObject> connectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);

            for(AnimationObject animObj: connectedAnimationObjects){
                for(AnchorPoint ap : animObj.GetAnchorPoints()){
                    if(ap.GetAnchorPointType() == TRANSLATION){
                        HelperValues.TranslationAnchorPoint = ap;
                        break;
                    }
                }
            }
        }

        //simple reflection to replace x value
        for(AnimationObject animObj: HelperValues.AllConnectedAnimationObjects){
            // Every point is mirrored, including selectable translation points, unlike the
            // rotation paths. The mirror point itself has an xDiff of 0 and so stays put, which
            // keeps the axis stable while the loop runs.
            for(AnchorPoint ap : animObj.GetAnchorPoints()){
                ap.Reflect(HelperValues.TranslationAnchorPoint);
            }
        }
    }

    /**
     * Mirrors x about originAP's x and leaves y unchanged. Worked example: origin x 0.5 and this x
     * 0.3 give xDiff 0.2, so the new x is 0.7. Working in stored units is enough here because only
     * one axis changes.
     */
    private void Reflect(AnchorPoint originAP){
        float xDiff = originAP.GetX() - GetX();

        SetPosition(GetX() + 2*xDiff, GetY());
    }

    @Override
    public void DoReflectionAction(PointF lastTouchPoint, PointF currentTouchPoint, DrawInformation drawInformation, SparseArray<AnchorPoint> anchorPointsMap) {
        ReflectAllAnchorPoints(lastTouchPoint, currentTouchPoint, drawInformation, anchorPointsMap);
    }

    @Override
    public String GetXml() {
        StringBuilder xml = new StringBuilder();

        // All attribute values are numbers, so no escaping is needed. Floats are written in Java's
        // default decimal form.
        xml.append("<AP ID=\"").append(this.ID).append("\" Flags=\"").append(this.Flags).append("\" Index=\"").append(this.IndexNumber).append("\" X=\"").append(this.x).append("\" Y=\"").append(this.y).append("\">");
        for(AnchorConnection ac: this.anchorConnections){
            xml.append(ac.GetXml());
        }
        xml.append("</AP>");
        return xml.toString();
    }

    /**
     * Non-static inner class, so each instance belongs to one AnchorPoint. All fields start null,
     * and a null field tells the lazy initializers in the outer methods to compute that value.
     */
    private class EditHelperValues {
        public ArrayList<AnimationObject> AllConnectedAnimationObjects = null;
        public AnchorPoint PivotAnchorPoint = null;
        public ArrayList<AnchorPoint> PivotGroupMembers = null;
        public ArrayList<AnchorPoint> ConcurrentAnchorPoints = null;
        public AnchorPoint TranslationAnchorPoint = null;
    }
}
