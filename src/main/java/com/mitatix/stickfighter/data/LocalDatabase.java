/*
 * Declares the storage operations the app uses for sequences, custom figures, frames, animation
 * objects, anchor points and their connections, together with transaction control. It holds no
 * code of its own; an implementing class supplies the storage.
 */
package com.mitatix.stickfighter.data;

import android.graphics.PointF;

import com.mitatix.stickfighter.model.AnchorConnection;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnchorPointStub;
import com.mitatix.stickfighter.model.AnimationObject;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

import java.util.ArrayList;

public interface LocalDatabase
{
    void beginTransaction();

    void finishTransaction();

    void commitTransaction();

    ArrayList<Sequence> getAllSequences();

    Sequence getSequenceById(long id);

    int getFrameCountForSequence(long sequenceId);

    /**
     * Same as the three-argument overload below, but without a background color.
     */
    Sequence addSequence(String title, float heightWidthRatio);

    Sequence addSequence(String title, float heightWidthRatio, int backgroundColor);

    void deleteSequence(Sequence sequence);

    /**
     * Custom figures are created and returned as Sequence objects, in the same way as ordinary
     * sequences.
     */
    Sequence addCustomFigure(String title, float heightWidthRatio);

    ArrayList<Sequence> getAllCustomFigures();

    void deleteAnimationObjectsForSequence(Sequence sequence);

    /**
     * The anchor point stubs are passed as varargs, so the number of anchors can vary from call to
     * call.
     */
    AnimationObject addAnimationObject(Frame frame, int animationObjectDetail, int sequenceCount, AnchorPointStub... anchorPoints);

    void updateAnimationObjectDetail(int animationObjectId, long id, int animationObjectDetail);

    void updateFrame(Frame frame);

    Frame getFrameForSequenceAtPosition(long sequenceId, int position);

    Frame addFrame(long sequenceId, int newPosition);

    Frame makeCopyForNextPosition(Frame frame);

    void deleteFrame(Frame frame);

    /**
     * Takes the sequence and a starting position and leaves the work of shifting frames to the
     * implementation.
     */
    void incrementFramePositions(long sequenceId, int position);

    AnchorPoint createNewAnchorPoint(int stubId, long frameId, PointF position, int zIndex, int attachmentIndex);

    AnchorConnection createNewAnchorConnection(int fromPointId, int toPointId);

    void updateAnchorPointFlags(int anchorPointId, int anchorPointFlags);

    void deleteAnchorPoints(Frame frame, AnimationObject animationObject);

    void createNewAnchorConnections(AnchorPoint anchorPoint, AnchorPoint attachedAnchor);

    void createAnchorConnections(AnimationObject animationObject1, AnimationObject animationObject2);
}
