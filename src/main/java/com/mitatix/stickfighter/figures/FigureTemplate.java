/*
 * Turns an item id into figures in a frame. buildPart compares the id with the fixed ItemTypes
 * ids, and any other id is treated as a stored sequence to copy. The fixed builders measure a
 * vertical span on screen through the Viewport and apply shares of it as horizontal offsets, so
 * widths follow on-screen length. The copier replays the figures, points and point connections of
 * a stored first frame in three passes. Both paths write through the one GameRepository from
 * GameRepositoryHolder and leave every new ControlPoint in the caller's pointCache, keyed by point
 * id.
 */
package com.mitatix.stickfighter.figures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.ArrayList;

/**
 * Builds the starting shapes of an item in a frame, either from a fixed layout written here or by
 * copying a stored record. Every builder follows one pattern: work out points in local
 * coordinates, begin a transaction, add the shapes, register their points in the caller's cache,
 * pair shapes with connectFigures, commit, and finish the transaction in finally.
 */
public class FigureTemplate {


    /**
     * Set once from the constructor argument; being final it never changes afterwards.
     */
    public final long id;

    /**
     * Holds the list passed to the constructor, not a copy, so changes the caller makes through
     * its own reference show here; the list is raw, so element types are not checked when
     * compiling.
     */
    public final ArrayList parts;
    /**
     * Only the constructor assigns this field in the class, although it is not final.
     */
    private String name;
    static ArrayList cache = null;

    /**
     * Stores the three arguments as given with no null checks, so a null name or parts list is
     * kept and only fails where a reader uses it.
     */
    public FigureTemplate(long id, String name, ArrayList parts) {
        this.id = id;
        this.name = name;
        this.parts = parts;
    }

    // Shapes of the first frame of the stored record with the given id.
    private static ArrayList loadShapes(long id) {
        // Each link of the chain is used without a null check, so the record must yield a sequence
        // with a frame at position 0; strokes of later frames are never read.
        return GameRepositoryHolder.getInstance().getSequenceById(id).getFrames().getAtPosition(0).getStrokes();
    }

    // Creates the shapes of the given item type in the frame and registers their points in pointCache.
    public static void buildPart(long id, Context context, Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {

        // The branches compare against fixed item type ids from top to bottom.
        if (id == ItemTypes.stickFigure.id) {
            // Every fixed builder gets the same Viewport, frame and cache and none takes the id,
            // so the result depends only on which branch matched.
            buildStickFigure(vp, frame, pointCache);
        } else if (id == ItemTypes.sword.id) {
            buildSword(vp, frame, pointCache);
        } else if (id == ItemTypes.battleAxe.id) {
            buildBattleAxe(vp, frame, pointCache);
        } else if (id == ItemTypes.pistol.id) {
            buildPistol(vp, frame, pointCache);
        } else if (id == ItemTypes.bullet.id) {
            buildBullet(vp, frame, pointCache);
        } else if (id == ItemTypes.bow.id) {
            buildBow(vp, frame, pointCache);
        } else if (id == ItemTypes.arrow.id) {
            buildArrow(vp, frame, pointCache);
        } else if (id == ItemTypes.line.id) {
            buildLine(vp, frame, pointCache);
        } else if (id == ItemTypes.circle.id) {
            buildCircle(vp, frame, pointCache);
        } else if (id == ItemTypes.triangle.id) {
            buildTriangle(vp, frame, pointCache);
        } else if (id == ItemTypes.square.id) {
            buildSquare(vp, frame, pointCache);
        } else if (id == ItemTypes.ladder.id) {
            buildLadder(vp, frame, pointCache);
        } else if (id == ItemTypes.stairs.id) {
            buildStairs(vp, frame, pointCache);
        } else if (id == ItemTypes.shield.id) {
            buildShield(vp, frame, pointCache);
        } else if (id == ItemTypes.missile.id) {
            buildMissile(vp, frame, pointCache);
        } else if (id == ItemTypes.bazooka.id) {
            buildBazooka(vp, frame, pointCache);
        } else if (id == ItemTypes.musicalNote.id) {
            buildMusicalNote(vp, frame, pointCache);
        } else if (id == ItemTypes.curve.id) {
            buildCurve(vp, frame, pointCache);
        } else {
            // Any id matching none of the eighteen ItemTypes ids above falls through to here as a
            // stored sequence id; since the fixed ids are tested first, a stored sequence whose id
            // equals one of them is never reached through this method.
            buildPartById(id, vp, frame, pointCache);
        }
    }

    // Copies the shapes, points and connections of a stored record into the frame.
    private static void buildPartById(long id, Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        // The stored shapes are read before beginTransaction() is called. The copies below are written
        // between beginTransaction() and commitTransaction().
        ArrayList shapes = loadShapes(id);

        // The transaction is opened inside try, so finishTransaction in finally runs whether a
        // later add or connect call throws or commitTransaction completes.
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            repo.beginTransaction();

            // Maps each source figure id to the copy made for it, for example source id 14 to a
            // new Figure whose own id comes from the repository; the second pass uses it to attach
            // points to the right copy.
            final SparseArray<Figure> shapeMap = new SparseArray<>();
            for (int i = 0; i < shapes.size(); i++) {
                Figure shape = (Figure) shapes.get(i);
                // Only type and colour are carried over here; the copy gets its points in the
                // second pass, once every figure exists.
                final Figure newShape = repo.addFigure(frame, shape.typeId, shape.getColor());
                shapeMap.put(shape.id, newShape);
            }

            // Maps each source point id to its new ControlPoint; the third pass needs it because
            // connection targets are stored as source point ids.
            final SparseArray<ControlPoint> pointMap = new SparseArray<>();
            for (int i = 0; i < shapes.size(); i++) {
                Figure shape = (Figure) shapes.get(i);
                // Every source id was put in the first pass, so this lookup finds a copy; if two
                // source figures had the same id, the SparseArray kept only the later copy and
                // both figures' points land on it.
                Figure newShape = shapeMap.get(shape.id);
                for (int j = 0; j < shape.getJoints().size(); j++) {
                    ControlPoint point = (ControlPoint) shape.getJoints().get(j);
                    // A fresh PointF is built from the source x and y, while index and flags pass
                    // through unchanged; the point is tied to the new figure's id and to the
                    // target frame's frameId, not the source frame.
                    final ControlPoint newPoint = repo.addControlPoint(newShape.id, frame.frameId, new PointF(point.getX(), point.getY()), point.index, point.flags);
                    pointMap.put(point.id, newPoint);
                    // The point also goes into the in-memory figure, because registerShapes below
                    // walks getJoints() and would miss any point not added here.
                    newShape.addJoint(newPoint);
                }
                // Registering inside this loop files all of this figure's points in the caller's
                // cache before the next figure is copied.
                registerShapes(pointCache, newShape);
            }

            // Connections are copied only after every point of every figure exists, because one
            // may target a point of a later figure: if figure A's point 7 links to figure B's
            // point 12 and B comes after A, pointMap would not yet hold 12 during the second pass.
            for (int i = 0; i < shapes.size(); i++) {
                Figure shape = (Figure) shapes.get(i);
                for (int j = 0; j < shape.getJoints().size(); j++) {
                    ControlPoint point = (ControlPoint) shape.getJoints().get(j);
                    // This lookup finds a point for every joint of this record, since the second
                    // pass mapped each joint of each figure.
                    final ControlPoint newPoint = pointMap.get(point.id);

                    for (int k = 0; k < point.getConnections().size(); k++) {
                        ConnectionRef connection = (ConnectionRef) point.getConnections().get(k);
                        // Each entry in the source point's connection list becomes one
                        // connectPoints call from the new point to the mapped target, and the
                        // result is stored on the new point only; the target must be a joint of
                        // the same first frame, because pointMap holds nothing else.
                        newPoint.addConnection(repo.connectPoints(newPoint.id, pointMap.get(connection.pointId).id));
                    }
                }
            }
            // Reached only when all three passes finish; finishTransaction below runs either way.
            repo.commitTransaction();
        } finally {
            // Runs on both paths: after commitTransaction on success, or directly when an
            // exception leaves the try block before the commit.
            repo.finishTransaction();
        }
    }

