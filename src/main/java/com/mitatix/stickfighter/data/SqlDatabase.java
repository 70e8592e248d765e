/*
 * Stores stick-figure animations in SQLite through an SQLiteOpenHelper that opens one writable
 * database at construction and uses it for every call. The sequence table holds both animations
 * (ids 1 to 9999) and custom figures (ids 10000 and up). Frames belong to a sequence by position,
 * and animation objects belong to a sequence. Anchor points and per-frame colour rows are keyed by
 * frame, so one object spans many frames. Reads rebuild a Frame in memory from frame, object,
 * point and connection rows; writes insert rows and return matching model objects, or push
 * in-memory state back by frame and index. Callers can group writes with beginTransaction,
 * commitTransaction and finishTransaction, called in that order.
 */
package com.mitatix.stickfighter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import com.mitatix.stickfighter.activities.HomeScreenActivity;
import com.mitatix.stickfighter.model.AnchorConnection;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnchorPointStub;
import com.mitatix.stickfighter.model.AnimationObject;
import com.mitatix.stickfighter.model.AnimationObjectFactory;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

import java.util.ArrayList;
import java.util.HashMap;

public class SqlDatabase extends SQLiteOpenHelper implements LocalDatabase {
    /**
     * Passing an absolute path as the helper's name puts the file directly under the app's data
     * directory, named after the package of HomeScreenActivity, rather than in the default
     * databases folder.
     */
    private final static String DATABASE_PATH = "/data/data/"
            + HomeScreenActivity.class.getPackage().getName() + "/";
    /**
     * Raising this number makes the helper call onUpgrade with the file's stored version, so a
     * matching branch must be added there.
     */
    private static final int CURRENT_DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "StickFighter";

    /**
     * SQL text built once from the Table and Column names; each '?' is bound, in order, from the
     * argument array passed to rawQuery, update or delete.
     */
    private static class QueryTemplate {
	private static final String SELECT_SEQUENCE_BY_ID = "SELECT " + Column._ID
		+ ", " + Column.NAME + ", " + Column.HEIGHT_WIDTH_RATIO
		+ ", " + Column.BACKGROUND_IMAGE_PATH + ", "
		+ Column.BACKGROUND_COLOR + " FROM " + Table.SEQUENCE
		+ " WHERE " + Column._ID + " = ?";
	/**
	 * Sequences and custom figures share one table and differ only by id range: this query takes
	 * ids below 10000 and the next takes ids above 9999, each newest first because ids are handed
	 * out upward.
	 */
	private static final String SELECT_ALL_SEQUENCES = "SELECT " + Column._ID
		+ ", " + Column.NAME + ", " + Column.HEIGHT_WIDTH_RATIO
		+ ", " + Column.BACKGROUND_IMAGE_PATH + ", "
		+ Column.BACKGROUND_COLOR + " FROM " + Table.SEQUENCE
		+ " WHERE " + Column._ID + " < 10000"
		+ " ORDER BY " + Column._ID + " DESC";
	private static final String SELECT_ALL_FIGURE_DEFINITIONS = "SELECT "
		+ Column._ID + ", " + Column.NAME + ", " + Column.HEIGHT_WIDTH_RATIO
		+ ", " + Column.BACKGROUND_IMAGE_PATH + ", "
		+ Column.BACKGROUND_COLOR + " FROM " + Table.SEQUENCE
		+ " WHERE " + Column._ID + " > 9999"
		+ " ORDER BY " + Column._ID + " DESC";
	private static final String SELECT_FRAME_BY_ID = "SELECT " + Column._ID
		+ ", " + Column.POSITION + ", " + Column.SEQUENCE_ID + " FROM "
		+ Table.FRAME + " WHERE " + Column._ID + " = ?";
	private static final String SELECT_FRAME_FOR_SEQUENCE_AT_POSITION = "SELECT "
		+ Column._ID
		+ ", "
		+ Column.POSITION
		+ ", "
		+ Column.SEQUENCE_ID
		+ " FROM "
		+ Table.FRAME
		+ " WHERE "
		+ Column.SEQUENCE_ID + " = ? AND " + Column.POSITION + " = ?";
	private static final String SELECT_FRAMES_FOR_SEQUENCE = "SELECT "
		+ Column._ID
		+ ", "
		+ Column.POSITION
		+ ", "
		+ Column.SEQUENCE_ID
		+ " FROM "
		+ Table.FRAME
		+ " WHERE "
		+ Column.SEQUENCE_ID
		+ " = ?" + " ORDER BY " + Column.POSITION;
	/**
	 * DISTINCT is needed because the inner join to anchor_point yields one row per point;
	 * collapsing the rows gives one row per object that has a point in the frame. The left join
	 * keeps objects that have no animation_object_detail row for that frame, leaving argb_color
	 * NULL.
	 */
	private static final String SELECT_ANIMATION_OBJECTS_FOR_FRAME = "SELECT DISTINCT a."
		+ Column._ID
		+ " _id, a."
		+ Column.ANIMATION_OBJECT_TYPE_ID
		+ " animation_object_type_id, c."
		+ Column.ARGB_COLOR
		+ " argb_color FROM "
		+ Table.ANIMATION_OBJECT
		+ " a INNER JOIN "
		+ Table.ANCHOR_POINT
		+ " b"
		+ " ON a."
		+ Column._ID
		+ " = b."
		+ Column.ANIMATION_OBJECT_ID
		+ " LEFT JOIN "
		+ Table.ANIMATION_OBJECT_DETAIL
		+ " c ON a."
		+ Column._ID
		+ " = c."
		+ Column.ANIMATION_OBJECT_ID
		+ " AND b."
		+ Column.FRAME_ID
		+ " = c."
		+ Column.FRAME_ID
		+ " WHERE b."
		+ Column.FRAME_ID
		+ " = ?";
	private static final String SELECT_ANCHOR_POINTS_FOR_ANIMATION_OBJECT = "SELECT "
		+ Column._ID
		+ ", "
		+ Column.X
		+ ", "
		+ Column.Y
		+ ", "
		+ Column.INDEX_NUMBER
		+ ", "
		+ Column.SELECTABLE
		+ ", "
		+ Column.ANCHOR_POINT_TYPE
		+ " FROM "
		+ Table.ANCHOR_POINT
		+ " WHERE "
		+ Column.ANIMATION_OBJECT_ID + " = ? and " + Column.FRAME_ID + " = ?";
	private static final String SELECT_ANCHOR_CONNECTIONS_FOR_ANCHOR_POINT = "SELECT "
		+ Column._ID
		+ ", "
		+ Column.ANCHOR_POINT_ID
		+ ", "
		+ Column.CONNECTED_ANCHOR_POINT_ID
		+ " FROM "
		+ Table.ANCHOR_CONNECTION + " WHERE " + Column.ANCHOR_POINT_ID + " = ?";
	/**
	 * Matches a point by frame, index and object instead of by _id, so saveAnchorPoint can update
	 * a row without knowing its id.
	 */
	private static final String WHERE_FRAME_ID_AND_INDEX_NUMBER_AND_ANIMATION_OBJECT_ID = "frame_id = ? AND index_number = ? AND animation_object_id = ?";

