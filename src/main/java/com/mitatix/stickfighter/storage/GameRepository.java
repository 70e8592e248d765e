/*
 * Declares the storage operations the game uses for animation sequences and custom figures:
 * creating, loading and deleting them, managing their frames by position, and adding figures with
 * their control points and connections to a frame. The shown implementation obtained through
 * GameRepositoryHolder is StickFighterDatabase, so callers depend only on this interface.
 */
package com.mitatix.stickfighter.storage;

import android.graphics.PointF;

import com.mitatix.stickfighter.figures.ConnectionRef;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;

import java.util.ArrayList;

public interface GameRepository {
    /**
     * Begin, finish and commit are separate calls, so any grouping of writes into one transaction
     * is up to the caller's order of calls.
     */
    void beginTransaction();

    int getFrameCount(long sequenceId);

    void setFigureColor(int figureId, long frameId, int color);

    void setBackgroundColor(long sequenceId, int color);

    Sequence createSequence(String name, float heightWidthRatio);

    Sequence createSequence(String name, float heightWidthRatio, int backgroundColor);

    Sequence createCustomFigure(String name, float heightWidthRatio);


    void finishTransaction();

    void deleteFiguresOfSequence(Sequence sequence);

    void commitTransaction();

    /**
     * Both list methods return a raw ArrayList, so callers must cast each element to the type they
     * expect.
     */
    ArrayList loadSequences();

    ArrayList getCustomFigures();

    Sequence getSequenceById(long id);

    void deleteSequence(Sequence record);

    Frame addFrame(int sequenceId, int position);

    Frame duplicateFrame(Frame current);

    void deleteFrame(Frame frame);

    void updateFrame(Frame frame);

    Frame getFrameAtPosition(long sequenceId, int position);

    ControlPoint addControlPoint(int figureId, long frameId, PointF position, int index, int flags);

    void setControlPointFlags(int pointId, int flags);

    ConnectionRef connectPoints(int pointId, int connectedPointId);

    /**
     * Points are passed as varargs, so a figure can be added with any number of indexed points,
     * including none.
     */
    Figure addFigure(Frame frame, int type, int color, IndexedPoint... points);

    void connectFigures(Figure first, Figure second);

    void connectControlPoints(ControlPoint first, ControlPoint second);

    void deleteControlPoints(Frame frame, Figure figure);

    void incrementFramePositions(long sequenceId, int position);
}