    /**
     * Files every joint of the figure under its point id; an id already present is replaced by the
     * newer point, and the cast to ArrayList<ControlPoint> is unchecked, so a non-ControlPoint
     * element fails only inside the loop with a ClassCastException.
     */
    private static void registerShapes(SparseArray<ControlPoint> pointCache, Figure newShape) {
        for (ControlPoint point : (ArrayList<ControlPoint>) newShape.getJoints()) {
            pointCache.put(point.id, point);
        }
    }

    private static void buildStickFigure(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The offset unit is the screen height of the local span from y 0 to 15. Example: if
            // that span is 120 px, the points built with half of it sit 60 px left or right of the
            // screen x of 50, and p4 and p6 sit 120 px out.
            float screenSize = vp.toScreenY(15) - vp.toScreenY(0);
            float screenCenter = vp.toScreenX(50);


            // p1, p2 and p7 keep the literal local x of 50, while the other points are screen x
            // values converted back with toLocalX, so the figure stays centred on x 50 whatever
            // the viewport's horizontal scale.
            PointF p1 = new PointF(50, 5);
            PointF p2 = new PointF(50, 20);
            // p3 and p5 mirror each other about the centre at y 30, as do p4 and p6 at y 40; p8 to
            // p11 repeat the half offset at y 52 and 62, so both lower chains hang straight down.
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (screenSize / 2)), 30);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - screenSize), 40);
            PointF p5 = new PointF(vp.toLocalX(screenCenter + (screenSize / 2)), 30);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + screenSize), 40);
            PointF p7 = new PointF(50, 40);
            PointF p8 = new PointF(vp.toLocalX(screenCenter - (screenSize / 2)), 52);
            PointF p9 = new PointF(vp.toLocalX(screenCenter - (screenSize / 2)), 62);
            PointF p10 = new PointF(vp.toLocalX(screenCenter + (screenSize / 2)), 52);
            PointF p11 = new PointF(vp.toLocalX(screenCenter + (screenSize / 2)), 62);

            // All point math comes first; only repository calls fall between beginTransaction and
            // commitTransaction.
            repo.beginTransaction();
            // c1 is the only type 2 figure in this builder and spans p1 to p2, y 5 to 20; the
            // other nine are type 1 with two points each.
            final Figure c1 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p1, 5), new IndexedPoint(p2, 5));
            // c2 runs from p2 down to p7 and shares p2 with c1, c3 and c5 and p7 with c7 and c9,
            // which is why five of the nine connectFigures calls below include c2.
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 4), new IndexedPoint(p7, 3));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 5), new IndexedPoint(p2, 4));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 5), new IndexedPoint(p3, 4));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 5), new IndexedPoint(p2, 4));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 5), new IndexedPoint(p5, 4));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 2), new IndexedPoint(p8, 5));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 4), new IndexedPoint(p9, 5));
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 2), new IndexedPoint(p10, 5));
            final Figure c10 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p10, 4), new IndexedPoint(p11, 5));

            // Registration reads each figure's joints, so it has to follow the addFigure calls;
            // all ten figures are filed before any pairing.
            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);

            // Each call pairs two figures that were given the same PointF object: c2 and c3 at p2,
            // c3 and c4 at p3, c5 and c6 at p5, c7 and c8 at p8, c9 and c10 at p10, and so on.
            repo.connectFigures(c2, c3);
            repo.connectFigures(c1, c2);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c2, c5);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c2, c7);
            repo.connectFigures(c2, c9);
            repo.connectFigures(c7, c8);
            repo.connectFigures(c9, c10);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildSword(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 5 to 50; 1/20 of it sets the half
            // width at p2 to p5 and 1/8 sets the outer points p6 and p7. Example: a 450 px span
            // gives 22.5 px and 56.25 px either side of the screen x of 50.
            float screenSize = vp.toScreenY(50) - vp.toScreenY(5);
            float screenCenter = vp.toScreenX(50);

            // p1 at y 5 is the shared top point; p2 and p3 at y 12 and p4 and p5 at y 50 give two
            // parallel sides, and p6 and p7 at y 48 stick out past them just above y 50.
            PointF p1 = new PointF(50, 5);
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (screenSize / 20)), 12);
            PointF p3 = new PointF(vp.toLocalX(screenCenter + (screenSize / 20)), 12);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - (screenSize / 20)), 50);
            PointF p5 = new PointF(vp.toLocalX(screenCenter + (screenSize / 20)), 50);
            PointF p6 = new PointF(vp.toLocalX(screenCenter - (screenSize / 8)), 48);
            PointF p7 = new PointF(vp.toLocalX(screenCenter + (screenSize / 8)), 48);
            // p8, p9 and p10 lie on x 50 below the rest, at y 50, 60 and 63.
            PointF p8 = new PointF(50, 50);
            PointF p9 = new PointF(50, 60);
            PointF p10 = new PointF(50, 63);
            repo.beginTransaction();
            // c1 and c2 both start at p1 and close the top; c3 and c4 are the long sides, c5 and
            // c6 bring p4 and p5 in to p8, and c7 and c8 join the outer points p6 and p7 to p4 and
            // p5.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p5, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p4, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p8, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 8), new IndexedPoint(p8, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p4, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p5, 8));
            // c9 is a type 1 segment from p8 to p9, and c10, the only type 2 figure here, spans p9
            // to p10.
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 3), new IndexedPoint(p9, 8));
            final Figure c10 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p9, 8), new IndexedPoint(p10, 9));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);

            // The eleven pairs follow shared points, for example c1 with c2 at p1, c1 with c4 at
            // p2, c5 with c6 and c9 at p8, and c10 with c9 at p9.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c1, c4);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c7, c5);
            repo.connectFigures(c7, c4);
            repo.connectFigures(c8, c3);
            repo.connectFigures(c8, c6);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c9, c6);
            repo.connectFigures(c5, c9);
            repo.connectFigures(c10, c9);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }


    private static void buildPistol(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the two-unit span from y 48 to 50, and every
            // sideways point is a whole multiple of it left of x 50. Example: a 16 px unit puts
            // p2, p4 and p7 112 px left, p5 96 px, p8 80 px and p6 64 px.
            float screenSize = vp.toScreenY(50) - vp.toScreenY(48);
            float screenCenter = vp.toScreenX(50);

            // p1 and p3 keep the literal x 50, at y 51 and 55, so the right edge runs straight
            // down the centre line.
            PointF p1 = new PointF(50, 51);
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (7 * screenSize)), 51);
            PointF p3 = new PointF(50, 55);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - (7 * screenSize)), 55);
            PointF p5 = new PointF(vp.toLocalX(screenCenter - (6 * screenSize)), 55);
            PointF p6 = new PointF(vp.toLocalX(screenCenter - (4 * screenSize)), 55);
            PointF p7 = new PointF(vp.toLocalX(screenCenter - (7 * screenSize)), 60);
            PointF p8 = new PointF(vp.toLocalX(screenCenter - (5 * screenSize)), 60);

            repo.beginTransaction();
            // The eight figures trace one closed outline p1, p2, p4, p5, p7, p8, p6, p3 and back
            // to p1; no figure joins p5 and p6 directly, though both lie at y 55.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p2, 3));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p4, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p1, 9));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p3, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 8), new IndexedPoint(p7, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p8, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 9), new IndexedPoint(p8, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);

            // Each of the eight figures appears in exactly two of these calls, one per neighbour
            // along the outline, so the pairs form a single ring.
            repo.connectFigures(c2, c4);
            repo.connectFigures(c2, c1);
            repo.connectFigures(c1, c3);
            repo.connectFigures(c5, c3);
            repo.connectFigures(c6, c4);
            repo.connectFigures(c6, c8);
            repo.connectFigures(c7, c8);
            repo.connectFigures(c7, c5);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildBullet(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 46 to 50. Example: with 40 px, p2
            // and p3 sit 20 px left of the screen x of 50 and p4 and p5 sit 80 px left.
            float screenSize = vp.toScreenY(50) - vp.toScreenY(46);
            float screenCenter = vp.toScreenX(50);

            // p1 at (50, 50) is the only point on the centre line; the other four sit to its left
            // in two pairs at y 48 and 52.
            PointF p1 = new PointF(50, 50);
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (screenSize / 2)), 48);
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (screenSize / 2)), 52);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - (2 * screenSize)), 48);
            PointF p5 = new PointF(vp.toLocalX(screenCenter - (2 * screenSize)), 52);

            repo.beginTransaction();
            // The five figures close one outline p1, p2, p4, p5, p3 and back to p1, with c5 the
            // flat left end between p4 and p5.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p1, 3));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p1, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 9), new IndexedPoint(p5, 9));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);

            // Each figure is paired with its two neighbours on the outline, five calls in a ring.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c1, c3);
            repo.connectFigures(c3, c5);
            repo.connectFigures(c5, c4);
            repo.connectFigures(c4, c2);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildBow(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 5 to 50; p6 and p7 sit a third of
            // it right of centre and p8 and p9 a fifth. Example: a 450 px span gives 150 px and 90
            // px.
            float screenSize = vp.toScreenY(50) - vp.toScreenY(5);
            float screenCenter = vp.toScreenX(50);

            // p1 to p4 lie on x 50 at the ends of the span, with p2 and p3 two units inside p1 and
            // p4.
            PointF p1 = new PointF(50, 5);
            PointF p2 = new PointF(50, 7);
            PointF p3 = new PointF(50, 48);
            PointF p4 = new PointF(50, 50);

            // p5 at y 27.5 is the midpoint of 5 and 50, and the other heights sit around it: 23.4
            // and 31.599998 lie about 4.1 below and above it, and 15.2 and 39.8 lie 12.3 below and
            // above it.
            PointF p5 = new PointF(50, 27.5f);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + ((screenSize / 3))), 23.4f);
            PointF p7 = new PointF(vp.toLocalX(screenCenter + ((screenSize / 3))), 31.599998f);
            PointF p8 = new PointF(vp.toLocalX(screenCenter + ((screenSize / 5))), 15.2f);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + ((screenSize / 5))), 39.8f);

            repo.beginTransaction();
            // c1 and c2 are the two type 2 figures, each spanning a two-unit end piece, p1 to p2
            // and p3 to p4; c3 and c4 run from the outer ends p1 and p4 to the middle point p5.
            final Figure c1 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p1, 9));
            final Figure c2 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p4, 9));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p5, 9));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p5, 8));
            // c5 to c9 form the outer side: p2 out to p8, p8 to p6, p6 to p7 across c9, p7 to p9
            // and p9 back to p3.
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p8, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p9, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p8, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p9, 8));
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 3), new IndexedPoint(p7, 9));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);

            // Ten pairs link the figures end to end, from c3 and c4 on the centre line through the
            // end pieces c1 and c2 to c5 and c6, and on through c7, c8 and c9.
            repo.connectFigures(c3, c4);
            repo.connectFigures(c1, c3);
            repo.connectFigures(c4, c2);
            repo.connectFigures(c1, c5);
            repo.connectFigures(c2, c6);
            repo.connectFigures(c5, c7);
            repo.connectFigures(c6, c8);
            repo.connectFigures(c7, c8);
            repo.connectFigures(c7, c9);
            repo.connectFigures(c8, c9);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    /**
     * Side offsets are shares of the screen length of the span from y 40 to 80. Each share is
     * added to or taken from the screen x of 50 and then converted with toLocalX. p3 and p4 use 1/14 at
     * y 44, and p5, p6, p8 and p9 use 1/10 at y 84 and 82. Example: a 280 px span gives 20 px and
     * 28 px before conversion.
     */
    private static void buildArrow(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            float screenSize = vp.toScreenY(80) - vp.toScreenY(40);
            float screenCenter = vp.toScreenX(50);

            // p1 at y 40 and p2 at y 80 are the ends on the centre line, and p7 sits two units
            // above p2, so c1 and c2 split the centre line at y 78.
            PointF p1 = new PointF(50, 40);
            PointF p2 = new PointF(50, 80);
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (screenSize / 14)), 44);
            PointF p4 = new PointF(vp.toLocalX(screenCenter + (screenSize / 14)), 44);
            PointF p5 = new PointF(vp.toLocalX(screenCenter - (screenSize / 10)), 84);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + (screenSize / 10)), 84);
            PointF p7 = new PointF(50, 78);
            PointF p8 = new PointF(vp.toLocalX(screenCenter - (screenSize / 10)), 82);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + (screenSize / 10)), 82);

            repo.beginTransaction();
            // c3 and c4 run from p1 out to p3 and p4; c5 and c6 run from p2 to p5 and p6 at y 84,
            // and c7 and c8 from p7 to p8 and p9 at y 82.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p7, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p2, 9));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p4, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p5, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p6, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p8, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p9, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);

            // c1 is paired with five figures, the four sharing p1 or p7 plus c2, and c2 with the
            // two that share p2.
            repo.connectFigures(c1, c3);
            repo.connectFigures(c1, c4);
            repo.connectFigures(c1, c7);
            repo.connectFigures(c1, c8);
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c5);
            repo.connectFigures(c2, c6);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    /**
     * Same two points as buildCircle. The two builders differ only in the type id passed to
     * addFigure: 1 here, 2 there.
     */
    private static void buildLine(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // A single two-point figure from y 40 to 60 on x 50; with no Viewport conversion its
            // length is fixed in local units and there is nothing to connect.
            PointF p1 = new PointF(50, 40);
            PointF p2 = new PointF(50, 60);
            repo.beginTransaction();
            final Figure s1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 3));
            registerShapes(pointCache, s1);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }


    private static void buildCircle(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            PointF p1 = new PointF(50, 40);
            PointF p2 = new PointF(50, 60);
            repo.beginTransaction();
            // Type 2 with the same two points as buildLine; registerShapes files both points in
            // the cache and no pairing follows.
            final Figure s1 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 3));
            registerShapes(pointCache, s1);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildTriangle(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the ten-unit span from y 45 to 55, which is the
            // vertical distance from p1 down to p2 and p3.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(45);
            float screenCenter = vp.toScreenX(50);

            // The value stored in height is 2h/sqrt(3) for a vertical distance h, used as the base
            // width so that all three sides come out equal on screen. Example: h = 100 px gives
            // about 115.5 px, so p2 and p3 sit about 57.7 px either side of the screen x of 50.
            float height = (float) (screenSize * 2 / Math.sqrt(3));

            PointF p1 = new PointF(50, 45);
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (height / 2)), 55);
            PointF p3 = new PointF(vp.toLocalX(screenCenter + (height / 2)), 55);
            repo.beginTransaction();
            // s1 and s2 go from the apex p1 to the two base corners, and s3 is the base from p2 to
            // p3.
            final Figure s1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p2, 9));
            final Figure s2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 8));
            final Figure s3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p3, 9));

            registerShapes(pointCache, s1);
            registerShapes(pointCache, s2);
            registerShapes(pointCache, s3);

            // Every side shares a corner with both others, so all three pairs are connected.
            repo.connectFigures(s1, s2);
            repo.connectFigures(s1, s3);
            repo.connectFigures(s2, s3);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildSquare(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 45 to 55, and it is added once to
            // the right of x 50, so the sides measure the same on screen. Example: a 100 px span
            // puts p2 and p4 100 px right of p1 and p3.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(45);
            float screenCenter = vp.toScreenX(50);

            PointF p1 = new PointF(50, 45);
            PointF p2 = new PointF(vp.toLocalX(screenCenter + screenSize), 45);
            PointF p3 = new PointF(50, 55);
            PointF p4 = new PointF(vp.toLocalX(screenCenter + screenSize), 55);
            repo.beginTransaction();
            // p1 and p3 form the left edge at x 50 and p2 and p4 the right; s1 is the top, s2 the
            // left, s3 the right and s4 the bottom.
            final Figure s1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p2, 9));
            final Figure s2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 9));
            final Figure s3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p4, 8));
            final Figure s4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p4, 9));

            registerShapes(pointCache, s1);
            registerShapes(pointCache, s2);
            registerShapes(pointCache, s3);
            registerShapes(pointCache, s4);

            // Four pairs, one per corner: s1 and s3 at p2, s1 and s2 at p1, s3 and s4 at p4, s2
            // and s4 at p3.
            repo.connectFigures(s1, s3);
            repo.connectFigures(s1, s2);
            repo.connectFigures(s3, s4);
            repo.connectFigures(s2, s4);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildBattleAxe(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 25 to 80, and the blade points use
            // 1/12, 1/10 and 1/6 of it. Example: a 600 px span gives 50, 60 and 100 px to each
            // side of the screen x of 50.
            float screenSize = vp.toScreenY(80) - vp.toScreenY(25);
            float screenCenter = vp.toScreenX(50);


            // p1 at y 25 and p2 at y 29 lie either side of y 27, around which the blade points are
            // placed at 4 and 8 units; p3 at y 80 is the lower end of the long c1.
            PointF p1 = new PointF(50, 25);
            PointF p2 = new PointF(50, 29);
            PointF p3 = new PointF(50, 80);
            // p4 to p9 lie right of centre, and p10 to p15 repeat the same offsets and heights on
            // the left, so the two halves mirror about x 50.
            PointF p4 = new PointF(vp.toLocalX(screenCenter + (screenSize / 12)), 27 - 4);
            PointF p5 = new PointF(vp.toLocalX(screenCenter + (screenSize / 10)), 27 - 8);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + (screenSize / 6)), 27 - 4);
            PointF p7 = new PointF(vp.toLocalX(screenCenter + (screenSize / 12)), 27 + 4);
            PointF p8 = new PointF(vp.toLocalX(screenCenter + (screenSize / 10)), 27 + 8);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + (screenSize / 6)), 27 + 4);
            PointF p10 = new PointF(vp.toLocalX(screenCenter - (screenSize / 12)), 27 - 4);
            PointF p11 = new PointF(vp.toLocalX(screenCenter - (screenSize / 10)), 27 - 8);
            PointF p12 = new PointF(vp.toLocalX(screenCenter - (screenSize / 6)), 27 - 4);
            PointF p13 = new PointF(vp.toLocalX(screenCenter - (screenSize / 12)), 27 + 4);
            PointF p14 = new PointF(vp.toLocalX(screenCenter - (screenSize / 10)), 27 + 8);
            PointF p15 = new PointF(vp.toLocalX(screenCenter - (screenSize / 6)), 27 + 4);

            repo.beginTransaction();
            // c1 from p2 to p3 is the long stem. The right loop runs p1, p4, p5, p6, p9, p8, p7
            // and back to p2, with c2 closing p2 to p1; c10 to c16 build the same loop through p10
            // to p15 on the left.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 3), new IndexedPoint(p3, 9));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p1, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p5, 9));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 8), new IndexedPoint(p6, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p9, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p7, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p8, 9));
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p9, 8));
            final Figure c10 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p10, 8));
            final Figure c11 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p10, 8), new IndexedPoint(p11, 9));
            final Figure c12 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p11, 8), new IndexedPoint(p12, 8));
            final Figure c13 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p12, 8), new IndexedPoint(p15, 8));
            final Figure c14 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p13, 8));
            final Figure c15 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p13, 8), new IndexedPoint(p14, 9));
            final Figure c16 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p14, 8), new IndexedPoint(p15, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);
            registerShapes(pointCache, c11);
            registerShapes(pointCache, c12);
            registerShapes(pointCache, c13);
            registerShapes(pointCache, c14);
            registerShapes(pointCache, c15);
            registerShapes(pointCache, c16);

            // Two rings of pairs share c1 and c2: the first nine calls go round the right loop
            // back to c1, and the next eight go from c2 round the left loop and back to c1.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c4, c5);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c6, c9);
            repo.connectFigures(c9, c8);
            repo.connectFigures(c8, c7);
            repo.connectFigures(c7, c1);
            repo.connectFigures(c2, c10);
            repo.connectFigures(c10, c11);
            repo.connectFigures(c11, c12);
            repo.connectFigures(c12, c13);
            repo.connectFigures(c13, c16);
            repo.connectFigures(c16, c15);
            repo.connectFigures(c15, c14);
            repo.connectFigures(c14, c1);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildLadder(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 25 to 65, and the right side sits a
            // quarter of it right of x 50. Example: a 400 px span puts p6 to p10 100 px to the
            // right.
            float screenSize = vp.toScreenY(65) - vp.toScreenY(25);
            float screenCenter = vp.toScreenX(50);

            // p1 to p5 form the left column at x 50 in steps of 10 units from y 25 to 65, and p6
            // to p10 repeat those heights on the right.
            PointF p1 = new PointF(50, 25);
            PointF p2 = new PointF(50, 35);
            PointF p3 = new PointF(50, 45);
            PointF p4 = new PointF(50, 55);
            PointF p5 = new PointF(50, 65);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 25);
            PointF p7 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 35);
            PointF p8 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 45);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 55);
            PointF p10 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 65);

            repo.beginTransaction();
            // c1 to c4 and c5 to c8 are the two columns, four segments each, joined end to end
            // through shared points.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 9), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 9), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 9), new IndexedPoint(p5, 3));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 9), new IndexedPoint(p7, 9));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p8, 9));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p9, 9));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p9, 8), new IndexedPoint(p10, 9));
            // c9 to c11 are crossbars at y 35, 45 and 55; none is built at the end heights y 25
            // and 65.
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p7, 8));
            final Figure c10 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p8, 8));
            final Figure c11 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p9, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);
            registerShapes(pointCache, c11);

            // The first six calls chain each column; the last six tie each crossbar to one segment
            // of each column at its ends, for example c9 to c2 at p2 and to c6 at p7.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c6, c7);
            repo.connectFigures(c7, c8);
            repo.connectFigures(c9, c2);
            repo.connectFigures(c10, c2);
            repo.connectFigures(c11, c3);
            repo.connectFigures(c9, c6);
            repo.connectFigures(c10, c6);
            repo.connectFigures(c11, c7);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildStairs(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 25 to 55, and each step moves a
            // third of it left. Example: a 300 px span puts the corners 100, 200 and 300 px left
            // of the screen x of 50.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(25);
            float screenCenter = vp.toScreenX(50);

            PointF p1 = new PointF(50, 25);
            // Points alternate between a horizontal move at a fixed y and a drop of 10 units at a
            // fixed x, ending at p7 on y 55.
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (screenSize / 3)), 25);
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (screenSize / 3)), 35);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - ((screenSize / 3) * 2)), 35);
            PointF p5 = new PointF(vp.toLocalX(screenCenter - ((screenSize / 3) * 2)), 45);
            PointF p6 = new PointF(vp.toLocalX(screenCenter - screenSize), 45);
            PointF p7 = new PointF(vp.toLocalX(screenCenter - screenSize), 55);

            repo.beginTransaction();
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 9), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 9), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 9), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 9), new IndexedPoint(p6, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 9), new IndexedPoint(p7, 3));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);

            // Five calls chain the six figures in order; c1 and c6 are not paired, so the outline
            // stays open.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c4, c5);
            repo.connectFigures(c5, c6);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildShield(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 25 to 55. Example: at 300 px, p2 is
            // 150 px right of centre, p3 60 px left, p4 210 px right and p5 75 px right.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(25);
            float screenCenter = vp.toScreenX(50);

            PointF p1 = new PointF(50, 25);
            PointF p2 = new PointF(vp.toLocalX(screenCenter + (screenSize / 2)), 25);
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (screenSize / 5)), 36);
            PointF p4 = new PointF(vp.toLocalX(screenCenter + (screenSize / 2) + (screenSize / 5)), 36);
            // A quarter of the unit puts p5 halfway between p1 and p2 and also halfway between p3
            // and p4, so the lower point is centred under the top edge.
            PointF p5 = new PointF(vp.toLocalX(screenCenter + (screenSize / 4)), 55);

            repo.beginTransaction();
            // Five figures form one closed outline p1, p2, p4, p5, p3 and back to p1: a top edge,
            // two sides widening out to y 36 and two edges meeting at p5 on y 55.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 9), new IndexedPoint(p2, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 9), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 9), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 9), new IndexedPoint(p5, 3));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);

            // Each figure is paired with its two neighbours on that outline, five calls in a ring.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c4);
            repo.connectFigures(c4, c5);
            repo.connectFigures(c5, c3);
            repo.connectFigures(c3, c1);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildMissile(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 25 to 55, and screenSmall below is
            // a twentieth of it.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(25);
            float screenCenter = vp.toScreenX(50);

            // Every offset is screenSmall times 0.75 times 2, 3 or 3.5. Example: a 300 px span
            // gives screenSmall 15 px, so points sit 22.5 px, 33.75 px or 39.375 px either side of
            // the screen x of 50.
            float screenSmall = (screenSize / 2 / 10);

            // p1 at y 25 is the single top point on x 50; p2 to p7 run down the left side and p8
            // to p13 mirror them on the right.
            PointF p1 = new PointF(50, 25);
            PointF p2 = new PointF(vp.toLocalX(screenCenter - (2 * screenSmall * 0.75f)), 30);
            PointF p3 = new PointF(vp.toLocalX(screenCenter - (2 * screenSmall * 0.75f)), 35);
            PointF p4 = new PointF(vp.toLocalX(screenCenter - (3 * screenSmall * 0.75f)), 40);
            PointF p5 = new PointF(vp.toLocalX(screenCenter - (2 * screenSmall * 0.75f)), 40);
            PointF p6 = new PointF(vp.toLocalX(screenCenter - (2 * screenSmall * 0.75f)), 49);
            PointF p7 = new PointF(vp.toLocalX(screenCenter - (3.5f * screenSmall * 0.75f)), 55);

            PointF p8 = new PointF(vp.toLocalX(screenCenter + (2 * screenSmall * 0.75f)), 30);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + (2 * screenSmall * 0.75f)), 35);
            PointF p10 = new PointF(vp.toLocalX(screenCenter + (3 * screenSmall * 0.75f)), 40);
            PointF p11 = new PointF(vp.toLocalX(screenCenter + (2 * screenSmall * 0.75f)), 40);
            PointF p12 = new PointF(vp.toLocalX(screenCenter + (2 * screenSmall * 0.75f)), 49);
            PointF p13 = new PointF(vp.toLocalX(screenCenter + (3.5f * screenSmall * 0.75f)), 55);

            repo.beginTransaction();
            // c1 to c6 follow the left side from p1 down to p7, c8 to c13 follow the right side
            // from p1 to p13, and c7 closes the base from p13 to p7.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p1, 3));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 8), new IndexedPoint(p6, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p7, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p13, 9), new IndexedPoint(p7, 9));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p1, 1));
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p9, 8));
            final Figure c10 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p9, 8), new IndexedPoint(p10, 8));
            final Figure c11 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p10, 8), new IndexedPoint(p11, 8));
            final Figure c12 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p11, 8), new IndexedPoint(p12, 8));
            final Figure c13 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p12, 8), new IndexedPoint(p13, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);
            registerShapes(pointCache, c11);
            registerShapes(pointCache, c12);
            registerShapes(pointCache, c13);

            // The thirteen calls pair neighbours round the whole outline, with c1 and c8 meeting
            // at p1 and c7 joining c6 and c13 at the base.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c4, c5);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c7, c6);
            repo.connectFigures(c7, c13);
            repo.connectFigures(c1, c8);
            repo.connectFigures(c8, c9);
            repo.connectFigures(c9, c10);
            repo.connectFigures(c10, c11);
            repo.connectFigures(c11, c12);
            repo.connectFigures(c12, c13);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildBazooka(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 35 to 55, and offsets are measured
            // right from the screen x of 30, not 50.
            float screenSize = vp.toScreenY(55) - vp.toScreenY(35);
            float screenCenter = vp.toScreenX(30);

            // Example: a 200 px span gives screenSmall 20 px, so p2 and p9 sit 60 px right, p7 and
            // p8 240 px, p5 and p6 280 px and p3 and p4 480 px.
            float screenSmall = (screenSize / 10);

            // p1 uses the literal x 30 while p10 converts screenCenter back with toLocalX, so both
            // sit on the same column, at y 35 and 49.
            PointF p1 = new PointF(30, 35);
            PointF p2 = new PointF(vp.toLocalX(screenCenter + (3 * screenSmall)), 38);
            PointF p3 = new PointF(vp.toLocalX(screenCenter + (24 * screenSmall)), 38);
            PointF p4 = new PointF(vp.toLocalX(screenCenter + (24 * screenSmall)), 46);
            PointF p5 = new PointF(vp.toLocalX(screenCenter + (14 * screenSmall)), 46);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + (14 * screenSmall)), 53);
            PointF p7 = new PointF(vp.toLocalX(screenCenter + (12 * screenSmall)), 53);
            PointF p8 = new PointF(vp.toLocalX(screenCenter + (12 * screenSmall)), 46);
            PointF p9 = new PointF(vp.toLocalX(screenCenter + (3 * screenSmall)), 46);
            PointF p10 = new PointF(vp.toLocalX(screenCenter), 49);

            repo.beginTransaction();
            // Ten figures close one outline p1 to p10 and back to p1; p5 to p8 make a notch that
            // drops from y 46 to 53 between 12 and 14 screenSmall steps.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p2, 8));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p3, 9));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p4, 9));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p5, 8));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p5, 8), new IndexedPoint(p6, 8));
            final Figure c6 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p6, 8), new IndexedPoint(p7, 8));
            final Figure c7 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p8, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p9, 8));
            final Figure c9 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p9, 8), new IndexedPoint(p10, 9));
            final Figure c10 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p10, 8), new IndexedPoint(p1, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);
            registerShapes(pointCache, c9);
            registerShapes(pointCache, c10);

            // Ten calls pair each figure with the next and c10 with c1, forming one ring.
            repo.connectFigures(c1, c2);
            repo.connectFigures(c2, c3);
            repo.connectFigures(c3, c4);
            repo.connectFigures(c4, c5);
            repo.connectFigures(c5, c6);
            repo.connectFigures(c6, c7);
            repo.connectFigures(c7, c8);
            repo.connectFigures(c8, c9);
            repo.connectFigures(c9, c10);
            repo.connectFigures(c1, c10);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildMusicalNote(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // The unit is the screen length of the span from y 30 to 40, measured from the screen
            // x of 40; ten screenSmall steps equal the whole unit.
            float screenSize = vp.toScreenY(40) - vp.toScreenY(30);
            float screenCenter = vp.toScreenX(40);

            // Example: a 100 px span gives screenSmall 10 px, so p2, p4 and p6 sit 100 px right,
            // p8 70 px right and p7 30 px left.
            float screenSmall = (screenSize / 10);

            PointF p1 = new PointF(40, 30);
            PointF p2 = new PointF(vp.toLocalX(screenCenter + (10 * screenSmall)), 33);
            // p3 and p5 take screenCenter converted back with toLocalX, so they share a column
            // with p1, which uses the literal x 40.
            PointF p3 = new PointF(vp.toLocalX(screenCenter), 33);
            PointF p4 = new PointF(vp.toLocalX(screenCenter + (10 * screenSmall)), 36);
            PointF p5 = new PointF(vp.toLocalX(screenCenter), 40);
            PointF p6 = new PointF(vp.toLocalX(screenCenter + (10 * screenSmall)), 43);
            PointF p7 = new PointF(vp.toLocalX(screenCenter - (3 * screenSmall)), 40);
            PointF p8 = new PointF(vp.toLocalX(screenCenter + (7 * screenSmall)), 43);

            repo.beginTransaction();
            // c1 slopes from p1 to p2, c2 and c4 go down the left column to p5, c3 and c5 go down
            // the right column to p6, and c8 joins p3 to p4 between the columns.
            final Figure c1 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p2, 9));
            final Figure c2 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p1, 8), new IndexedPoint(p3, 8));
            final Figure c3 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p2, 8), new IndexedPoint(p4, 8));
            final Figure c4 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p5, 9));
            final Figure c5 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p4, 8), new IndexedPoint(p6, 9));
            // c6 and c7 are the two type 2 figures, reaching from p7 to p5 and from p8 to p6 at
            // the lower ends of the columns.
            final Figure c6 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p7, 8), new IndexedPoint(p5, 8));
            final Figure c7 = repo.addFigure(frame, 2, Color.BLACK, new IndexedPoint(p8, 8), new IndexedPoint(p6, 8));
            final Figure c8 = repo.addFigure(frame, 1, Color.BLACK, new IndexedPoint(p3, 8), new IndexedPoint(p4, 8));

            registerShapes(pointCache, c1);
            registerShapes(pointCache, c2);
            registerShapes(pointCache, c3);
            registerShapes(pointCache, c4);
            registerShapes(pointCache, c5);
            registerShapes(pointCache, c6);
            registerShapes(pointCache, c7);
            registerShapes(pointCache, c8);

            // Seven calls pair figures that share a point, linking all eight as a tree around c1
            // and c3 rather than a ring.
            repo.connectFigures(c6, c4);
            repo.connectFigures(c4, c2);
            repo.connectFigures(c2, c1);
            repo.connectFigures(c1, c3);
            repo.connectFigures(c3, c8);
            repo.connectFigures(c3, c5);
            repo.connectFigures(c5, c7);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }

    private static void buildCurve(Viewport vp, Frame frame, SparseArray<ControlPoint> pointCache) {
        GameRepository repo = GameRepositoryHolder.getInstance();
        try {
            // Fixed local points with no Viewport conversion: p2 sits 5 units above the midpoint
            // of p1 and p3.
            PointF p1 = new PointF(40, 30);
            PointF p2 = new PointF(45, 25);
            PointF p3 = new PointF(50, 30);
            repo.beginTransaction();
            // The only type 3 figure in this class and the only addFigure call given three
            // IndexedPoints; with one figure there is nothing to connect.
            final Figure s1 = repo.addFigure(frame, 3, Color.BLACK, new IndexedPoint(p1, 3), new IndexedPoint(p2, 9), new IndexedPoint(p3, 9));
            registerShapes(pointCache, s1);
            repo.commitTransaction();
        } finally {
            repo.finishTransaction();
        }
    }


    /**
     * No setter exists in this class, so this returns the value given to the constructor.
     */
    public String getName() {
        return name;
    }
}