	private static final String WHERE_ID = "_id = ?";
	private static final String WHERE_POSITION_AND_SEQUENCE = "position = ? AND sequence_id = ?";
    }

    /**
     * Table names used by the query templates and by the insert, update and delete calls.
     */
    private static class Table {
	private static final String SEQUENCE = "sequence";
	private static final String FRAME = "frame";
	private static final String ANIMATION_OBJECT = "animation_object";
	private static final String ANIMATION_OBJECT_DETAIL = "animation_object_detail";
	private static final String ANCHOR_POINT = "anchor_point";
	private static final String ANCHOR_CONNECTION = "anchor_connection";
    }

    /**
     * Column names shared across tables; _id is each table's INTEGER PRIMARY KEY, so SQLite
     * assigns it on insert when no value is given.
     */
    private static class Column {
	private static final String _ID = "_id";
	private static final String NAME = "name";
	private static final String HEIGHT_WIDTH_RATIO = "height_width_ratio";
	private static final String POSITION = "position";
	private static final String SEQUENCE_ID = "sequence_id";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String INDEX_NUMBER = "index_number";
	private static final String SELECTABLE = "selectable";
	private static final String ANCHOR_POINT_TYPE = "anchor_point_type";
	private static final String FRAME_ID = "frame_id";
	private static final String ANCHOR_POINT_ID = "anchor_point_id";
	private static final String CONNECTED_ANCHOR_POINT_ID = "connected_anchor_point_id";
	private static final String ANIMATION_OBJECT_TYPE_ID = "animation_object_type_id";
	private static final String ARGB_COLOR = "argb_color";
	private static final String BACKGROUND_IMAGE_PATH = "background_image_path";
	private static final String BACKGROUND_COLOR = "background_color";
	private static final String ANIMATION_OBJECT_ID = "animation_object_id";
    }

    /**
     * Opened by the constructor, used by every query and write, and released by close.
     */
    private SQLiteDatabase mDatabaseInstance;

    /**
     * Calling getWritableDatabase here opens or creates the file at once, so onCreate or onUpgrade
     * runs during construction rather than on the first query.
     */
    protected SqlDatabase(Context context) {
	super(context, DATABASE_PATH + DATABASE_NAME, null,
		CURRENT_DATABASE_VERSION);
	mDatabaseInstance = getWritableDatabase();
    }

    /**
     * Creates the version-1 tables, then adds the later columns, tables and indexes through
     * tryExecSQL. Wrapping them means an ALTER on a column that already exists fails quietly
     * instead of aborting creation. Every statement either uses IF NOT EXISTS or is wrapped, so a
     * file that already has some of these tables still gets the rest.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
	db.execSQL("CREATE TABLE IF NOT EXISTS 'sequence' (\n"
		+ "	'height_width_ratio'	NUMERIC,\n"
		+ "	'name'	TEXT,\n" + "	'_id'	INTEGER,\n"
		+ "	PRIMARY KEY(_id)\n" + ");");
	db.execSQL("CREATE TABLE IF NOT EXISTS 'frame' (\n"
		+ "	'position'	NUMERIC,\n"
		+ "	'sequence_id'	NUMERIC,\n" + "	'_id'	INTEGER,\n"
		+ "	PRIMARY KEY(_id)\n" + ");");
	db.execSQL("CREATE TABLE IF NOT EXISTS 'animation_object_type' (\n"
		+ "	'name'	TEXT,\n" + "	'_id'	INTEGER,\n"
		+ "	PRIMARY KEY(_id)\n" + ");");
	db.execSQL("CREATE TABLE IF NOT EXISTS 'animation_object' (\n"
		+ "	'sequence_id'	NUMERIC,\n"
		+ "	'animation_object_type_id'	NUMERIC,\n"
		+ "	'_id'	INTEGER,\n" + "	PRIMARY KEY(_id)\n" + ");");
	db.execSQL("CREATE TABLE IF NOT EXISTS 'anchor_point' (\n"
		+ "	'anchor_point_type'	NUMERIC,\n"
		+ "	'selectable'	NUMERIC,\n"
		+ "	'index_number'	NUMERIC,\n"
		+ "	'frame_id'	NUMERIC,\n"
		+ "	'animation_object_id'	NUMERIC,\n"
		+ "	'_id'	INTEGER,\n" + "	'x'	NUMERIC,\n"
		+ "	'y'	NUMERIC,\n" + "	PRIMARY KEY(_id)\n" + ");");
	db.execSQL("CREATE TABLE IF NOT EXISTS 'anchor_connection' (\n"
		+ "	'_id'	INTEGER,\n"
		+ "	'anchor_point_id'	NUMERIC,\n"
		+ "	'connected_anchor_point_id'	NUMERIC,\n"
		+ "	PRIMARY KEY(_id)\n" + ");");
	tryExecSQL(db,
		"ALTER TABLE sequence ADD COLUMN background_image_path TEXT");
	tryExecSQL(db, "ALTER TABLE sequence ADD COLUMN background_color INTEGER");
	tryExecSQL(
		db,
		"CREATE TABLE IF NOT EXISTS animation_object_detail (_id integer primary key autoincrement, animation_object_id integer, frame_id integer, argb_color integer)");
	tryExecSQL(
		db,
		"CREATE TABLE IF NOT EXISTS figure_definition (_id integer primary key autoincrement, name text)");
	tryExecSQL(
		db,
		"CREATE TABLE IF NOT EXISTS figure_definition_part (_id integer primary key autoincrement, animation_object_id integer, figure_definition_id integer)");
	// The index named anchor_point_animation_object_id covers frame_id, the column that the
	// per-frame anchor point and connection queries filter on.
	tryExecSQL(db,
		"CREATE INDEX IF NOT EXISTS anchor_connection_anchor_point_id ON anchor_connection(anchor_point_id)");
	tryExecSQL(db,
		"CREATE INDEX IF NOT EXISTS anchor_point_animation_object_id ON anchor_point(frame_id)");
	tryExecSQL(db,
		"CREATE INDEX IF NOT EXISTS animation_object_sequence_id ON animation_object(sequence_id)");
	tryExecSQL(db,
		"CREATE INDEX IF NOT EXISTS animation_object_detail_id ON animation_object_detail(animation_object_id)");
    }

    /**
     * Runs one statement and discards any exception, so a failing statement lets the rest of
     * onCreate continue.
     */
    private void tryExecSQL(SQLiteDatabase db, String sql) {
	try {
	    db.execSQL(sql);
	} catch (Exception e) {
	}
    }

