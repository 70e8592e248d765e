/*
 * Handles the playback seek bar, whose positions are segment indexes, one per second of key
 * frames. Dragging stops playback and updates the elapsed label. On release at a new position,
 * both frame buffers reload with the chosen segment and the one after it, wrapping to the start
 * when repeat is on. The chosen segment's key frame is drawn at once.
 */
package com.mitatix.stickfighter.fragments;

import android.graphics.Canvas;
import android.widget.SeekBar;

import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.figures.Frame;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SequencePlayerFragment owner;

    PlaybackSeekListener(SequencePlayerFragment player) {
        owner = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // false updates only the elapsed label and leaves the seek bar alone, since it already
        // shows this position.
        owner.updateProgress(progress, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pause during tracking
        owner.stopPlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final int progress = seekBar.getProgress();

        // Releasing at the current segment reloads nothing and draws nothing.
        if (progress != owner.segmentIndex) {
            // reset frame buffers to first two positions of new segment
            owner.segmentIndex = progress;
            // frameIndex 0 makes playback resume at the first buffered frame of the new segment.
            owner.frameIndex = 0;

            // Without repeat, secondFrames gets the next segment; if that lies past the end, the
            // loader stops at the first missing key frame.
            if (!owner.repeat) {
                FrameLoaderTask loader = new FrameLoaderTask(owner, owner.segmentIndex *
                        owner.keyFrameRate, owner.firstFrames);
                loader.execute();

                loader = new FrameLoaderTask(owner, (owner.segmentIndex + 1) * owner.keyFrameRate,
                        owner.secondFrames);
                loader.execute();
            } else {
                // The last segment index: with 9 frames at 4 key fps, ceil(8 / 4) - 1 = 1.
                int lastIndex = (int) Math.ceil((owner.totalFrames - 1.0f) / owner.keyFrameRate) - 1;

                FrameLoaderTask loader;
                // The seek bar maximum is one above lastIndex, so releasing at the very end lands
                // here and rewinds to segment 0 and segment 1.
                if (owner.segmentIndex > lastIndex) {
                    owner.segmentIndex = 0;
                    loader = new FrameLoaderTask(owner, 0, owner.firstFrames);
                    loader.execute();

                    loader = new FrameLoaderTask(owner, owner.keyFrameRate, owner.secondFrames);
                    loader.execute();
                } else if (owner.segmentIndex == lastIndex) {
                    loader = new FrameLoaderTask(owner, owner.segmentIndex * owner.keyFrameRate,
                            owner.firstFrames);
                    loader.execute();

                    loader = new FrameLoaderTask(owner, 0, owner.secondFrames);
                    loader.execute();
                } else {
                    loader = new FrameLoaderTask(owner, owner.segmentIndex * owner.keyFrameRate,
                            owner.firstFrames);
                    loader.execute();

                    loader = new FrameLoaderTask(owner, (owner.segmentIndex + 1) * owner.keyFrameRate,
                            owner.secondFrames);
                    loader.execute();
                }
            }

            // The key frame starting the chosen segment is drawn. If it is past the end, the last
            // frame is used.
            Frame frame = GameRepositoryHolder.getInstance().getFrameAtPosition(owner.sequence.getId(),
                    owner.keyFrameRate * progress);
            if (frame == null) {
                frame = GameRepositoryHolder.getInstance().getFrameAtPosition(owner.sequence.getId(),
                        owner.totalFrames - 1);
            }

            // Drawing directly is possible because playback was stopped when tracking began.
            Canvas c = owner.textureView.lockCanvas();
            owner.drawFrame(c, frame);
            owner.textureView.unlockCanvasAndPost(c);
        }
    }
}
