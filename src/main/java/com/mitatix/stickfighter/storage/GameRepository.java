package com.mitatix.stickfighter.storage;

import android.graphics.PointF;

import com.mitatix.stickfighter.figures.ConnectionRef;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;

import java.util.ArrayList;

/**
 * Storage contract for sequences, frames, figures and control points; the shared instance comes
 * from GameRepositoryHolder, backed by StickFighterDatabase.
 */
public interface GameRepository {
    void open();

    int countById(long i);

    void updateRecord(int state, long time, int playPosition);

    void updateLevel(long levelId, int state);

    Sequence findRecord(String name, float value);

    Sequence findRecordScaled(String name, float value, int scale);

    Sequence findRecordByKey(String key, float stored);


    void flush();

    void saveRecord(Sequence sequence);

    void close2();

    /**
     * Raw ArrayList, so the element type is not checked at compile time and callers must cast each
     * entry.
     */
    ArrayList listRecords();

    ArrayList listRecordsSorted();

    Sequence getRecordById(long id);

    void deleteRecord(Sequence record);

    Frame getFrame(int number, int itemId);

    Frame getNextFrame(Frame current);

    void storeFrame(Frame frame);

    void removeFrame(Frame frame);

    Frame getFrameById(long id, int number);

    ControlPoint addSprite(int number, long frameId, PointF position, int itemId, int z_index);

    void setPosition(int number, int scrollPosition);

    ConnectionRef getTile(int number, int itemId);

    /**
     * Varargs, so callers may pass no points at all; the method then receives an empty array.
     */
    Figure addSequence(Frame f, int z, int state, IndexedPoint... points);

    void swapSequences(Figure t, Figure b);

    void swapSprites(ControlPoint t, ControlPoint b);

    void attachSequence(Frame frame, Figure b);

    void setLevelLock(long levelId, int state);
}