    /**
     * Only one branch runs per upgrade. A file below version 2 gets the background columns and the
     * detail and figure tables; a file at version 2 gets the four indexes. Errors in the first
     * branch propagate to the helper. In the second branch, the first failing CREATE INDEX is
     * logged and the rest of that block is skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	if (oldVersion < 2) {
	    db.execSQL("ALTER TABLE sequence ADD COLUMN background_image_path TEXT");
	    db.execSQL("ALTER TABLE sequence ADD COLUMN background_color INTEGER");
	    db.execSQL("CREATE TABLE animation_object_detail (_id integer primary key autoincrement, animation_object_id integer, frame_id integer, argb_color integer)");
	    db.execSQL("CREATE TABLE figure_definition (_id integer primary key autoincrement, name text)");
	    db.execSQL("CREATE TABLE figure_definition_part (_id integer primary key autoincrement, animation_object_id integer, figure_definition_id integer)");
	} else if (oldVersion < 3) {
	    try {
		db.execSQL("CREATE INDEX anchor_connection_anchor_point_id ON anchor_connection(anchor_point_id)");
		db.execSQL("CREATE INDEX anchor_point_animation_object_id ON anchor_point(frame_id)");
		db.execSQL("CREATE INDEX animation_object_sequence_id ON animation_object(sequence_id)");
		db.execSQL("CREATE INDEX animation_object_detail_id ON animation_object_detail(animation_object_id)");
	    } catch (Exception ex) {
		Log.e("DATABASE", ex.getMessage());
	    }
	}
    }

    /**
     * Closes the held database and the helper only while the instance is open, so a second call
     * does nothing.
     */
    @Override
    public synchronized void close() {
	if (mDatabaseInstance != null && mDatabaseInstance.isOpen()) {
	    mDatabaseInstance.close();
	    super.close();
	}
    }

    /**
     * Looks columns up by name, so it serves every sequence query above. A NULL background_color
     * reads as 0 from the cursor.
     */
    private Sequence createSequenceFromCursor(Cursor sequenceCursor) {
	int idIndex = sequenceCursor.getColumnIndex(Column._ID);
	int nameIndex = sequenceCursor.getColumnIndex(Column.NAME);
	int heightWidthRatioIndex = sequenceCursor
		.getColumnIndex(Column.HEIGHT_WIDTH_RATIO);
	int backgroundColorIndex = sequenceCursor.getColumnIndex("background_color");
	return new Sequence(sequenceCursor.getLong(idIndex),
		sequenceCursor.getString(nameIndex),
		sequenceCursor.getFloat(heightWidthRatioIndex),
		sequenceCursor.getInt(backgroundColorIndex));
    }

    @Override
    public Sequence getSequenceById(long sequenceId) {
	String[] sqlArgs = { String.valueOf(sequenceId) };
	Cursor sequenceCursor = mDatabaseInstance.rawQuery(
		QueryTemplate.SELECT_SEQUENCE_BY_ID, sqlArgs);
	Sequence sequence = null;
	if (sequenceCursor.moveToFirst()) {
	    sequence = createSequenceFromCursor(sequenceCursor);
	}
	sequenceCursor.close();
	return sequence;
    }

    /**
     * max() over an empty range still returns one row, holding NULL, which getLong reads as 0;
     * Math.max then raises that to startId. Example: with no sequences, (1, 9999) returns 1, so
     * the first addSequence uses id 2. With ids 2 and 5 present, it returns 5.
     */
    public long getHighestSequenceId(long startId, long endId) {
	Cursor sequenceCursor = mDatabaseInstance.rawQuery(
		"SELECT max(_id) as MaxId FROM sequence WHERE _id >= ? AND _id <= ?", new String[] { String.valueOf(startId), String.valueOf(endId)});
	boolean hasValue = sequenceCursor.moveToFirst();
	long maxId = 0;
	if (hasValue) {
		maxId = sequenceCursor.getLong(0);
	}
	sequenceCursor.close();
	return Math.max(maxId, startId);
    }

    @Override
    public ArrayList<Sequence> getAllSequences() {
	Cursor sequenceCursor = mDatabaseInstance.rawQuery(
		QueryTemplate.SELECT_ALL_SEQUENCES,
		null);

	ArrayList<Sequence> sequences = new ArrayList<Sequence>();

	while (sequenceCursor.moveToNext()) {
	    Sequence sequence = createSequenceFromCursor(sequenceCursor);
	    sequences.add(sequence);
	}

	sequenceCursor.close();
	return sequences;
    }

