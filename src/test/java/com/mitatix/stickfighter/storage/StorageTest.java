/*
 * Exercises the game repository from GameRepositoryHolder by creating sequences, filling frames
 * from the stick-figure template and reading them back. The tests check that colours and joint
 * positions survive a save, that frames can be copied and deleted, and that custom figures and
 * background colours are kept apart from ordinary sequences. Each test makes its own sequences, so
 * expectations such as frame counts only look at that test's sequence.
 */
package com.mitatix.stickfighter.storage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.FigureTemplate;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.ItemTypes;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTest {

    private GameRepository repo;

    @Before
    public void openRepository() {
        repo = GameRepositoryHolder.getInstance();
    }

    /**
     * Adds a frame at the given position and fills it in memory with the stick-figure template,
     * using a viewport over an 800 by 480 bitmap and the sequence's height-width ratio. Callers
     * that change the returned frame call updateFrame afterwards.
     */
    private Frame addStickFigure(Sequence sequence, int position) {
        Frame frame = repo.addFrame(sequence.getId(), position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        FigureTemplate.buildPart(ItemTypes.stickFigure.id, StickFighterApplication.getAppContext(),
                new Viewport(sequence.getHeightWidthRatio(), canvas), frame, new SparseArray<ControlPoint>());
        return frame;
    }

    @Test
    public void savedFrameReadsBackWithItsJointsAndColour() {
        Sequence sequence = repo.createSequence("Fight", 0.6f);
        Frame frame = addStickFigure(sequence, 0);
        Figure head = frame.getStrokes().get(0);
        head.setColor(0xFFFF0000);
        ControlPoint top = head.getJoints().get(0);
        top.setPosition(12, 34);
        repo.updateFrame(frame);

        Frame read = repo.getFrameAtPosition(sequence.getId(), 0);
        // The template is expected to give 10 strokes, with 20 joints and 18 joint connections
        // counted across them.
        assertEquals(10, read.getStrokes().size());
        Figure readHead = null;
        int joints = 0, connections = 0;
        for (Figure figure : read.getStrokes()) {
            // Strokes are matched by id rather than by list position, so the test does not depend
            // on the order they are read back in.
            if (figure.id == head.id) readHead = figure;
            joints += figure.getJoints().size();
            for (ControlPoint joint : figure.getJoints()) connections += joint.getConnections().size();
        }
        assertEquals(0xFFFF0000, readHead.getColor());
        assertEquals(20, joints);
        assertEquals(18, connections);
        ControlPoint readTop = null;
        // The edited joint is also found by id before checking the position set before the save.
        for (ControlPoint joint : readHead.getJoints()) if (joint.id == top.id) readTop = joint;
        assertEquals(12, readTop.getX(), 0.001);
        assertEquals(34, readTop.getY(), 0.001);
        assertEquals(1, repo.getFrameCount(sequence.getId()));
    }

    @Test
    public void copyingAndDeletingFramesKeepsPositionsAndColours() {
        Sequence sequence = repo.createSequence("Walk", 0.6f);
        Frame first = addStickFigure(sequence, 0);
        first.getStrokes().get(0).setColor(0xFF00FF00);
        repo.updateFrame(first);
        repo.addFrame(sequence.getId(), 1);

        // a copy of frame 0 goes to position 1, the old frame 1 moves to 2
        repo.incrementFramePositions(sequence.getId(), 1);
        Frame copy = repo.duplicateFrame(first);
        assertEquals(1, copy.getPosition());
        assertEquals(3, repo.getFrameCount(sequence.getId()));
        Frame readCopy = repo.getFrameAtPosition(sequence.getId(), 1);
        assertEquals(10, readCopy.getStrokes().size());
        int green = 0;
        for (Figure figure : readCopy.getStrokes()) if (figure.getColor() == 0xFF00FF00) green++;
        assertEquals(1, green);
        // The empty frame added at position 1 now sits at position 2 and still has no strokes.
        assertEquals(0, repo.getFrameAtPosition(sequence.getId(), 2).getStrokes().size());

        // deleting position 0 closes the gap
        repo.deleteFrame(repo.getFrameAtPosition(sequence.getId(), 0));
        assertEquals(2, repo.getFrameCount(sequence.getId()));
        // After position 0 is deleted, the copy moves down to 0 and the empty frame moves to 1, so
        // nothing remains at 2.
        assertEquals(copy.frameId, repo.getFrameAtPosition(sequence.getId(), 0).frameId);
        assertEquals(0, repo.getFrameAtPosition(sequence.getId(), 1).getStrokes().size());
        assertNull(repo.getFrameAtPosition(sequence.getId(), 2));
    }

    @Test
    public void customFiguresAndSequencesAreListedApart() {
        Sequence sequence = repo.createSequence("Run", 0.6f);
        Sequence figure = repo.createCustomFigure("Robot", 0.6f);
        Sequence second = repo.createCustomFigure("Horse", 0.6f);

        // Ordinary sequences are expected to have ids below 10000, while custom figures are
        // numbered from 10001. Each list holds only its own kind, and getCustomFigures returns the
        // most recently created figure first.
        assertTrue(sequence.getId() < 10000);
        assertEquals(10001, figure.getId());
        assertEquals(10002, second.getId());
        assertEquals(1, repo.loadSequences().size());
        assertEquals(2, repo.getCustomFigures().size());
        assertEquals(second, repo.getCustomFigures().get(0));
    }

    @Test
    public void backgroundColourIsKeptPerSequence() {
        Sequence sequence = repo.createSequence("Night", 0.6f);
        Sequence other = repo.createSequence("Day", 0.6f);
        repo.setBackgroundColor(sequence.getId(), 0xFF000080);

        assertEquals(0xFF000080, repo.getSequenceById(sequence.getId()).getBackgroundColor());
        // A sequence whose background was never set is expected to read back -1.
        assertEquals(-1, repo.getSequenceById(other.getId()).getBackgroundColor());
    }
}
