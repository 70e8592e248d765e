/*
 * Stores stick-figure animations in a local SQLite file and rebuilds them as Sequence, Frame,
 * Figure and ControlPoint objects. A sequence row owns frames, ordered by position, and figures
 * (animation_object rows). Each frame holds per-figure anchor points with x, y, index and flags,
 * per-figure colors in animation_object_detail, and directed point-to-point rows in
 * anchor_connection. The write methods insert rows and build the matching in-memory objects, while
 * getFrameAtPosition reads a frame's points, groups them into figures through loadAnimationObjects
 * and then attaches connections. Sequence ids 1 to 9999 hold animations and ids from 10000 up hold
 * custom figures, both in one table. A single writable handle, opened in the constructor, serves
 * every call, and callers can group calls with beginTransaction, commitTransaction and
 * finishTransaction.
 */
package com.mitatix.stickfighter.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import com.mitatix.stickfighter.activities.HomeScreenActivity;
import com.mitatix.stickfighter.figures.ConnectionRef;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.FigureFactory;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements GameRepository on top of SQLiteOpenHelper, so schema creation and upgrades run when
 * the handle is first opened.
 */
public class StickFighterDatabase extends SQLiteOpenHelper implements GameRepository {

    /**
     * Directory under which the database file lives, built from the package name of
     * HomeScreenActivity rather than from a Context.
     */
    private static final String dataPathPrefix = "/data/data/" + HomeScreenActivity.class.getPackage().getName() + "/";

    /**
     * The one handle used by every query and write below; it stays open until close().
     */
    private SQLiteDatabase database;