    @Override
    public ArrayList<Sequence> getAllCustomFigures() {
	Cursor sequenceCursor = mDatabaseInstance.rawQuery(
		QueryTemplate.SELECT_ALL_FIGURE_DEFINITIONS,
		null);

	ArrayList<Sequence> sequences = new ArrayList<Sequence>();

	while (sequenceCursor.moveToNext()) {
	    Sequence sequence = createSequenceFromCursor(sequenceCursor);
	    sequences.add(sequence);
	}

	sequenceCursor.close();
	return sequences;
    }

    /**
     * Stores -1 as the background colour when none is given.
     */
    @Override
    public Sequence addSequence(String sequenceName, float heightWidthRatio) {
	return addSequence(sequenceName, heightWidthRatio, -1);
    }

    @Override
    public Sequence addSequence(String sequenceName, float heightWidthRatio,
				int backgroundColor) {
	// Picks the next id in the animation range itself instead of letting SQLite choose, which
	// keeps sequences below 10000 and apart from custom figures. For an INTEGER PRIMARY KEY,
	// insert returns that same row id, and it becomes the Sequence's id.
	long id = getHighestSequenceId(1, 9999) + 1;
	
	ContentValues sequenceInsert = new ContentValues();
	sequenceInsert.put(Column._ID, id);
	sequenceInsert.put(Column.NAME, sequenceName);
	sequenceInsert.put(Column.HEIGHT_WIDTH_RATIO, heightWidthRatio);
	sequenceInsert.put(Column.BACKGROUND_COLOR, backgroundColor);
	long sequenceId = mDatabaseInstance.insert(Table.SEQUENCE,
		Column.NAME, sequenceInsert);

	Sequence sequence = new Sequence(sequenceId, sequenceName,
		heightWidthRatio, backgroundColor);
	return sequence;
    }

    @Override
    public Sequence addCustomFigure(String customFigureName, float heightWidthRatio) {
	// Uses the same scheme for custom figures above 10000: the first one gets 10001. The returned
	// Sequence uses the computed id and a white background.
	long id = getHighestSequenceId(10000, Integer.MAX_VALUE) + 1;

	ContentValues sequenceInsert = new ContentValues();
	sequenceInsert.put(Column.NAME, customFigureName);
	sequenceInsert.put(Column._ID, id);
	sequenceInsert.put(Column.HEIGHT_WIDTH_RATIO, heightWidthRatio);
	sequenceInsert.put(Column.BACKGROUND_COLOR, Color.WHITE);
	mDatabaseInstance.insert(Table.SEQUENCE,
		Column.NAME, sequenceInsert);
	
	Sequence sequence = new Sequence(id, customFigureName,
		heightWidthRatio, Color.WHITE);
	return sequence;
    }

    /**
     * Use with commitTransaction and finishTransaction: finishTransaction ends the transaction and
     * keeps its writes only if commitTransaction ran after beginTransaction.
     */
    @Override
    public void beginTransaction() {
	mDatabaseInstance.beginTransaction();
    }

    /**
     * Only marks the transaction successful; nothing is kept or rolled back until
     * finishTransaction ends it.
     */
    @Override
    public void commitTransaction() {
	mDatabaseInstance.setTransactionSuccessful();
    }

    @Override
    public void finishTransaction() {
	mDatabaseInstance.endTransaction();
    }

    /**
     * Removes only the sequence row; its frame, animation object and anchor point rows are not
     * touched here.
     */
    @Override
    public void deleteSequence(Sequence sequence) {
	mDatabaseInstance.delete(Table.SEQUENCE, QueryTemplate.WHERE_ID,
		new String[] { String.valueOf(sequence.getId()) });
    }

    /**
     * Changes the colour of one sequence row by id; an unknown id updates nothing.
     */
    public void saveBackgroundColor(long id, int currentColor) {
	ContentValues values = new ContentValues();
	values.put(Column.BACKGROUND_COLOR, currentColor);
	mDatabaseInstance.update(Table.SEQUENCE, values, QueryTemplate.WHERE_ID,
		new String[] { String.valueOf(id) });
    }

    private Frame createFrameFromCursor(Cursor frameCursor) {
	int idIndex = frameCursor.getColumnIndex(Column._ID);
	int positionIndex = frameCursor.getColumnIndex(Column.POSITION);
	int sequenceIdIndex = frameCursor.getColumnIndex(Column.SEQUENCE_ID);
	Frame frame = new Frame(frameCursor.getLong(idIndex),
		frameCursor.getInt(positionIndex),
		frameCursor.getLong(sequenceIdIndex));
	return frame;
    }

