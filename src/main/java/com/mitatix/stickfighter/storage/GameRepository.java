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

    int getFrameCount(long i);

    void addFigureToFrame(int state, long time, int playPosition);

    void setBackgroundColor(long levelId, int state);

    Sequence createSequence(String name, float value);

    Sequence createSequence(String name, float value, int scale);

    Sequence createCustomFigure(String key, float stored);


    void flush();

    void saveRecord(Sequence sequence);

    void commit();

    /**
     * Raw ArrayList, so the element type is not checked at compile time and callers must cast each
     * entry.
     */
    ArrayList loadSequences();

    ArrayList getCustomFigures();

    Sequence getRecordById(long id);

    void deleteRecord(Sequence record);

    Frame addFrame(int number, int itemId);

    Frame duplicateFrame(Frame current);

    void deleteFrame(Frame frame);

    void removeFrame(Frame frame);

    Frame getFrameById(long id, int number);

    ControlPoint addSprite(int number, long frameId, PointF position, int itemId, int z_index);

    void setPosition(int number, int scrollPosition);

    ConnectionRef connectPoints(int number, int itemId);

    /**
     * Varargs, so callers may pass no points at all; the method then receives an empty array.
     */
    Figure addSequence(Frame f, int z, int state, IndexedPoint... points);

    void swapSequences(Figure t, Figure b);

    void swapSprites(ControlPoint t, ControlPoint b);

    void attachSequence(Frame frame, Figure b);

    void insertEmptyFrame(long levelId, int state);
}
