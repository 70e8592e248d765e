/*
 * Builds ready-made drawings into the current frame of an animation. AddFigure takes a figure ID
 * and either runs one of the predefined builders, which place anchor points at fixed percentage
 * positions, or copies the first frame of a stored custom sequence. Each builder works inside one
 * database transaction: it adds animation objects, records their anchor points in the caller's
 * SparseArray keyed by anchor point ID and, when there are several objects, links objects that
 * meet. It commits at the end and calls finishTransaction on every exit. The nested Category and
 * PredefinedFigures types supply the menu of figures, and GetAllCategories reloads custom figures
 * from the database into a static list.
 */
package com.mitatix.stickfighter.model;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;

import java.util.ArrayList;

/**
 * Pairs a figure ID with a display name and an optional list of animation objects. Every instance
 * built in this class passes null for that list, so the ID is what AddFigure acts on.
 */
public class FigureDefinition
{
    /**
     * Set only by Category.GetAllCategories, which replaces it with all custom-figure sequences
     * from the database on each non-primitive call. It stays null until that first call.
     */
    private static ArrayList<Sequence> CustomFigureSequences;

    public static final String FIGURE_DEFINITION_ID_KEY = "FIGURE_DEFINITION_ID";

    /**
     * For predefined figures this is the fixed value 0 to 17 that AddFigure compares against. For
     * custom figures it is the sequence ID from getId, which AddFigure later passes on to
     * getSequenceById.
     */
    public final long ID;
    private String Name;
    public String GetName()
    {
        return Name;
    }
    public void SetName(String name) { Name = name; }
    /**
     * The constructor stores the reference it is given. Every definition created in this class
     * passes null, so any code reading this field must allow for null.
     */
    public final ArrayList<AnimationObject> AnimationObjects;

    public FigureDefinition(long id, String name, ArrayList<AnimationObject> animationObjects)
    {
        ID = id;
        Name = name;
        AnimationObjects = animationObjects;
    }