    /**
     * Rebuilds a complete frame in three passes: the frame row, then its objects and anchor
     * points, then the connections between those points. Returns null when the sequence has no
     * frame at that position.
     */
    @Override
    public Frame getFrameForSequenceAtPosition(long sequenceId,
					       int framePosition) {
	String[] sqlArgs = {
		String.valueOf(sequenceId),
		String.valueOf(framePosition) };
	Cursor frameCursor = mDatabaseInstance.rawQuery(
		QueryTemplate.SELECT_FRAME_FOR_SEQUENCE_AT_POSITION,
		sqlArgs);

	Frame frame = null;

	if (frameCursor.moveToNext()) {
	    frame = createFrameFromCursor(frameCursor);
	}
	frameCursor.close();

	if (frame == null) {
	    return frame;
	}

	// Objects come back empty and keyed by id; the loop below fills them with this frame's points.
	HashMap<Integer, AnimationObject> animationObjects = getAnimationObjectsForFrame(frame);

	String[] anchorPointArgs = { String.valueOf(frame.ID) };
	Cursor anchorPointCursor = mDatabaseInstance.rawQuery(
		"SELECT a.* FROM anchor_point a WHERE a.frame_id = ?",
		anchorPointArgs);

	int idIndex = anchorPointCursor.getColumnIndex(Column._ID);
	int indexNumberIndex = anchorPointCursor
		.getColumnIndex(Column.INDEX_NUMBER);
	int xIndex = anchorPointCursor.getColumnIndex(Column.X);
	int yIndex = anchorPointCursor.getColumnIndex(Column.Y);
	int selectableFlagIndex = anchorPointCursor
		.getColumnIndex(Column.SELECTABLE);
	int anchorPointTypeIndex = anchorPointCursor
		.getColumnIndex(Column.ANCHOR_POINT_TYPE);

	HashMap<Integer, AnchorPoint> anchorPoints = new HashMap<Integer, AnchorPoint>();
	while (anchorPointCursor.moveToNext()) {
	    // The stored selectable and anchor_point_type columns are ORed back into one flags value.
	    // Example: flags 13 were saved as selectable 1 and type 12, and 1 | 12 gives 13 again.
	    AnchorPoint anchorPoint = new AnchorPoint(
		    anchorPointCursor.getInt(idIndex),
		    anchorPointCursor.getInt(indexNumberIndex),
		    anchorPointCursor.getFloat(xIndex),
		    anchorPointCursor.getFloat(yIndex),
		    anchorPointCursor.getInt(selectableFlagIndex)
			    | anchorPointCursor.getInt(anchorPointTypeIndex));
	    // Each point is attached to its object through animation_object_id. The object map was
	    // selected through these same anchor_point rows, so it has an entry for every object seen
	    // here.
	    int animationObjectId = anchorPointCursor
		    .getInt(anchorPointCursor
			    .getColumnIndex(Column.ANIMATION_OBJECT_ID));

	    anchorPoints.put(anchorPoint.ID, anchorPoint);
	    animationObjects.get(animationObjectId)
		    .AddAnchorPoint(anchorPoint);
	}
	anchorPointCursor.close();

	// Only objects that received at least one point are added to the frame.
	for (AnimationObject animationObject : animationObjects.values()) {
	    if (!animationObject.GetAnchorPoints().isEmpty()) {
		frame.AddAnimationObject(animationObject);
	    }
	}

	String[] anchorConnectionArgs = { String.valueOf(frame.ID) };
	// The join limits connections to those whose source point is in this frame, so the lookup
	// below finds that point in the map built above.
	Cursor anchorConnectionCursor = mDatabaseInstance.rawQuery(
		"SELECT a.* FROM anchor_connection a INNER JOIN anchor_point b ON a.anchor_point_id = b._id WHERE b.frame_id = ?",
		anchorConnectionArgs);

	int connectedIdIndex = anchorConnectionCursor
		.getColumnIndex(Column.CONNECTED_ANCHOR_POINT_ID);
	int anchorPointIdIndex = anchorConnectionCursor
		.getColumnIndex(Column.ANCHOR_POINT_ID);

	while (anchorConnectionCursor.moveToNext()) {
	    AnchorConnection anchorConnection = new AnchorConnection(
		    anchorConnectionCursor.getInt(connectedIdIndex));
	    int anchorPointId = anchorConnectionCursor
		    .getInt(anchorPointIdIndex);
	    anchorPoints.get(anchorPointId).AddAnchorConnection(
		    anchorConnection);
	}
	anchorConnectionCursor.close();

	return frame;
    }

    /**
     * Inserts the row at the given position without moving other frames; incrementFramePositions
     * shifts later frames when a slot must be opened. The returned Frame has no animation objects.
     */
    @Override
    public Frame addFrame(long sequenceId, int position) {
	ContentValues frameInsert = new ContentValues();
	frameInsert.put(Column.SEQUENCE_ID, sequenceId);
	frameInsert.put(Column.POSITION, position);
	long frameId = mDatabaseInstance.insert(Table.FRAME, Column.POSITION,
		frameInsert);
	Frame frame = new Frame(frameId, position, sequenceId);
	return frame;
    }

    /**
     * Writes the frame's sequence and position, then each object's colour and point coordinates,
     * all in one transaction. If any step throws, endTransaction runs without the success mark and
     * every change is rolled back. Points are saved by frame, index and object, so only rows that
     * already exist are updated, and their flags are not rewritten.
     */
    @Override
    public void updateFrame(Frame frame) {
	ContentValues frameUpdateInsert = new ContentValues();
	frameUpdateInsert.put(Column.SEQUENCE_ID, frame.SequenceId);
	frameUpdateInsert.put(Column.POSITION, frame.getPosition());
	
	try {
	    mDatabaseInstance.beginTransaction();
	    mDatabaseInstance.update(Table.FRAME, frameUpdateInsert,
		    QueryTemplate.WHERE_ID, new String[] { String.valueOf(frame.ID) });

	    ArrayList<AnimationObject> animationObjects = frame
		    .getAnimationObjects();
	    for (AnimationObject animationObject : animationObjects) {
		SaveAnimationObject(animationObject, frame.ID);
	    }
	    mDatabaseInstance.setTransactionSuccessful();
	} finally {
	    mDatabaseInstance.endTransaction();
	}
    }

    /**
     * Deletes in dependency order. Connections go first because their filter reads the frame's
     * anchor_point rows; then the points, then the frame. The last step closes the gap in
     * positions.
     */
    @Override
    public void deleteFrame(Frame frame) {
	mDatabaseInstance
		.delete(Table.ANCHOR_CONNECTION,
			"anchor_point_id IN (SELECT _id FROM anchor_point WHERE frame_id = ?)",
			new String[] { String.valueOf(frame.ID) });
	mDatabaseInstance.delete(Table.ANCHOR_POINT, Column.FRAME_ID + " = ?",
		new String[] { String.valueOf(frame.ID) });
	mDatabaseInstance.delete(Table.FRAME, QueryTemplate.WHERE_ID,
		new String[] { String.valueOf(frame.ID) });
	// Example: removing position 2 from a sequence with positions 0 to 4 moves frames 3 and 4 down
	// to 2 and 3.
	mDatabaseInstance.execSQL("UPDATE frame SET " + Column.POSITION
		+ " = " + Column.POSITION + " - 1 WHERE " + Column.POSITION + " > "
		+ frame.getPosition() + " AND " + Column.SEQUENCE_ID + " = "
		+ frame.SequenceId);
    }

