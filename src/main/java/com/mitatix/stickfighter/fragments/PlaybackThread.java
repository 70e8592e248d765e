package com.mitatix.stickfighter.fragments;

import android.graphics.Canvas;
import android.os.Message;
import android.view.TextureView;

import com.mitatix.stickfighter.figures.Renderable;

import java.util.ArrayList;

/**
 * Thread that draws the frames of the playback.
 *
 */
class PlaybackThread extends Thread {

    final SequencePlayerFragment editor;

    private final TextureView surface;
    private volatile boolean running = true;
    private final int frameDelayMillis;

    /**
     * Create a new instance of the playback thread.
     *
     * @param editor the fragment that instantiated the thread
     * @param surface the texture-backed view to draw to
     */
    public PlaybackThread(SequencePlayerFragment editor, TextureView surface) {
        this.editor = editor;
        this.surface = surface;
        // Cache the delay between frames.
        this.frameDelayMillis = (int)(1000.0F / editor.frameRate);
    }

    /**
     * Make the second frame buffer active.
     */
    private void swapFrameBuffers() {
        // Start using the last set as the active batch.
        ArrayList<Renderable> temp = editor.firstFrames;
        // The two lists are swapped, not copied. The second buffer then holds the list just
        // played, and the loader refills it in place.
        editor.firstFrames = editor.secondFrames;
        editor.secondFrames = temp;
    }

    /**
     * Join the next group of frames and start loading the segment after it.
     */
    private void advanceFrame() {
        editor.segmentIndex++;
        editor.frameIndex = 0;
        // This is the index of the last group. For example, 25 frames with keyFrameRate 8 gives
        // ceil(24 / 8) - 1 = 2. A single frame gives -1.
        int maxGroupIndex = (int)Math.ceil((editor.totalFrames - 1) / (float)editor.keyFrameRate) - 1;

        // If we're past the last group, and we're repeating, reset to beginning.
        if (editor.segmentIndex > maxGroupIndex && editor.repeat) {
            editor.segmentIndex = 0;
        }

        // Set the new frames as active.
        swapFrameBuffers();

        // Start loading the next group into the second frame buffer.
        if (editor.segmentIndex == maxGroupIndex && editor.repeat) {
            // Wrap if we're on the last group, and repeating playback.
            new FrameLoaderTask(editor, 0, editor.secondFrames).execute();
        } else {
            // The following group starts at (segmentIndex + 1) * keyFrameRate, so segment 1 with
            // keyFrameRate 8 loads from frame 16.
            new FrameLoaderTask(editor, (editor.segmentIndex + 1) * editor.keyFrameRate,
                    editor.secondFrames).execute();
        }
    }

    /**
     * Halt the current playback.
     */
    public void stopPlayback() {
        // Halt sleep if necessary.
        this.interrupt();
        // The interrupt wakes a sleeping run loop. The volatile flag then makes the loop exit at
        // its next check.
        running = false;
    }

    @Override
    public void run() {
        // Loop through each frame until someone halts this thread.
        while (running && ! this.isInterrupted()) {
            // Keep track of elapsed time, so we can decrement our sleep time by the amount it takes
            // to draw.
            long start = System.currentTimeMillis();

            // This runs once the active group has been fully drawn.
            if (editor.frameIndex == editor.firstFrames.size()) {
                // Wait for the new set to be ready if necessary.
                synchronized (editor.secondFrames) {
                    // The current frame group has been displayed, join the next batch.
                    advanceFrame();
                }

                // Check if we're finished playing all frames.
                if (editor.firstFrames.isEmpty()) {
                    // Reset to the first group.
                    editor.segmentIndex = 0;
                    // The state handler receives obj = true when playback has ended. After that
                    // the thread returns without drawing again.
                    Message message = new Message();
                    message.obj = true;
                    editor.stateHandler.sendMessage(message);

                    return;
                } else {
                    // Send a progress message to update the progress bar.
                    Message message = new Message();
                    // The progress handler receives the new segment index as obj.
                    message.obj = editor.segmentIndex;
                    editor.progressHandler.sendMessage(message);
                }
            }

            // Draw the next frame in this group.
            Renderable frame = (Renderable) editor.firstFrames.get(editor.frameIndex);
            Canvas canvas = this.surface.lockCanvas(null);

            try {
                editor.drawFrame(canvas, frame);

                // Drawing time is subtracted from the delay. With a 41 ms delay and 15 ms spent
                // drawing, it sleeps 26 ms. If drawing takes longer than the delay, the sleep is
                // clamped to 0.
                Thread.sleep(Math.max(0, frameDelayMillis - (System.currentTimeMillis() - start)));
            } catch (InterruptedException interrupt) {
                /* Do nothing */
            } finally {
                // The canvas is always unlocked and posted, even when the sleep was interrupted,
                // so every lockCanvas is paired with an unlock.
                surface.unlockCanvasAndPost(canvas);
            }

            // Move to the next frame in the current batch.
            editor.frameIndex++;
        }
    }
}
