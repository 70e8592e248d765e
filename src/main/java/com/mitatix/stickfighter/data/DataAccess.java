/*
 * Stores and loads a stick-figure animation model in an SQLite file: sequences, their ordered
 * frames, the animation objects drawn in each frame, each object's anchor points per frame, and
 * the connections between anchor points. The constructor copies a bundled asset database into
 * place when no file can be opened there. It then opens the file read-write and, once per process,
 * applies schema additions whose failures are only printed. Reads rebuild object graphs either per
 * frame (GetAnimationObjectsForFrame, which queries again for each point) or for a whole sequence
 * at once (BulkLoadFrames, which uses a few queries per object). Every method works through the
 * one DatabaseInstance opened in the constructor. Callers that use BeginTransaction must always
 * end with FinishTransaction.
 */
package com.mitatix.stickfighter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.PointF;

import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.sequences.AnchorConnection;
import com.mitatix.stickfighter.sequences.AnchorPoint;
import com.mitatix.stickfighter.sequences.AnchorPointStub;
import com.mitatix.stickfighter.sequences.AnimationObject;
import com.mitatix.stickfighter.sequences.AnimationObjectFactory;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DataAccess extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper only; because onCreate and onUpgrade are empty, schema changes
	 * are made in OpenDatabase rather than through this version number.
	 */
	private static final int CURRENT_DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "StickFighter";
	/**
	 * The database file sits directly in this directory, named after the Java package of
	 * EditFrameActivity; DATABASE_PATH + DATABASE_NAME is the full path used by the check, the
	 * copy and the open.
	 */
	private static final String DATABASE_PATH = "/data/data/"
			+ EditFrameActivity.class.getPackage().getName() + "/";
	/**
	 * Static, so the schema additions in OpenDatabase run at most once per process however many
	 * DataAccess instances are built; it is set before the steps run, so a failing step is not
	 * retried.
	 */
	private static boolean IsUpgraded = false;
	/**
	 * Static cache of a successful existence check, letting later instances skip the trial open in
	 * CheckDatabaseExistence.
	 */
	private static boolean DatabaseExists = false;
	/**
	 * Used for the asset copy and to load a sequence's frames in DeleteFramesForSequence.
	 */
	private final Context RequestingContext;
	/**
	 * Opened with SQLiteDatabase.openDatabase on the fixed path rather than through the helper's
	 * getWritableDatabase; stays null if the constructor's copy step throws.
	 */
	private SQLiteDatabase DatabaseInstance;

	/**
	 * Table names used when SQL is built or passed to insert, update and delete; several raw
	 * queries in BulkLoadFrames and AddIndexes spell the same names inline, so a rename must cover
	 * both.
	 */
	private static class Table {
		private static final String SEQUENCE = "sequence";
		private static final String FRAME = "frame";
		private static final String ANIMATION_OBJECT = "animation_object";
		private static final String ANCHOR_POINT = "anchor_point";
		private static final String ANCHOR_CONNECTION = "anchor_connection";
		private static final String ANIMATION_OBJECT_DETAIL = "animation_object_detail";
	}

	/**
	 * Keys for ContentValues and for getColumnIndex lookups; the lookups return -1 unless a select
	 * lists or aliases a column with exactly this name.
	 */
	private static class Column {
		private static final String SEQUENCE_ID = "sequence_id";
		private static final String CONNECTED_ANCHOR_POINT_ID = "connected_anchor_point_id";
		private static final String ANIMATION_OBJECT_TYPE_ID = "animation_object_type_id";
		private static final String ARGB_COLOR = "argb_color";
		private static final String ANCHOR_POINT_TYPE = "anchor_point_type";
		private static final String ANIMATION_OBJECT_ID = "animation_object_id";
		private static final String SELECTABLE = "selectable";
		private static final String Y = "y";
		private static final String X = "x";
		private static final String INDEX_NUMBER = "index_number";
		private static final String FRAME_ID = "frame_id";
		private static final String ANCHOR_POINT_ID = "anchor_point_id";
		private static final String _ID = "_id";
		private static final String POSITION = "position";
		private static final String HEIGHT_WIDTH_RATIO = "height_width_ratio";
		private static final String NAME = "name";
		private static final String BACKGROUND_COLOR = "background_color";
	}

	/**
	 * Each '?' is bound, in order, from the String[] argument array passed alongside the template.
	 */
	private static class QueryTemplate {
		/**
		 * background_image_path and background_color are the columns added by the upgrade steps in
		 * OpenDatabase, so this select needs those steps to have succeeded once on the file.
		 */
		private static final String SELECT_ALL_SEQUENCES = "SELECT _id, name, height_width_ratio, background_image_path, background_color FROM "
				+ Table.SEQUENCE;
		private static final String SELECT_SEQUENCE_BY_ID = SELECT_ALL_SEQUENCES
				+ " WHERE _id = ?";
		private static final String SELECT_FRAMES_FOR_SEQUENCE = "SELECT _id, position, sequence_id FROM "
				+ Table.FRAME
				+ " WHERE sequence_id = ? ORDER BY position";
		private static final String SELECT_FRAME_FOR_SEQUENCE_AT_POSITION = "SELECT _id, position, sequence_id FROM "
				+ Table.FRAME + " WHERE sequence_id = ? AND position = ?";
		private static final String SELECT_FRAME_BY_ID = "SELECT _id, position, sequence_id FROM "
				+ Table.FRAME + " WHERE _id = ?";
		/**
		 * The inner join keeps only objects with at least one anchor point in the frame, and
		 * DISTINCT collapses the one row per point into one row per object. The left join takes
		 * the colour from the detail row for that same frame, leaving argb_color NULL when there
		 * is none.
		 */
		private static final String SELECT_ANIMATION_OBJECTS_FOR_FRAME = "SELECT DISTINCT a._id _id, a.animation_object_type_id animation_object_type_id, c.argb_color argb_color FROM "
				+ Table.ANIMATION_OBJECT
				+ " a INNER JOIN "
				+ Table.ANCHOR_POINT
				+ " b ON a._id = b.animation_object_id LEFT JOIN "
				+ Table.ANIMATION_OBJECT_DETAIL
				+ " c ON a._id = c.animation_object_id AND b.frame_id = c.frame_id WHERE b.frame_id = ?";
		private static final String SELECT_ANCHOR_POINTS_FOR_ANIMATION_OBJECT = "SELECT _id, x, y, index_number, selectable, anchor_point_type FROM "
				+ Table.ANCHOR_POINT
				+ " WHERE animation_object_id = ? and frame_id = ?";
		private static final String SELECT_ANCHOR_CONNECTIONS_FOR_ANCHOR_POINT = "SELECT _id, anchor_point_id, connected_anchor_point_id FROM "
				+ Table.ANCHOR_CONNECTION + " WHERE anchor_point_id = ?";
		/**
		 * Used by GetNextFrameId with position first, then sequence id.
		 */
		private static final String WHERE_POSITION_AND_SEQUENCE = "position = ? AND sequence_id = ?";
		private static final String WHERE_ID = "_id = ?";
		/**
		 * Identifies an anchor point by frame, index and owning object rather than by its own id;
		 * SaveAnchorPoint binds the values in exactly this order.
		 */
		private static final String WHERE_FRAME_ID_AND_INDEX_NUMBER_AND_ANIMATION_OBJECT_ID = "frame_id = ? AND index_number = ? AND animation_object_id = ?";
		/**
		 * Has no IF NOT EXISTS, so on a file that already holds the table execSQL throws, and
		 * AddAnimationObjectDetailTable prints and ignores the error.
		 */
		private static final String CREATE_ANIMATION_OBJECT_DETAIL = "CREATE TABLE "
				+ Table.ANIMATION_OBJECT_DETAIL
				+ " (_id integer primary key autoincrement, animation_object_id integer, frame_id integer, argb_color integer)";
	}

	/**
	 * The file is made to exist before it is opened; an IOException from the copy is caught with
	 * no action, which also skips OpenDatabase.
	 */
	public DataAccess(Context context) {
		super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
		this.RequestingContext = context;
		try {
			CreateDatabase();
			OpenDatabase();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Whether the file was found or freshly copied, DatabaseExists becomes true so later instances
	 * skip the check.
	 */
	private void CreateDatabase() throws IOException {
		boolean dbExists = CheckDatabaseExistence();

		if (dbExists) {
			DatabaseExists = true;
		} else {
			CopyDatabase();
			DatabaseExists = true;
		}
	}

	/**
	 * Existence is tested by trying a read-only open: a SQLiteException means the file is missing
	 * or cannot be opened, and either case leads to a copy. The trial handle is closed at once.
	 */
	private boolean CheckDatabaseExistence() {
		if (DatabaseExists) {
			return true;
		}
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Writes the asset named DATABASE_NAME over whatever is at the target path, in 1024-byte
	 * chunks.
	 */
	private void CopyDatabase() throws IOException {
		// Open the bundled db asset as the input stream
		InputStream myInput = RequestingContext.getAssets().open(DATABASE_NAME);

		// Path of the database file
		String outFileName = DATABASE_PATH + DATABASE_NAME;

		// Open the database file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Throws SQLException if the file cannot be opened read-write. Each upgrade step catches its
	 * own exception, so on an already upgraded file every step fails harmlessly and the next still
	 * runs; the order puts the table before the index on it.
	 */
	private void OpenDatabase() throws SQLException {
		String myPath = DATABASE_PATH + DATABASE_NAME;
		DatabaseInstance = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		if (!IsUpgraded) {
			IsUpgraded = true;
			AddBackgroundImagePathColumn();
			AddBackgroundColorColumn();
			AddAnimationObjectDetailTable();
			AddIndexes();
		}
	}

	/**
	 * ALTER TABLE ADD COLUMN throws when the column already exists; printing and ignoring that
	 * error is what makes this step safe to repeat on every process start.
	 */
	private void AddBackgroundImagePathColumn() {
		String addBackgroundImagePathSql = "ALTER TABLE " + Table.SEQUENCE
				+ " ADD COLUMN background_image_path TEXT";
		try {
			DatabaseInstance.execSQL(addBackgroundImagePathSql);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	private void AddBackgroundColorColumn() {
		String addBackgroundColorSql = "ALTER TABLE " + Table.SEQUENCE
				+ " ADD COLUMN background_color INTEGER";
		try {
			DatabaseInstance.execSQL(addBackgroundColorSql);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private void AddAnimationObjectDetailTable() {
		String createAnimationObjectDetailSql = QueryTemplate.CREATE_ANIMATION_OBJECT_DETAIL;
		try {
			DatabaseInstance.execSQL(createAnimationObjectDetailSql);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Shared form of the run-and-print pattern used by the other upgrade steps; an error never
	 * propagates to the caller.
	 */
	private void TryCatchStatement(String sqlStatement) {
		try {
			DatabaseInstance.execSQL(sqlStatement);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * CREATE INDEX without IF NOT EXISTS fails once an index exists, and the failure is printed.
	 * Each index leads with the column the lookups filter on, for example
	 * anchor_point(animation_object_id, frame_id) for the per-object point queries.
	 */
	private void AddIndexes() {
		TryCatchStatement("CREATE INDEX anchor_connection_anchor_point_id ON anchor_connection(anchor_point_id, _id)");
		TryCatchStatement("CREATE INDEX anchor_point_animation_object_id ON anchor_point(animation_object_id, frame_id, _id)");
		TryCatchStatement("CREATE INDEX animation_object_sequence_id ON animation_object(sequence_id, _id)");
		TryCatchStatement("CREATE INDEX animation_object_detail_id ON animation_object_detail(animation_object_id, _id)");
	}

	/**
	 * REINDEX with no argument rebuilds every index in the database; an error is printed and
	 * swallowed.
	 */
	public void RefreshIndexes() {
		TryCatchStatement("REINDEX");
	}

	/**
	 * A second call, or a call after a failed open, does nothing because the handle is then null
	 * or closed.
	 */
	@Override
	public synchronized void close() {
		if (DatabaseInstance != null) {
			if (DatabaseInstance.isOpen()) {
				DatabaseInstance.close();
				super.close();
			}
		}
	}

	/**
	 * Schema creation comes from the asset copy and the upgrade steps in OpenDatabase, so this
	 * callback does nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Version changes are handled by the catch-and-continue steps in OpenDatabase instead of here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reads columns by name, so column order in the select does not matter; background_image_path
	 * is selected but not read here.
	 */
	private Sequence CreateSequenceFromCursor(Cursor sequenceCursor) {
		int idIndex = sequenceCursor.getColumnIndex(Column._ID);
		int nameIndex = sequenceCursor.getColumnIndex(Column.NAME);
		int heightWidthRatioIndex = sequenceCursor
				.getColumnIndex(Column.HEIGHT_WIDTH_RATIO);
		int backgroundColorIndex = sequenceCursor
				.getColumnIndex(Column.BACKGROUND_COLOR);
		return new Sequence(sequenceCursor.getLong(idIndex),
				sequenceCursor.getString(nameIndex),
				sequenceCursor.getFloat(heightWidthRatioIndex),
				sequenceCursor.getInt(backgroundColorIndex));
	}

	/**
	 * Returns null when no sequence has this id.
	 */
	public Sequence GetSequenceById(long sequenceId) {
		String[] sqlArgs = new String[] { String.valueOf(sequenceId) };
		Cursor sequenceCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_SEQUENCE_BY_ID, sqlArgs);
		Sequence sequence = null;
		if (sequenceCursor.moveToFirst()) {
			sequence = CreateSequenceFromCursor(sequenceCursor);
		}
		sequenceCursor.close();
		return sequence;
	}

	/**
	 * Returns an empty list, never null, when the table is empty; order is whatever SQLite
	 * returns, as the query has no ORDER BY.
	 */
	public ArrayList<Sequence> GetAllSequences() {
		Cursor sequenceCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_ALL_SEQUENCES, null);
		ArrayList<Sequence> sequences = new ArrayList<Sequence>();
		while (sequenceCursor.moveToNext()) {
			Sequence sequence = CreateSequenceFromCursor(sequenceCursor);
			sequences.add(sequence);
		}
		sequenceCursor.close();
		return sequences;
	}

	/**
	 * New sequences default to a white background.
	 */
	public Sequence CreateNewSequence(String sequenceName, float heightWidthRatio) {
		return CreateNewSequence(sequenceName, heightWidthRatio, Color.WHITE);
	}

	/**
	 * insert returns the new row id, or -1 when the insert fails, and the returned Sequence
	 * carries that value as its id either way.
	 */
	public Sequence CreateNewSequence(String sequenceName,
			float heightWidthRatio, int backgroundColor) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.NAME, sequenceName);
		columnValues.put(Column.HEIGHT_WIDTH_RATIO, heightWidthRatio);
		columnValues.put(Column.BACKGROUND_COLOR, backgroundColor);
		long sequenceId = DatabaseInstance.insert(Table.SEQUENCE, Column.NAME,
				columnValues);
		Sequence sequence = new Sequence(sequenceId, sequenceName,
				heightWidthRatio, backgroundColor);
		return sequence;
	}

	/**
	 * Callers should follow BeginTransaction with work, then CommitTransaction, then
	 * FinishTransaction in a finally block; SaveFrame and MakeCopyForNextPosition open their own
	 * transactions, which nest inside an outer one.
	 */
	public void BeginTransaction() {
		DatabaseInstance.beginTransaction();
	}

	/**
	 * Only marks the transaction as successful; nothing is written until FinishTransaction ends
	 * it.
	 */
	public void CommitTransaction() {
		DatabaseInstance.setTransactionSuccessful();
	}

	/**
	 * Commits if CommitTransaction was called since the matching begin, otherwise rolls back.
	 */
	public void FinishTransaction() {
		DatabaseInstance.endTransaction();
	}

	/**
	 * Removes only the sequence row; its frames, objects and anchor points are left to
	 * DeleteFramesForSequence and DeleteFrame.
	 */
	public void DeleteSequence(Sequence sequence) {
		try {
			BeginTransaction();
			DatabaseInstance.delete(Table.SEQUENCE, QueryTemplate.WHERE_ID,
					new String[] { String.valueOf(sequence.ID) });
			CommitTransaction();
		} finally {
			FinishTransaction();
		}
	}

	/**
	 * Updates the sequence row with this id; no row changes when the id is not found.
	 */
	public void SaveBackgroundColor(long id, int currentColor) {
		ContentValues values = new ContentValues();
		values.put(Column.BACKGROUND_COLOR, currentColor);
		DatabaseInstance.update(Table.SEQUENCE, values, QueryTemplate.WHERE_ID,
				new String[] { String.valueOf(id) });
	}

	private Frame CreateFrameFromCursor(Cursor frameCursor) {
		int idIndex = frameCursor.getColumnIndex(Column._ID);
		int positionIndex = frameCursor.getColumnIndex(Column.POSITION);
		int sequenceIdIndex = frameCursor.getColumnIndex(Column.SEQUENCE_ID);
		return new Frame(frameCursor.getLong(idIndex),
				frameCursor.getInt(positionIndex),
				frameCursor.getLong(sequenceIdIndex));
	}

	/**
	 * Frames come back sorted by position; an unknown sequence id gives an empty list.
	 */
	public ArrayList<Frame> GetFramesForSequence(long sequenceId) {
		String[] sqlArgs = new String[] { String.valueOf(sequenceId) };
		Cursor frameCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_FRAMES_FOR_SEQUENCE, sqlArgs);
		ArrayList<Frame> frames = new ArrayList<Frame>();
		while (frameCursor.moveToNext()) {
			Frame frame = CreateFrameFromCursor(frameCursor);
			frames.add(frame);
		}
		frameCursor.close();
		return frames;
	}

	/**
	 * Returns null when no frame holds that position; if several do, the first row returned wins.
	 */
	public Frame GetFrameForSequenceAtPosition(long sequenceId, int framePosition) {
		String[] sqlArgs = new String[] { String.valueOf(sequenceId),
				String.valueOf(framePosition) };
		Cursor frameCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_FRAME_FOR_SEQUENCE_AT_POSITION, sqlArgs);
		Frame frame = null;
		if (frameCursor.moveToNext()) {
			frame = CreateFrameFromCursor(frameCursor);
		}
		frameCursor.close();
		return frame;
	}

	/**
	 * The id must exist: with no row, moveToFirst fails and reading the columns throws.
	 */
	public Frame GetFrameById(long frameId) {
		String[] sqlArgs = new String[] { String.valueOf(frameId) };
		Cursor frameCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_FRAME_BY_ID, sqlArgs);
		frameCursor.moveToFirst();
		Frame frame = CreateFrameFromCursor(frameCursor);
		frameCursor.close();
		return frame;
	}

	/**
	 * Other frames of the sequence keep their positions, so a caller inserting in the middle must
	 * shift them itself.
	 */
	public Frame CreateNewFrame(long sequenceId, int position) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.SEQUENCE_ID, sequenceId);
		columnValues.put(Column.POSITION, position);
		long frameId = DatabaseInstance.insert(Table.FRAME, Column.POSITION,
				columnValues);
		Frame frame = new Frame(frameId, position, sequenceId);
		return frame;
	}

	/**
	 * Writes the frame row, then each object's colour and anchor point coordinates, inside one
	 * transaction so an exception leaves none of the updates applied.
	 */
	public void SaveFrame(Frame frame) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.SEQUENCE_ID, frame.SequenceId);
		columnValues.put(Column.POSITION, frame.GetPosition());
		try {
			DatabaseInstance.beginTransaction();
			DatabaseInstance.update(Table.FRAME, columnValues,
					QueryTemplate.WHERE_ID, new String[] { String
							.valueOf(frame.ID) });
			ArrayList<AnimationObject> animationObjects = frame
					.GetAnimationObjects(this);
			for (AnimationObject animationObject : animationObjects) {
				SaveAnimationObject(animationObject);
			}
			DatabaseInstance.setTransactionSuccessful();
		} finally {
			DatabaseInstance.endTransaction();
		}
	}

	/**
	 * Deletes the frame row, then the anchor points and connections of each of its objects, then
	 * closes the gap in positions. For example, deleting position 2 from positions 0 to 4 moves 3
	 * and 4 to 2 and 3. Animation object and detail rows are not removed, and the steps are not
	 * wrapped in a transaction.
	 */
	public void DeleteFrame(Frame frame) {
		DatabaseInstance.delete(Table.FRAME, QueryTemplate.WHERE_ID,
				new String[] { String.valueOf(frame.ID) });
		ArrayList<AnimationObject> animationObjects = frame
				.GetAnimationObjects(this);
		for (AnimationObject animationobject : animationObjects) {
			DeleteAnchorPoints(frame, animationobject);
		}
		// The values concatenated here come from an int and a long, so only digits enter the SQL
		// text.
		DatabaseInstance.execSQL("UPDATE " + Table.FRAME + " SET "
				+ Column.POSITION + " = " + Column.POSITION + " - 1"
				+ " WHERE " + Column.POSITION + " > "
				+ String.valueOf(frame.GetPosition()) + " AND "
				+ Column.SEQUENCE_ID + " = "
				+ String.valueOf(frame.SequenceId));
	}

	/**
	 * Each frame goes through the full DeleteFrame, including its position shift for the frames
	 * after it.
	 */
	public void DeleteFramesForSequence(Sequence sequence) {
		for (Frame frame : sequence.GetFrames(RequestingContext))
			DeleteFrame(frame);
	}

	/**
	 * Returns the id of the frame one position after the given one in the same sequence, or -1
	 * when there is none.
	 */
	public long GetNextFrameId(long sequenceId, int position) {
		Cursor frameCursor = DatabaseInstance.query(Table.FRAME,
				new String[] { Column._ID },
				QueryTemplate.WHERE_POSITION_AND_SEQUENCE, new String[] {
						String.valueOf(position + 1),
						String.valueOf(sequenceId) }, null, null, null);
		long nextFrameId = -1;
		if (frameCursor.moveToFirst()) {
			int idIndex = frameCursor.getColumnIndex(Column._ID);
			nextFrameId = frameCursor.getLong(idIndex);
		}
		frameCursor.close();
		return nextFrameId;
	}

	/**
	 * Builds a copy of the frame one position later, reusing each animation object's id so the
	 * object spans both frames while the anchor points are new rows. Existing frames at that
	 * position are not shifted. Copying points and creating connections happen in one transaction.
	 */
	public Frame MakeCopyForNextPosition(Frame copyFrame) {
		Frame newFrame = CreateNewFrame(copyFrame.SequenceId,
				copyFrame.GetPosition() + 1);
		ArrayList<AnimationObject> copyAnimationObjects = copyFrame
				.GetAnimationObjects(this);
		ArrayList<AnimationObject> newAnimationObjects;
		HashMap<AnchorPoint, AnchorPoint> newToOldAnchorPointMapping = new HashMap<AnchorPoint, AnchorPoint>();
		HashMap<Long, Long> oldToNewAnchorPointIdMapping = new HashMap<Long, Long>();
		AnchorPoint newAnchorPoint, oldAnchorPoint;
		AnchorConnection oldAnchorConnection;
		AnimationObject newAnimationObject;
		newAnimationObjects = new ArrayList<AnimationObject>();
		try {
			DatabaseInstance.beginTransaction();
			// First pass: copies every object's points and fills both maps, so that the second
			// pass can find a new id for a point owned by any object in the frame.
			for (int i = 0; i < copyAnimationObjects.size(); i++) {
				AnimationObject copyAnimationObject = copyAnimationObjects
						.get(i);
				newAnimationObject = CopyAnimationObject(copyAnimationObject,
						newFrame.ID, newToOldAnchorPointMapping,
						oldToNewAnchorPointIdMapping);
				newAnimationObjects.add(newAnimationObject);
				newFrame.AddAnimationObject(newAnimationObject);
			}
			// Second pass: for each new point, rebuilds the old point's connections against the
			// new ids. For example, old point 10 connected to old 25, copied as 40 and 55, gives a
			// connection from 40 to 55. Each old row copies one direction, so pairs stored both
			// ways stay paired.
			for (int i = 0; i < newAnimationObjects.size(); i++) {
				newAnimationObject = newAnimationObjects.get(i);
				ArrayList<AnchorPoint> newAnchorPoints = newAnimationObject
						.GetAnchorPoints();
				for (int j = 0; j < newAnchorPoints.size(); j++) {
					newAnchorPoint = newAnchorPoints.get(j);
					oldAnchorPoint = newToOldAnchorPointMapping
							.get(newAnchorPoint);
					ArrayList<AnchorConnection> oldAnchorConnections = oldAnchorPoint
							.GetAnchorConnections();
					for (int k = 0; k < oldAnchorConnections.size(); k++) {
						oldAnchorConnection = oldAnchorConnections.get(k);
						// Every connected point must belong to this frame; an id missing from the
						// map returns null, and unboxing it to long throws, which ends the
						// transaction without success.
						long newConnectedAnchorPointId = oldToNewAnchorPointIdMapping
								.get(oldAnchorConnection.ConnectedAnchorPointId);
						newAnchorPoint.AddAnchorConnection(CreateNewAnchorConnection(
								newAnchorPoint.ID, newConnectedAnchorPointId));
					}
				}
			}
			DatabaseInstance.setTransactionSuccessful();
		} finally {
			DatabaseInstance.endTransaction();
		}
		return newFrame;
	}

	public void UpdateFramePosition(Frame frame) {
		ContentValues values = new ContentValues();
		values.put(Column.POSITION, frame.GetPosition());
		DatabaseInstance.update(Table.FRAME, values, QueryTemplate.WHERE_ID,
				new String[] { String.valueOf(frame.ID) });
	}

	/**
	 * Loads a whole sequence with a few queries per animation object instead of one query per
	 * point and connection. It builds one AnimationObject per pair of object and frame in which
	 * that object has points, gives it its colour from the detail rows, attaches points to the
	 * matching pair, and finally attaches connections through an id-to-point map.
	 */
	public ArrayList<Frame> BulkLoadFrames(long sequenceId) {
		String[] sqlArgs = new String[] { String.valueOf(sequenceId) };
		ArrayList<Frame> frames = GetFramesForSequence(sequenceId);
		HashMap<Long, Frame> framesMap = new HashMap<Long, Frame>();

		for (Frame frame : frames) {
			framesMap.put(frame.ID, frame);
		}

		// Keyed by frame id, then by animation object id; later steps use this to find the single
		// object instance for a given frame.
		HashMap<Long, HashMap<Long, AnimationObject>> animationObjectsByFrameId = new HashMap<Long, HashMap<Long, AnimationObject>>();

		Cursor animationObjectCursor = DatabaseInstance
				.rawQuery(
						"SELECT _id, animation_object_type_id FROM animation_object WHERE sequence_id = ?",
						new String[] { String.valueOf(sequenceId) });
		int idIndex = animationObjectCursor.getColumnIndex(Column._ID);
		int animationObjectTypeIdIndex = animationObjectCursor
				.getColumnIndex(Column.ANIMATION_OBJECT_TYPE_ID);
		ArrayList<Long> animationObjectIdList = new ArrayList<Long>();
		while (animationObjectCursor.moveToNext()) {
			long id = animationObjectCursor.getLong(idIndex);
			int animationObjectTypeId = animationObjectCursor
					.getInt(animationObjectTypeIdIndex);
			animationObjectIdList.add(id);
			{
				Cursor animationObjectFrameCursor = DatabaseInstance
						.rawQuery(
								"SELECT DISTINCT frame_id FROM anchor_point WHERE animation_object_id = ?",
								new String[] { String.valueOf(id) });
				int frameIdIndex = animationObjectFrameCursor
						.getColumnIndex(Column.FRAME_ID);
				while (animationObjectFrameCursor.moveToNext()) {
					long frameId = animationObjectFrameCursor
							.getLong(frameIdIndex);
					// Created with no points and black colour; the colour is overwritten from the
					// detail rows below and the points are added in the anchor point pass.
					AnimationObject animationObject = AnimationObjectFactory
							.CreateAnimationObject(animationObjectTypeId, id,
									frameId, null, Color.BLACK);
					Frame frame = framesMap.get(frameId);
					// Frame ids without a frame in this sequence's list still get map entries, but
					// their objects are attached to no frame.
					if (frame != null) {
						frame.AddAnimationObject(animationObject);
					}
					HashMap<Long, AnimationObject> animationObjectMap = animationObjectsByFrameId
							.get(frameId);
					if (animationObjectMap == null) {
						animationObjectMap = new HashMap<Long, AnimationObject>();
						animationObjectsByFrameId.put(frameId,
								animationObjectMap);
					}
					animationObjectMap.put(id, animationObject);
				}
				animationObjectFrameCursor.close();
			}

			{
				Cursor animationObjectDetailCursor = DatabaseInstance
						.rawQuery(
								"SELECT argb_color, frame_id FROM animation_object_detail WHERE animation_object_id = ?",
								new String[] { String.valueOf(id) });
				int argbColorIndex = animationObjectDetailCursor
						.getColumnIndex(Column.ARGB_COLOR);
				int frameIdIndex = animationObjectDetailCursor
						.getColumnIndex(Column.FRAME_ID);
				while (animationObjectDetailCursor.moveToNext()) {
					int argbColor = animationObjectDetailCursor
							.getInt(argbColorIndex);
					long frameId = animationObjectDetailCursor
							.getLong(frameIdIndex);
					HashMap<Long, AnimationObject> animationObjectMap = animationObjectsByFrameId
							.get(frameId);
					// Detail rows for a frame in which the object has no anchor points match no
					// entry and are skipped.
					if (animationObjectMap != null) {
						AnimationObject animationObject = animationObjectMap
								.get(id);
						if (animationObject != null) {
							animationObject.SetArgbColor(argbColor);
						}
					}
				}
				animationObjectDetailCursor.close();
			}
		}
		animationObjectCursor.close();

		HashMap<Long, AnchorPoint> anchorPointsMap = new HashMap<Long, AnchorPoint>();

		for (Long animationObjectId : animationObjectIdList) {
			Cursor anchorPointCursor = DatabaseInstance
					.rawQuery(
							"SELECT _id,  x, y, index_number, selectable, anchor_point_type, frame_id, animation_object_id FROM anchor_point WHERE animation_object_id = ? ORDER BY frame_id, animation_object_id ASC",
							new String[] { String
									.valueOf(animationObjectId) });
			// idIndex is reused for this cursor's column position.
			idIndex = anchorPointCursor.getColumnIndex(Column._ID);
			int indexNumberIndex = anchorPointCursor
					.getColumnIndex(Column.INDEX_NUMBER);
			int xIndex = anchorPointCursor.getColumnIndex(Column.X);
			int yIndex = anchorPointCursor.getColumnIndex(Column.Y);
			int selectableFlagIndex = anchorPointCursor
					.getColumnIndex(Column.SELECTABLE);
			int anchorPointTypeIndex = anchorPointCursor
					.getColumnIndex(Column.ANCHOR_POINT_TYPE);
			int frameIdIndex = anchorPointCursor.getColumnIndex(Column.FRAME_ID);
			while (anchorPointCursor.moveToNext()) {
				long frameId = anchorPointCursor.getLong(frameIdIndex);
				// The stored selectable and type columns are ORed back into one flags value,
				// reversing the split made in CreateNewAnchorPoint.
				AnchorPoint anchorPoint = new AnchorPoint(
						anchorPointCursor.getLong(idIndex),
						anchorPointCursor.getLong(indexNumberIndex),
						anchorPointCursor.getFloat(xIndex),
						anchorPointCursor.getFloat(yIndex),
						anchorPointCursor.getInt(selectableFlagIndex)
								| anchorPointCursor.getInt(anchorPointTypeIndex));
				anchorPointsMap.put(anchorPoint.ID, anchorPoint);
				HashMap<Long, AnimationObject> animationObjectsMap = animationObjectsByFrameId
						.get(frameId);
				if (animationObjectsMap != null) {
					// The lookup finds an object, because this frame id was produced for this same
					// animation object by the DISTINCT frame query above.
					AnimationObject animationObject = animationObjectsMap
							.get(animationObjectId);
					animationObject.AddAnchorPoint(anchorPoint);
				}
			}
			anchorPointCursor.close();
		}

		// One join fetches every connection whose source point belongs to an object of this
		// sequence; sqlArgs binds the sequence id. Connections are added only to points loaded in
		// the map.
		Cursor anchorConnectionsCursor = DatabaseInstance
				.rawQuery(
						"SELECT DISTINCT a.connected_anchor_point_id connected_anchor_point_id, a.anchor_point_id anchor_point_id FROM anchor_connection a "
								+ "INNER JOIN anchor_point b ON a.anchor_point_id = b._id "
								+ "INNER JOIN animation_object c ON b.animation_object_id = c._id "
								+ "WHERE c.sequence_id = ? ORDER BY a.connected_anchor_point_id ASC",
						sqlArgs);
		int anchorPointIdIndex = anchorConnectionsCursor
				.getColumnIndex(Column.ANCHOR_POINT_ID);
		int connectedIdIndex = anchorConnectionsCursor
				.getColumnIndex(Column.CONNECTED_ANCHOR_POINT_ID);
		while (anchorConnectionsCursor.moveToNext()) {
			long anchorPointId = anchorConnectionsCursor
					.getLong(anchorPointIdIndex);
			long connectedAnchorPointId = anchorConnectionsCursor
					.getLong(connectedIdIndex);
			AnchorPoint anchorPoint = anchorPointsMap.get(anchorPointId);
			if (anchorPoint != null) {
				anchorPoint.AddAnchorConnection(new AnchorConnection(
						connectedAnchorPointId));
			}
		}
		anchorConnectionsCursor.close();

		// Trims the capacity of the lists the getters return; any exception here is printed and
		// the frames are still returned.
		try {
			for (Frame frame : frames) {
				ArrayList<AnimationObject> animationObjects = frame
						.GetAnimationObjects(this);
				animationObjects.trimToSize();
				for (AnimationObject animationObject : animationObjects) {
					ArrayList<AnchorPoint> anchorPoints = animationObject
							.GetAnchorPoints();
					anchorPoints.trimToSize();
					for (AnchorPoint anchorPoint : anchorPoints) {
						ArrayList<AnchorConnection> anchorConnections = anchorPoint
								.GetAnchorConnections();
						anchorConnections.trimToSize();
					}
				}
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return frames;
	}

	/**
	 * count(*) always yields one row, so a sequence with no frames returns 0.
	 */
	public int GetFrameCountForSequence(long sequenceId) {
		Cursor frameCursor = DatabaseInstance
				.rawQuery(
						"SELECT count(*) framecount FROM frame WHERE sequence_id = ?",
						new String[] { String.valueOf(sequenceId) });
		int frameCount = 0;
		if (frameCursor.moveToFirst()) {
			int frameCountIndex = frameCursor.getColumnIndex("framecount");
			frameCount = frameCursor.getInt(frameCountIndex);
		}
		frameCursor.close();
		return frameCount;
	}

	/**
	 * A stored colour of 0 becomes opaque black; this also covers the NULL colour of a missing
	 * detail row, which reads as 0. For each object it issues one anchor point query, and each
	 * point then issues a connection query.
	 */
	private AnimationObject CreateAnimationObjectFromCursor(
			Cursor animationObjectCursor, long frameId) {
		int idIndex = animationObjectCursor.getColumnIndex(Column._ID);
		int animationObjectTypeIdIndex = animationObjectCursor
				.getColumnIndex(Column.ANIMATION_OBJECT_TYPE_ID);
		int argbColorIndex = animationObjectCursor
				.getColumnIndex(Column.ARGB_COLOR);
		long id = animationObjectCursor.getLong(idIndex);
		int argbColor = animationObjectCursor.getInt(argbColorIndex);
		if (argbColor == 0)
			argbColor = Color.BLACK;
		ArrayList<AnchorPoint> anchorPoints = GetAnchorPointsForAnimationObject(
				id, frameId);
		int animationObjectType = animationObjectCursor
				.getInt(animationObjectTypeIdIndex);
		AnimationObject animationObject = AnimationObjectFactory
				.CreateAnimationObject(animationObjectType, id, frameId,
						anchorPoints, argbColor);
		return animationObject;
	}

	/**
	 * Reads objects for one frame, each fully loaded with its points and connections; an empty
	 * list means no object has anchor points in the frame.
	 */
	public ArrayList<AnimationObject> GetAnimationObjectsForFrame(Frame frame) {
		String[] sqlArgs = new String[] { String.valueOf(frame.ID) };
		Cursor animationObjectsCursor = DatabaseInstance.rawQuery(
				QueryTemplate.SELECT_ANIMATION_OBJECTS_FOR_FRAME, sqlArgs);
		ArrayList<AnimationObject> animationObjects = new ArrayList<AnimationObject>();
		while (animationObjectsCursor.moveToNext()) {
			AnimationObject animationObject = CreateAnimationObjectFromCursor(
					animationObjectsCursor, frame.ID);
			animationObjects.add(animationObject);
		}
		animationObjectsCursor.close();
		return animationObjects;
	}

	/**
	 * Persists only the per-frame colour and the x and y of each point; flags, index numbers and
	 * connections are not written.
	 */
	private void SaveAnimationObject(AnimationObject animationObject) {
		long animationObjectId = animationObject.ID;
		long frameId = animationObject.FrameId;
		UpdateAnimationObjectDetail(animationObjectId, frameId,
				animationObject.GetArgbColor());
		ArrayList<AnchorPoint> anchorPoints = animationObject.GetAnchorPoints();
		for (AnchorPoint anchorPoint : anchorPoints) {
			SaveAnchorPoint(anchorPoint, animationObject.FrameId,
					animationObject.ID);
		}
	}

	/**
	 * Update first; when no row matched, the same values, with both ids added, are inserted, so
	 * each pair of object and frame keeps a single detail row.
	 */
	public void UpdateAnimationObjectDetail(long animationObjectId,
			long frameId, int argbColor) {
		String[] args = new String[] { String.valueOf(animationObjectId),
				String.valueOf(frameId) };
		ContentValues values = new ContentValues();
		values.put(Column.ARGB_COLOR, argbColor);
		int updatedRows = DatabaseInstance.update(
				Table.ANIMATION_OBJECT_DETAIL, values,
				"animation_object_id = ? AND frame_id = ?", args);
		if (updatedRows == 0) {
			values.put(Column.ANIMATION_OBJECT_ID, animationObjectId);
			values.put(Column.FRAME_ID, frameId);
			DatabaseInstance.insert(Table.ANIMATION_OBJECT_DETAIL,
					Column.FRAME_ID, values);
		}
	}

	/**
	 * Inserts the object row under the frame's sequence, then one anchor point per stub with index
	 * numbers 0, 1, 2 in stub order, and adds the object to the frame in memory. No detail row is
	 * written here.
	 */
	public AnimationObject CreateNewAnimationObject(Frame parentFrame,
			int animationObjectTypeId, int argbColor,
			AnchorPointStub... anchorPointStubs) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.SEQUENCE_ID, parentFrame.SequenceId);
		columnValues.put(Column.ANIMATION_OBJECT_TYPE_ID, animationObjectTypeId);
		long animationObjectId = DatabaseInstance.insert(
				Table.ANIMATION_OBJECT, Column.ANIMATION_OBJECT_TYPE_ID,
				columnValues);
		ArrayList<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();
		for (int i = 0; i < anchorPointStubs.length; i++) {
			PointF anchorPointLocation = anchorPointStubs[i].Location;
			AnchorPoint anchorPoint = CreateNewAnchorPoint(animationObjectId,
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
	 * Keeps the original object id and builds new point rows in the target frame with the same
	 * positions, index numbers and flags. Both maps are filled so the caller can rebuild
	 * connections later. The colour is passed to the new object only in memory.
	 */
	private AnimationObject CopyAnimationObject(
			AnimationObject copyAnimationObject, long frameId,
			HashMap<AnchorPoint, AnchorPoint> newToOldAnchorPointMapping,
			HashMap<Long, Long> oldToNewAnchorPointIdMapping) {
		ArrayList<AnchorPoint> copyAnchorPoints = copyAnimationObject
				.GetAnchorPoints();
		ArrayList<AnchorPoint> newAnchorPoints = new ArrayList<AnchorPoint>();
		for (int i = 0; i < copyAnchorPoints.size(); i++) {
			AnchorPoint copyAnchorPoint = copyAnchorPoints.get(i);
			AnchorPoint newAnchorPoint = CreateNewAnchorPoint(
					copyAnimationObject.ID, frameId,
					new PointF(copyAnchorPoint.GetX(), copyAnchorPoint.GetY()),
					copyAnchorPoint.IndexNumber, copyAnchorPoint.Flags);
			newToOldAnchorPointMapping.put(newAnchorPoint, copyAnchorPoint);
			oldToNewAnchorPointIdMapping.put(copyAnchorPoint.ID,
					newAnchorPoint.ID);
			newAnchorPoints.add(newAnchorPoint);
		}
		AnimationObject newObject = AnimationObjectFactory
				.CreateAnimationObject(
						copyAnimationObject.AnimationObjectTypeId,
						copyAnimationObject.ID, frameId, newAnchorPoints,
						copyAnimationObject.GetArgbColor());
		return newObject;
	}

	/**
	 * Deletes all anchor points of an animation object together with their
	 * anchor connections. The animation object itself is kept.
	 */
	public void DeleteAnchorPoints(Frame frame, AnimationObject animationobject) {
		for (AnchorPoint anchorPoint : animationobject.GetAnchorPoints()) {
			DatabaseInstance.delete(Table.ANCHOR_POINT, QueryTemplate.WHERE_ID,
					new String[] { String.valueOf(anchorPoint.ID) });
			// Removes connection rows in both directions, so no remaining row refers to the
			// deleted point.
			DatabaseInstance.delete(Table.ANCHOR_CONNECTION,
					"anchor_point_id = ? OR connected_anchor_point_id = ?",
					new String[] { String.valueOf(anchorPoint.ID),
							String.valueOf(anchorPoint.ID) });
		}
	}

	/**
	 * Combines the selectable and type columns into one flags value, as BulkLoadFrames does.
	 */
	private AnchorPoint CreateAnchorPointFromCursor(Cursor anchorPointCursor) {
		int idIndex = anchorPointCursor.getColumnIndex(Column._ID);
		int indexNumberIndex = anchorPointCursor
				.getColumnIndex(Column.INDEX_NUMBER);
		int xIndex = anchorPointCursor.getColumnIndex(Column.X);
		int yIndex = anchorPointCursor.getColumnIndex(Column.Y);
		int selectableFlagIndex = anchorPointCursor
				.getColumnIndex(Column.SELECTABLE);
		int anchorPointTypeIndex = anchorPointCursor
				.getColumnIndex(Column.ANCHOR_POINT_TYPE);
		return new AnchorPoint(anchorPointCursor.getLong(idIndex),
				anchorPointCursor.getLong(indexNumberIndex),
				anchorPointCursor.getFloat(xIndex),
				anchorPointCursor.getFloat(yIndex),
				anchorPointCursor.getInt(selectableFlagIndex)
						| anchorPointCursor.getInt(anchorPointTypeIndex));
	}

	/**
	 * Runs one connection query per anchor point found, attaching the results before returning the
	 * list.
	 */
	public ArrayList<AnchorPoint> GetAnchorPointsForAnimationObject(
			long animationObjectId, long frameId) {
		String[] sqlArgs = new String[] { String.valueOf(animationObjectId),
				String.valueOf(frameId) };
		Cursor anchorPointCursor = DatabaseInstance
				.rawQuery(
						QueryTemplate.SELECT_ANCHOR_POINTS_FOR_ANIMATION_OBJECT,
						sqlArgs);
		ArrayList<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();
		while (anchorPointCursor.moveToNext()) {
			AnchorPoint anchorPoint = CreateAnchorPointFromCursor(anchorPointCursor);
			ArrayList<AnchorConnection> anchorConnections = GetAnchorConnectionsForAnchorPoint(anchorPoint);
			for (AnchorConnection anchorConnection : anchorConnections) {
				anchorPoint.AddAnchorConnection(anchorConnection);
			}
			anchorPoints.add(anchorPoint);
		}
		anchorPointCursor.close();
		return anchorPoints;
	}

	public AnchorPoint CreateNewAnchorPoint(long animationObjectId,
			long frameId, PointF location, long indexNumber, int flags) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.ANIMATION_OBJECT_ID, animationObjectId);
		columnValues.put(Column.FRAME_ID, frameId);
		columnValues.put(Column.INDEX_NUMBER, indexNumber);
		columnValues.put(Column.X, location.x);
		columnValues.put(Column.Y, location.y);
		// bit 1 holds the selectable flag, bits 2, 4 and 8 the anchor point type
		columnValues.put(Column.SELECTABLE, flags & 1);
		// & binds tighter than |, so this stores flags & 14; for flags 13 the row gets selectable
		// 1 and type 12. Bits above 8 are not stored, but the returned AnchorPoint keeps the full
		// flags.
		columnValues.put(Column.ANCHOR_POINT_TYPE, flags & 4
				| flags & 2
				| flags & 8);
		long anchorPointId = DatabaseInstance.insert(Table.ANCHOR_POINT,
				Column.X, columnValues);
		return new AnchorPoint(anchorPointId, indexNumber, location.x,
				location.y, flags);
	}

	/**
	 * Updates only coordinates, matching the row by frame, index number and object rather than by
	 * point id.
	 */
	private void SaveAnchorPoint(AnchorPoint anchorPoint, long frameId,
			long animationObjectId) {
		ContentValues values = new ContentValues();
		values.put(Column.X, anchorPoint.GetX());
		values.put(Column.Y, anchorPoint.GetY());
		String[] whereClauseArgs = new String[] { String.valueOf(frameId),
				String.valueOf(anchorPoint.IndexNumber),
				String.valueOf(animationObjectId) };
		DatabaseInstance.update(Table.ANCHOR_POINT, values,
				QueryTemplate.WHERE_FRAME_ID_AND_INDEX_NUMBER_AND_ANIMATION_OBJECT_ID,
				whereClauseArgs);
	}

	private AnchorConnection CreateAnchorConnectionFromCursor(
			Cursor anchorConnectionCursor, AnchorPoint parentAnchorPoint) {
		int connectedIdIndex = anchorConnectionCursor
				.getColumnIndex(Column.CONNECTED_ANCHOR_POINT_ID);
		return new AnchorConnection(
				anchorConnectionCursor.getLong(connectedIdIndex));
	}

	public ArrayList<AnchorConnection> GetAnchorConnectionsForAnchorPoint(
			AnchorPoint parentAnchorPoint) {
		String[] sqlArgs = new String[] { String
				.valueOf(parentAnchorPoint.ID) };
		Cursor anchorConnectionCursor = DatabaseInstance
				.rawQuery(
						QueryTemplate.SELECT_ANCHOR_CONNECTIONS_FOR_ANCHOR_POINT,
						sqlArgs);
		ArrayList<AnchorConnection> anchorConnections = new ArrayList<AnchorConnection>();
		while (anchorConnectionCursor.moveToNext()) {
			AnchorConnection anchorConnection = CreateAnchorConnectionFromCursor(
					anchorConnectionCursor, parentAnchorPoint);
			anchorConnections.add(anchorConnection);
		}
		anchorConnectionCursor.close();
		return anchorConnections;
	}

	/**
	 * Inserts a single direction; the reverse direction needs a separate call.
	 */
	public AnchorConnection CreateNewAnchorConnection(long anchorPointId,
			long connectedAnchorPointId) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.ANCHOR_POINT_ID, anchorPointId);
		columnValues.put(Column.CONNECTED_ANCHOR_POINT_ID,
				connectedAnchorPointId);
		DatabaseInstance.insert(Table.ANCHOR_CONNECTION,
				Column.CONNECTED_ANCHOR_POINT_ID, columnValues);
		return new AnchorConnection(connectedAnchorPointId);
	}

	/**
	 * Writes one row in each direction and adds the matching connection to each point's in-memory
	 * list, so both sides see the link.
	 */
	private void CreateNewAnchorConnections(AnchorPoint firstAnchorPoint,
			AnchorPoint secondAnchorPoint) {
		ContentValues columnValues = new ContentValues();
		columnValues.put(Column.ANCHOR_POINT_ID, firstAnchorPoint.ID);
		columnValues.put(Column.CONNECTED_ANCHOR_POINT_ID, secondAnchorPoint.ID);
		DatabaseInstance.insert(Table.ANCHOR_CONNECTION,
				Column.CONNECTED_ANCHOR_POINT_ID, columnValues);
		AnchorConnection firstToSecondAnchorConnection = new AnchorConnection(
				secondAnchorPoint.ID);
		firstAnchorPoint.AddAnchorConnection(firstToSecondAnchorConnection);

		columnValues = new ContentValues();
		columnValues.put(Column.ANCHOR_POINT_ID, secondAnchorPoint.ID);
		columnValues.put(Column.CONNECTED_ANCHOR_POINT_ID, firstAnchorPoint.ID);
		DatabaseInstance.insert(Table.ANCHOR_CONNECTION,
				Column.CONNECTED_ANCHOR_POINT_ID, columnValues);
		AnchorConnection secondToFirstAnchorConnection = new AnchorConnection(
				firstAnchorPoint.ID);
		secondAnchorPoint.AddAnchorConnection(secondToFirstAnchorConnection);
	}

	/**
	 * Connects the first pair of points, scanning the first object's points in the outer loop,
	 * whose x and y are exactly equal as floats, in both directions, then stops. Nothing is
	 * written when no pair matches.
	 */
	public void CreateAnchorConnections(AnimationObject firstObject,
			AnimationObject secondObject) {
		ArrayList<AnchorPoint> firstAnchorPoints = firstObject
				.GetAnchorPoints();
		ArrayList<AnchorPoint> secondAnchorPoints = secondObject
				.GetAnchorPoints();
		for (AnchorPoint anchorPointFromFirst : firstAnchorPoints) {
			for (AnchorPoint anchorPointFromSecond : secondAnchorPoints) {
				if (anchorPointFromFirst.GetX() == anchorPointFromSecond.GetX()
						&& anchorPointFromFirst.GetY() == anchorPointFromSecond
								.GetY()) {
					CreateNewAnchorConnections(anchorPointFromFirst,
							anchorPointFromSecond);
					return;
				}
			}
		}
	}
}