    /**
     * Copies a frame's objects and points into a new frame at the next position, inside one
     * transaction. Two passes are needed: a connection targets another point by id, possibly in an
     * object copied later, so every new point must exist before any connection is recreated. The
     * first pass fills newToOld (new point to its source, to reach the old connections) and
     * oldToNew (old point id to new id, to translate targets). Frames already at that position are
     * not shifted here.
     */
    @Override
    public Frame makeCopyForNextPosition(Frame copyFrame) {
	Frame newFrame = addFrame(copyFrame.SequenceId,
		copyFrame.getPosition() + 1);
	ArrayList<AnimationObject> copyAnimationObjects = copyFrame
		.getAnimationObjects();
	HashMap<AnchorPoint, AnchorPoint> newToOldAnchorPointMapping = new HashMap<AnchorPoint, AnchorPoint>();
	SparseArray<Integer> oldToNewAnchorPointIdMapping = new SparseArray<Integer>();
	ArrayList<AnimationObject> newAnimationObjects = new ArrayList<AnimationObject>();

	try {
	    mDatabaseInstance.beginTransaction();

	    for (int i = 0; i < copyAnimationObjects.size(); i++) {
		AnimationObject copyAnimationObject = copyAnimationObjects
			.get(i);
		AnimationObject newAnimationObject = copyAnimationObject(
			copyAnimationObject, newFrame.ID,
			newToOldAnchorPointMapping,
			oldToNewAnchorPointIdMapping);
		newAnimationObjects.add(newAnimationObject);
		newFrame.AddAnimationObject(newAnimationObject);
	    }

	    for (int i = 0; i < newAnimationObjects.size(); i++) {
		AnimationObject newAnimationObject = newAnimationObjects.get(i);
		ArrayList<AnchorPoint> newAnchorPoints = newAnimationObject
			.GetAnchorPoints();
		for (int j = 0; j < newAnchorPoints.size(); j++) {
		    AnchorPoint newAnchorPoint = newAnchorPoints.get(j);
		    AnchorPoint oldAnchorPoint = newToOldAnchorPointMapping
			    .get(newAnchorPoint);
		    ArrayList<AnchorConnection> oldAnchorConnections = oldAnchorPoint
			    .GetAnchorConnections();
		    for (int k = 0; k < oldAnchorConnections.size(); k++) {
			AnchorConnection oldAnchorConnection = oldAnchorConnections
				.get(k);
			// Example: if old point 7 was connected to old point 9, and their copies got ids 21
			// and 23, the new row links 21 to 23.
			int newConnectedAnchorPointId = oldToNewAnchorPointIdMapping
				.get(oldAnchorConnection.ConnectedAnchorPointId);
			newAnchorPoint.AddAnchorConnection(createNewAnchorConnection(newAnchorPoint.ID, newConnectedAnchorPointId));
		    }
		}
	    }

	    mDatabaseInstance.setTransactionSuccessful();
	} finally {
	    mDatabaseInstance.endTransaction();
	}

	return newFrame;
    }

    /**
     * Opens a slot at startPosition. Example: with frames at 0 to 3 and startPosition 2, frames 2
     * and 3 become 3 and 4, leaving 2 free for addFrame.
     */
    @Override
    public void incrementFramePositions(long sequenceId, int startPosition) {
	mDatabaseInstance
		.execSQL(String
			.format("UPDATE frame SET position = position + 1 WHERE sequence_id = %s AND position >= %s",
				sequenceId, startPosition));
    }

    /**
     * count(*) always returns one row, so a sequence with no frames yields 0.
     */
    @Override
    public int getFrameCountForSequence(long sequenceId) {
	Cursor frameCursor = mDatabaseInstance.rawQuery(
		"SELECT count(*) framecount FROM frame WHERE " + Column.SEQUENCE_ID + " = ?",
		new String[] { String.valueOf(sequenceId) });

	int frameCount = 0;
	if (frameCursor.moveToFirst()) {
	    frameCount = frameCursor.getInt(frameCursor
		    .getColumnIndex("framecount"));
	}
	frameCursor.close();
	return frameCount;
    }

    /**
     * Builds one empty AnimationObject for each object that has points in the frame, typed by the
     * factory from animation_object_type_id and keyed by id. The colour comes from that frame's
     * detail row.
     */
    public HashMap<Integer, AnimationObject> getAnimationObjectsForFrame(
							  Frame frame) {
	String[] sqlArgs = { String.valueOf(frame.ID) };
	Cursor animationObjectCursor = mDatabaseInstance.rawQuery(
		QueryTemplate.SELECT_ANIMATION_OBJECTS_FOR_FRAME,
		sqlArgs);

	int idIndex = animationObjectCursor.getColumnIndex(Column._ID);
	int animationObjectTypeIdIndex = animationObjectCursor
		.getColumnIndex(Column.ANIMATION_OBJECT_TYPE_ID);
	int argbColorIndex = animationObjectCursor.getColumnIndex(Column.ARGB_COLOR);

	HashMap<Integer, AnimationObject> animationObjects = new HashMap<Integer, AnimationObject>();
	while (animationObjectCursor.moveToNext()) {
	    int id = animationObjectCursor.getInt(idIndex);
	    int argbColor = animationObjectCursor.getInt(argbColorIndex);
	    // A missing detail row gives NULL, which reads as 0, and a stored 0 reads the same; both
	    // become black.
	    if (argbColor == 0) {
		argbColor = Color.BLACK;
	    }
	    ArrayList<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();
	    int aniamtionObjectType = animationObjectCursor
		    .getInt(animationObjectTypeIdIndex);
	    AnimationObject animationObject = AnimationObjectFactory
		    .CreateAnimationObject(aniamtionObjectType, id, frame.ID,
			    anchorPoints, argbColor);
	    animationObjects.put(animationObject.ID, animationObject);
	}
	animationObjectCursor.close();
	return animationObjects;
    }

