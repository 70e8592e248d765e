/*
 * Creates ready-made figures (a stick figure, several weapons and simple shapes) as stored
 * animation objects on a frame. AddFigure maps an int code from Type to one private builder per
 * figure. Each builder works out its points in percentage coordinates, then opens its own
 * DataAccess and, inside one transaction, creates the segments, copies their anchor points into
 * the caller's map by ID, joins segments that meet with anchor connections, and commits. A finally
 * block then finishes the transaction and closes the DataAccess. Where a figure needs sideways
 * offsets, they are measured in pixels from a vertical span, so proportions follow screen height
 * rather than width.
 */
package com.mitatix.stickfighter.sequences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.mitatix.stickfighter.data.DataAccess;

import java.util.HashMap;

/**
 * Has only static members and keeps no state of its own, so each AddFigure call is independent
 * apart from the frame and the map the caller passes in and gets back changed.
 */
public class FigureDefinition {

    /**
     * These codes are only compared in AddFigure's switch, so they must stay distinct compile-time
     * constants; a duplicate value would not compile as a repeated case label, and a code with no
     * case adds nothing.
     */
    public static class Type {
        /**
         * Adding a new graphic type is a three step process.
         * 1 - Add a new public static final int to this class. Increment the value so it's unique.
         * 2 - Add a new private method to this class that adds a figure of that type.
         * 3 - Add a new case statement to the switch statement inside of the AddFigure method so it
         *     calls the method from step 2.
         */
        public static final int STICK_FIGURE = 0;
        public static final int SWORD = 1;
        public static final int BATTLE_AXE = 2;
        public static final int PISTOL = 3;
        public static final int BULLET = 4;
        public static final int BOW = 5;
        public static final int ARROW = 6;
        public static final int LINE = 7;
        public static final int CIRCLE = 8;
        public static final int TRIANGLE = 9;
        public static final int SQUARE = 10;
    }

    /**
     * Adds a new figure of a particular type onto a frame.
     * @param figureType The type of the figure. See the Type class for options. Unknown types are ignored.
     * @param requestingContext The context of the activity that is requesting to add a figure to a frame.
     * @param drawInformation See the DrawInformation class. Used for conversions between pixel and percentage space.
     * @param activeFrame The active frame.
     * @param anchorPointsMap A HashMap of anchor points by ID; the anchor points of the new figure are added to it.
     */
    public static void AddFigure(int figureType, Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        // Each case calls exactly one builder and then breaks; without the break, control would
        // fall into the next case and add a second figure. There is no default, so an unmatched
        // code returns without opening a DataAccess and leaves both the frame and the map as they
        // were.
        switch (figureType) {
            case Type.STICK_FIGURE:
                AddStickFigure(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.SWORD:
                AddSword(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.BATTLE_AXE:
                AddBattleAxe(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.PISTOL:
                AddPistol(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.BULLET:
                AddBullet(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.BOW:
                AddBow(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.ARROW:
                AddArrow(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.LINE:
                AddLine(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.CIRCLE:
                AddCircle(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.TRIANGLE:
                AddTriangle(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
            case Type.SQUARE:
                AddSquare(requestingContext, drawInformation, activeFrame, anchorPointsMap);
                break;
        }
    }


    /**
     * Builds ten segments: head, torso, upper and lower arms and legs on both sides. Vertical
     * positions are fixed percentages, and horizontal positions are multiples of the head size
     * measured in pixels.
     */
    private static void AddStickFigure(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        // Every builder makes its own DataAccess and closes it in its finally block, so no
        // DataAccess outlives the call that opened it.
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float headSize = 15F;
            // Takes the pixel value for the 15 percent head height and uses it as a horizontal
            // length, so the arm and leg spread follows screen height. For example, if this
            // returns 150, the elbows, knees and feet sit 75 px either side of center and the
            // hands sit 150 px out.
            float pixelHeadSize = drawInformation.TranslateToScreenY(headSize);
            // Offsets are added in pixels around this pixel center and then turned back into
            // percentages with TranslateToPercentageX. A percent of width and a percent of height
            // are different pixel lengths unless the screen is square.
            float xCenter = drawInformation.TranslateToScreenX(50);

            // The head runs from 5 to 20, which is the 15 of headSize. Going down, the layout is
            // chest 20, elbows 30, hands and stomach 40, knees 52, feet 62.
            PointF headTop = new PointF(50F, 5F);
            PointF chest = new PointF(50F, 20F);

            // The elbow is half a head out and the hand a full head out, so each forearm angles
            // further outward than the upper arm.
            PointF leftElbow = new PointF(drawInformation.TranslateToPercentageX(xCenter - pixelHeadSize / 2F), 30F);
            PointF leftHand = new PointF(drawInformation.TranslateToPercentageX(xCenter - pixelHeadSize), 40F);

            PointF rightElbow = new PointF(drawInformation.TranslateToPercentageX(xCenter + pixelHeadSize / 2F), 30F);
            PointF rightHand = new PointF(drawInformation.TranslateToPercentageX(xCenter + pixelHeadSize), 40F);

            PointF stomach = new PointF(50F, 40F);
            // The knee and foot use the same half-head offset, so each lower leg hangs straight
            // down below its knee.
            PointF leftKnee = new PointF(drawInformation.TranslateToPercentageX(xCenter - pixelHeadSize / 2F), 52F);
            PointF leftFoot = new PointF(drawInformation.TranslateToPercentageX(xCenter - pixelHeadSize / 2F), 62F);

            PointF rightKnee = new PointF(drawInformation.TranslateToPercentageX(xCenter + pixelHeadSize / 2F), 52F);
            PointF rightFoot = new PointF(drawInformation.TranslateToPercentageX(xCenter + pixelHeadSize / 2F), 62F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            // The transaction starts only after every point is computed, so only database calls
            // run inside it.
            dataAccess.BeginTransaction();

            // The head segment passes 2 where every other body segment passes 1. This is the same
            // value that AddCircle passes in place of AddLine's 1.
            AnimationObject headSegment = dataAccess.CreateNewAnimationObject(activeFrame, 2, silhouetteColor,
                    new AnchorPointStub(headTop, 5), new AnchorPointStub(chest, 5));

            // The chest PointF is handed to the head, the torso and both upper arms, so all their
            // stubs get identical coordinates for that joint. The same holds for stomach, elbows
            // and knees.
            AnimationObject torso = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(chest, 4), new AnchorPointStub(stomach, 3));

            AnimationObject leftUpperArm = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftElbow, 5), new AnchorPointStub(chest, 4));

            AnimationObject leftLowerArm = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftHand, 5), new AnchorPointStub(leftElbow, 4));

            AnimationObject rightUpperArm = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightElbow, 5), new AnchorPointStub(chest, 4));

            AnimationObject rightLowerArm = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightHand, 5), new AnchorPointStub(rightElbow, 4));

            AnimationObject leftUpperLeg = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(stomach, 2), new AnchorPointStub(leftKnee, 5));

            AnimationObject leftLowerLeg = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftKnee, 4), new AnchorPointStub(leftFoot, 5));