    /**
     * Opens the file "StickFighter" at schema version 4. Calling getWritableDatabase here runs
     * onCreate or onUpgrade right away, so the object is ready for queries as soon as it is
     * constructed.
     */
    protected StickFighterDatabase(Context applicationContext) {
        super(applicationContext,  dataPathPrefix + "StickFighter",null,4);
        database = getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The base tables use TEXT and NUMERIC columns with an INTEGER _id primary key, so _id is
        // SQLite's rowid and insert() returns it.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'sequence' (\n" +
                "\t'height_width_ratio'\tNUMERIC,\n" +
                "\t'name'\tTEXT,\n" +
                "\t'_id'\tINTEGER,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'frame' (\n" +
                "\t'position'\tNUMERIC,\n" +
                "\t'sequence_id'\tNUMERIC,\n" +
                "\t'_id'\tINTEGER,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'animation_object_type' (\n" +
                "\t'name'\tTEXT,\n" +
                "\t'_id'\tINTEGER,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'animation_object' (\n" +
                "\t'sequence_id'\tNUMERIC,\n" +
                "\t'animation_object_type_id'\tNUMERIC,\n" +
                "\t'_id'\tINTEGER,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'anchor_point' (\n" +
                "\t'anchor_point_type'\tNUMERIC,\n" +
                "\t'selectable'\tNUMERIC,\n" +
                "\t'index_number'\tNUMERIC,\n" +
                "\t'frame_id'\tNUMERIC,\n" +
                "\t'animation_object_id'\tNUMERIC,\n" +
                "\t'_id'\tINTEGER,\n" +
                "\t'x'\tNUMERIC,\n" +
                "\t'y'\tNUMERIC,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'anchor_connection' (\n" +
                "\t'_id'\tINTEGER,\n" +
                "\t'anchor_point_id'\tNUMERIC,\n" +
                "\t'connected_anchor_point_id'\tNUMERIC,\n" +
                "\tPRIMARY KEY(_id)\n" +
                ");");
        // The later schema additions run through execQuietly. An ALTER that adds a column which
        // already exists throws, and swallowing that lets onCreate run against a file whose tables
        // are already present.
        execQuietly(sqLiteDatabase, "ALTER TABLE sequence ADD COLUMN background_image_path TEXT");
        execQuietly(sqLiteDatabase, "ALTER TABLE sequence ADD COLUMN background_color INTEGER");
        // One row per figure per frame holds the figure's color in that frame. setFigureColor and
        // loadAnimationObjects read and write it.
        execQuietly(sqLiteDatabase, "CREATE TABLE IF NOT EXISTS animation_object_detail (_id integer primary key autoincrement, animation_object_id integer, frame_id integer, argb_color integer)");
        execQuietly(sqLiteDatabase, "CREATE TABLE IF NOT EXISTS figure_definition (_id integer primary key autoincrement, name text)");
        execQuietly(sqLiteDatabase, "CREATE TABLE IF NOT EXISTS figure_definition_part (_id integer primary key autoincrement, animation_object_id integer, figure_definition_id integer)");
        // These indexes back the lookups by anchor_point_id, frame_id, sequence_id and
        // animation_object_id used in getFrameAtPosition, loadAnimationObjects and the delete
        // methods.
        execQuietly(sqLiteDatabase, "CREATE INDEX IF NOT EXISTS anchor_connection_anchor_point_id ON anchor_connection(anchor_point_id)");
        execQuietly(sqLiteDatabase, "CREATE INDEX IF NOT EXISTS anchor_point_animation_object_id ON anchor_point(frame_id)");
        execQuietly(sqLiteDatabase, "CREATE INDEX IF NOT EXISTS animation_object_sequence_id ON animation_object(sequence_id)");
        execQuietly(sqLiteDatabase, "CREATE INDEX IF NOT EXISTS animation_object_detail_id ON animation_object_detail(animation_object_id)");
    }

    /**
     * Runs one statement and discards any exception it throws, so one failing statement does not
     * stop the ones after it.
     */
    private void execQuietly(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the schema steps for each old version through plain execSQL, so a failing statement
     * here propagates, except for the index block, whose errors are only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Files older than version 2 get the background columns on sequence and the three figure
        // tables.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("ALTER TABLE sequence ADD COLUMN background_image_path TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE sequence ADD COLUMN background_color INTEGER");
            sqLiteDatabase.execSQL("CREATE TABLE animation_object_detail (_id integer primary key autoincrement, animation_object_id integer, frame_id integer, argb_color integer)");
            sqLiteDatabase.execSQL("CREATE TABLE figure_definition (_id integer primary key autoincrement, name text)");
            sqLiteDatabase.execSQL("CREATE TABLE figure_definition_part (_id integer primary key autoincrement, animation_object_id integer, figure_definition_id integer)");
        } else if (oldVersion < 3) {
            // Index creation is wrapped so an existing index is logged rather than aborting the
            // upgrade.
            try {
            sqLiteDatabase.execSQL("CREATE INDEX anchor_connection_anchor_point_id ON anchor_connection(anchor_point_id)");
            sqLiteDatabase.execSQL("CREATE INDEX anchor_point_animation_object_id ON anchor_point(frame_id)");
            sqLiteDatabase.execSQL("CREATE INDEX animation_object_sequence_id ON animation_object(sequence_id)");
            sqLiteDatabase.execSQL("CREATE INDEX animation_object_detail_id ON animation_object_detail(animation_object_id)");
            } catch (Exception e) {
                Log.e("DATABASE", e.getMessage());
            }
        }
    }

    /**
     * Maps a sequence row to a Sequence by looking up columns by name. The cursor must include
     * _id, name, height_width_ratio and background_color and must already sit on a row.
     */
    private Sequence readSequence(Cursor cursor) {
        int idx = cursor.getColumnIndex("_id");
        int nidx = cursor.getColumnIndex("name");
        int widx = cursor.getColumnIndex("height_width_ratio");
        int cidx = cursor.getColumnIndex("background_color");
        Sequence record = new Sequence(cursor.getInt(idx), cursor.getString(nidx), cursor.getFloat(widx), cursor.getInt(cidx));
        return record;
    }

    /**
     * Builds one Figure per animation object id, each with an empty joint list, for the given
     * frame, keyed by the figure id. A null or empty set returns an empty map without querying.
     */
    private HashMap loadAnimationObjects(Set<Integer> animationObjectIds, long frameId) {
        HashMap animationObjects;
        if (animationObjectIds == null || animationObjectIds.isEmpty()) {
            animationObjects = new HashMap();
        } else {
            // The initial capacity assumes single-digit ids, for example 3 ids give 5 characters
            // for "a,b,c"; larger ids just make the builder grow.
            StringBuilder builder = new StringBuilder(animationObjectIds.size() * 2 - 1);
            for (Integer animationObjectId : animationObjectIds) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(animationObjectId);
            }
            // The LEFT JOIN keeps a figure even when it has no detail row for this frame, in which
            // case argb_color comes back null.
            String query = "SELECT a._id _id, a.animation_object_type_id animation_object_type_id, c.argb_color argb_color FROM animation_object a LEFT JOIN animation_object_detail c ON a._id = c.animation_object_id AND c.frame_id = "
                    + frameId + " WHERE a._id IN (" + builder.toString() + ")";
            Cursor aoCursor = database.rawQuery(query, null);
            int aoIdIdx = aoCursor.getColumnIndex("_id");
            int typeIdIdx = aoCursor.getColumnIndex("animation_object_type_id");
            int aoColorIdx = aoCursor.getColumnIndex("argb_color");
            animationObjects = new HashMap();
            while (aoCursor.moveToNext()) {
                int aoId = aoCursor.getInt(aoIdIdx);
                // A null color reads as 0 through getInt and is replaced with opaque black; a
                // stored color of exactly 0 is treated the same way.
                int aoColor = aoCursor.getInt(aoColorIdx);
                if (aoColor == 0) {
                    aoColor = 0xFF000000;
                }
                ArrayList<ControlPoint> controlPoints = new ArrayList();
                Figure animationObject = FigureFactory.create(aoCursor.getInt(typeIdIdx), aoId, frameId, controlPoints, aoColor);
                animationObjects.put(animationObject.id, animationObject);
            }
            aoCursor.close();
        }
        return animationObjects;
    }

    /**
     * Writes a joint's current x and y. The row is matched by frame, index number and figure id,
     * not by the point's own _id, so index numbers must be unique within a figure in a frame.
     */
    private void updateAnchorPosition(ControlPoint point, long frameId, long animationObjectId) {
        ContentValues dbvalues = new ContentValues();
        dbvalues.put("x", point.getX());
        dbvalues.put("y", point.getY());
        String[] args = new String[]{String.valueOf(frameId), String.valueOf(point.index), String.valueOf(animationObjectId)};
        database.update("anchor_point", dbvalues, "frame_id = ? AND index_number = ? AND animation_object_id = ?", args);
    }

    /**
     * Persists a figure's color for this frame (update or insert) and then the position of each of
     * its joints; flags and connections are not written here.
     */
    private void saveAnimationObject(Figure animationObject, long frameId) {
        setFigureColor(animationObject.id, frameId, animationObject.getColor());
        ArrayList<ControlPoint> controlPoints = animationObject.getJoints();
        for (ControlPoint joint : controlPoints) {
            updateAnchorPosition(joint, frameId, animationObject.id);
        }
    }

    /**
     * Maps a frame row to a Frame in the constructor order id, position, sequence id; the cursor
     * must already sit on a row.
     */
    private Frame readFrame(Cursor cursor) {
        int idx = cursor.getColumnIndex("_id");
        int pidx = cursor.getColumnIndex("position");
        int sidx = cursor.getColumnIndex("sequence_id");

        Frame frame = new Frame(cursor.getInt(idx), cursor.getInt(pidx), cursor.getInt(sidx));
        return frame;
    }

    /**
     * Inserts one anchor point and returns a ControlPoint carrying the new row id. If insert
     * fails, SQLiteDatabase returns -1 and that becomes the id.
     */
    @Override
    public ControlPoint addControlPoint(int animationObject, long frameId, PointF spriteVector, int index, int anchorFlags) {
        android.content.ContentValues dbvalues = new android.content.ContentValues();
        dbvalues.put("animation_object_id", animationObject);
        dbvalues.put("frame_id", frameId);
        dbvalues.put("index_number", index);
        dbvalues.put("x", spriteVector.x);
        dbvalues.put("y", spriteVector.y);
        // The flags are split across two columns: bit 1 goes to selectable and bits 2, 4 and 8 go
        // to anchor_point_type. For example, flags 13 store selectable 1 and type 12, and
        // getFrameAtPosition ORs them back to 13. Higher bits are not stored, although the
        // returned ControlPoint keeps the full value.
        dbvalues.put("selectable", anchorFlags & 1);
        dbvalues.put("anchor_point_type", anchorFlags & 4 | anchorFlags & 2 | anchorFlags & 8);
        long id = this.database.insert("anchor_point", "x", dbvalues);
        return new ControlPoint(id, index, spriteVector.x, spriteVector.y, anchorFlags);
    }

    /**
     * Copies a figure's joints into another frame under the same figure id, since figure rows
     * belong to the sequence and points belong to a frame. For each joint it fills
     * oldPointsToNewPoints keyed by the new point and animationObjectIds from the old point id to
     * the new one, which duplicateFrame uses to rebuild connections. Connections are not copied
     * here.
     */
    public Figure copyAnimationObject(Figure oldAnimationObject, long frameId, HashMap oldPointsToNewPoints, SparseArray animationObjectIds) {
        ArrayList<ControlPoint> oldSprites = oldAnimationObject.getJoints();
        ArrayList<ControlPoint> newSprites = new ArrayList<ControlPoint>();
        for (int j = 0; j < oldSprites.size(); j++) {
            ControlPoint oldSprite = oldSprites.get(j);
            ControlPoint newSprite = addControlPoint(oldAnimationObject.id, frameId, new PointF(oldSprite.getX(), oldSprite.getY()), oldSprite.index, oldSprite.flags);
            oldPointsToNewPoints.put(newSprite, oldSprite);
            animationObjectIds.put(oldSprite.id, newSprite.id);
            newSprites.add(newSprite);
        }
        Figure animationObject = FigureFactory.create(oldAnimationObject.typeId, oldAnimationObject.id, frameId, newSprites, oldAnimationObject.getColor());
        // Writes the color for the target frame so loadAnimationObjects finds a detail row there.
        setFigureColor(oldAnimationObject.id, frameId, oldAnimationObject.getColor());
        return animationObject;
    }

    /**
     * Inserts a figure row for the frame's sequence, then one anchor point per IndexedPoint, and
     * adds the resulting Figure to the frame.
     */
    @Override
    public Figure addFigure(Frame frame, int type, int color, IndexedPoint... indexedPoints) {
        android.content.ContentValues dbvalues = new android.content.ContentValues();
        dbvalues.put("sequence_id", frame.sequenceId);
        dbvalues.put("animation_object_type_id", type);
        int animationObjectId = (int) database.insert("animation_object", "animation_object_type_id", dbvalues);
        ArrayList<ControlPoint> strokePoints = new ArrayList<ControlPoint>();
        for (int i = 0; i < indexedPoints.length; i++) {
            PointF point = indexedPoints[i].position;
            // The array position becomes the point's index number, and the IndexedPoint's index
            // field is passed as the flags argument.
            ControlPoint cp = addControlPoint(animationObjectId, frame.frameId, point, i, indexedPoints[i].index);
            strokePoints.add(cp);
        }
        Figure animationObject = FigureFactory.create(type, animationObjectId, frame.frameId, strokePoints, color);
        frame.addStroke(animationObject);
        return animationObject;
    }

    /**
     * Inserts a frame row at the given position without moving other frames, and returns a Frame
     * built from the new row id.
     */
    @Override
    public Frame addFrame(int sequenceId, int position) {
        android.content.ContentValues dbvalues = new android.content.ContentValues();
        dbvalues.put("sequence_id", sequenceId);
        dbvalues.put("position", position);
        int frameId = (int) database.insert("frame", "position", dbvalues);
        return new Frame(frameId, position, sequenceId);
    }

    /**
     * Returns the sequence with that id, or null when no row matches.
     */
    @Override
    public Sequence getSequenceById(long id) {
        Sequence sequence = null;
        String[] params = new String[]{String.valueOf(id)};
        String query = "SELECT _id, name, height_width_ratio, background_image_path, background_color FROM sequence WHERE _id = ?";
        Cursor sequenceCursor = database.rawQuery(query, params);
        if (sequenceCursor.moveToFirst()) {
            sequence = readSequence(sequenceCursor);
        }
        sequenceCursor.close();
        return sequence;
    }

    /**
     * Creates an animation sequence with the background color -1.
     */
    @Override
    public Sequence createSequence(String name, float heightWidthRatio) {
        return createSequence(name, heightWidthRatio, -1);
    }

    @Override
    public Sequence createSequence(String name, float heightWidthRatio, int color) {
        // Picks the next id inside the animation block instead of relying on autoincrement. For
        // example, with an empty table maxIdInRange returns 1, so the first id is 2; with ids 1 to
        // 5 present the next id is 6.
        long id = maxIdInRange(1, 9999) + 1;
        android.content.ContentValues params = new android.content.ContentValues();
        params.put("_id", id);
        params.put("name", name);
        params.put("height_width_ratio", heightWidthRatio);
        params.put("background_color", color);
        // The returned rowid equals the explicit _id, since _id is the integer primary key.
        int sequenceId = (int) database.insert("sequence", "name", params);
        Sequence sequence = new Sequence(sequenceId, name, heightWidthRatio, color);
        return sequence;
    }

    @Override
    public ArrayList loadSequences() {
        // Lists only the 1..9999 block, highest id first. getCustomFigures lists the ids from
        // 10000 up.
        String query = "SELECT _id, name, height_width_ratio, background_image_path, background_color FROM sequence WHERE _id < 10000 ORDER BY _id DESC";
        Cursor sequenceCursor = database.rawQuery(query, null);
        ArrayList records = new ArrayList();
        while (sequenceCursor.moveToNext()) {
            records.add(readSequence(sequenceCursor));
        }
        sequenceCursor.close();
        return records;
    }

    /**
     * Upserts the color of one figure in one frame. It first updates an existing detail row, and
     * only if no row matched does it insert one, reusing the same values with the two keys added.
     */
    @Override
    public void setFigureColor(int animationObjectId, long frameId, int color) {
        String[] vals = new String[]{String.valueOf(animationObjectId), String.valueOf(frameId)};
        ContentValues values = new ContentValues();
        values.put("argb_color", color);
        int updated = database.update("animation_object_detail", values, "animation_object_id = ? AND frame_id = ?", vals);
        if (updated == 0) {
            values.put("animation_object_id", animationObjectId);
            values.put("frame_id", frameId);
            database.insert("animation_object_detail", "frame_id", values);
        }
    }

    /**
     * Sets background_color on the sequence row whose _id equals the value passed in.
     */
    @Override
    public void setBackgroundColor(long frameId, int color) {
        ContentValues cv = new ContentValues();
        cv.put("background_color", color);
        database.update("sequence", cv, "_id = ?", new String[]{String.valueOf(frameId)});
    }

    /**
     * Links two points in both directions. It stores one directed row per side and adds the
     * matching ConnectionRef to each in-memory point, mirroring how getFrameAtPosition reads one
     * reference per row.
     */
    @Override
    public void connectControlPoints(ControlPoint cp1, ControlPoint cp2) {
        ContentValues values = new ContentValues();
        values.put("anchor_point_id", cp1.id);
        values.put("connected_anchor_point_id", cp2.id);
        database.insert("anchor_connection", "connected_anchor_point_id", values);
        cp1.addConnection(new ConnectionRef(cp2.id));
        values = new ContentValues();
        values.put("anchor_point_id", cp2.id);
        values.put("connected_anchor_point_id", cp1.id);
        database.insert("anchor_connection", "connected_anchor_point_id", values);
        cp2.addConnection(new ConnectionRef(cp1.id));
    }

    /**
     * Connects two figures at the first pair of joints with exactly equal coordinates, checked in
     * joint order, and stops there. When no coordinates match, nothing is connected.
     */
    @Override
    public void connectFigures(Figure sourceAnimationObject, Figure targetAnimationObject) {
        ArrayList<ControlPoint> sourceSprites = sourceAnimationObject.getJoints();
        ArrayList<ControlPoint> targetSprites = targetAnimationObject.getJoints();
        for (ControlPoint sourceSprite : sourceSprites) {
            for (ControlPoint targetSprite : targetSprites) {
                if (sourceSprite.getX() == targetSprite.getX() && sourceSprite.getY() == targetSprite.getY()) {
                    connectControlPoints(sourceSprite, targetSprite);
                    return;
                }
            }
        }
    }

    /**
     * Writes the frame row and every figure's colors and joint positions in one transaction. Any
     * exception skips setTransactionSuccessful, so endTransaction rolls all of it back.
     */
    @Override
    public void updateFrame(Frame frame) {
        ContentValues values = new ContentValues();
        values.put("sequence_id", frame.sequenceId);
        values.put("position", frame.getPosition());
        try {
            database.beginTransaction();
            database.update("frame", values, "_id = ?", new String[]{String.valueOf(frame.frameId)});
            ArrayList<Figure> animationStrokes = frame.getStrokes();
            for (Figure animationObject : animationStrokes) {
                saveAnimationObject(animationObject, frame.frameId);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes each joint of the figure together with every connection row that names it on either
     * side. The figure row and its color rows remain.
     */
    @Override
    public void deleteControlPoints(Frame frame, Figure source) {
        ArrayList<ControlPoint> sprites = source.getJoints();
        for (ControlPoint sprite : sprites) {
            String[] params = new String[]{String.valueOf(sprite.id)};
            database.delete("anchor_point", "_id = ?", params);
            database.delete("anchor_connection", "anchor_point_id = ? OR connected_anchor_point_id = ?", new String[]{String.valueOf(sprite.id), String.valueOf(sprite.id)});
        }
    }

    /**
     * Removes only the sequence row; frames, points and figures are deleted by other methods.
     */
    @Override
    public void deleteSequence(Sequence record) {
        database.delete("sequence", "_id = ?", new String[]{String.valueOf(record.getId())});
    }

    @Override
    public int getFrameCount(long sequenceId) {
        // count(*) always yields one row, so the 0 fallback covers only an empty cursor.
        Cursor countCursor = database.rawQuery("SELECT count(*) framecount FROM frame WHERE sequence_id = ?", new String[]{String.valueOf(sequenceId)});
        int numberOfRecords = countCursor.moveToFirst() ? countCursor.getInt(countCursor.getColumnIndex("framecount")) : 0;
        countCursor.close();
        return numberOfRecords;
    }

    /**
     * Stores one directed connection and returns the reference without attaching it to any point;
     * the caller adds it.
     */
    @Override
    public ConnectionRef connectPoints(int pointId, int connectedPointId) {
        ContentValues values = new ContentValues();
        values.put("anchor_point_id", pointId);
        values.put("connected_anchor_point_id", connectedPointId);
        database.insert("anchor_connection", "connected_anchor_point_id", values);
        return new ConnectionRef(connectedPointId);
    }

    @Override
    public Frame getFrameAtPosition(long sequenceId, int position) {
        Frame frame = null;
        String query = "SELECT _id, position, sequence_id FROM frame WHERE sequence_id = ? AND position = ?";
        String[] vals = new String[]{String.valueOf(sequenceId), String.valueOf(position)};
        Cursor frameCursor = database.rawQuery(query, vals);
        if (frameCursor.moveToNext()) {
            frame = readFrame(frameCursor);
        }
        frameCursor.close();
        if (frame != null) {
            // Collects the distinct figure ids seen among the points, so loadAnimationObjects
            // queries each figure once.
            Set<Integer> animationObjectSet = new HashSet<Integer>();
            Cursor spriteCursor = database.rawQuery("SELECT a.* FROM anchor_point a WHERE a.frame_id = ?", new String[]{String.valueOf(frame.frameId)});
            int idIdx = spriteCursor.getColumnIndex("_id");
            int idxIdx = spriteCursor.getColumnIndex("index_number");
            int xIdx = spriteCursor.getColumnIndex("x");
            int yIdx = spriteCursor.getColumnIndex("y");
            // selectable and anchor_point_type are ORed back into one flags value, reversing the
            // split made in addControlPoint.
            int anchorTypeIdx = spriteCursor.getColumnIndex("selectable");
            int depthIndicatorIdx = spriteCursor.getColumnIndex("anchor_point_type");
            int aoIdIdx = spriteCursor.getColumnIndex("animation_object_id");
            HashMap<Integer, ControlPoint> controlPointsMap = new HashMap<Integer, ControlPoint>();
            // A LinkedHashMap keeps the points in cursor order, so joints are added to their
            // figures in the order the rows were read.
            HashMap<Integer, Integer> controlPointAnimationObjectMap = new LinkedHashMap<Integer, Integer>();
            while (spriteCursor.moveToNext()) {
                int pointId = spriteCursor.getInt(idIdx);
                int pointAoId = spriteCursor.getInt(aoIdIdx);
                ControlPoint sprite = new ControlPoint(pointId, spriteCursor.getInt(idxIdx), spriteCursor.getFloat(xIdx), spriteCursor.getFloat(yIdx),
                        spriteCursor.getInt(anchorTypeIdx) | spriteCursor.getInt(depthIndicatorIdx));

                controlPointAnimationObjectMap.put(pointId, pointAoId);

                animationObjectSet.add(pointAoId);
                controlPointsMap.put(sprite.id, sprite);
            }
            spriteCursor.close();
            HashMap animationObjects = loadAnimationObjects(animationObjectSet, frame.frameId);
            // Each point is appended to the figure it belongs to, looked up by figure id in the
            // map returned by loadAnimationObjects.
            for (Map.Entry<Integer, Integer> entry : controlPointAnimationObjectMap.entrySet()) {
                Figure animationObject = (Figure) animationObjects.get(entry.getValue());
                animationObjects.put(entry.getValue(), animationObject);
                animationObject.addJoint(controlPointsMap.get(entry.getKey()));
            }
            // Figures are added to the frame in HashMap iteration order, skipping any figure
            // without joints.
            for (Object animationObjectObj : animationObjects.values()) {
                Figure animationObject = (Figure) animationObjectObj;
                if (!animationObject.getJoints().isEmpty()) {
                    frame.addStroke(animationObject);
                }
            }
            // The join limits the connection rows to those whose source point belongs to this
            // frame; each row adds one reference to that source point.
            Cursor connectionCursor = database.rawQuery("SELECT a.* FROM anchor_connection a INNER JOIN anchor_point b ON a.anchor_point_id = b._id WHERE b.frame_id = ?", new String[]{String.valueOf(frame.frameId)});
            int secondConnectionIdx = connectionCursor.getColumnIndex("connected_anchor_point_id");
            int firstConnectionIdx = connectionCursor.getColumnIndex("anchor_point_id");
            while (connectionCursor.moveToNext()) {
                ConnectionRef connection = new ConnectionRef(connectionCursor.getInt(secondConnectionIdx));
                ControlPoint sprite = controlPointsMap.get(connectionCursor.getInt(firstConnectionIdx));
                sprite.addConnection(connection);
            }
            connectionCursor.close();
        }
        return frame;
    }

    /**
     * Copies a frame and all its figures into a new frame at the next position. Positions of later
     * frames are not changed here; incrementFramePositions shifts them.
     */
    @Override
    public Frame duplicateFrame(Frame frame) {
        Frame newFrame = addFrame(frame.sequenceId, frame.getPosition() + 1);
        ArrayList<Figure> animationObjects = frame.getStrokes();
        HashMap oldPointsToNewPoints = new HashMap();
        SparseArray animationObjectIds = new SparseArray();
        ArrayList<Figure> animationObjectsToConnect = new ArrayList<Figure>();
        // The copy runs in two passes. The first creates every new point so that each old point id
        // has a new id; the second rewires connections, which may point to a joint of a figure
        // copied later. For example, old points 5 and 7 linked both ways and copied as 20 and 21
        // produce rows (20,21) and (21,20).
        try {
            database.beginTransaction();
            for (int i = 0; i < animationObjects.size(); i++) {
                Figure oldAnimationObject = animationObjects.get(i);
                Figure animationObject = copyAnimationObject(oldAnimationObject, newFrame.frameId, oldPointsToNewPoints, animationObjectIds);
                animationObjectsToConnect.add(animationObject);
                newFrame.addStroke(animationObject);
            }
            for (int k = 0; k < animationObjectsToConnect.size(); k++) {
                ArrayList<ControlPoint> newAnimationObjectSprites = animationObjectsToConnect.get(k).getJoints();
                for (int i = 0; i < newAnimationObjectSprites.size(); i++) {
                    ControlPoint newAnimationObjectSprite = newAnimationObjectSprites.get(i);
                    ControlPoint oldAnimationObjectSprite = (ControlPoint) oldPointsToNewPoints.get(newAnimationObjectSprite);
                    ArrayList<ConnectionRef> connectedSprites = oldAnimationObjectSprite.getConnections();
                    for (int j = 0; j < connectedSprites.size(); j++) {
                        ConnectionRef connectedSprite = connectedSprites.get(j);
                        // Maps the old target id to the new one through the table filled by
                        // copyAnimationObject.
                        int newSpriteId = (Integer) animationObjectIds.get(connectedSprite.pointId);
                        newAnimationObjectSprite.addConnection(connectPoints(newAnimationObjectSprite.id, newSpriteId));
                    }
                }
            }
            // The frame row itself is inserted before the transaction starts, so a rollback here
            // leaves that row in place.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return newFrame;
    }

    /**
     * Creates a custom figure in the sequence table, in the block from 10000 up. With no such rows
     * the id is 10001.
     */
    @Override
    public Sequence createCustomFigure(String name, float heightWidthRatio) {
        int id = maxIdInRange(10000, Integer.MAX_VALUE) + 1;
        android.content.ContentValues params = new android.content.ContentValues();
        params.put("name", name);
        params.put("_id", id);
        params.put("height_width_ratio", heightWidthRatio);
        params.put("background_color", -1);
        database.insert("sequence", "name", params);
        Sequence sequence = new Sequence(id, name, heightWidthRatio, -1);
        return sequence;
    }

    /**
     * Returns the largest sequence id in the inclusive range, or lowerBound when the range is
     * empty. max() on no rows yields NULL, which getInt reads as 0, and Math.max then lifts it to
     * lowerBound.
     */
    public int maxIdInRange(int lowerBound, int upperBound) {
        Cursor newIdCursor = database.rawQuery("SELECT max(_id) as MaxId FROM sequence WHERE _id >= ? AND _id <= ?", new String[]{String.valueOf(lowerBound), String.valueOf(upperBound)});
        int newId = newIdCursor.moveToFirst() ? newIdCursor.getInt(0) : 0;
        newIdCursor.close();
        return Math.max(newId, lowerBound);
    }

    /**
     * Lists the custom-figure block, ids from 10000 up, highest first.
     */
    @Override
    public ArrayList getCustomFigures() {
        String query = "SELECT _id, name, height_width_ratio, background_image_path, background_color FROM sequence WHERE _id > 9999 ORDER BY _id DESC";
        Cursor sequenceCursor = database.rawQuery(query, null);
        ArrayList records = new ArrayList();
        while (sequenceCursor.moveToNext()) {
            records.add(readSequence(sequenceCursor));
        }
        sequenceCursor.close();
        return records;
    }

    /**
     * Deletes a sequence's figure colors and figure rows. The detail rows go first because their
     * subquery selects through the animation_object rows removed next.
     */
    @Override
    public void deleteFiguresOfSequence(Sequence sequence) {
        String[] param = new String[]{String.valueOf(sequence.getId())};
        database.execSQL("DELETE FROM animation_object_detail WHERE animation_object_id IN (SELECT _id FROM animation_object WHERE sequence_id = ?)", param);
        database.execSQL("DELETE FROM animation_object WHERE sequence_id = ?", param);
    }

    /**
     * Starts a caller-controlled transaction. Callers follow it with commitTransaction to mark
     * success and then finishTransaction, which commits or, without the mark, rolls back.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Rewrites a point's flags with the same column split as addControlPoint; x, y and index are
     * left unchanged.
     */
    @Override
    public void setControlPointFlags(int anchorPointId, int anchorPointType) {
        String[] strSpriteId = new String[]{String.valueOf(anchorPointId)};
        ContentValues values = new ContentValues();
        values.put("selectable", anchorPointType & 1);
        values.put("anchor_point_type", anchorPointType & 4 | anchorPointType & 2 | anchorPointType & 8);
        database.update("anchor_point", values, "_id = ?", strSpriteId);
    }

    /**
     * Moves every frame of the sequence at or after the position down by one to open a slot. For
     * example, positions 0, 1, 2 with position 1 become 0, 2, 3.
     */
    @Override
    public void incrementFramePositions(long sequenceId, int position) {
        database.execSQL(String.format("UPDATE frame SET position = position + 1 WHERE sequence_id = %s AND position >= %s", sequenceId, position));
    }

    /**
     * Deletes a frame with its points and outgoing connections, then closes the gap. Connections
     * go first because their subquery needs the frame's anchor_point rows. For example, deleting
     * position 1 of 0 to 3 shifts 2 and 3 down to 1 and 2.
     */
    @Override
    public void deleteFrame(Frame frame) {
        database.delete("anchor_connection", "anchor_point_id IN (SELECT _id FROM anchor_point WHERE frame_id = ?)", new String[]{String.valueOf(frame.frameId)});
        database.delete("anchor_point", "frame_id = ?", new String[]{String.valueOf(frame.frameId)});
        database.delete("frame", "_id = ?", new String[]{String.valueOf(frame.frameId)});
        database.execSQL("UPDATE frame SET position = position - 1 WHERE position > " + frame.getPosition() + " AND sequence_id = " + frame.sequenceId);
    }

    /**
     * Closes the shared handle and then the helper, but only while the handle is open, so a second
     * call does nothing.
     */
    @Override
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
            super.close();
        }
    }

    /**
     * Marks the current transaction as successful; the commit happens in finishTransaction.
     */
    @Override
    public void commitTransaction() {
        database.setTransactionSuccessful();
    }

    /**
     * Ends the current transaction, committing it if commitTransaction was called and rolling it
     * back otherwise.
     */
    @Override
    public void finishTransaction() {
        database.endTransaction();
    }
}