    /**
     * Persists an object's per-frame state: its colour through the detail upsert and each point's
     * coordinates through saveAnchorPoint.
     */
    private void SaveAnimationObject(AnimationObject animationObject,
				     long frameId) {
	int animationObjectId = animationObject.ID;
	updateAnimationObjectDetail(animationObjectId, frameId, animationObject.GetArgbColor());
	ArrayList<AnchorPoint> anchorPoints = animationObject
		.GetAnchorPoints();
	for (AnchorPoint anchorPoint : anchorPoints) {
	    saveAnchorPoint(anchorPoint, frameId, animationObject.ID);
	}
    }

    /**
     * Upserts the colour for one object in one frame: it updates first and, when no row matched,
     * inserts one. The same ContentValues is reused, so the insert carries the colour plus both
     * keys.
     */
    @Override
    public void updateAnimationObjectDetail(int animationObjectId, long frameId, int argbColor) {
	String[] args = { String.valueOf(animationObjectId), String.valueOf(frameId) };
	ContentValues values = new ContentValues();
	values.put(Column.ARGB_COLOR, argbColor);
	int updatedRows = mDatabaseInstance.update(Table.ANIMATION_OBJECT_DETAIL, values, "animation_object_id = ? AND frame_id = ?", args);
	if (updatedRows == 0) {
	    values.put(Column.ANIMATION_OBJECT_ID, animationObjectId);
	    values.put(Column.FRAME_ID, frameId);
	    mDatabaseInstance.insert(Table.ANIMATION_OBJECT_DETAIL, Column.FRAME_ID, values);
	}
    }

    /**
     * Inserts the object row under the frame's sequence, then one anchor point per stub in this
     * frame, numbered by the stub's place in the list. It then builds the typed object and adds it
     * to the frame. The insert's row id is narrowed to int, the type the model uses for object
     * ids.
     */
    @Override
    public AnimationObject addAnimationObject(Frame parentFrame,
					      int animationObjectTypeId, int argbColor,
					      AnchorPointStub... anchorPointStubs) {
	ContentValues animationObjectInsert = new ContentValues();
	animationObjectInsert.put(Column.SEQUENCE_ID, parentFrame.SequenceId);
	animationObjectInsert.put(Column.ANIMATION_OBJECT_TYPE_ID,
		animationObjectTypeId);

	int animationObjectId = (int) mDatabaseInstance.insert(
		Table.ANIMATION_OBJECT, Column.ANIMATION_OBJECT_TYPE_ID,
		animationObjectInsert);

	ArrayList<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();
	for (int i = 0; i < anchorPointStubs.length; i++) {
	    PointF anchorPointLocation = anchorPointStubs[i].Location;
	    AnchorPoint anchorPoint = createNewAnchorPoint(animationObjectId,
		    parentFrame.ID, anchorPointLocation, i,
		    anchorPointStubs[i].Flags);
	    anchorPoints.add(anchorPoint);
	}

	AnimationObject animationObject = AnimationObjectFactory
		.CreateAnimationObject(animationObjectTypeId, animationObjectId,
			parentFrame.ID, anchorPoints, argbColor);
	parentFrame.AddAnimationObject(animationObject);
	return animationObject;
    }

    /**
     * Creates new anchor point rows in the given frame but keeps the source object's id, type and
     * colour, since the object row is per sequence and only its points are per frame. Both maps
     * are filled for the caller; connections are not copied here.
     */
    public AnimationObject copyAnimationObject(AnimationObject copyAnimationObject,
					       long frameId,
					       HashMap<AnchorPoint, AnchorPoint> newToOldAnchorPointMapping,
					       SparseArray<Integer> oldToNewAnchorPointIdMapping) {
	ArrayList<AnchorPoint> copyAnchorPoints = copyAnimationObject
		.GetAnchorPoints();
	ArrayList<AnchorPoint> newAnchorPoints = new ArrayList<AnchorPoint>();
	for (int i = 0; i < copyAnchorPoints.size(); i++) {
	    AnchorPoint copyAnchorPoint = copyAnchorPoints.get(i);
	    AnchorPoint newAnchorPoint = createNewAnchorPoint(
		    copyAnimationObject.ID,
		    frameId,
		    new PointF(copyAnchorPoint.GetX(), copyAnchorPoint.GetY()),
		    copyAnchorPoint.IndexNumber,
		    copyAnchorPoint.Flags);
	    newToOldAnchorPointMapping.put(newAnchorPoint, copyAnchorPoint);
	    oldToNewAnchorPointIdMapping.put(copyAnchorPoint.ID, newAnchorPoint.ID);
	    newAnchorPoints.add(newAnchorPoint);
	}
	AnimationObject newObject = AnimationObjectFactory.CreateAnimationObject(copyAnimationObject.AnimationObjectTypeId, copyAnimationObject.ID, frameId, newAnchorPoints, copyAnimationObject.GetArgbColor());
	return newObject;
    }

    /**
     * For each point of the object, deletes its row and every connection row where it is the
     * source or the target.
     */
    @Override
    public void deleteAnchorPoints(Frame frame,
				   AnimationObject animationobject) {
	for (AnchorPoint anchorPoint : animationobject.GetAnchorPoints()) {
	    mDatabaseInstance.delete(Table.ANCHOR_POINT, QueryTemplate.WHERE_ID,
		    new String[] { String.valueOf(anchorPoint.ID) });
	    mDatabaseInstance.delete(Table.ANCHOR_CONNECTION,
		    "anchor_point_id = ? OR connected_anchor_point_id = ?",
		    new String[] { String.valueOf(anchorPoint.ID),
			    String.valueOf(anchorPoint.ID) });
	}
    }

    /**
     * Detail rows are deleted first because their filter selects through the animation_object rows
     * removed by the next statement. Anchor points and frames are not touched here.
     */
    @Override
    public void deleteAnimationObjectsForSequence(Sequence sequence) {
	String[] args = { String.valueOf(sequence.getId()) };
	mDatabaseInstance.execSQL(
		"DELETE FROM animation_object_detail WHERE animation_object_id IN (SELECT _id FROM animation_object WHERE sequence_id = ?)",
		args);
	mDatabaseInstance
		.execSQL(
			"DELETE FROM animation_object WHERE sequence_id = ?",
			args);
    }

