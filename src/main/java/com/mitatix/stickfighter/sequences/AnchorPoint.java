/*
 * A movable point, stored in percentage coordinates, that belongs to one AnimationObject and links
 * by id to other points through AnchorConnection entries. Edit gestures come in through
 * DoMovementAction, DoReflectionAction, Select and Deselect, and each takes the map of all points
 * by id. From that map the point finds its concurrent points (reached by following connections),
 * its adjacent points (the other points of those points' objects) and the groups reachable beyond
 * them. These groups are cached lazily in an EditHelperValues instance and reused on later calls
 * until ReleaseResources drops them. The type bits in Flags decide whether a drag translates the
 * parent object, rotates a limb about a pivot, or rotates every connected object about the
 * translation point, and GetXml writes the point and its connections as an AP element.
 */
package com.mitatix.stickfighter.sequences;

import android.graphics.PointF;

import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.data.SequenceXmlObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AnchorPoint implements SelectableObject, SequenceXmlObject {

    /**
     * These are bit flags combined in Flags. GetAnchorPointType reads the three type bits 8, 4 and
     * 2 together, while SELECTABLE (1) is tested on its own.
     */
    public static final int ABSOLUTE_PIVOT = 8;
    public static final int LIMB_PIVOT = 4; // Do not translate these pivot objects, instead
    // try to rotate adjoining limbs to reach the point
    public static final int TRANSLATION = 2;
    public static final int SELECTABLE = 1;

    public final long IndexNumber;
    /**
     * Stored in percentage units: Rotate, DragConcurrentPointsTo and DoMovementAction all derive
     * coordinates through DrawInformation.TranslateToPercentageX/Y.
     */
    private float x;
    private float y;
    public final long ID;
    /**
     * Holds outgoing links only, and is null when the point was built with an id of -1 or less.
     */
    private ArrayList<AnchorConnection> anchorConnections;
    private AnimationObject parentAnimationObject;
    public final int Flags;
    /**
     * Lazily built cache of edit groups, null until a gesture or selection needs it and null again
     * after ReleaseResources.
     */
    private EditHelperValues HelperValues = null;

    public boolean GetIsSelectable() {
        return (this.Flags & AnchorPoint.SELECTABLE) == AnchorPoint.SELECTABLE;
    }

    public int GetAnchorPointType() {
        // Drops the SELECTABLE bit and keeps the type bits. For example, Flags 5
        // (LIMB_PIVOT|SELECTABLE) yields 4, while Flags 6 yields 6, which matches no case in
        // DoMovementAction, so that point is not moved there.
        return (this.Flags & AnchorPoint.TRANSLATION) | (this.Flags & AnchorPoint.LIMB_PIVOT)
                | (this.Flags & AnchorPoint.ABSOLUTE_PIVOT);
    }

    public AnchorPoint(long id, long indexNumber, float x, float y) {
        // Passes flags 0, so the point is not selectable and has type 0, which DoMovementAction
        // ignores.
        this(id, indexNumber, x, y, 0);
    }

    public AnchorPoint(long id, long indexNumber, float x, float y, int flags) {
        this.ID = id;
        this.x = x;
        this.y = y;
        this.IndexNumber = indexNumber;
        // Ids of -1 or below get no connection list, so AddAnchorConnection,
        // GetConcurrentAnchorPoints and GetXml cannot be used on such a point.
        if (id > -1) {
            anchorConnections = new ArrayList<>();
        }
        this.Flags = flags;
    }

    public float GetX() {
        return this.x;
    }

    public float GetY() {
        return this.y;
    }

    public ArrayList<AnchorConnection> GetAnchorConnections() {
        return anchorConnections;
    }

    public void AddAnchorConnection(AnchorConnection anchorConnection) {
        anchorConnections.add(anchorConnection);
    }

    public ArrayList<AnimationObject> GetAllConnectedAnimationObjects() {
        // Returns only the cached list, which Select, Deselect and the reflection path fill; until
        // then it returns null instead of computing the list.
        return this.HelperValues == null ? null : this.HelperValues.AllConnectedAnimationObjects;
    }

    public AnimationObject GetParentAnimationObject() {
        return this.parentAnimationObject;
    }

    public boolean IsDeleteCandidate() {
        // Only a point whose type bits are exactly TRANSLATION qualifies; an extra SELECTABLE bit
        // is ignored, but any pivot bit excludes it.
        return this.GetAnchorPointType() == TRANSLATION;
    }

    public void SetParentAnimationObject(AnimationObject animationObject) {
        this.parentAnimationObject = animationObject;
    }

    /**
     * Shifts by a delta in percentage units, whereas SetPosition replaces the coordinates.
     */
    public void TranslateBy(float x, float y) {
        this.x += x;
        this.y += y;
    }

    /**
     * Depth-first walk over outgoing connections that appends this point and every point reachable
     * from it. The list doubles as the visited set, which stops cycles, and targets missing from
     * the map are skipped. Links are followed one way only: if A links to B and B links to C,
     * starting at A gives [A, B, C], but starting at C gives just [C].
     */
    public void GetConcurrentAnchorPoints(ArrayList<AnchorPoint> concurrentAnchorPoints, HashMap<Long, AnchorPoint> allAnchorPoints) {
        // First check if in current list
        if (!concurrentAnchorPoints.contains(this)) {
            concurrentAnchorPoints.add(this);
            ArrayList<AnchorConnection> anchorConnections = GetAnchorConnections();
            for (AnchorConnection anchorConnection : anchorConnections) {
                AnchorPoint concurrentAnchorPoint = allAnchorPoints.get(anchorConnection.ConnectedAnchorPointId);
                if (concurrentAnchorPoint != null) {
                    concurrentAnchorPoint.GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
                }
            }
        }
    }

    /**
     * For each concurrent point, collects every other point of that point's parent object. Each
     * concurrent point needs a non-null parent, and the result repeats entries when two concurrent
     * points share an object.
     */
    private ArrayList<AnchorPoint> GetAdjacentAnchorPoints(HashMap<Long, AnchorPoint> allAnchorPoints) {
        ArrayList<AnchorPoint> adjacentAnchorPoints = new ArrayList<>();

        ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<>();
        GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);

        // For each of these concurrent points, check its complementary animator for more
        for (AnchorPoint concurrent : concurrentAnchorPoints) {
            // Get the animation object for this point
            for (AnchorPoint adjoining : concurrent.GetParentAnimationObject().GetAnchorPoints()) {
                // Avoid adding the current anchor point, since we are checking *adjacent* points
                if (concurrent != adjoining) {
                    adjacentAnchorPoints.add(adjoining);
                }
            }
        }

        return adjacentAnchorPoints;
    }

    /**
     * Flood fill across both connection links and shared objects that collects into currentList
     * without duplicates. Any point at exactly the same x and y as avoidAnchorPoint (exact float
     * equality) ends that branch, so the walk never passes through that location.
     */
    private void GetAllConnectedAnchorPoints(AnchorPoint avoidAnchorPoint, ArrayList<AnchorPoint> currentList, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (avoidAnchorPoint.x != this.x || avoidAnchorPoint.y != this.y) {
            // currentList acts as the visited set; testing it before recursing keeps cycles from
            // recursing forever.
            if (!currentList.contains(this)) {
                currentList.add(this);

                ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<>();
                GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
                ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);

                // Walk to the other segments
                for (AnchorPoint current : concurrentAnchorPoints) {
                    current.GetAllConnectedAnchorPoints(avoidAnchorPoint, currentList, allAnchorPoints);
                }

                for (AnchorPoint current : adjacentAnchorPoints) {
                    current.GetAllConnectedAnchorPoints(avoidAnchorPoint, currentList, allAnchorPoints);
                }
            }
        }
    }

    /**
     * Chooses the pivot for a limb rotation. Each adjacent point's reachable group is gathered
     * while avoiding this point's location, and the adjacent point with the largest group wins;
     * ties keep the first found because the size must strictly exceed the maximum. Example: if P
     * reaches 5 points and Q reaches 1, P becomes the pivot and the group is the concurrent points
     * plus Q's 1 point.
     */
    private void SetPivotVariables(HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }
        ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
        GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
        HelperValues.ConcurrentAnchorPoints = concurrentAnchorPoints;
        ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);
        HashMap<AnchorPoint, ArrayList<AnchorPoint>> adjacentAnchorPointsConnectedAnchorPoints
                = new HashMap<>();
        // For each of those anchor points, get the list of connected segments
        int maxNumberOfConnectedSegments = -1;
        // Stays null when there are no adjacent points, which leaves PivotAnchorPoint null.
        AnchorPoint maxNumberOfConnectedSegmentsAnchorPoint = null;
        for (AnchorPoint adjacent : adjacentAnchorPoints) {
            ArrayList<AnchorPoint> connectedAnchorPoints = new ArrayList<AnchorPoint>();
            adjacent.GetAllConnectedAnchorPoints(this, connectedAnchorPoints, allAnchorPoints);
            adjacentAnchorPointsConnectedAnchorPoints.put(adjacent, connectedAnchorPoints);
            if (connectedAnchorPoints.size() > maxNumberOfConnectedSegments) {
                maxNumberOfConnectedSegmentsAnchorPoint = adjacent;
                maxNumberOfConnectedSegments = connectedAnchorPoints.size();
            }
        }
        // The adjacent anchor point with the most connected segments becomes the pivot
        // Segments connected to that anchor point are not moved
        // Every other segment is added to the pivot group

        HelperValues.PivotAnchorPoint = maxNumberOfConnectedSegmentsAnchorPoint;
        // The group is rebuilt on every call and always starts with the concurrent points, so the
        // dragged joint itself rotates along with the limb.
        HelperValues.PivotGroupMembers = new ArrayList<AnchorPoint>();
        HelperValues.PivotGroupMembers.addAll(concurrentAnchorPoints);

        for (AnchorPoint aap : adjacentAnchorPoints) {
            if (aap != maxNumberOfConnectedSegmentsAnchorPoint) {
                HelperValues.PivotGroupMembers.addAll(adjacentAnchorPointsConnectedAnchorPoints.get(aap));
            }
        }
    }

    /**
     * Returns, in radians, the angle the touch swept around the pivot, measured in screen
     * coordinates. The difference is not wrapped, so it lies between -2π and 2π. Example: with the
     * pivot at screen (0,0), previous (10,0) and current (0,10), the result is π/2 - 0 = π/2.
     */
    public float CalculateAngleOfChange(PointF previousLocation, PointF currentLocation, AnchorPoint pivotPoint, DrawInformation drawInfo) {
        float transPivotX = drawInfo.TranslateToScreenX(pivotPoint.GetX());
        float transPivotY = drawInfo.TranslateToScreenY(pivotPoint.GetY());

        float angleOfChange = (float) (Math.atan2(currentLocation.y - transPivotY, currentLocation.x - transPivotX)
                - Math.atan2(previousLocation.y - transPivotY, previousLocation.x - transPivotX));
        return angleOfChange;
    }

    /**
     * Rotates this point about the pivot by newAngle radians in screen space, the same space the
     * angle was measured in, then stores the result in percentage units. Example: a point offset
     * (10,0) from the pivot, rotated by π/2, ends at offset (0,10).
     */
    public void Rotate(float newAngle, AnchorPoint pivotPoint, DrawInformation drawInfo) {
        // Calculate the translated pivot point for moving to the origin
        float thisTransX = drawInfo.TranslateToScreenX(this.GetX());
        float thisTransY = drawInfo.TranslateToScreenY(this.GetY());
        float transPivotX = drawInfo.TranslateToScreenX(pivotPoint.GetX());
        float transPivotY = drawInfo.TranslateToScreenY(pivotPoint.GetY());
        // Move the point to the origin
        thisTransX -= transPivotX;
        thisTransY -= transPivotY;
        // Rotate
        float sin = (float) Math.sin(newAngle);
        float cos = (float) Math.cos(newAngle);
        float transRotateX = thisTransX * cos - thisTransY * sin;
        float transRotateY = thisTransX * sin + thisTransY * cos;
        // Move back to the pivot
        transRotateX += transPivotX;
        transRotateY += transPivotY;

        // Convert back to percentages
        float newPercentX = drawInfo.TranslateToPercentageX(transRotateX);
        float newPercentY = drawInfo.TranslateToPercentageY(transRotateY);
        // Store new location
        this.x = newPercentX;
        this.y = newPercentY;
    }

    /**
     * Pivot data is computed only while PivotAnchorPoint is unset, so later drag steps reuse the
     * same pivot and group until ReleaseResources clears them. Every group member turns by the
     * same angle, which moves the limb rigidly.
     */
    private void PivotTo(PointF previousLocation, PointF currentLocation, DrawInformation drawInfo, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null || HelperValues.PivotAnchorPoint == null) {
            SetPivotVariables(allAnchorPoints);
        }

        float angleOfChange = CalculateAngleOfChange(previousLocation, currentLocation, HelperValues.PivotAnchorPoint, drawInfo);

        // Each point to move, simply calculate their relative angle
        for (AnchorPoint point : HelperValues.PivotGroupMembers) {
            point.Rotate(angleOfChange, HelperValues.PivotAnchorPoint, drawInfo);
        }
    }

    /**
     * Rotates every point of every cached connected object about the translation point found among
     * them. It iterates HelperValues.AllConnectedAnimationObjects, which only Select, Deselect and
     * the reflection path fill, so one of those must have run first.
     */
    private void RotateAllAnchorPoints(PointF previousLocation, PointF currentLocation, DrawInformation drawInfo, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }

        // The search runs only while no translation point is cached. The break exits just the
        // inner loop, so if several objects hold a TRANSLATION point, the one from the last such
        // object scanned is kept.
        if (HelperValues.TranslationAnchorPoint == null) {
            ArrayList<AnimationObject> connectedObjects = GetAllConnectedAnimationObjects(allAnchorPoints);

            for (AnimationObject animObj : connectedObjects) {
                for (AnchorPoint point : animObj.GetAnchorPoints()) {
                    if (point.GetAnchorPointType() == AnchorPoint.TRANSLATION) {
                        HelperValues.TranslationAnchorPoint = point;
                        break;
                    }
                }
            }
        }

        float angle = CalculateAngleOfChange(previousLocation, currentLocation, HelperValues.TranslationAnchorPoint, drawInfo);

        // All points need to be moved according to the relative angle
        for (AnimationObject animationObject : HelperValues.AllConnectedAnimationObjects) {
            for (AnchorPoint anchorPoint : animationObject.GetAnchorPoints()) {
                // The translation point is among the rotated points, but rotating it about itself
                // gives a zero offset.
                anchorPoint.Rotate(angle, HelperValues.TranslationAnchorPoint, drawInfo);
            }
        }
    }

    /**
     * Snaps every concurrent point to the touch location so linked joints stay together.
     * SetPivotVariables runs here only to fill ConcurrentAnchorPoints; every path that sets
     * PivotAnchorPoint also sets ConcurrentAnchorPoints, so the guard is sufficient.
     */
    private void DragConcurrentPointsTo(PointF previousLocation, PointF currentLocation, DrawInformation drawInfo, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null || HelperValues.PivotAnchorPoint == null) {
            SetPivotVariables(allAnchorPoints);
        }

        // Absolute placement: the points jump under the finger instead of moving by a delta as in
        // translation.
        float newPercentX = drawInfo.TranslateToPercentageX(currentLocation.x);
        float newPercentY = drawInfo.TranslateToPercentageY(currentLocation.y);

        // Move all concurrent points to the new location
        for (AnchorPoint current : HelperValues.ConcurrentAnchorPoints) {
            current.SetPosition(newPercentX, newPercentY);
        }
    }

    /**
     * Dispatches one drag step by the shared EditFrameActivity.ActiveActionMode and this point's
     * type. In mode 0, a translation point moves its parent object, a limb pivot rotates its limb
     * group, and an absolute pivot rotates all connected objects. In mode 1, either pivot type
     * drags its concurrent points. Any other mode or type does nothing.
     */
    public void DoMovementAction(PointF previousLocation, PointF currentLocation, DrawInformation drawInfo, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (EditFrameActivity.ActiveActionMode == 0) {
            switch (GetAnchorPointType()) {
                case AnchorPoint.TRANSLATION:
                    // Both touch positions are converted to percentage units and only their
                    // difference is applied, so the object keeps its offset from the finger;
                    // moving from x 40 to 45 shifts the parent by 5.
                    float previousPercentTranslatedX = drawInfo.TranslateToPercentageX(previousLocation.x);
                    float previousPercentTranslatedY = drawInfo.TranslateToPercentageY(previousLocation.y);

                    float newPercentTranslatedX = drawInfo.TranslateToPercentageX(currentLocation.x);
                    float newPercentTranslatedY = drawInfo.TranslateToPercentageY(currentLocation.y);

                    // Get the delta change
                    float percentTranslatedDeltaX = newPercentTranslatedX - previousPercentTranslatedX;
                    float percentTranslatedDeltaY = newPercentTranslatedY - previousPercentTranslatedY;

                    // Translate the entire stick point
                    this.parentAnimationObject.TranslateBy(percentTranslatedDeltaX, percentTranslatedDeltaY, allAnchorPoints);
                    break;
                case AnchorPoint.LIMB_PIVOT:
                    PivotTo(previousLocation, currentLocation, drawInfo, allAnchorPoints);
                    break;
                case AnchorPoint.ABSOLUTE_PIVOT:
                    RotateAllAnchorPoints(previousLocation, currentLocation, drawInfo, allAnchorPoints);
            }
        } else if (EditFrameActivity.ActiveActionMode == 1) {
            switch (GetAnchorPointType()) {
                case AnchorPoint.LIMB_PIVOT:
                case AnchorPoint.ABSOLUTE_PIVOT:
                    DragConcurrentPointsTo(previousLocation, currentLocation, drawInfo, allAnchorPoints);
                    break;
            }
        }
    }

    /**
     * When nothing is cached, repeats the pivot choice of SetPivotVariables, reusing any cached
     * concurrent points, and so also overwrites PivotAnchorPoint and PivotGroupMembers. It then
     * returns the distinct parent objects of every point reached from any adjacent point, the
     * pivot side included. The new list is not stored here (Select and the others store it), and
     * its order follows HashMap iteration.
     */
    public ArrayList<AnimationObject> GetAllConnectedAnimationObjects(HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null || HelperValues.AllConnectedAnimationObjects == null) {
            if (HelperValues == null)
                HelperValues = new EditHelperValues();

            if (HelperValues.ConcurrentAnchorPoints == null) {
                ArrayList<AnchorPoint> concurrentAnchorPoints = new ArrayList<AnchorPoint>();
                GetConcurrentAnchorPoints(concurrentAnchorPoints, allAnchorPoints);
                HelperValues.ConcurrentAnchorPoints = concurrentAnchorPoints;
            }
            ArrayList<AnchorPoint> adjacentAnchorPoints = GetAdjacentAnchorPoints(allAnchorPoints);
            HashMap<AnchorPoint, ArrayList<AnchorPoint>> adjacentAnchorPointsConnectedAnchorPoints
                    = new HashMap<>();
            // For each of those anchor points, get the list of connected segments
            int maxNumberOfConnectedSegments = -1;
            AnchorPoint maxNumberOfConnectedSegmentsAnchorPoint = null;
            for (AnchorPoint adjacent : adjacentAnchorPoints) {
                ArrayList<AnchorPoint> connectedAnchorPoints = new ArrayList<AnchorPoint>();
                adjacent.GetAllConnectedAnchorPoints(this, connectedAnchorPoints, allAnchorPoints);
                adjacentAnchorPointsConnectedAnchorPoints.put(adjacent, connectedAnchorPoints);
                if (connectedAnchorPoints.size() > maxNumberOfConnectedSegments) {
                    maxNumberOfConnectedSegmentsAnchorPoint = adjacent;
                    maxNumberOfConnectedSegments = connectedAnchorPoints.size();
                }
            }
            // The adjacent anchor point with the most connected segments becomes the pivot
            // Segments connected to that anchor point are not moved
            // Every other segment is added to the pivot group

            HelperValues.PivotAnchorPoint = maxNumberOfConnectedSegmentsAnchorPoint;
            HelperValues.PivotGroupMembers = new ArrayList<>();
            HelperValues.PivotGroupMembers.addAll(HelperValues.ConcurrentAnchorPoints);

            for (AnchorPoint adjacent : adjacentAnchorPoints) {
                if (adjacent != maxNumberOfConnectedSegmentsAnchorPoint) {
                    HelperValues.PivotGroupMembers.addAll(adjacentAnchorPointsConnectedAnchorPoints.get(adjacent));
                }
            }

            // For all the connected points, collect their distinct animation objects
            HashMap<AnimationObject, Long> allAnimationObjectsMap = new HashMap<>();
            for (AnchorPoint adjacent : adjacentAnchorPointsConnectedAnchorPoints.keySet()) {
                for (AnchorPoint connected : adjacentAnchorPointsConnectedAnchorPoints.get(adjacent)) {
                    allAnimationObjectsMap.put(connected.GetParentAnimationObject(), 0L);
                }
            }

            return new ArrayList<>(allAnimationObjectsMap.keySet());
        } else {
            return HelperValues.AllConnectedAnimationObjects;
        }
    }

    /**
     * Selecting one point selects every object reachable from it. The set is cached on first use
     * and reused later, even if connections change, until ReleaseResources runs.
     */
    @Override
    public void Select(HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (this.HelperValues == null) {
            HelperValues = new EditHelperValues();
        }
        if (HelperValues.AllConnectedAnimationObjects == null) {
            HelperValues.AllConnectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        for (AnimationObject animObject : HelperValues.AllConnectedAnimationObjects) {
            animObject.Select();
        }
    }

    /**
     * Uses the same cached set as Select, so it deselects exactly the objects an earlier Select
     * picked, unless ReleaseResources ran in between.
     */
    @Override
    public void Deselect(HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (this.HelperValues == null) {
            HelperValues = new EditHelperValues();
        }
        if (HelperValues.AllConnectedAnimationObjects == null) {
            HelperValues.AllConnectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        for (AnimationObject animObject : HelperValues.AllConnectedAnimationObjects) {
            animObject.Deselect();
        }
    }

    /**
     * Drops the parent link, all cached groups and the connection list, and later edits rebuild
     * the cache on demand. Lists are cleared in place, so a caller still holding the list from
     * GetAllConnectedAnimationObjects sees it emptied. Because anchorConnections becomes null,
     * GetXml and AddAnchorConnection no longer work on this point.
     */
    public void ReleaseResources() {
        this.parentAnimationObject = null;
        if (HelperValues != null) {
            HelperValues.PivotAnchorPoint = null;
            HelperValues.TranslationAnchorPoint = null;
            if (HelperValues.PivotGroupMembers != null) {
                HelperValues.PivotGroupMembers.clear();
                HelperValues.PivotGroupMembers = null;
            }
            if (HelperValues.AllConnectedAnimationObjects != null) {
                HelperValues.AllConnectedAnimationObjects.clear();
                HelperValues.AllConnectedAnimationObjects = null;
            }
        }
        HelperValues = null;
        if (anchorConnections != null) {
            anchorConnections.clear();
            anchorConnections = null;
        }
    }

    /**
     * Per-point scratch state for editing gestures; each field is filled lazily by a different
     * path and stays null until then.
     */
    private class EditHelperValues {
        public ArrayList<AnimationObject> AllConnectedAnimationObjects = null;
        public AnchorPoint PivotAnchorPoint = null;
        public ArrayList<AnchorPoint> PivotGroupMembers = null;
        public ArrayList<AnchorPoint> ConcurrentAnchorPoints = null;
        public AnchorPoint TranslationAnchorPoint = null;

        public EditHelperValues() {

        }
    }

    public void SetPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Mirrors every point of every connected object across the vertical line through the
     * translation point's x. The object list is cached first, so the second
     * GetAllConnectedAnimationObjects call below returns that same cached list.
     */
    private void ReflectAllAnchorPoints(PointF previousLocation, PointF currentLocation, DrawInformation drawInfo, HashMap<Long, AnchorPoint> allAnchorPoints) {
        if (HelperValues == null) {
            HelperValues = new EditHelperValues();
        }

        if (HelperValues.AllConnectedAnimationObjects == null) {
            HelperValues.AllConnectedAnimationObjects = GetAllConnectedAnimationObjects(allAnchorPoints);
        }

        if (HelperValues.TranslationAnchorPoint == null) {
            ArrayList<AnimationObject> connectedObjects = GetAllConnectedAnimationObjects(allAnchorPoints);

            for (AnimationObject animObj : connectedObjects) {
                for (AnchorPoint point : animObj.GetAnchorPoints()) {
                    if (point.GetAnchorPointType() == AnchorPoint.TRANSLATION) {
                        HelperValues.TranslationAnchorPoint = point;
                        break;
                    }
                }
            }
        }

        // Mirror all points horizontally around the translation point
        for (AnimationObject animationObject : HelperValues.AllConnectedAnimationObjects) {
            for (AnchorPoint anchorPoint : animationObject.GetAnchorPoints()) {
                anchorPoint.Reflect(HelperValues.TranslationAnchorPoint);
            }
        }
    }

    // Mirrors this point horizontally around the x position of the base anchor point
    private void Reflect(AnchorPoint baseAnchorPoint) {
        // Works directly in percentage units with no screen round trip. Example: a base x of 50
        // and this x of 30 give deltaX 20 and a new x of 70; y is unchanged, and the base point
        // maps onto itself.
        float deltaX = baseAnchorPoint.GetX() - this.GetX();
        SetPosition(this.x + (2f * deltaX), this.y);
    }

    /**
     * With the translation point fixed, applying the reflection twice returns every point to its
     * starting x, apart from float rounding.
     */
    @Override
    public void DoReflectionAction(PointF fromPoint, PointF toPoint, DrawInformation drawInfo, HashMap<Long, AnchorPoint> anchorPointsMap) {
        ReflectAllAnchorPoints(fromPoint, toPoint, drawInfo, anchorPointsMap);
    }

    /**
     * Writes an AP element with ID, Flags, Index, X and Y attributes followed by one AC child per
     * connection, such as <AP ID="7" Flags="5" Index="0" X="0.5" Y="0.25"><AC ConnPtId="9"/></AP>.
     * Coordinates use Java's float text form.
     */
    @Override
    public String GetXml() {
        StringBuilder r = new StringBuilder();
        r.append("<AP ID=\"");
        r.append(this.ID + "\" ");
        r.append("Flags=\"" + this.Flags + "\" ");
        r.append("Index=\"" + this.IndexNumber + "\" ");
        r.append("X=\"").append(this.x).append("\" Y=\"").append(this.y).append("\">");
        for (AnchorConnection anchorConnection : anchorConnections) {
            r.append(anchorConnection.GetXml());
        }
        r.append("</AP>");
        return r.toString();
    }
}