            AnimationObject rightUpperLeg = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(stomach, 2), new AnchorPointStub(rightKnee, 5));

            AnimationObject rightLowerLeg = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightKnee, 4), new AnchorPointStub(rightFoot, 5));

            // The map is filled after every object exists but before the commit. If a later
            // connection call throws, these entries stay in the caller's map.
            AddAnchorPointsToMap(anchorPointsMap, headSegment);
            AddAnchorPointsToMap(anchorPointsMap, torso);
            AddAnchorPointsToMap(anchorPointsMap, leftUpperArm);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerArm);
            AddAnchorPointsToMap(anchorPointsMap, rightUpperArm);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerArm);
            AddAnchorPointsToMap(anchorPointsMap, leftUpperLeg);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerLeg);
            AddAnchorPointsToMap(anchorPointsMap, rightUpperLeg);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerLeg);

            //Create connections:
            dataAccess.CreateAnchorConnections(torso, leftUpperArm);
            // Every pair joined here shares a PointF: head and torso at chest, arms at chest and
            // elbows, legs at stomach and knees. The arms are not joined to each other or to the
            // head, and the legs are not joined to each other, even though they share chest or
            // stomach; those links run only through torso.
            dataAccess.CreateAnchorConnections(headSegment, torso);
            dataAccess.CreateAnchorConnections(leftUpperArm, leftLowerArm);
            dataAccess.CreateAnchorConnections(torso, rightUpperArm);
            dataAccess.CreateAnchorConnections(rightUpperArm, rightLowerArm);
            dataAccess.CreateAnchorConnections(torso, leftUpperLeg);
            dataAccess.CreateAnchorConnections(torso, rightUpperLeg);
            dataAccess.CreateAnchorConnections(leftUpperLeg, leftLowerLeg);
            dataAccess.CreateAnchorConnections(rightUpperLeg, rightLowerLeg);

            // The commit is the last step in the try. An exception anywhere earlier skips it, so
            // only FinishTransaction and close run on that path.
            dataAccess.CommitTransaction();

        } finally {
            // This runs whether the try finished or threw, so every exit from the method finishes
            // the transaction and then closes the DataAccess, in that order.
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a sword standing point-up, from the tip at 5 down to the butt at 63, out of ten
     * segments.
     */
    private static void AddSword(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {

        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float bladeSize = 50F;
            // Subtracting two translated values gives the pixel length of the 5 to 50 span, not a
            // screen position. For example, if 5 maps to 50 px and 50 maps to 950 px,
            // pixelBladeSize is 900.
            float pixelBladeSize = drawInformation.TranslateToScreenY(bladeSize) - drawInformation.TranslateToScreenY(5F);
            float centerOfBlade = drawInformation.TranslateToScreenX(50F);

            PointF tipOfBlade = new PointF(50F, 5F);
            // The blade half-width is one twentieth of its length, about 45 px either side for a
            // 900 px blade. The corners sit at 12, so the edges slope in to the tip at 5.
            PointF tipLeftCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade - pixelBladeSize / 20F), 12F);
            PointF tipRightCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade + pixelBladeSize / 20F), 12F);

            PointF bladeLeftCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade - pixelBladeSize / 20F), 50F);
            PointF bladeRightCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade + pixelBladeSize / 20F), 50F);

            // The guard reaches one eighth of the blade length, about 112.5 px either side for 900
            // px. It sits at 48, just above the blade corners at 50, so each hilt segment slopes
            // down to the blade.
            PointF leftHand = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade - pixelBladeSize / 8F), 48F);
            PointF rightHand = new PointF(drawInformation.TranslateToPercentageX(centerOfBlade + pixelBladeSize / 8F), 48F);

            // Both lower blade edges and the handle meet at center (50). The handle then runs to
            // 60 and the flat butt piece from 60 to 63.
            PointF center = new PointF(50F, 50F);
            PointF swordButtUpper = new PointF(50F, 60F);
            PointF swordButtLower = new PointF(50F, 63F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // The point is drawn as two edges from tipOfBlade, one to each upper corner. The
            // segment named blade is the left one and tip is the right one.
            AnimationObject blade = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tipOfBlade, 9), new AnchorPointStub(tipLeftCorner, 8));

            AnimationObject tip = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tipOfBlade, 8), new AnchorPointStub(tipRightCorner, 8));

            AnimationObject rightUpper = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tipRightCorner, 8), new AnchorPointStub(bladeRightCorner, 8));

            AnimationObject leftUpper = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tipLeftCorner, 8), new AnchorPointStub(bladeLeftCorner, 8));

            AnimationObject leftLowerBlade = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(bladeLeftCorner, 8), new AnchorPointStub(center, 8));

            AnimationObject rightLowerBlade = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(bladeRightCorner, 8), new AnchorPointStub(center, 8));

            AnimationObject leftHilt = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftHand, 8), new AnchorPointStub(bladeLeftCorner, 8));

            AnimationObject rightHilt = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightHand, 8), new AnchorPointStub(bladeRightCorner, 8));

            // The handle's first stub uses 3 where the other stubs in this method use 8 or 9. The
            // figure reuses the same stub values seen in the other builders.
            AnimationObject handle = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(center, 3), new AnchorPointStub(swordButtUpper, 8));

            // The butt piece passes 2 as its second argument, like the stick figure's head, the
            // bow's hooks and AddCircle.
            AnimationObject swordButtFlat = dataAccess.CreateNewAnimationObject(activeFrame, 2, silhouetteColor,
                    new AnchorPointStub(swordButtUpper, 8), new AnchorPointStub(swordButtLower, 9));

            AddAnchorPointsToMap(anchorPointsMap, blade);
            AddAnchorPointsToMap(anchorPointsMap, tip);
            AddAnchorPointsToMap(anchorPointsMap, rightUpper);
            AddAnchorPointsToMap(anchorPointsMap, leftUpper);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerBlade);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerBlade);
            AddAnchorPointsToMap(anchorPointsMap, leftHilt);
            AddAnchorPointsToMap(anchorPointsMap, rightHilt);
            AddAnchorPointsToMap(anchorPointsMap, handle);
            AddAnchorPointsToMap(anchorPointsMap, swordButtFlat);

            //Create connections:
            dataAccess.CreateAnchorConnections(blade, tip);
            // Each pair joined here shares one PointF. Together they chain the outline from the
            // tip down both edges, through the guard, to center, and hang the handle and butt
            // below center.
            dataAccess.CreateAnchorConnections(blade, leftUpper);
            dataAccess.CreateAnchorConnections(tip, rightUpper);
            dataAccess.CreateAnchorConnections(leftHilt, leftLowerBlade);
            dataAccess.CreateAnchorConnections(leftHilt, leftUpper);
            dataAccess.CreateAnchorConnections(rightHilt, rightUpper);
            dataAccess.CreateAnchorConnections(rightHilt, rightLowerBlade);
            dataAccess.CreateAnchorConnections(leftLowerBlade, rightLowerBlade);
            dataAccess.CreateAnchorConnections(handle, rightLowerBlade);
            dataAccess.CreateAnchorConnections(leftLowerBlade, handle);
            dataAccess.CreateAnchorConnections(swordButtFlat, handle);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a side-view pistol whose muzzle is at x 50. The barrel runs left between 51 and 55,
     * and the grip hangs below it down to 60.
     */
    private static void AddPistol(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {

        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float pistolSize = 50F;
            // The unit is the pixel length of the 48 to 50 span, that is 2 percent of height, and
            // every horizontal position is a multiple of it. For example, with a 20 px unit the
            // rear sits 140 px left of the muzzle, the grip's top corners 120 and 80 px left, and
            // its bottom corners 140 and 100 px left.
            float pixelPistolSize = (drawInformation.TranslateToScreenY(pistolSize) - drawInformation.TranslateToScreenY(48F));
            float centerOfGun = drawInformation.TranslateToScreenX(50F);

            PointF muzzleUpper = new PointF(50F, 51F);
            PointF rearUpper = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 7F * pixelPistolSize), 51F);

            PointF muzzleLower = new PointF(50F, 55F);
            PointF rearLower = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 7F * pixelPistolSize), 55F);

            // The grip's top corners are 6 and 4 units back and its bottom corners 7 and 5, so the
            // grip slants one unit rearward as it goes down.
            PointF handleBackUpperCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 6F * pixelPistolSize), 55F);
            PointF handleFrontUpperCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 4F * pixelPistolSize), 55F);

            PointF handleBackLowerCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 7F * pixelPistolSize), 60F);
            PointF handleFrontLowerCorner = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 5F * pixelPistolSize), 60F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // The barrel's upper edge runs from the muzzle back to the rear.
            AnimationObject upperBarrel = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(muzzleUpper, 8), new AnchorPointStub(rearUpper, 3));

            AnimationObject rearSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rearUpper, 8), new AnchorPointStub(rearLower, 8));

            AnimationObject muzzle = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(muzzleLower, 8), new AnchorPointStub(muzzleUpper, 9));

            // gripTop runs from the rear to the grip's back corner, and gripBackSide from the
            // grip's front corner to the muzzle. No segment spans the 2 units between the grip's
            // top corners, so the grip opens into the barrel's underside there.
            AnimationObject gripTop = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rearLower, 8), new AnchorPointStub(handleBackUpperCorner, 8));

            AnimationObject gripBackSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(handleFrontUpperCorner, 8), new AnchorPointStub(muzzleLower, 8));

            AnimationObject topFrontSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(handleBackUpperCorner, 8), new AnchorPointStub(handleBackLowerCorner, 8));

            AnimationObject frontSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(handleFrontUpperCorner, 8), new AnchorPointStub(handleFrontLowerCorner, 8));

            // The grip's lower ends are joined by handleBottom, closing the outline at 60.
            AnimationObject handleBottom = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(handleBackLowerCorner, 9), new AnchorPointStub(handleFrontLowerCorner, 8));

            AddAnchorPointsToMap(anchorPointsMap, upperBarrel);
            AddAnchorPointsToMap(anchorPointsMap, rearSide);
            AddAnchorPointsToMap(anchorPointsMap, muzzle);
            AddAnchorPointsToMap(anchorPointsMap, gripTop);
            AddAnchorPointsToMap(anchorPointsMap, gripBackSide);
            AddAnchorPointsToMap(anchorPointsMap, topFrontSide);
            AddAnchorPointsToMap(anchorPointsMap, frontSide);
            AddAnchorPointsToMap(anchorPointsMap, handleBottom);

            //Create connections:
            dataAccess.CreateAnchorConnections(rearSide, gripTop);
            // Every pair joined here shares a PointF. The eight segments form one closed chain:
            // rear, top of barrel, muzzle, underside forward of the grip, grip front, grip bottom,
            // grip back, and underside behind the grip back to the rear.
            dataAccess.CreateAnchorConnections(rearSide, upperBarrel);
            dataAccess.CreateAnchorConnections(upperBarrel, muzzle);
            dataAccess.CreateAnchorConnections(gripBackSide, muzzle);
            dataAccess.CreateAnchorConnections(topFrontSide, gripTop);
            dataAccess.CreateAnchorConnections(topFrontSide, handleBottom);
            dataAccess.CreateAnchorConnections(frontSide, handleBottom);
            dataAccess.CreateAnchorConnections(frontSide, gripBackSide);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a pointed bullet whose tip is at x 50, y 50, with the body extending left.
     */
    private static void AddBullet(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float bulletSize = 50F;
            // The unit is the pixel length of the 46 to 50 span, 4 percent of height. The corners
            // sit half a unit behind the tip and the rear 2 units behind. With a 40 px unit, the
            // corners are 20 px left, the rear 80 px left, and the 48 to 52 body is 40 px tall, so
            // the body is twice as long as it is tall.
            float pixelBulletSize = (drawInformation.TranslateToScreenY(bulletSize) - drawInformation.TranslateToScreenY(46F));
            float centerOfGun = drawInformation.TranslateToScreenX(50F);

            PointF muzzle = new PointF(50F, 50F);

            PointF cornerUpper = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - pixelBulletSize / 2F), 48F);
            PointF cornerLower = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - pixelBulletSize / 2F), 52F);

            PointF upperRear = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 2F * pixelBulletSize), 48F);
            PointF lowerRear = new PointF(drawInformation.TranslateToPercentageX(centerOfGun - 2F * pixelBulletSize), 52F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // Two short edges slope from the corners to the tip, forming the nose. The upper one's
            // tip stub uses 3 where the lower one uses 8.
            AnimationObject upperFront = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(cornerUpper, 8), new AnchorPointStub(muzzle, 3));

            AnimationObject lowerFront = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(cornerLower, 8), new AnchorPointStub(muzzle, 8));

            AnimationObject upperBack = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(cornerUpper, 8), new AnchorPointStub(upperRear, 8));

            AnimationObject lowerBack = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(cornerLower, 8), new AnchorPointStub(lowerRear, 8));

            // The rear edge closes the shape between 48 and 52.
            AnimationObject rearSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(upperRear, 9), new AnchorPointStub(lowerRear, 9));

            AddAnchorPointsToMap(anchorPointsMap, upperFront);
            AddAnchorPointsToMap(anchorPointsMap, lowerFront);
            AddAnchorPointsToMap(anchorPointsMap, upperBack);
            AddAnchorPointsToMap(anchorPointsMap, lowerBack);
            AddAnchorPointsToMap(anchorPointsMap, rearSide);

            //Create connections:
            dataAccess.CreateAnchorConnections(upperFront, lowerFront);
            // The five connections join neighbours around the outline, so the bullet forms one
            // closed loop of segments that each share a point with the next.
            dataAccess.CreateAnchorConnections(upperFront, upperBack);
            dataAccess.CreateAnchorConnections(upperBack, rearSide);
            dataAccess.CreateAnchorConnections(rearSide, lowerBack);
            dataAccess.CreateAnchorConnections(lowerBack, lowerFront);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }

    }

    /**
     * Builds a bow whose string is vertical at x 50 from 5 to 50, with the limb bending out to the
     * right.
     */
    private static void AddBow(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {

        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float bowSize = 50F;
            // pixelBowSize is the pixel length of the 5 to 50 string span. The middle corners sit
            // one fifth of it to the right and the outer corners one third. With 900 px, that is
            // 180 and 300 px.
            float pixelBowSize = (drawInformation.TranslateToScreenY(bowSize) - drawInformation.TranslateToScreenY(5F));
            float stringPosition = drawInformation.TranslateToScreenX(50F);

            // Each end has a short hook piece 2 percent long, from 5 to 7 at the top and from 48
            // to 50 at the bottom.
            PointF hookUpperBegin = new PointF(50F, 5F);
            PointF hookUpperEnd = new PointF(50F, 7F);

            PointF hookLowerBegin = new PointF(50F, 48F);
            PointF hookLowerEnd = new PointF(50F, 50F);

            // 27.5 is halfway between 5 and 50, and the string is drawn as two halves that meet
            // there.
            PointF stringCenter = new PointF(50F, 27.5F);

            // The outer corners lie 4.1 above and below 27.5 and the middle corners 12.3 above and
            // below, so the upper and lower halves of the limb mirror each other.
            PointF upperLeftCorner = new PointF(drawInformation.TranslateToPercentageX(stringPosition + pixelBowSize / 3F), 23.4F);
            PointF lowerLeftCorner = new PointF(drawInformation.TranslateToPercentageX(stringPosition + pixelBowSize / 3F), 31.599998F);

            PointF upperMiddleCorner = new PointF(drawInformation.TranslateToPercentageX(stringPosition + pixelBowSize / 5F), 15.2F);
            PointF lowerMiddleCorner = new PointF(drawInformation.TranslateToPercentageX(stringPosition + pixelBowSize / 5F), 39.8F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // Both hooks pass 2 as the second argument, where the string and limb segments pass 1.
            AnimationObject upperHook = dataAccess.CreateNewAnimationObject(activeFrame, 2, silhouetteColor,
                    new AnchorPointStub(hookUpperEnd, 8), new AnchorPointStub(hookUpperBegin, 9));

            AnimationObject lowerHook = dataAccess.CreateNewAnimationObject(activeFrame, 2, silhouetteColor,
                    new AnchorPointStub(hookLowerBegin, 8), new AnchorPointStub(hookLowerEnd, 9));

            AnimationObject upperString = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(hookUpperBegin, 8), new AnchorPointStub(stringCenter, 9));

            AnimationObject lowerString = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(hookLowerEnd, 8), new AnchorPointStub(stringCenter, 8));

            AnimationObject bottomUpperSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(hookUpperEnd, 8), new AnchorPointStub(upperMiddleCorner, 8));

            AnimationObject bottomLowerSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(hookLowerBegin, 8), new AnchorPointStub(lowerMiddleCorner, 8));

            AnimationObject mediumBridgeUpper = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(upperLeftCorner, 8), new AnchorPointStub(upperMiddleCorner, 8));

            AnimationObject mediumBridgeLower = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(lowerLeftCorner, 8), new AnchorPointStub(lowerMiddleCorner, 8));

            // leftSide joins the two outer corners, the part of the limb farthest from the string.
            // Its stubs use 3 where the rest of this method uses 8 or 9.
            AnimationObject leftSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(upperLeftCorner, 3), new AnchorPointStub(lowerLeftCorner, 3));

            AddAnchorPointsToMap(anchorPointsMap, upperHook);
            AddAnchorPointsToMap(anchorPointsMap, lowerHook);
            AddAnchorPointsToMap(anchorPointsMap, upperString);
            AddAnchorPointsToMap(anchorPointsMap, lowerString);
            AddAnchorPointsToMap(anchorPointsMap, bottomUpperSide);
            AddAnchorPointsToMap(anchorPointsMap, bottomLowerSide);
            AddAnchorPointsToMap(anchorPointsMap, mediumBridgeUpper);
            AddAnchorPointsToMap(anchorPointsMap, mediumBridgeLower);
            AddAnchorPointsToMap(anchorPointsMap, leftSide);

            //Create connections:
            dataAccess.CreateAnchorConnections(upperString, lowerString);
            // The hooks are joined to the string halves at the bow's ends and to the limb's first
            // segments. Each limb side then chains up to the bridge segments and leftSide.
            dataAccess.CreateAnchorConnections(upperHook, upperString);
            dataAccess.CreateAnchorConnections(lowerString, lowerHook);

            dataAccess.CreateAnchorConnections(upperHook, bottomUpperSide);
            dataAccess.CreateAnchorConnections(lowerHook, bottomLowerSide);

            dataAccess.CreateAnchorConnections(bottomUpperSide, mediumBridgeUpper);
            dataAccess.CreateAnchorConnections(bottomLowerSide, mediumBridgeLower);

            // Unlike the other pairs in this method, mediumBridgeUpper and mediumBridgeLower share
            // no PointF. Each of them does share a corner with leftSide, joined just below.
            dataAccess.CreateAnchorConnections(mediumBridgeUpper, mediumBridgeLower);
            dataAccess.CreateAnchorConnections(mediumBridgeUpper, leftSide);
            dataAccess.CreateAnchorConnections(mediumBridgeLower, leftSide);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a vertical arrow pointing up, with the head at 40 and the tail feathers ending at 84.
     */
    private static void AddArrow(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float arrowSize = 40F;
            // pixelArrowSize is the pixel length of the 40 to 80 shaft. arrowSize also serves
            // directly as the head's y value.
            float pixelArrowSize = drawInformation.TranslateToScreenY(80F) - drawInformation.TranslateToScreenY(arrowSize);

            // The shaft runs from the head at 40 to 78, then on to 80. Both shaft segments meet at
            // arrowFletchingBackTop (78).
            PointF arrowHead = new PointF(50F, arrowSize);
            PointF arrowFletchingTop = new PointF(50F, 80F);

            // Here a pixel length is converted alone and added to 50, whereas most other builders
            // convert center plus offset. The barbs sit one fourteenth of the shaft either side, 4
            // below the head; for a 400 px shaft, that is about 28.6 px.
            PointF arrowLeftUpperBackwardBarb = new PointF(50F - drawInformation.TranslateToPercentageX(pixelArrowSize / 14F), arrowSize + 4F);
            PointF arrowRightUpperBackwardBarb = new PointF(50F + drawInformation.TranslateToPercentageX(pixelArrowSize / 14F), arrowSize + 4F);

            // The feathers form two V shapes, one tenth of the shaft wide on each side. One runs
            // from 80 out to 84, the other from 78 out to 82; for a 400 px shaft, the tips are 40
            // px either side.
            PointF arrowLeftBackBottom = new PointF(50F - drawInformation.TranslateToPercentageX(pixelArrowSize / 10F), arrowSize + 44F);
            PointF arrowRightBackBottom = new PointF(50F + drawInformation.TranslateToPercentageX(pixelArrowSize / 10F), arrowSize + 44F);

            PointF arrowFletchingBackTop = new PointF(50F, arrowSize + 38F);

            PointF arrowLeftBackTop = new PointF(50F - drawInformation.TranslateToPercentageX(pixelArrowSize / 10F), arrowSize + 42F);
            PointF arrowRightBackTop = new PointF(50F + drawInformation.TranslateToPercentageX(pixelArrowSize / 10F), arrowSize + 42F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // arrowUpperBody is the long shaft piece, shared by the barbs and the inner feathers.
            AnimationObject arrowUpperBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowHead, 8), new AnchorPointStub(arrowFletchingBackTop, 8));

            AnimationObject arrowLowerBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowFletchingBackTop, 8), new AnchorPointStub(arrowFletchingTop, 9));

            AnimationObject arrowLeftUpperBackwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowHead, 8), new AnchorPointStub(arrowLeftUpperBackwardBarb, 8));

            // The right barb's head stub uses 3 where the left barb uses 8.
            AnimationObject arrowRightUpperBackwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowHead, 3), new AnchorPointStub(arrowRightUpperBackwardBarb, 8));

            AnimationObject arrowLeftUpperForwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowFletchingTop, 8), new AnchorPointStub(arrowLeftBackBottom, 8));

            AnimationObject arrowRightUpperForwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowFletchingTop, 8), new AnchorPointStub(arrowRightBackBottom, 8));

            AnimationObject arrowLeftLowerForwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowFletchingBackTop, 8), new AnchorPointStub(arrowLeftBackTop, 8));

            AnimationObject arrowRightLowerForwardBody = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(arrowFletchingBackTop, 8), new AnchorPointStub(arrowRightBackTop, 8));

            AddAnchorPointsToMap(anchorPointsMap, arrowUpperBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowLowerBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowLeftUpperBackwardBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowRightUpperBackwardBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowLeftUpperForwardBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowRightUpperForwardBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowLeftLowerForwardBody);
            AddAnchorPointsToMap(anchorPointsMap, arrowRightLowerForwardBody);

            //Create connections:
            dataAccess.CreateAnchorConnections(arrowUpperBody, arrowLeftUpperBackwardBody);
            // Every connection here shares a point with one of the two shaft pieces. The barbs and
            // inner feathers hang from arrowUpperBody, and the outer feathers hang from
            // arrowLowerBody.
            dataAccess.CreateAnchorConnections(arrowUpperBody, arrowRightUpperBackwardBody);
            dataAccess.CreateAnchorConnections(arrowUpperBody, arrowLeftLowerForwardBody);
            dataAccess.CreateAnchorConnections(arrowUpperBody, arrowRightLowerForwardBody);
            dataAccess.CreateAnchorConnections(arrowUpperBody, arrowLowerBody);
            dataAccess.CreateAnchorConnections(arrowLowerBody, arrowLeftUpperForwardBody);
            dataAccess.CreateAnchorConnections(arrowLowerBody, arrowRightUpperForwardBody);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds one vertical segment at x 50 from 40 to 60. It has no sideways offset, so no pixel
     * conversion is done.
     */
    private static void AddLine(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float xPosition = 50F;
            PointF endPoint = new PointF(xPosition, 40F);
            PointF beginPoint = new PointF(xPosition, 60F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // With a single object there is nothing to connect, so the map update is followed
            // directly by the commit.
            AnimationObject newLine = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(endPoint, 9), new AnchorPointStub(beginPoint, 3));
            AddAnchorPointsToMap(anchorPointsMap, newLine);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Uses the same two points and stub values as AddLine. The only difference is the 2 passed as
     * the second argument instead of 1.
     */
    private static void AddCircle(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float xPosition = 50F;
            PointF endPoint = new PointF(xPosition, 40F);
            PointF beginPoint = new PointF(xPosition, 60F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            AnimationObject newCircle = dataAccess.CreateNewAnimationObject(activeFrame, 2, silhouetteColor,
                    new AnchorPointStub(endPoint, 9), new AnchorPointStub(beginPoint, 3));
            AddAnchorPointsToMap(anchorPointsMap, newCircle);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds an equilateral triangle, point up, with the tip at 45 and the base at 55, centered on
     * x 50.
     */
    private static void AddTriangle(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float triangleSize = 55F;
            // With h as the pixel height of the 45 to 55 span, 2h divided by the square root of 3
            // is the side of an equilateral triangle of height h. For h = 100, pixelSize is about
            // 115.47, so the base corners sit about 57.7 px either side. Math.sqrt returns a
            // double, hence the cast back to float.
            float pixelSize = (float)(2F * (drawInformation.TranslateToScreenY(triangleSize) - drawInformation.TranslateToScreenY(45F)) / Math.sqrt(3));
            float midScreen = drawInformation.TranslateToScreenX(50F);

            PointF tip = new PointF(50F, 45F);
            // Both base corners sit at 55, the bottom of the span used for h, so the height in
            // pixels matches the one used for the side length.
            PointF bottomLeft = new PointF(drawInformation.TranslateToPercentageX(midScreen - pixelSize / 2F), 55F);
            PointF bottomRight = new PointF(drawInformation.TranslateToPercentageX(midScreen + pixelSize / 2F), 55F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // Each side shares a corner with the other two, and the three connections below close
            // the loop.
            AnimationObject leftSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tip, 3), new AnchorPointStub(bottomLeft, 9));

            AnimationObject rightSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(tip, 8), new AnchorPointStub(bottomRight, 8));

            AnimationObject bottomSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(bottomLeft, 8), new AnchorPointStub(bottomRight, 9));

            AddAnchorPointsToMap(anchorPointsMap, leftSide);
            AddAnchorPointsToMap(anchorPointsMap, rightSide);
            AddAnchorPointsToMap(anchorPointsMap, bottomSide);

            //Create connections:
            dataAccess.CreateAnchorConnections(leftSide, rightSide);
            dataAccess.CreateAnchorConnections(leftSide, bottomSide);
            dataAccess.CreateAnchorConnections(rightSide, bottomSide);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a square from 45 to 55 whose left edge lies on x 50 and which extends to the right,
     * unlike the centered triangle.
     */
    private static void AddSquare(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float squareSize = 55F;
            // The pixel height of the 45 to 55 span is reused as the horizontal side, so all four
            // sides are equal in pixels on any screen shape. For example, at 100 px the right edge
            // sits 100 px right of center.
            float pixelSize = (float)(drawInformation.TranslateToScreenY(squareSize) - drawInformation.TranslateToScreenY(45F));
            float midScreen = drawInformation.TranslateToScreenX(50F);

            PointF topLeft = new PointF(50F, 45F);
            PointF topRight = new PointF(drawInformation.TranslateToPercentageX(midScreen + pixelSize), 45F);
            PointF bottomLeft = new PointF(50F, 55F);
            PointF bottomRight = new PointF(drawInformation.TranslateToPercentageX(midScreen + pixelSize), 55F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            // Each side starts at a corner it shares with the previous side. The stub values (3 on
            // topLeft, 9 on some ends) follow the same pattern as AddTriangle.
            AnimationObject topSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(topLeft, 3), new AnchorPointStub(topRight, 9));

            AnimationObject leftSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(topLeft, 8), new AnchorPointStub(bottomLeft, 9));

            AnimationObject rightSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(topRight, 8), new AnchorPointStub(bottomRight, 8));

            AnimationObject bottomSide = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(bottomLeft, 8), new AnchorPointStub(bottomRight, 9));

            AddAnchorPointsToMap(anchorPointsMap, topSide);
            AddAnchorPointsToMap(anchorPointsMap, leftSide);
            AddAnchorPointsToMap(anchorPointsMap, rightSide);
            AddAnchorPointsToMap(anchorPointsMap, bottomSide);

            //Create connections:
            dataAccess.CreateAnchorConnections(topSide, rightSide);
            // The four connections join each side to its two neighbours, closing the loop around
            // the square.
            dataAccess.CreateAnchorConnections(topSide, leftSide);
            dataAccess.CreateAnchorConnections(rightSide, bottomSide);
            dataAccess.CreateAnchorConnections(leftSide, bottomSide);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Builds a double-bladed axe on a vertical shaft from 25 to 80, with identical blades mirrored
     * left and right near the top.
     */
    private static void AddBattleAxe(Context requestingContext, DrawInformation drawInformation, Frame activeFrame, HashMap<Long, AnchorPoint> anchorPointsMap) {
        DataAccess dataAccess = new DataAccess(requestingContext);

        try {
            //Create points:
            float shaftSize = 80F;
            // pixelShaftSize is the pixel length of the 25 to 80 span. The blade points sit one
            // twelfth, one tenth and one sixth of it from the shaft. For 550 px, those are about
            // 45.8, 55 and 91.7 px.
            float pixelShaftSize = (drawInformation.TranslateToScreenY(shaftSize) - drawInformation.TranslateToScreenY(25F));
            float shaftPosition = drawInformation.TranslateToScreenX(50F);
            // The blade is centered on 27. Its points lie at 23, 19 and 23 above and at 31, 35 and
            // 31 below, so each blade flares to a peak one tenth out.
            float bladeHeight = 27F;

            // The shaft is split at startPoint (29) into a short upper piece from 25 to 29 and a
            // long lower piece from 29 to 80. The upper blade edges start from topPoint and the
            // lower ones from startPoint.
            PointF topPoint = new PointF(50F, 25F);
            PointF startPoint = new PointF(50F, 29F);
            PointF endPoint = new PointF(50F, 80F);

            PointF rightUpperBladePart1 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 12F), bladeHeight - 4F);
            PointF rightUpperBladePart2 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 10F), bladeHeight - 8F);
            PointF rightUpperBladePart3 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 6F), bladeHeight - 4F);

            PointF rightLowerBladePart1 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 12F), bladeHeight + 4F);
            PointF rightLowerBladePart2 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 10F), bladeHeight + 8F);
            PointF rightLowerBladePart3 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition + pixelShaftSize / 6F), bladeHeight + 4F);

            // The left points use the same fractions subtracted from the shaft position, so the
            // left blade mirrors the right.
            PointF leftUpperBladePart1 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 12F), bladeHeight - 4F);
            PointF leftUpperBladePart2 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 10F), bladeHeight - 8F);
            PointF leftUpperBladePart3 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 6F), bladeHeight - 4F);

            PointF leftLowerBladePart1 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 12F), bladeHeight + 4F);
            PointF leftLowerBladePart2 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 10F), bladeHeight + 8F);
            PointF leftLowerBladePart3 = new PointF(drawInformation.TranslateToPercentageX(shaftPosition - pixelShaftSize / 6F), bladeHeight + 4F);

            //Create segments:
            int silhouetteColor = Color.BLACK;
            dataAccess.BeginTransaction();

            AnimationObject lowerShaft = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(startPoint, 3), new AnchorPointStub(endPoint, 9));

            AnimationObject upperShaft = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(startPoint, 8), new AnchorPointStub(topPoint, 8));

            // Each blade outline runs from topPoint through parts 1, 2 and 3 of the upper edge,
            // down the outer edge, and back through the lower parts to startPoint.
            AnimationObject rightUpperBlade1 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(topPoint, 8), new AnchorPointStub(rightUpperBladePart1, 8));

            AnimationObject rightUpperBlade2 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightUpperBladePart1, 8), new AnchorPointStub(rightUpperBladePart2, 9));

            AnimationObject rightUpperBlade3 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightUpperBladePart2, 8), new AnchorPointStub(rightUpperBladePart3, 8));

            AnimationObject rightBlade = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightUpperBladePart3, 8), new AnchorPointStub(rightLowerBladePart3, 8));

            AnimationObject rightLowerBlade1 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(startPoint, 8), new AnchorPointStub(rightLowerBladePart1, 8));

            AnimationObject rightLowerBlade2 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightLowerBladePart1, 8), new AnchorPointStub(rightLowerBladePart2, 9));

            AnimationObject rightLowerBlade3 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(rightLowerBladePart2, 8), new AnchorPointStub(rightLowerBladePart3, 8));

            AnimationObject leftUpperBlade1 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(topPoint, 8), new AnchorPointStub(leftUpperBladePart1, 8));

            AnimationObject leftUpperBlade2 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftUpperBladePart1, 8), new AnchorPointStub(leftUpperBladePart2, 9));

            AnimationObject leftUpperBlade3 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftUpperBladePart2, 8), new AnchorPointStub(leftUpperBladePart3, 8));

            AnimationObject leftBlade = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftUpperBladePart3, 8), new AnchorPointStub(leftLowerBladePart3, 8));

            AnimationObject leftLowerBlade1 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(startPoint, 8), new AnchorPointStub(leftLowerBladePart1, 8));

            AnimationObject leftLowerBlade2 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftLowerBladePart1, 8), new AnchorPointStub(leftLowerBladePart2, 9));

            AnimationObject leftLowerBlade3 = dataAccess.CreateNewAnimationObject(activeFrame, 1, silhouetteColor,
                    new AnchorPointStub(leftLowerBladePart2, 8), new AnchorPointStub(leftLowerBladePart3, 8));

            AddAnchorPointsToMap(anchorPointsMap, lowerShaft);
            AddAnchorPointsToMap(anchorPointsMap, upperShaft);
            AddAnchorPointsToMap(anchorPointsMap, rightUpperBlade1);
            AddAnchorPointsToMap(anchorPointsMap, rightUpperBlade2);
            AddAnchorPointsToMap(anchorPointsMap, rightUpperBlade3);
            AddAnchorPointsToMap(anchorPointsMap, rightBlade);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerBlade1);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerBlade2);
            AddAnchorPointsToMap(anchorPointsMap, rightLowerBlade3);
            AddAnchorPointsToMap(anchorPointsMap, leftUpperBlade1);
            AddAnchorPointsToMap(anchorPointsMap, leftUpperBlade2);
            AddAnchorPointsToMap(anchorPointsMap, leftUpperBlade3);
            AddAnchorPointsToMap(anchorPointsMap, leftBlade);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerBlade1);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerBlade2);
            AddAnchorPointsToMap(anchorPointsMap, leftLowerBlade3);

            //Create connections:
            dataAccess.CreateAnchorConnections(lowerShaft, upperShaft);
            // Each side is joined as a closed chain that starts at upperShaft, runs around its
            // blade in outline order and ends at lowerShaft. The two chains share only the two
            // shaft segments.
            dataAccess.CreateAnchorConnections(upperShaft, rightUpperBlade1);
            dataAccess.CreateAnchorConnections(rightUpperBlade1, rightUpperBlade2);
            dataAccess.CreateAnchorConnections(rightUpperBlade2, rightUpperBlade3);
            dataAccess.CreateAnchorConnections(rightUpperBlade3, rightBlade);
            dataAccess.CreateAnchorConnections(rightBlade, rightLowerBlade3);
            dataAccess.CreateAnchorConnections(rightLowerBlade3, rightLowerBlade2);
            dataAccess.CreateAnchorConnections(rightLowerBlade2, rightLowerBlade1);
            dataAccess.CreateAnchorConnections(rightLowerBlade1, lowerShaft);

            dataAccess.CreateAnchorConnections(upperShaft, leftUpperBlade1);
            dataAccess.CreateAnchorConnections(leftUpperBlade1, leftUpperBlade2);
            dataAccess.CreateAnchorConnections(leftUpperBlade2, leftUpperBlade3);
            dataAccess.CreateAnchorConnections(leftUpperBlade3, leftBlade);
            dataAccess.CreateAnchorConnections(leftBlade, leftLowerBlade3);
            dataAccess.CreateAnchorConnections(leftLowerBlade3, leftLowerBlade2);
            dataAccess.CreateAnchorConnections(leftLowerBlade2, leftLowerBlade1);
            dataAccess.CreateAnchorConnections(leftLowerBlade1, lowerShaft);

            dataAccess.CommitTransaction();

        } finally {
            dataAccess.FinishTransaction();
            dataAccess.close();
        }
    }

    /**
     * Copies every anchor point of the object into the map under its ID. Builders call it once per
     * object after creating all of them.
     */
    private static void AddAnchorPointsToMap(HashMap<Long, AnchorPoint> anchorPointsMap, AnimationObject animationObject) {
        for(AnchorPoint point : animationObject.GetAnchorPoints()) {
            // The long ID is boxed into a Long key. put replaces any entry already under that ID,
            // so if an ID repeats, the point from the latest call is the one kept.
            long id = point.ID;
            anchorPointsMap.put(id, point);
        }
    }
}