    /**
     * Chooses the builder by comparing figureId with the ID of each PredefinedFigures constant in
     * turn. Anything matching none of the values 0 to 17 is treated as a custom sequence ID. The
     * builders write new objects into activeFrame through the database and add every new anchor
     * point to anchorPointsMap, which the caller owns and which is only added to here. A custom
     * sequence whose ID equals one of the predefined IDs would be routed to the predefined builder
     * instead.
     */
    public static void AddFigure(long figureId, Context requestingContext, DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        if (figureId == PredefinedFigures.STICK_FIGURE.ID)
        {
            AddStickFigure(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.SWORD.ID)
        {
            AddSword(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.BATTLE_AXE.ID)
        {
            AddBattleAxe(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.PISTOL.ID)
        {
            AddPistol(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.BULLET.ID)
        {
            AddBullet(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.BOW.ID)
        {
            AddBow(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.ARROW.ID)
        {
            AddArrow(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.LINE.ID)
        {
            AddLine(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.CIRCLE.ID)
        {
            AddCircle(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.TRIANGLE.ID)
        {
            AddTriangle(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.SQUARE.ID)
        {
            AddSquare(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.LADDER.ID)
        {
            AddLadder(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.STAIRS.ID)
        {
            AddStairs(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.SHIELD.ID)
        {
            AddShield(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.MISSILE.ID)
        {
            AddMissile(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.ROCKET_LAUNCHER.ID)
        {
            AddRocketLauncher(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.MUSICAL_NOTE.ID)
        {
            AddMusicalNote(drawInformation, activeFrame, anchorPointsMap);
        }
        else if (figureId == PredefinedFigures.CURVE.ID)
        {
            AddCurve(drawInformation, activeFrame, anchorPointsMap);
        }
        else
        {
            // Fallback for every other ID. The value must name a stored sequence, because
            // AddCustomFigure copies the objects of that sequence's first frame.
            AddCustomFigure(figureId, drawInformation, activeFrame, anchorPointsMap);
        }
    }

    /**
     * Builds a stick figure of ten segments around the horizontal centre: a head from the crown at
     * y 5 to the neck at y 20, a torso down to y 40, two-part arms and two-part legs. The head is
     * added with type id 2 and the nine limbs with 1. Limb x offsets come from the head's
     * on-screen height, so the figure's width follows the vertical scale rather than the screen
     * width.
     */
    private static void AddStickFigure(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        // Every builder takes the shared LocalDatabase from DataAccess.getInstance and uses that
        // one instance for the whole transaction.
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Head length is 15 percent of the height converted to screen units. It is then reused
            // as a horizontal distance, so the spread of arms and legs stays tied to head size.
            final float lengthOfHeadY = drawInformation.TranslateToScreenY(15);
            // Screen x of the centre line at 50 percent. Every limb x below is an offset from it
            // in screen units, converted back with TranslateToPercentageX.
            final float positionOfHeadX = drawInformation.TranslateToScreenX(50);

            // Points use percentage coordinates, the same units TranslateToPercentageX returns.
            // Fixed y values are written directly, while x values that depend on head size take
            // the screen-to-percentage round trip.
            final PointF topOfHeadLoc           = new PointF(50, 5);
            final PointF neckLoc                = new PointF(50, 20);
            // Example: if TranslateToScreenY(15) gives 150 and the centre is at screen x 500, the
            // left elbow lands at screen x 425 and the left hand at 350, each converted back to a
            // percentage. The right side mirrors this at 575 and 650.
            final PointF leftElbowLoc           = new PointF(drawInformation.TranslateToPercentageX(positionOfHeadX - (lengthOfHeadY / 2)), 30);
            final PointF leftHandLoc            = new PointF(drawInformation.TranslateToPercentageX(positionOfHeadX - lengthOfHeadY), 40);
            final PointF rightElbowLoc          = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeadY / 2) + positionOfHeadX), 30);
            final PointF rightHandLoc           = new PointF(drawInformation.TranslateToPercentageX(positionOfHeadX + lengthOfHeadY), 40);
            final PointF torsoLoc               = new PointF(50, 40);
            // Each knee at y 52 and its foot at y 62 share the same x, half a head length from
            // centre, so each leg is drawn straight down.
            final PointF leftKneeLoc            = new PointF(drawInformation.TranslateToPercentageX(positionOfHeadX - (lengthOfHeadY / 2)), 52);
            final PointF leftFootLoc            = new PointF(drawInformation.TranslateToPercentageX(positionOfHeadX - (lengthOfHeadY / 2)), 62);
            final PointF rightKneeLoc           = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeadY / 2) + positionOfHeadX), 52);
            final PointF rightFootLoc           = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeadY / 2) + positionOfHeadX), 62);

            // Opaque black in Android's ARGB int layout: alpha byte ff and colour bytes zero.
            // Every predefined builder uses this same colour.
            final int argbColor = 0xff000000;

            // Everything from here to commitTransaction belongs to one transaction: objects, their
            // anchor points and the connections between them.
            dataAccess.beginTransaction();
            // Each call adds one object to activeFrame with a type id, the colour and one
            // AnchorPointStub per end. Stubs that describe a shared joint reuse the same PointF
            // instance; neckLoc, for example, appears in the head, the torso and both upper arms.
            // The second stub argument differs per end and is passed through as given.
            final AnimationObject head = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(topOfHeadLoc, 5), new AnchorPointStub(neckLoc, 5));
            final AnimationObject torso = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(neckLoc, 4), new AnchorPointStub(torsoLoc, 3));
            final AnimationObject leftArm = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftElbowLoc, 5), new AnchorPointStub(neckLoc, 4));
            final AnimationObject leftForearm = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftHandLoc, 5), new AnchorPointStub(leftElbowLoc, 4));
            final AnimationObject rightArm = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightElbowLoc, 5), new AnchorPointStub(neckLoc, 4));
            final AnimationObject rightForearm = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightHandLoc, 5), new AnchorPointStub(rightElbowLoc, 4));
            final AnimationObject leftThigh = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(torsoLoc, 2), new AnchorPointStub(leftKneeLoc, 5));
            final AnimationObject leftShin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftKneeLoc, 4), new AnchorPointStub(leftFootLoc, 5));
            final AnimationObject rightThigh = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(torsoLoc, 2), new AnchorPointStub(rightKneeLoc, 5));
            final AnimationObject rightShin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightKneeLoc, 4), new AnchorPointStub(rightFootLoc, 5));

            // The returned objects already carry their anchor points, which are copied into the
            // caller's map by ID. All ten parts must be registered here, or their points are
            // missing from that map.
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, head);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, torso);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftArm);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftForearm);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightArm);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightForearm);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftThigh);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftShin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightThigh);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightShin);

            // Each pair joined here meets at one location: head, torso and both arms at neckLoc,
            // the thighs and torso at torsoLoc, and each forearm or shin at the elbow or knee
            // point of its upper part. The torso is joined to the head, both arms and both thighs,
            // so it is the hub of the figure.
            dataAccess.createAnchorConnections(torso, leftArm);
            dataAccess.createAnchorConnections(head, torso);
            dataAccess.createAnchorConnections(leftArm, leftForearm);
            dataAccess.createAnchorConnections(torso, rightArm);
            dataAccess.createAnchorConnections(rightArm, rightForearm);
            dataAccess.createAnchorConnections(torso, leftThigh);
            dataAccess.createAnchorConnections(torso, rightThigh);
            dataAccess.createAnchorConnections(leftThigh, leftShin);
            dataAccess.createAnchorConnections(rightThigh, rightShin);
            // Commit is the last step inside try. If any earlier call throws, this line is
            // skipped, and entries already put into anchorPointsMap stay there.
            dataAccess.commitTransaction();
        }
        finally
        {
            // Called on every exit path, after a commit or after an exception.
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds an upright sword: a tip at (50, 5), parallel blade edges down to y 50, a guard that
     * flares out at y 48, a handle down to y 60 and a pommel object of type id 2 from y 60 to 63.
     * The ten parts are joined by eleven connections into a closed blade outline plus guard and
     * grip.
     */
    private static void AddSword(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Blade length is the screen-unit span from y 5 to y 50. Horizontal sizes are
            // fractions of it, so the blade keeps its proportions on the vertical scale.
            final float lengthOfBlade = drawInformation.TranslateToScreenY(50) - drawInformation.TranslateToScreenY(5);
            final float positionOfTipX = drawInformation.TranslateToScreenX(50);

            final PointF tipOfPoint = new PointF(50, 5);
            // Half the blade width is one twentieth of its length. Example: a span of 450 gives
            // 22.5 on each side of centre, a blade 45 wide, and guard tips 450 / 8 = 56.25 out
            // from centre.
            final PointF leftPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - lengthOfBlade / 20.0f), 12);
            final PointF rightPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX + lengthOfBlade / 20.0f), 12);
            final PointF leftBasePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - lengthOfBlade / 20.0f), 50);
            final PointF rightBasePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX + lengthOfBlade / 20.0f), 50);
            // The guard wings sit at y 48 rather than at the base's y 50 and reach wider than the
            // blade, so the guard slants toward its tips.
            final PointF leftHiltWingPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - (lengthOfBlade / 8)), 48);
            final PointF rightHiltWingPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX + (lengthOfBlade / 8)), 48);
            // The guard centre shares y 50 with both blade base points, so middleLeftHilt and
            // middleRightHilt form a straight bar across the foot of the blade.
            final PointF middleOfHiltPoint = new PointF(50, 50.0f);
            final PointF pommelTopPoint = new PointF(50, 60.0f);
            final PointF pommelBottomPoint = new PointF(50, 63.0f);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // Blade outline: the two tip sides meet at tipOfPoint, then the left and right edges
            // run from y 12 down to the base. Each edge starts on the same PointF that its
            // matching tip side ends on.
            final AnimationObject leftTipSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(tipOfPoint, 9), new AnchorPointStub(leftPoint, 8));
            final AnimationObject rightTipSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(tipOfPoint, 8), new AnchorPointStub(rightPoint, 8));
            final AnimationObject rightSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightPoint, 8), new AnchorPointStub(rightBasePoint, 8));
            final AnimationObject leftSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftPoint, 8), new AnchorPointStub(leftBasePoint, 8));
            final AnimationObject middleLeftHilt = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftBasePoint, 8), new AnchorPointStub(middleOfHiltPoint, 8));
            final AnimationObject middleRightHilt = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightBasePoint, 8), new AnchorPointStub(middleOfHiltPoint, 8));
            final AnimationObject leftHilt = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftHiltWingPoint, 8), new AnchorPointStub(leftBasePoint, 8));
            final AnimationObject rightHilt = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightHiltWingPoint, 8), new AnchorPointStub(rightBasePoint, 8));
            // The handle runs from the guard centre to pommelTopPoint and is this figure's only
            // stub given 3.
            final AnimationObject handle = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(middleOfHiltPoint, 3), new AnchorPointStub(pommelTopPoint, 8));
            final AnimationObject pommel = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(pommelTopPoint, 8), new AnchorPointStub(pommelBottomPoint, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftTipSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightTipSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, middleLeftHilt);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, middleRightHilt);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftHilt);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightHilt);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, handle);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, pommel);

            // Connections follow shared points: the tip sides to each other and to their edges,
            // each guard wing to its edge and to its half of the guard bar, the two guard halves
            // to each other, the handle to both guard halves, and the pommel to the handle.
            dataAccess.createAnchorConnections(leftTipSide, rightTipSide);
            dataAccess.createAnchorConnections(leftTipSide, leftSide);
            dataAccess.createAnchorConnections(rightTipSide, rightSide);
            dataAccess.createAnchorConnections(leftHilt, middleLeftHilt);
            dataAccess.createAnchorConnections(leftHilt, leftSide);
            dataAccess.createAnchorConnections(rightHilt, rightSide);
            dataAccess.createAnchorConnections(rightHilt, middleRightHilt);
            dataAccess.createAnchorConnections(middleLeftHilt, middleRightHilt);
            dataAccess.createAnchorConnections(handle, middleRightHilt);
            dataAccess.createAnchorConnections(middleLeftHilt, handle);
            dataAccess.createAnchorConnections(pommel, handle);

            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a pistol with the muzzle at x 50 and the barrel reaching back to the left: a barrel
     * box from y 51 to y 55, and below it a grip down to y 60 whose sides are built from offsets
     * of the same unit.
     */
    private static void AddPistol(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // The unit is the screen-unit span of two percent of the height, from y 48 to y 50.
            // Every x offset below is a multiple of it, measured leftward from the muzzle.
            final float widthOfMuzzleSide = drawInformation.TranslateToScreenY(50) - drawInformation.TranslateToScreenY(48);
            final float positionOfTipX = drawInformation.TranslateToScreenX(50);

            final PointF topMuzzlePoint = new PointF(50, 51);
            // Example: with a unit of 20 and the muzzle at screen x 500, the rear of the barrel is
            // at 500 − 7 × 20 = 360. The top of the grip is at 380 and 420 and its bottom at 360
            // and 400, so the grip slants back as it goes down.
            final PointF topRearPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 7 * widthOfMuzzleSide), 51);
            final PointF bottomMuzzlePoint = new PointF(50.0f, 55);
            final PointF bottomRearPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 7 * widthOfMuzzleSide), 55);
            final PointF upperRearHandlePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 6 * widthOfMuzzleSide), 55);
            final PointF upperForwardHandlePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 4 * widthOfMuzzleSide), 55);
            final PointF lowerRearHandlePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 7 * widthOfMuzzleSide), 60);
            final PointF lowerForwardHandlePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - 5 * widthOfMuzzleSide), 60);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // The barrel outline is topBarrelSide, rearBarrelSide and muzzleSide plus two bottom
            // pieces, partA and partB, which leave a gap between −6 and −4 units where the grip
            // hangs. The grip's three sides close that gap from below.
            final AnimationObject topBarrelSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topMuzzlePoint, 8), new AnchorPointStub(topRearPoint, 3));
            final AnimationObject rearBarrelSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topRearPoint, 8), new AnchorPointStub(bottomRearPoint, 8));
            final AnimationObject muzzleSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomMuzzlePoint, 8), new AnchorPointStub(topMuzzlePoint, 9));
            final AnimationObject partA = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomRearPoint, 8), new AnchorPointStub(upperRearHandlePoint, 8));
            final AnimationObject partB = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(upperForwardHandlePoint, 8), new AnchorPointStub(bottomMuzzlePoint, 8));
            final AnimationObject rearHandle = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(upperRearHandlePoint, 8), new AnchorPointStub(lowerRearHandlePoint, 8));
            final AnimationObject forwardHandle = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(upperForwardHandlePoint, 8), new AnchorPointStub(lowerForwardHandlePoint, 8));
            final AnimationObject bottomHandle = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(lowerRearHandlePoint, 9), new AnchorPointStub(lowerForwardHandlePoint, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topBarrelSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rearBarrelSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, muzzleSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, partA);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, partB);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rearHandle);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, forwardHandle);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomHandle);

            // Each connection joins parts that meet at one point, around the whole outline: rear
            // barrel to partA and to the top, top to muzzle, muzzle to partB, then both grip sides
            // to the grip bottom and to the barrel pieces they hang from.
            dataAccess.createAnchorConnections(rearBarrelSide, partA);
            dataAccess.createAnchorConnections(rearBarrelSide, topBarrelSide);
            dataAccess.createAnchorConnections(topBarrelSide, muzzleSide);
            dataAccess.createAnchorConnections(partB, muzzleSide);
            dataAccess.createAnchorConnections(rearHandle, partA);
            dataAccess.createAnchorConnections(rearHandle, bottomHandle);
            dataAccess.createAnchorConnections(forwardHandle, bottomHandle);
            dataAccess.createAnchorConnections(forwardHandle, partB);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a small bullet with its tip at (50, 50) and its body reaching left. Two slanted nose
     * sides, two body sides and a flat base make five objects in one closed outline between y 48
     * and y 52.
     */
    private static void AddBullet(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Bullet width is the screen-unit span of four percent of the height, from y 46 to y
            // 50, matching the 48 to 52 spread of the body points.
            final float widthOfBullet = drawInformation.TranslateToScreenY(50) - drawInformation.TranslateToScreenY(46);
            final float positionOfTipX = drawInformation.TranslateToScreenX(50);

            final PointF tipPoint = new PointF(50, 50);
            // Example: with a width of 40 and the tip at screen x 500, the nose ends at 480 and
            // the base is at 420, giving a nose 20 long and a body 60 long.
            final PointF topAnglePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - widthOfBullet / 2.0f), 48);
            final PointF bottomAnglePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - widthOfBullet / 2.0f), 52);
            final PointF topBasePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - widthOfBullet * 2.0f), 48);
            final PointF bottomBasePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTipX - widthOfBullet * 2.0f), 52);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject topPointSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topAnglePoint, 8), new AnchorPointStub(tipPoint, 3));
            final AnimationObject bottomPointSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomAnglePoint, 8), new AnchorPointStub(tipPoint, 8));
            final AnimationObject topSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topAnglePoint, 8), new AnchorPointStub(topBasePoint, 8));
            final AnimationObject bottomSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomAnglePoint, 8), new AnchorPointStub(bottomBasePoint, 8));
            final AnimationObject baseSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topBasePoint, 9), new AnchorPointStub(bottomBasePoint, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topPointSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomPointSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, baseSide);

            // The five connections close the outline: the nose sides to each other, then around
            // the top side, the base and the bottom side back to the lower nose side.
            dataAccess.createAnchorConnections(topPointSide, bottomPointSide);
            dataAccess.createAnchorConnections(topPointSide, topSide);
            dataAccess.createAnchorConnections(topSide, baseSide);
            dataAccess.createAnchorConnections(baseSide, bottomSide);
            dataAccess.createAnchorConnections(bottomSide, bottomPointSide);

            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a bow whose string is vertical at x 50 from y 5 to y 50, with the stave curving out
     * to the right. It has a hook object of type id 2 at each end, a two-part string meeting at y
     * 27.5, four stave segments and a front piece.
     */
    private static void AddBow(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Bow height is the screen-unit span from y 5 to y 50. The stave's horizontal reach is
            // a fraction of it: a fifth for the middle bend points and a third for the front.
            final float heightOfBow = drawInformation.TranslateToScreenY(50) - drawInformation.TranslateToScreenY(5);
            final float positionOfStringX = drawInformation.TranslateToScreenX(50);

            final PointF topHookTopPoint = new PointF(50, 5);
            final PointF topHookBottomPoint = new PointF(50, 7);
            final PointF bottomHookTopPoint = new PointF(50, 48);
            final PointF bottomHookBottomPoint = new PointF(50, 50);
            // 27.5 is halfway between 5 and 50. Both string halves end on this same PointF.
            final PointF midwayStringPoint = new PointF(50, 27.5f);
            // The front points sit 4.1 above and below that centre, at 23.4 and about 31.6. The
            // middle bend points sit 12.3 above and below it, at 15.2 and 39.8, so the stave is
            // symmetric about y 27.5.
            final PointF frontTopPoint = new PointF(drawInformation.TranslateToPercentageX(heightOfBow / 3 + positionOfStringX), 23.4f);
            final PointF frontBottomPoint = new PointF(drawInformation.TranslateToPercentageX(heightOfBow / 3 + positionOfStringX), 31.599998f);
            // Example: a height of 450 puts the middle bend points 90 and the front points 150
            // screen units to the right of the string.
            final PointF midwayTopPoint = new PointF(drawInformation.TranslateToPercentageX(heightOfBow / 5 + positionOfStringX), 15.2f);
            final PointF midwayBottomPoint = new PointF(drawInformation.TranslateToPercentageX(heightOfBow / 5 + positionOfStringX), 39.8f);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // The hooks run between y 7 and y 5 at the top and between y 48 and y 50 at the
            // bottom. The string and the stave both start from hook points, which the connections
            // below rely on.
            final AnimationObject topHook = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(topHookBottomPoint, 8), new AnchorPointStub(topHookTopPoint, 9));
            final AnimationObject bottomHook = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(bottomHookTopPoint, 8), new AnchorPointStub(bottomHookBottomPoint, 9));
            final AnimationObject topString = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topHookTopPoint, 8), new AnchorPointStub(midwayStringPoint, 9));
            final AnimationObject bottomString = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomHookBottomPoint, 8), new AnchorPointStub(midwayStringPoint, 8));
            final AnimationObject topBowPiece = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topHookBottomPoint, 8), new AnchorPointStub(midwayTopPoint, 8));
            final AnimationObject bottomBowPiece = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomHookTopPoint, 8), new AnchorPointStub(midwayBottomPoint, 8));
            final AnimationObject midTopBowPiece = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(frontTopPoint, 8), new AnchorPointStub(midwayTopPoint, 8));
            final AnimationObject midBottomBowPiece = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(frontBottomPoint, 8), new AnchorPointStub(midwayBottomPoint, 8));
            final AnimationObject frontBowPiece = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(frontTopPoint, 3), new AnchorPointStub(frontBottomPoint, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topHook);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomHook);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topString);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomString);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topBowPiece);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomBowPiece);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, midTopBowPiece);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, midBottomBowPiece);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, frontBowPiece);

            // Connections link the two string halves, each hook to its string half and to its
            // stave segment, the stave segments in order, and the front piece to both middle stave
            // segments.
            dataAccess.createAnchorConnections(topString, bottomString);
            dataAccess.createAnchorConnections(topHook, topString);
            dataAccess.createAnchorConnections(bottomString, bottomHook);
            dataAccess.createAnchorConnections(topHook, topBowPiece);
            dataAccess.createAnchorConnections(bottomHook, bottomBowPiece);
            dataAccess.createAnchorConnections(topBowPiece, midTopBowPiece);
            dataAccess.createAnchorConnections(bottomBowPiece, midBottomBowPiece);
            dataAccess.createAnchorConnections(midTopBowPiece, midBottomBowPiece);
            dataAccess.createAnchorConnections(midTopBowPiece, frontBowPiece);
            dataAccess.createAnchorConnections(midBottomBowPiece, frontBowPiece);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a vertical arrow on x 50 with the head at y 40 and the nock at y 80. It has two barbs
     * at the head, a shaft split at y 78 and two pairs of fletching vanes at the tail.
     */
    private static void AddArrow(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Arrow length is the screen-unit span from y 40 to y 80. Barb and vane spreads are
            // fractions of it.
            final float lengthOfArrow = drawInformation.TranslateToScreenY(80) - drawInformation.TranslateToScreenY(40);

            final PointF tipPoint = new PointF(50, 40);
            final PointF nockPoint = new PointF(50, 80);
            // Here the offset length itself is converted with TranslateToPercentageX and added to
            // or subtracted from 50, instead of converting an absolute screen x as the other
            // builders do. Example: a length of 400 gives a barb offset of 400 / 14 ≈ 28.6 screen
            // units before conversion.
            final PointF leftBarbPoint = new PointF(50 - drawInformation.TranslateToPercentageX(lengthOfArrow / 14.0f), 44);
            final PointF rightBarbPoint = new PointF(50 + drawInformation.TranslateToPercentageX(lengthOfArrow / 14.0f), 44);
            // Vanes spread one tenth of the length to each side: the bottom pair from the nock to
            // y 84, the top pair from y 78 to y 82.
            final PointF leftBottomVanePoint = new PointF(50 - drawInformation.TranslateToPercentageX(lengthOfArrow / 10.0f), 84);
            final PointF rightBottomVanePoint = new PointF(50 + drawInformation.TranslateToPercentageX(lengthOfArrow / 10.0f), 84);
            final PointF topVaneShaftPoint = new PointF(50, 78);
            final PointF leftTopVanePoint = new PointF(50 - drawInformation.TranslateToPercentageX(lengthOfArrow / 10.0f), 82);
            final PointF rightTopVanePoint = new PointF(50 + drawInformation.TranslateToPercentageX(lengthOfArrow / 10.0f), 82);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // The shaft is two objects meeting at topVaneShaftPoint, which gives the upper vanes a
            // shared point to attach to.
            final AnimationObject topShaft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(tipPoint, 8), new AnchorPointStub(topVaneShaftPoint, 8));
            final AnimationObject bottomShaft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topVaneShaftPoint, 8), new AnchorPointStub(nockPoint, 9));
            final AnimationObject leftBlade = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(tipPoint, 8), new AnchorPointStub(leftBarbPoint, 8));
            final AnimationObject rightBlade = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(tipPoint, 3), new AnchorPointStub(rightBarbPoint, 8));
            final AnimationObject leftBottomVane = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(nockPoint, 8), new AnchorPointStub(leftBottomVanePoint, 8));
            final AnimationObject rightBottomVane = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(nockPoint, 8), new AnchorPointStub(rightBottomVanePoint, 8));
            final AnimationObject leftTopVane = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topVaneShaftPoint, 8), new AnchorPointStub(leftTopVanePoint, 8));
            final AnimationObject rightTopVane = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topVaneShaftPoint, 8), new AnchorPointStub(rightTopVanePoint, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topShaft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomShaft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBlade);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBlade);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBottomVane);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBottomVane);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftTopVane);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightTopVane);

            // topShaft is the hub, joined to both blades, both upper vanes and the lower shaft.
            // The lower shaft carries the two bottom vanes.
            dataAccess.createAnchorConnections(topShaft, leftBlade);
            dataAccess.createAnchorConnections(topShaft, rightBlade);
            dataAccess.createAnchorConnections(topShaft, leftTopVane);
            dataAccess.createAnchorConnections(topShaft, rightTopVane);
            dataAccess.createAnchorConnections(topShaft, bottomShaft);
            dataAccess.createAnchorConnections(bottomShaft, leftBottomVane);
            dataAccess.createAnchorConnections(bottomShaft, rightBottomVane);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Adds a single vertical line object from (50, 40) to (50, 60). With only one object, no
     * connections are made.
     */
    private static void AddLine(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            final PointF topPoint = new PointF(50, 40);
            final PointF bottomPoint = new PointF(50, 60);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject line = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topPoint, 9), new AnchorPointStub(bottomPoint, 3));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, line);

            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Adds one object of type id 2 with two anchor points at (50, 40) and (50, 60). Like AddLine,
     * it makes no connections.
     */
    private static void AddCircle(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            final PointF topPoint = new PointF(50, 40);
            final PointF bottomPoint = new PointF(50, 60);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject circle = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(topPoint, 9), new AnchorPointStub(bottomPoint, 3));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, circle);

            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds an equilateral triangle with its apex at (50, 45) and its base at y 55. The three
     * sides are joined pairwise at shared corners.
     */
    private static void AddTriangle(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span of ten percent of the drawing height. The base width
            // is derived from it, so the triangle is equilateral in screen units.
            final float heightOfTriangle = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(45);
            final float positionOfTopX = drawInformation.TranslateToScreenX(50);
            // An equilateral triangle of height h has side 2h / √3. Example: h = 100 gives a side
            // of about 115.47, so each base corner is about 57.74 from the apex's x.
            final float sideLengthX = (float)((heightOfTriangle * 2) / Math.sqrt(3));

            final PointF topPoint = new PointF(50, 45);
            final PointF leftPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopX - sideLengthX / 2.0f), 55);
            final PointF rightPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopX + sideLengthX / 2.0f), 55);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject leftSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topPoint, 3), new AnchorPointStub(leftPoint, 9));
            final AnimationObject rightSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topPoint, 8), new AnchorPointStub(rightPoint, 8));
            final AnimationObject bottomSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftPoint, 8), new AnchorPointStub(rightPoint, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomSide);

            // Three connections close the triangle. Each side meets the other two at a shared
            // corner PointF.
            dataAccess.createAnchorConnections(leftSide, rightSide);
            dataAccess.createAnchorConnections(leftSide, bottomSide);
            dataAccess.createAnchorConnections(rightSide, bottomSide);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a square with its top-left corner at (50, 45) and its bottom edge at y 55, extending
     * right. Each of the four sides is joined to its two neighbours.
     */
    private static void AddSquare(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap) {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Side length is the screen-unit span of ten percent of the height, reused
            // horizontally so the sides are equal in screen units rather than in percentages.
            final float lengthOfSide = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(45);
            final float positionOfLeftX = drawInformation.TranslateToScreenX(50);

            final PointF topLeftPoint = new PointF(50, 45);
            // Example: a side of 100 with the left edge at screen x 500 puts both right corners at
            // screen x 600, converted back to a percentage.
            final PointF topRightPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfLeftX + lengthOfSide), 45);
            final PointF bottomLeftPoint = new PointF(50, 55);
            final PointF bottomRightPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfLeftX + lengthOfSide), 55);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject topSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topLeftPoint, 3), new AnchorPointStub(topRightPoint, 9));
            final AnimationObject leftSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topLeftPoint, 8), new AnchorPointStub(bottomLeftPoint, 9));
            final AnimationObject rightSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topRightPoint, 8), new AnchorPointStub(bottomRightPoint, 8));
            final AnimationObject bottomSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(bottomLeftPoint, 8), new AnchorPointStub(bottomRightPoint, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomSide);

            // The four connections go around the square through its shared corner points.
            dataAccess.createAnchorConnections(topSide, rightSide);
            dataAccess.createAnchorConnections(topSide, leftSide);
            dataAccess.createAnchorConnections(rightSide, bottomSide);
            dataAccess.createAnchorConnections(leftSide, bottomSide);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a double-bladed axe: a vertical shaft from y 25 to y 80, split at y 29, with a
     * mirrored blade on each side. Each blade has a three-segment upper edge, a vertical outer
     * edge and a three-segment lower edge. Each blade starts and ends on a shaft point, so shaft
     * and blade form a closed loop on each side.
     */
    private static void AddBattleAxe(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Shaft length is the screen-unit span from y 25 to y 80. Blade widths are fractions
            // of it.
            final float lengthOfShaft = drawInformation.TranslateToScreenY(80) - drawInformation.TranslateToScreenY(25);
            final float positionOfShaftTipX = drawInformation.TranslateToScreenX(50);

            // Blade points are placed 4 and 8 above and below y 27, which lies between the shaft
            // top at 25 and the split at 29. The blade tips end up at y 19 and y 35, and the outer
            // edge runs from y 23 to y 31.
            final float bladeCenterPointY = 27;
            final PointF topShaftPoint = new PointF(50, 25);
            final PointF middleShaftPoint = new PointF(50, 29);
            final PointF bottomShaftPoint = new PointF(50, 80);
            // Example: a shaft length of 600 puts the inner blade points 50, the tips 60 and the
            // outer edge 100 screen units from the centre line.
            final PointF rightTopBlade1Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 12.0f), bladeCenterPointY - 4);
            final PointF rightTopBlade2Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 10.0f), bladeCenterPointY - 8);
            final PointF rightTopBlade3Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 6.0f), bladeCenterPointY - 4);
            final PointF rightBottomBlade1Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 12.0f), bladeCenterPointY + 4);
            final PointF rightBottomBlade2Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 10.0f), bladeCenterPointY + 8);
            final PointF rightBottomBlade3Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX + lengthOfShaft / 6.0f), bladeCenterPointY + 4);
            final PointF leftTopBlade1Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 12.0f), bladeCenterPointY - 4);
            final PointF leftTopBlade2Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 10.0f), bladeCenterPointY - 8);
            final PointF leftTopBlade3Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 6.0f), bladeCenterPointY - 4);
            final PointF leftBottomBlade1Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 12.0f), bladeCenterPointY + 4);
            final PointF leftBottomBlade2Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 10.0f), bladeCenterPointY + 8);
            final PointF leftBottomBlade3Point = new PointF(drawInformation.TranslateToPercentageX(positionOfShaftTipX - lengthOfShaft / 6.0f), bladeCenterPointY + 4);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // lowerShaft carries this figure's only stub given 3. The blade's upper parts start at
            // topShaftPoint and its lower parts at middleShaftPoint, the two ends of upperShaft.
            final AnimationObject lowerShaft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(middleShaftPoint, 3), new AnchorPointStub(bottomShaftPoint, 9));
            final AnimationObject upperShaft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(middleShaftPoint, 8), new AnchorPointStub(topShaftPoint, 8));
            final AnimationObject rightTopBladePart1 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topShaftPoint, 8), new AnchorPointStub(rightTopBlade1Point, 8));
            final AnimationObject rightTopBladePart2 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightTopBlade1Point, 8), new AnchorPointStub(rightTopBlade2Point, 9));
            final AnimationObject rightTopBladePart3 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightTopBlade2Point, 8), new AnchorPointStub(rightTopBlade3Point, 8));
            final AnimationObject rightBladeMiddlePart = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightTopBlade3Point, 8), new AnchorPointStub(rightBottomBlade3Point, 8));
            final AnimationObject rightBottomBladePart1 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(middleShaftPoint, 8), new AnchorPointStub(rightBottomBlade1Point, 8));
            final AnimationObject rightBottomBladePart2 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightBottomBlade1Point, 8), new AnchorPointStub(rightBottomBlade2Point, 9));
            final AnimationObject rightBottomBladePart3 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightBottomBlade2Point, 8), new AnchorPointStub(rightBottomBlade3Point, 8));
            final AnimationObject leftTopBladePart1 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topShaftPoint, 8), new AnchorPointStub(leftTopBlade1Point, 8));
            final AnimationObject leftTopBladePart2 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftTopBlade1Point, 8), new AnchorPointStub(leftTopBlade2Point, 9));
            final AnimationObject leftTopBladePart3 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftTopBlade2Point, 8), new AnchorPointStub(leftTopBlade3Point, 8));
            final AnimationObject leftBladeMiddlePart = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftTopBlade3Point, 8), new AnchorPointStub(leftBottomBlade3Point, 8));
            final AnimationObject leftBottomBladePart1 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(middleShaftPoint, 8), new AnchorPointStub(leftBottomBlade1Point, 8));
            final AnimationObject leftBottomBladePart2 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftBottomBlade1Point, 8), new AnchorPointStub(leftBottomBlade2Point, 9));
            final AnimationObject leftBottomBladePart3 = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftBottomBlade2Point, 8), new AnchorPointStub(leftBottomBlade3Point, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, lowerShaft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, upperShaft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightTopBladePart1);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightTopBladePart2);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightTopBladePart3);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBladeMiddlePart);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBottomBladePart1);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBottomBladePart2);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBottomBladePart3);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftTopBladePart1);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftTopBladePart2);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftTopBladePart3);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBladeMiddlePart);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBottomBladePart1);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBottomBladePart2);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBottomBladePart3);

            // The first call joins the two shaft halves. The remaining calls walk each blade in
            // order from upperShaft round to lowerShaft, right side first, then the same chain on
            // the left.
            dataAccess.createAnchorConnections(lowerShaft, upperShaft);
            dataAccess.createAnchorConnections(upperShaft, rightTopBladePart1);
            dataAccess.createAnchorConnections(rightTopBladePart1, rightTopBladePart2);
            dataAccess.createAnchorConnections(rightTopBladePart2, rightTopBladePart3);
            dataAccess.createAnchorConnections(rightTopBladePart3, rightBladeMiddlePart);
            dataAccess.createAnchorConnections(rightBladeMiddlePart, rightBottomBladePart3);
            dataAccess.createAnchorConnections(rightBottomBladePart3, rightBottomBladePart2);
            dataAccess.createAnchorConnections(rightBottomBladePart2, rightBottomBladePart1);
            dataAccess.createAnchorConnections(rightBottomBladePart1, lowerShaft);
            dataAccess.createAnchorConnections(upperShaft, leftTopBladePart1);
            dataAccess.createAnchorConnections(leftTopBladePart1, leftTopBladePart2);
            dataAccess.createAnchorConnections(leftTopBladePart2, leftTopBladePart3);
            dataAccess.createAnchorConnections(leftTopBladePart3, leftBladeMiddlePart);
            dataAccess.createAnchorConnections(leftBladeMiddlePart, leftBottomBladePart3);
            dataAccess.createAnchorConnections(leftBottomBladePart3, leftBottomBladePart2);
            dataAccess.createAnchorConnections(leftBottomBladePart2, leftBottomBladePart1);
            dataAccess.createAnchorConnections(leftBottomBladePart1, lowerShaft);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Copies every anchor point of one object into the map under its ID. SparseArray.put replaces
     * any entry already stored under that ID, so a repeated ID keeps only the last point. An
     * object with no anchor points adds nothing.
     */
    private static void AddAnchorPointsToMap(SparseArray<AnchorPoint> anchorPointsMap, AnimationObject animationObject)
    {
        for (AnchorPoint anchorPoint : animationObject.GetAnchorPoints())
        {
            final int anchorPointId = anchorPoint.ID;
            anchorPointsMap.put(anchorPointId, anchorPoint);
        }
    }

    /**
     * Builds a ladder: two rails from y 25 to y 65, each split into four objects at y 35, 45 and
     * 55, and three rungs joining the rails at those split heights.
     */
    private static void AddLadder(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Rail height is the screen-unit span from y 25 to y 65, and the ladder's width is a
            // quarter of it. Example: a height of 400 puts the right rail 100 screen units right
            // of x 50.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(65) - drawInformation.TranslateToScreenY(25);
            final float positionOfLeftX = drawInformation.TranslateToScreenX(50);

            final PointF leftTopPoint = new PointF(50, 25);
            final PointF leftUpperMidPoint = new PointF(50, 35);
            final PointF leftMidPoint = new PointF(50, 45);
            final PointF leftLowerMidPoint = new PointF(50, 55);
            final PointF leftBottomPoint = new PointF(50, 65);
            final PointF rightTopPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4)  + positionOfLeftX), 25);
            final PointF rightUpperMidPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4)  + positionOfLeftX), 35);
            final PointF rightMidPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4)  + positionOfLeftX), 45);
            final PointF rightLowerMidPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4)  + positionOfLeftX), 55);
            final PointF rightBottomPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4)  + positionOfLeftX), 65);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            // The rails are split so that each rung end has a matching rail point. The left rail's
            // lowest object carries this figure's only stub given 3.
            final AnimationObject topLeft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftTopPoint, 9), new AnchorPointStub(leftUpperMidPoint, 8));
            final AnimationObject upperLeft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftUpperMidPoint, 9), new AnchorPointStub(leftMidPoint, 8));
            final AnimationObject lowerLeft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftMidPoint, 9), new AnchorPointStub(leftLowerMidPoint, 8));
            final AnimationObject bottomLeft = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftLowerMidPoint, 9), new AnchorPointStub(leftBottomPoint, 3));
            final AnimationObject topRight = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightTopPoint, 9), new AnchorPointStub(rightUpperMidPoint, 9));
            final AnimationObject upperRight = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightUpperMidPoint, 8), new AnchorPointStub(rightMidPoint, 9));
            final AnimationObject lowerRight = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightMidPoint, 8), new AnchorPointStub(rightLowerMidPoint, 9));
            final AnimationObject bottomRight = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightLowerMidPoint, 8), new AnchorPointStub(rightBottomPoint, 9));
            // Each rung's ends reuse the left and right rail PointFs at the same height, so rungs
            // meet rail objects at shared points.
            final AnimationObject topRung = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftUpperMidPoint, 8), new AnchorPointStub(rightUpperMidPoint, 8));
            final AnimationObject middleRung = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftMidPoint, 8), new AnchorPointStub(rightMidPoint, 8));
            final AnimationObject bottomRung = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftLowerMidPoint, 8), new AnchorPointStub(rightLowerMidPoint, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topLeft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, upperLeft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, lowerLeft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomLeft);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topRight);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, upperRight);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, lowerRight);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomRight);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topRung);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, middleRung);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomRung);

            // First the rail pieces are chained top to bottom on each side. Then each rung is
            // joined to the rail objects that start or end at its height: the top and middle rungs
            // to upperLeft and upperRight, the bottom rung to lowerLeft and lowerRight.
            dataAccess.createAnchorConnections(topLeft, upperLeft);
            dataAccess.createAnchorConnections(upperLeft, lowerLeft);
            dataAccess.createAnchorConnections(lowerLeft, bottomLeft);
            dataAccess.createAnchorConnections(topRight, upperRight);
            dataAccess.createAnchorConnections(upperRight, lowerRight);
            dataAccess.createAnchorConnections(lowerRight, bottomRight);
            dataAccess.createAnchorConnections(topRung, upperLeft);
            dataAccess.createAnchorConnections(middleRung, upperLeft);
            dataAccess.createAnchorConnections(bottomRung, lowerLeft);
            dataAccess.createAnchorConnections(topRung, upperRight);
            dataAccess.createAnchorConnections(middleRung, upperRight);
            dataAccess.createAnchorConnections(bottomRung, lowerRight);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a three-step staircase from the top-right corner at (50, 25) down and to the left
     * until y 55. It is an alternating chain of horizontal steps and vertical risers, each joined
     * to the next.
     */
    private static void AddStairs(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span from y 25 to y 55. Each step is a third of that
            // height wide, and each riser drops ten percent.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(25);
            final float positionOfFarRightX = drawInformation.TranslateToScreenX(50);

            final PointF farRightTopPoint = new PointF(50, 25);
            // Example: a height of 300 with the right end at screen x 500 puts the step edges at
            // 400, 300 and 200.
            final PointF midRightTopPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - (lengthOfHeight / 3)), 25);
            final PointF midRightBottomPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - (lengthOfHeight / 3)), 35);
            final PointF midLeftTopPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - (lengthOfHeight / 3) * 2), 35);
            final PointF midLeftBottomPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - (lengthOfHeight / 3) * 2), 45);
            final PointF farLeftTopPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - lengthOfHeight), 45);
            final PointF farLeftBottomPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfFarRightX - lengthOfHeight), 55);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject rightStep = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(farRightTopPoint, 9), new AnchorPointStub(midRightTopPoint, 8));
            final AnimationObject rightSupport = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midRightTopPoint, 9), new AnchorPointStub(midRightBottomPoint, 8));
            final AnimationObject midStep = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midRightBottomPoint, 9), new AnchorPointStub(midLeftTopPoint, 8));
            final AnimationObject midSupport = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midLeftTopPoint, 9), new AnchorPointStub(midLeftBottomPoint, 8));
            final AnimationObject leftStep = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midLeftBottomPoint, 9), new AnchorPointStub(farLeftTopPoint, 8));
            final AnimationObject leftSupport = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(farLeftTopPoint, 9), new AnchorPointStub(farLeftBottomPoint, 3));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightStep);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightSupport);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, midStep);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, midSupport);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftStep);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftSupport);

            // Five connections chain the six pieces in drawing order through their shared corner
            // points.
            dataAccess.createAnchorConnections(rightStep, rightSupport);
            dataAccess.createAnchorConnections(rightSupport, midStep);
            dataAccess.createAnchorConnections(midStep, midSupport);
            dataAccess.createAnchorConnections(midSupport, leftStep);
            dataAccess.createAnchorConnections(leftStep, leftSupport);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a five-sided shield outline: a flat top edge from (50, 25) to the right, sides
     * flaring outward down to y 36, then tapering to a single point at y 55.
     */
    private static void AddShield(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span from y 25 to y 55. The top edge is half of it, the
            // flare adds a fifth of it on each side, and the bottom point sits a quarter of it
            // right of x 50, centred under the top edge.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(25);
            final float positionOfTopLeftPoint = drawInformation.TranslateToScreenX(50);

            final PointF topLeftPoint = new PointF(50, 25);
            // Example: a height of 300 with the top-left at screen x 500 gives a top edge from 500
            // to 650, widest points at 440 and 710, and the bottom point at 575, halfway along the
            // top edge.
            final PointF topRightPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 2) + positionOfTopLeftPoint), 25);
            final PointF midLeftPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopLeftPoint - lengthOfHeight / 5.0f), 36);
            final PointF midRightPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 2) + positionOfTopLeftPoint + (lengthOfHeight / 5.0f)), 36);
            final PointF bottomPoint = new PointF(drawInformation.TranslateToPercentageX((lengthOfHeight / 4) + positionOfTopLeftPoint), 55);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject topSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topLeftPoint, 9), new AnchorPointStub(topRightPoint, 8));
            final AnimationObject upperLeftSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topLeftPoint, 8), new AnchorPointStub(midLeftPoint, 8));
            final AnimationObject upperRightSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(topRightPoint, 9), new AnchorPointStub(midRightPoint, 8));
            final AnimationObject lowerLeftSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midLeftPoint, 9), new AnchorPointStub(bottomPoint, 8));
            final AnimationObject lowerRightSide = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(midRightPoint, 9), new AnchorPointStub(bottomPoint, 3));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, topSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, upperLeftSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, upperRightSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, lowerLeftSide);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, lowerRightSide);

            // The connections walk the outline once round: top, upper left, lower left, lower
            // right, upper right and back to the top.
            dataAccess.createAnchorConnections(topSide, upperLeftSide);
            dataAccess.createAnchorConnections(upperLeftSide, lowerLeftSide);
            dataAccess.createAnchorConnections(lowerLeftSide, lowerRightSide);
            dataAccess.createAnchorConnections(lowerRightSide, upperRightSide);
            dataAccess.createAnchorConnections(upperRightSide, topSide);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds an upright missile from thirteen objects in one closed outline. It has a nose cone
     * meeting at (50, 25), a body with two tube sections per side and a side fin between them, and
     * a wide bottom fin joined across at y 55.
     */
    private static void AddMissile(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span from y 25 to y 55, divided into twenty units. Every x
            // offset is a multiple of a unit scaled by 0.75.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(25);
            final float positionOfTopPoint = drawInformation.TranslateToScreenX(50);

            // Example: a height of 300 gives a unit of 15, so the body edges sit 22.5, the side
            // fin tips 33.75 and the bottom fin tips 39.375 from the centre line.
            final float unitLength = lengthOfHeight / 20.0f;

            final PointF topConePoint = new PointF(50, 25);
            // The left points mirror the right ones about the centre. The tube runs from y 30 down
            // to y 49, interrupted by a fin that goes out from y 35 to its tip at y 40 and comes
            // back in at y 40.
            final PointF leftConePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (2 * unitLength) * 0.75f), 30);
            final PointF leftUpperFinPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (2 * unitLength) * 0.75f), 35);
            final PointF leftOuterFinPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (3 * unitLength) * 0.75f), 40);
            final PointF leftInnerFinPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (2 * unitLength) * 0.75f), 40);
            final PointF leftLowerTubePoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (2 * unitLength) * 0.75f), 49);
            final PointF leftBottomFinPoint = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - (3.5f * unitLength) * 0.75f), 55);
            final PointF rightConePoint = new PointF(drawInformation.TranslateToPercentageX((2 * unitLength) * 0.75f + positionOfTopPoint), 30);
            final PointF rightUpperFinPoint = new PointF(drawInformation.TranslateToPercentageX((2 * unitLength) * 0.75f + positionOfTopPoint), 35);
            final PointF rightOuterFinPoint = new PointF(drawInformation.TranslateToPercentageX((3 * unitLength) * 0.75f + positionOfTopPoint), 40);
            final PointF rightInnerFinPoint = new PointF(drawInformation.TranslateToPercentageX((2 * unitLength) * 0.75f + positionOfTopPoint), 40);
            final PointF rightLowerTubePoint = new PointF(drawInformation.TranslateToPercentageX((2 * unitLength) * 0.75f + positionOfTopPoint), 49);
            final PointF rightBottomFinPoint = new PointF(drawInformation.TranslateToPercentageX((3.5f * unitLength) * 0.75f + positionOfTopPoint), 55);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject leftCone = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftConePoint, 8), new AnchorPointStub(topConePoint, 3));
            final AnimationObject leftUpperTube = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftConePoint, 8), new AnchorPointStub(leftUpperFinPoint, 8));
            final AnimationObject leftUpperFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftUpperFinPoint, 8), new AnchorPointStub(leftOuterFinPoint, 8));
            final AnimationObject leftLowerFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftOuterFinPoint, 8), new AnchorPointStub(leftInnerFinPoint, 8));
            final AnimationObject leftLowerTube = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftInnerFinPoint, 8), new AnchorPointStub(leftLowerTubePoint, 8));
            final AnimationObject leftBottomFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(leftLowerTubePoint, 8), new AnchorPointStub(leftBottomFinPoint, 8));
            // bottomFin is the only horizontal piece. It joins the two bottom fin tips at y 55 and
            // closes the outline.
            final AnimationObject bottomFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightBottomFinPoint, 9), new AnchorPointStub(leftBottomFinPoint, 9));
            final AnimationObject rightCone = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightConePoint, 8), new AnchorPointStub(topConePoint, 1));
            final AnimationObject rightUpperTube = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightConePoint, 8), new AnchorPointStub(rightUpperFinPoint, 8));
            final AnimationObject rightUpperFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightUpperFinPoint, 8), new AnchorPointStub(rightOuterFinPoint, 8));
            final AnimationObject rightLowerFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightOuterFinPoint, 8), new AnchorPointStub(rightInnerFinPoint, 8));
            final AnimationObject rightLowerTube = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightInnerFinPoint, 8), new AnchorPointStub(rightLowerTubePoint, 8));
            final AnimationObject rightBottomFin = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(rightLowerTubePoint, 8), new AnchorPointStub(rightBottomFinPoint, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftCone);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftUpperTube);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftUpperFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftLowerFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftLowerTube);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, leftBottomFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, bottomFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightCone);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightUpperTube);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightUpperFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightLowerFin);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightLowerTube);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, rightBottomFin);

            // The connections trace the outline down the left side, across the bottom fin, join
            // the two cones at the tip, and then go down the right side.
            dataAccess.createAnchorConnections(leftCone, leftUpperTube);
            dataAccess.createAnchorConnections(leftUpperTube, leftUpperFin);
            dataAccess.createAnchorConnections(leftUpperFin, leftLowerFin);
            dataAccess.createAnchorConnections(leftLowerFin, leftLowerTube);
            dataAccess.createAnchorConnections(leftLowerTube, leftBottomFin);
            dataAccess.createAnchorConnections(bottomFin, leftBottomFin);
            dataAccess.createAnchorConnections(bottomFin, rightBottomFin);
            dataAccess.createAnchorConnections(leftCone, rightCone);
            dataAccess.createAnchorConnections(rightCone, rightUpperTube);
            dataAccess.createAnchorConnections(rightUpperTube, rightUpperFin);
            dataAccess.createAnchorConnections(rightUpperFin, rightLowerFin);
            dataAccess.createAnchorConnections(rightLowerFin, rightLowerTube);
            dataAccess.createAnchorConnections(rightLowerTube, rightBottomFin);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a launcher outline as a closed ten-sided polygon, drawn from pointA round to pointJ
     * and back. It starts at x 30 rather than at the centre.
     */
    private static void AddRocketLauncher(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span from y 35 to y 55, split into ten units. The tube is
            // 24 units long and is drawn to the right of x 30.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(55) - drawInformation.TranslateToScreenY(35);
            final float positionOfTopPoint = drawInformation.TranslateToScreenX(30);

            // Example: a height of 200 gives units of 20. With x 30 at screen 300, the tube's far
            // end is at 300 + 24 × 20 = 780 and the grip spans 540 to 580.
            final float unitLength = lengthOfHeight / 10.0f;

            final PointF pointA = new PointF(30, 35);
            final PointF pointB = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 3 * unitLength), 38);
            final PointF pointC = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 24 * unitLength), 38);
            final PointF pointD = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 24 * unitLength), 46);
            final PointF pointE = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 14 * unitLength), 46);
            final PointF pointF = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 14 * unitLength), 53);
            final PointF pointG = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 12 * unitLength), 53);
            final PointF pointH = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 12 * unitLength), 46);
            final PointF pointI = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 3 * unitLength), 46);
            final PointF pointJ = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint), 49);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject sectionA = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointA, 3), new AnchorPointStub(pointB, 8));
            final AnimationObject sectionB = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointB, 8), new AnchorPointStub(pointC, 9));
            final AnimationObject sectionC = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointC, 8), new AnchorPointStub(pointD, 9));
            final AnimationObject sectionD = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointD, 8), new AnchorPointStub(pointE, 8));
            final AnimationObject sectionE = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointE, 8), new AnchorPointStub(pointF, 8));
            final AnimationObject sectionF = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointF, 8), new AnchorPointStub(pointG, 8));
            final AnimationObject sectionG = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointG, 8), new AnchorPointStub(pointH, 8));
            final AnimationObject sectionH = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointH, 8), new AnchorPointStub(pointI, 8));
            final AnimationObject sectionI = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointI, 8), new AnchorPointStub(pointJ, 9));
            final AnimationObject sectionJ = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointJ, 8), new AnchorPointStub(pointA, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionA);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionB);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionC);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionD);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionE);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionF);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionG);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionH);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionI);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionJ);

            // Nine connections join consecutive sections. The last one links sectionA to sectionJ,
            // which share pointA, and so closes the loop.
            dataAccess.createAnchorConnections(sectionA, sectionB);
            dataAccess.createAnchorConnections(sectionB, sectionC);
            dataAccess.createAnchorConnections(sectionC, sectionD);
            dataAccess.createAnchorConnections(sectionD, sectionE);
            dataAccess.createAnchorConnections(sectionE, sectionF);
            dataAccess.createAnchorConnections(sectionF, sectionG);
            dataAccess.createAnchorConnections(sectionG, sectionH);
            dataAccess.createAnchorConnections(sectionH, sectionI);
            dataAccess.createAnchorConnections(sectionI, sectionJ);
            dataAccess.createAnchorConnections(sectionA, sectionJ);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Builds a note shape from eight objects. It has a slanted top bar from pointA to pointB, a
     * second bar from pointC to pointD, short edges joining the bars' ends, two stems, and two
     * objects of type id 2 at the stem bottoms.
     */
    private static void AddMusicalNote(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            // Height is the screen-unit span from y 30 to y 40, split into ten units, so ten units
            // equal that full span. The bars are 10 units wide.
            final float lengthOfHeight = drawInformation.TranslateToScreenY(40) - drawInformation.TranslateToScreenY(30);
            final float positionOfTopPoint = drawInformation.TranslateToScreenX(40);

            final float unitLength = lengthOfHeight / 10.0f;

            // pointA is at the top left and pointB is 10 units right but 3 lower, so the top bar
            // slants. pointC and pointD each sit 3 below them, so the second bar has the same
            // slant.
            final PointF pointA = new PointF(40, 30);
            final PointF pointB = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 10 * unitLength), 33);
            final PointF pointC = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint), 33);
            final PointF pointD = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 10 * unitLength), 36);
            final PointF pointE = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint), 40);
            final PointF pointF = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 10 * unitLength), 43);
            // pointG and pointH lie 3 units left of each stem's bottom point at the same height.
            // This gives each type id 2 object below a horizontal extent of 3 units.
            final PointF pointG = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint - 3 * unitLength), 40);
            final PointF pointH = new PointF(drawInformation.TranslateToPercentageX(positionOfTopPoint + 7 * unitLength), 43);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject sectionA = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointA, 3), new AnchorPointStub(pointB, 9));
            final AnimationObject sectionB = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointA, 8), new AnchorPointStub(pointC, 8));
            final AnimationObject sectionC = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointB, 8), new AnchorPointStub(pointD, 8));
            final AnimationObject sectionD = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointC, 8), new AnchorPointStub(pointE, 9));
            final AnimationObject sectionE = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointD, 8), new AnchorPointStub(pointF, 9));
            final AnimationObject sectionF = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(pointG, 8), new AnchorPointStub(pointE, 8));
            final AnimationObject sectionG = dataAccess.addAnimationObject(activeFrame, 2, argbColor, new AnchorPointStub(pointH, 8), new AnchorPointStub(pointF, 8));
            final AnimationObject sectionH = dataAccess.addAnimationObject(activeFrame, 1, argbColor, new AnchorPointStub(pointC, 8), new AnchorPointStub(pointD, 8));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionA);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionB);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionC);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionD);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionE);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionF);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionG);
            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, sectionH);

            // Connections chain through shared points: the left type 2 object to the left stem,
            // that stem to the left edge, the edge to the top bar, the top bar to the right edge,
            // the right edge to the second bar and the right stem, and the right stem to its type
            // 2 object.
            dataAccess.createAnchorConnections(sectionF, sectionD);
            dataAccess.createAnchorConnections(sectionD, sectionB);
            dataAccess.createAnchorConnections(sectionB, sectionA);
            dataAccess.createAnchorConnections(sectionA, sectionC);
            dataAccess.createAnchorConnections(sectionC, sectionH);
            dataAccess.createAnchorConnections(sectionC, sectionE);
            dataAccess.createAnchorConnections(sectionE, sectionG);
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Adds one object of type id 3 through three anchor points at (40, 30), (45, 25) and (50, 30).
     * It is the only predefined builder that passes three stubs, and it makes no connections.
     */
    private static void AddCurve(DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap)
    {
        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            final PointF pointA = new PointF(40, 30);
            final PointF pointB = new PointF(45,25);
            final PointF pointC = new PointF(50,30);

            final int argbColor = 0xff000000;

            dataAccess.beginTransaction();
            final AnimationObject curveA = dataAccess.addAnimationObject(activeFrame, 3, argbColor, new AnchorPointStub(pointA, 3), new AnchorPointStub(pointB, 9), new AnchorPointStub(pointC, 9));

            FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, curveA);

            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Copies the objects of a custom figure's first frame into activeFrame in three passes inside
     * one transaction: objects, then anchor points, then anchor connections. The passes are
     * separate because a connection can point at an anchor point owned by any copied object, and
     * that point's copy must already be in the old-to-new map. Copied points keep their x, y,
     * IndexNumber and Flags but get new IDs from the database.
     */
    private static void AddCustomFigure(long customFigureId, DrawInformation drawInformation, Frame activeFrame, SparseArray<AnchorPoint> anchorPointsMap) {
        // Loaded before the transaction begins and outside the try block. The returned list is
        // only read in this method.
        final ArrayList<AnimationObject> copyAnimationObjects = GetAnimationObjectsForCustomFigure(customFigureId);

        LocalDatabase dataAccess = DataAccess.getInstance();
        try
        {
            dataAccess.beginTransaction();

            // Copy AOs
            final SparseArray<AnimationObject> oldAnimationObjectIdToNewAnimationObjectMap = new SparseArray<AnimationObject>();
            // Pass 1 creates one empty object per source object with the same type id and colour.
            // It stores the copy under the source object's ID so the later passes can find it.
            for (int i = 0; i < copyAnimationObjects.size(); i++) {
                final AnimationObject copyAnimationObject = copyAnimationObjects.get(i);
                // Created without stubs, unlike in the predefined builders. Its anchor points are
                // added in pass 2.
                AnimationObject copiedAnimationObject = dataAccess.addAnimationObject(activeFrame, copyAnimationObject.AnimationObjectTypeId, copyAnimationObject.GetArgbColor());

                // Save the new IDs
                oldAnimationObjectIdToNewAnimationObjectMap.put(copyAnimationObject.ID, copiedAnimationObject);
            }

            // Copy APs
            final SparseArray<AnchorPoint> oldAnchorPointIdToNewAnchorPointMap = new SparseArray<AnchorPoint>();
            // Pass 2 recreates each anchor point on its copied object in list order and records
            // the old-to-new mapping for pass 3.
            for (int i = 0; i < copyAnimationObjects.size(); i++) {
                final AnimationObject copyAnimationObject = copyAnimationObjects.get(i);
                // Always found, because pass 1 walked this same list and stored every source
                // object's ID.
                final AnimationObject copiedAnimationObject = oldAnimationObjectIdToNewAnimationObjectMap.get(copyAnimationObject.ID);

                for (int j = 0; j < copyAnimationObject.GetAnchorPoints().size(); j++) {
                    final AnchorPoint copyAnchorPoint = copyAnimationObject.GetAnchorPoints().get(j);

                    // The new point belongs to the copied object and to activeFrame. A fresh
                    // PointF is built from the source coordinates, so the copy does not share the
                    // source's point object.
                    final AnchorPoint copiedAnchorPoint = dataAccess.createNewAnchorPoint(copiedAnimationObject.ID, activeFrame.ID, new PointF(copyAnchorPoint.GetX(), copyAnchorPoint.GetY()), copyAnchorPoint.IndexNumber, copyAnchorPoint.Flags);
                    oldAnchorPointIdToNewAnchorPointMap.put(copyAnchorPoint.ID, copiedAnchorPoint);
                    // The in-memory object is given the point as well, because
                    // AddAnchorPointsToMap below reads GetAnchorPoints on this object.
                    copiedAnimationObject.AddAnchorPoint(copiedAnchorPoint);
                }

                // Runs after all of this object's points are copied, so the caller's map receives
                // the new IDs, not the source ones.
                FigureDefinition.AddAnchorPointsToMap(anchorPointsMap, copiedAnimationObject);
            }

            // Copy APCs
            for (int i = 0; i < copyAnimationObjects.size(); i++) {
                // Pass 3 recreates every source connection between the new copies of both of its
                // ends and attaches it to the copied point in memory.
                final AnimationObject copyAnimationObject = copyAnimationObjects.get(i);
                for (int j = 0; j < copyAnimationObject.GetAnchorPoints().size(); j++) {
                    final AnchorPoint copyAnchorPoint = copyAnimationObject.GetAnchorPoints().get(j);

                    // Always present, because pass 2 mapped every anchor point of every source
                    // object.
                    final AnchorPoint copiedAnchorPoint = oldAnchorPointIdToNewAnchorPointMap.get(copyAnchorPoint.ID);

                    for (int k = 0; k < copyAnchorPoint.GetAnchorConnections().size(); k++) {
                        final AnchorConnection copyAnchorConnection = copyAnchorPoint.GetAnchorConnections().get(k);

                        // ConnectedAnchorPointId must name an anchor point from this same first
                        // frame, since only those are in the old-to-new map. Each stored
                        // connection is copied as it is, so a link stored on both of its ends is
                        // copied once from each side.
                        AnchorConnection copiedAnchorConnection = dataAccess.createNewAnchorConnection(copiedAnchorPoint.ID, oldAnchorPointIdToNewAnchorPointMap.get(copyAnchorConnection.ConnectedAnchorPointId).ID);
                        copiedAnchorPoint.AddAnchorConnection(copiedAnchorConnection);
                    }
                }
            }

            // Nothing is committed until all three passes succeed.
            dataAccess.commitTransaction();
        }
        finally
        {
            dataAccess.finishTransaction();
        }
    }

    /**
     * Returns the object list of the frame at position 0 of the sequence with this ID. Later
     * frames are ignored, so a custom figure is always its first frame.
     */
    private static ArrayList<AnimationObject> GetAnimationObjectsForCustomFigure(long customFigureId)
    {
        final Sequence sequence = DataAccess.getInstance().getSequenceById(customFigureId);
        final ArrayList<AnimationObject> copyAnimationObjects = sequence.getFrames().getAtPosition(0).getAnimationObjects();
        return copyAnimationObjects;
    }

    /**
     * A named group of figure definitions shown together. The fixed groups are static constants,
     * and GetAllCategories builds a new Custom group on each call.
     */
    public static class Category
    {
        /**
         * Across these five groups, each of the eighteen predefined figures appears exactly once.
         * The order of the arguments is kept in Figures.
         */
        public static final Category FIGURES = new Category("Figures", PredefinedFigures.STICK_FIGURE);
        public static final Category WEAPONS = new Category("Weapons", PredefinedFigures.SWORD, PredefinedFigures.SHIELD, PredefinedFigures.BATTLE_AXE, PredefinedFigures.BOW, PredefinedFigures.PISTOL, PredefinedFigures.ROCKET_LAUNCHER);
        public static final Category AMMO = new Category("Ammo", PredefinedFigures.ARROW, PredefinedFigures.BULLET, PredefinedFigures.MISSILE);
        public static final Category SHAPES = new Category("Shapes", PredefinedFigures.LINE, PredefinedFigures.CIRCLE, PredefinedFigures.CURVE, PredefinedFigures.TRIANGLE, PredefinedFigures.SQUARE);
        public static final Category MISC = new Category("Misc", PredefinedFigures.LADDER, PredefinedFigures.STAIRS, PredefinedFigures.MUSICAL_NOTE);
        /**
         * PRIMITIVES reuses the same LINE, CIRCLE and CURVE instances that SHAPES holds, and it is
         * returned on its own for the Primitives group.
         */
        public static final Category PRIMITIVES = new Category("Building blocks", PredefinedFigures.LINE, PredefinedFigures.CIRCLE, PredefinedFigures.CURVE);

        /**
         * Equality and hashing of a Category depend on this name alone.
         */
        public final String DescriptiveName;
        /**
         * The varargs array passed to the constructor, kept as given. For the Custom group it has
         * one entry per custom sequence and may be empty.
         */
        public final FigureDefinition[] Figures;

        /**
         * For FigureGroup.Primitives, returns only the primitives group without touching the
         * database. For any other group, it reloads every custom figure, rebuilds the Custom
         * category, and returns the five fixed groups followed by it.
         */
        public static Category[] GetAllCategories(FigureGroup figureGroup)
        {
            Category[] categorys;
            if (figureGroup == FigureGroup.Primitives) {
                categorys = new Category[]{PRIMITIVES};
            } else {
                final LocalDatabase dataAccess = DataAccess.getInstance();

                // Overwrites the static list with the current custom figures from the database on
                // each call. The loop below reads from it.
                FigureDefinition.CustomFigureSequences = dataAccess.getAllCustomFigures();

                // Makes one definition per custom sequence, using the sequence ID and its title
                // and attaching no animation objects. AddFigure later uses that ID to copy the
                // sequence's first frame. Example: three stored custom sequences give a Custom
                // category of three figures.
                final FigureDefinition[] customFigures = new FigureDefinition[FigureDefinition.CustomFigureSequences.size()];
                for (int i = 0; i < FigureDefinition.CustomFigureSequences.size(); i++) {
                    customFigures[i] = new FigureDefinition(CustomFigureSequences.get(i).getId(), FigureDefinition.CustomFigureSequences.get(i).getTitle(), null);
                }
                // A new Category is made on every call. When there are no custom figures, its
                // Figures array is empty, but the group is still returned.
                final Category custom = new Category("Custom", customFigures);

                categorys = new Category[]{FIGURES, WEAPONS, AMMO, SHAPES, MISC, custom};
            }
            return categorys;
        }

        /**
         * Private, so the only categories are the constants above and the ones GetAllCategories
         * builds.
         */
        private Category(String name, FigureDefinition... figures)
        {
            DescriptiveName = name;
            Figures = figures;
        }

        /**
         * Hashes the name only, which keeps it consistent with equals below.
         */
        @Override
        public int hashCode()
        {
            return DescriptiveName.hashCode();
        }

        /**
         * Two categories are equal when their names hash alike, and the figures they hold are not
         * compared. Custom categories from two separate calls therefore compare equal even if
         * their contents differ.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean b = false;
            if (o instanceof Category)
            {
                Category compareCategory = (Category)o;
                // Compares the hash values rather than the name strings themselves.
                if (compareCategory.hashCode() == hashCode())
                    b = true;
            }

            return b;
        }
    }

    /**
     * Holds the eighteen built-in figure definitions with fixed IDs 0 to 17. AddFigure maps each
     * ID to its builder, so a new constant needs a matching branch there, or its ID falls through
     * to the custom-figure path.
     */
    public static class PredefinedFigures
    {
        public static final FigureDefinition STICK_FIGURE   = new FigureDefinition(0,  "Stick figure", null);

        public static final FigureDefinition SWORD          = new FigureDefinition(1,  "Sword", null);
        public static final FigureDefinition BATTLE_AXE     = new FigureDefinition(2,  "Battle axe", null);
        public static final FigureDefinition PISTOL         = new FigureDefinition(3,  "Pistol", null);
        public static final FigureDefinition BULLET         = new FigureDefinition(4,  "Bullet", null);
        public static final FigureDefinition BOW            = new FigureDefinition(5,  "Bow", null);
        public static final FigureDefinition ARROW          = new FigureDefinition(6,  "Arrow", null);

        public static final FigureDefinition LINE           = new FigureDefinition(7,  "Line", null);
        public static final FigureDefinition CIRCLE         = new FigureDefinition(8,  "Circle", null);
        public static final FigureDefinition TRIANGLE       = new FigureDefinition(9,  "Triangle", null);
        public static final FigureDefinition SQUARE         = new FigureDefinition(10, "Square", null);

        public static final FigureDefinition LADDER         = new FigureDefinition(11, "Ladder", null);
        public static final FigureDefinition STAIRS         = new FigureDefinition(12, "Stairs", null);
        public static final FigureDefinition SHIELD         = new FigureDefinition(13, "Shield", null);
        public static final FigureDefinition MISSILE        = new FigureDefinition(14, "Missile", null);
        /**
         * Shown to users as Bazooka, while the constant and its builder use the rocket launcher
         * name.
         */
        public static final FigureDefinition ROCKET_LAUNCHER= new FigureDefinition(15, "Bazooka", null);
        public static final FigureDefinition MUSICAL_NOTE   = new FigureDefinition(16, "Musical note", null);
        public static final FigureDefinition CURVE          = new FigureDefinition(17, "Curve", null);

        public final long ID;
        public final String DescriptiveName;

        private PredefinedFigures(long id, String descriptiveName)
        {
            ID = id;
            DescriptiveName = descriptiveName;
        }
    }
}