    /**
     * Splits flags across two columns: bit 1 goes into selectable, and bits 2, 4 and 8 go into
     * anchor_point_type. Example: flags 13 store selectable 1 and type 12, while flags 16 store 0
     * in both. The returned point keeps the full flags value passed in.
     */
    @Override
    public AnchorPoint createNewAnchorPoint(int animationObjectId, long frameId,
					    PointF location, int indexNumber,
					    int flags) {
	ContentValues insertAnchorPoint = new ContentValues();
	insertAnchorPoint.put(Column.ANIMATION_OBJECT_ID, animationObjectId);
	insertAnchorPoint.put(Column.FRAME_ID, frameId);
	insertAnchorPoint.put(Column.INDEX_NUMBER, indexNumber);
	insertAnchorPoint.put(Column.X, location.x);
	insertAnchorPoint.put(Column.Y, location.y);
	insertAnchorPoint.put(Column.SELECTABLE, flags & 1);
	insertAnchorPoint.put(Column.ANCHOR_POINT_TYPE, ((flags & 4) | (flags & 2))
		| (flags & 8));

	long anchorPointId = mDatabaseInstance.insert(Table.ANCHOR_POINT,
		Column.X, insertAnchorPoint);

	return new AnchorPoint(anchorPointId, indexNumber, location.x,
		location.y, flags);
    }

    /**
     * Updates only x and y, finding the row by frame, index number and object; if no row matches,
     * nothing is written.
     */
    private void saveAnchorPoint(AnchorPoint anchorPoint, long frameId, long animationObjectId) {
	ContentValues values = new ContentValues();
	values.put(Column.X, anchorPoint.GetX());
	values.put(Column.Y, anchorPoint.GetY());
	String[] whereClauseArgs = { String.valueOf(frameId),
		String.valueOf(anchorPoint.IndexNumber), String.valueOf(animationObjectId) };
	mDatabaseInstance.update(Table.ANCHOR_POINT, values,
		QueryTemplate.WHERE_FRAME_ID_AND_INDEX_NUMBER_AND_ANIMATION_OBJECT_ID,
		whereClauseArgs);
    }

    /**
     * Applies the same split as createNewAnchorPoint to an existing row found by id.
     */
    @Override
    public void updateAnchorPointFlags(int anchorPointId, int flags) {
	String[] args = { String.valueOf(anchorPointId) };
	ContentValues values = new ContentValues();
	values.put(Column.SELECTABLE, flags & 1);
	values.put(Column.ANCHOR_POINT_TYPE, (flags & 4) | (flags & 2) | (flags & 8));
	mDatabaseInstance.update(Table.ANCHOR_POINT, values, QueryTemplate.WHERE_ID, args);
    }

    /**
     * Writes one directed connection row and returns its in-memory form without attaching it;
     * makeCopyForNextPosition attaches it to the source point.
     */
    @Override
    public AnchorConnection createNewAnchorConnection(int anchorPointId, int connectedAnchorPointId) {
	ContentValues values = new ContentValues();
	values.put(Column.ANCHOR_POINT_ID, anchorPointId);
	values.put(Column.CONNECTED_ANCHOR_POINT_ID, connectedAnchorPointId);
	mDatabaseInstance.insert(Table.ANCHOR_CONNECTION, Column.CONNECTED_ANCHOR_POINT_ID, values);
	return new AnchorConnection(connectedAnchorPointId);
    }

    /**
     * Links two points both ways: one row and one in-memory connection per direction, so each
     * point lists the other.
     */
    @Override
    public void createNewAnchorConnections(AnchorPoint firstAnchorPoint,
					   AnchorPoint secondAnchorPoint) {
	ContentValues fromFirstInsert = new ContentValues();
	fromFirstInsert.put(Column.ANCHOR_POINT_ID,
		firstAnchorPoint.ID);
	fromFirstInsert.put(Column.CONNECTED_ANCHOR_POINT_ID,
		secondAnchorPoint.ID);
	mDatabaseInstance.insert(Table.ANCHOR_CONNECTION, Column.CONNECTED_ANCHOR_POINT_ID, fromFirstInsert);

	AnchorConnection firstToSecondAnchorConnection = new AnchorConnection(secondAnchorPoint.ID);
	firstAnchorPoint.AddAnchorConnection(firstToSecondAnchorConnection);

	ContentValues fromSecondInsert = new ContentValues();
	fromSecondInsert.put(Column.ANCHOR_POINT_ID, secondAnchorPoint.ID);
	fromSecondInsert.put(Column.CONNECTED_ANCHOR_POINT_ID, firstAnchorPoint.ID);
	mDatabaseInstance.insert(Table.ANCHOR_CONNECTION, Column.CONNECTED_ANCHOR_POINT_ID, fromSecondInsert);

	AnchorConnection secondToFirstAnchorConnection = new AnchorConnection(firstAnchorPoint.ID);
	secondAnchorPoint.AddAnchorConnection(secondToFirstAnchorConnection);
    }

    @Override
    public void createAnchorConnections(AnimationObject firstObject,
					AnimationObject secondObject) {
	ArrayList<AnchorPoint> firstAnchorPoints = firstObject.GetAnchorPoints();
	ArrayList<AnchorPoint> secondAnchorPoints = secondObject.GetAnchorPoints();

	// Only the first pair of points sharing a location gets connected
	for (AnchorPoint anchorPointFromFirst : firstAnchorPoints) {
	    for (AnchorPoint anchorPointFromSecond : secondAnchorPoints) {
		// Coordinates are compared with exact float equality; when no pair matches, nothing is
		// created.
		if (anchorPointFromFirst.GetX() == anchorPointFromSecond.GetX()
			&& anchorPointFromFirst.GetY() == anchorPointFromSecond.GetY()) {
		    createNewAnchorConnections(anchorPointFromFirst, anchorPointFromSecond);
		    return;
		}
	    }
	}
    }
}
