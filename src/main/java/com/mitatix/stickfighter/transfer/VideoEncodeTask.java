package com.mitatix.stickfighter.transfer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.VideoQuality;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Renderable;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.util.StringUtils;
import com.mitatix.stickfighter.util.YuvConverter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders key frames and tweened frames into a bitmap, converts each to YUV, encodes them as
 * video/avc and muxes them into an MP4. Results go into fields of the dialog.
 */
class VideoEncodeTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Any exception is logged and swallowed, so onPostExecute still runs; finished becomes true
     * only when encodeFrames returns normally. A failure releases the encoder and muxer and
     * deletes the partial file.
     */
    protected Void encodeVideo(Void... params) {
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            encoder = createEncoder();
            muxer = createMuxer();
            encodeFrames(encoder, muxer);

            dialog.finished = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Create video", String.valueOf(e.getMessage()));
            releaseEncoder(encoder, muxer);
            if (muxer != null) dialog.outputFile.delete();
        }

        return null;
    }

    /**
     * outputFile stays null if the task failed before createMuxer assigned it. The media scan
     * makes the file visible to other apps.
     */
    protected void showFinished(Void result) {
        View view = dialog.getView();
        if (!dialog.finished) {
            // Encoding did not complete, so the settings are shown again.
            dialog.creating = false;
            view.findViewById(R.id.videoSettingsContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            return;
        }
        view.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
        view.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
        view.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);
        if (dialog.outputFile != null) {
            TextView shareLabelTextView = (TextView) view.findViewById(R.id.finishedLabelTextView);
            shareLabelTextView.setText(dialog.outputFile.getAbsolutePath());

            MediaScannerConnection.scanFile(dialog.getContext(), new String[]{dialog.outputFile.getPath()}, new String[]{"video/mp4"}, null);
        }
    }

    protected void showProgress(Integer... progress) {
        dialog.progressBar.setProgress(progress[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return encodeVideo(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showProgress(progress);
    }

    public VideoEncodeTask(final CreateVideoDialog dialog, final int keyFrameInterval) {
        this.dialog = dialog;

        this.unset = -1;
        this.mimeType = "video/avc";
        appState = Sequence.getCurrent();
        this.keyFrameInterval = keyFrameInterval;
    }

    final int unset;
    final String mimeType;

    private final Sequence appState;
    private final int keyFrameInterval;
    private int frameWidth;
    private int frameHeight;
    private int frameRate;
    private int colorFormat;

    final CreateVideoDialog dialog;

    /**
     * Prefers the semi-planar formats, then the planar ones. It throws when the encoder supports
     * none of them, and encodeVideo catches that.
     */
    private int pickColorFormat(MediaCodec encoder) {
        MediaCodecInfo.CodecCapabilities capabilities = encoder.getCodecInfo().getCapabilitiesForType(mimeType);
        List<Integer> capabilitiesList = new ArrayList<>();
        for(int color : capabilities.colorFormats) {
            capabilitiesList.add(color);
        }

        // try known fallbacks, starting with semi planar
        int result;
        if (capabilitiesList.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar))
            result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        else if (capabilitiesList.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar))
            result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
        else if (capabilitiesList.contains(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar))
            result = MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
        else if (capabilitiesList.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar))
            result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        else if (capabilitiesList.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar))
            result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        else {
            throw new RuntimeException("Could not find a compatible encoder color format");
        }

        return result;
    }

    /**
     * Draws the frame into the shared bitmap, queues it, and returns the next presentation time in
     * microseconds. The input dequeue blocks; the output buffers that are ready are drained without
     * waiting, and the rest after the last frame.
     */
    private long encodeFrame(MediaCodec encoder, MediaMuxer muxer, ByteBuffer[] inputBuffers,
                             Renderable frame, Viewport viewport, long presentationTime, Canvas canvas, Bitmap bitmap) {
        frame.renderLayer(viewport, canvas, false, null, appState.getBackgroundColor());

        // prepare buffer
        int index = encoder.dequeueInputBuffer(-1);
        byte[] yuv;
        // The YUV layout must match colorFormat: NV12 for semi-planar formats, I420 otherwise.
        if (YuvConverter.isSemiPlanarFormat(colorFormat)) {
            yuv = YuvConverter.bitmapToNv21(frameWidth, frameHeight, bitmap);
        }
        else
        {
            yuv = YuvConverter.bitmapToI420(frameWidth, frameHeight, bitmap);
        }
        int size = yuv.length;
        ByteBuffer inputBuffer = inputBuffers[index];
        // send buffer to encoder
        inputBuffer.put(yuv);
        encoder.queueInputBuffer(index, 0, size, presentationTime, 0);

        // calculate new presentation time
        presentationTime += 1000000f / frameRate;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Takes every output buffer that is ready without waiting, so encoder output can lag
        // behind. The drain after the last frame collects the rest.
        while (takeOutput(encoder, muxer, bufferInfo, 0) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            // each ready buffer is written by takeOutput
        }

        // Resets the position so a later put into the same index starts at 0.
        inputBuffer.clear();
        return presentationTime;
    }

    /**
     * Takes one output status from the encoder, waiting up to timeoutUs (-1 without limit), and
     * returns it. A format change sets up the muxer's track; a buffer with data is written to it.
     */
    private int takeOutput(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo bufferInfo, long timeoutUs) {
        int status = encoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
        if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // the output format is known now, so the muxer track can be set up
            MediaFormat newFormat = encoder.getOutputFormat();
            // The returned track index is not kept; writes use 0 as the first and only track.
            muxer.addTrack(newFormat);
            muxer.start();
        } else if (status >= 0) {
            ByteBuffer outputBuffer = encoder.getOutputBuffers()[status];
            if (bufferInfo.size > 0) {
                muxer.writeSampleData(0, outputBuffer, bufferInfo);
            }
            outputBuffer.clear();
            encoder.releaseOutputBuffer(status, false);
        }
        return status;
    }

    /**
     * Size, rate and bitrate come from the camcorder profile. When no profile is returned, fixed
     * values are used for 480p, 720p and 1080p, and any other quality throws.
     */
    private MediaCodec createEncoder() throws IOException {
        VideoQuality quality = (VideoQuality) dialog.qualitySpinner.getSelectedItem();
        CamcorderProfile camProfile = CamcorderProfile.get(quality.profileId);
        int bitrate;
        if (camProfile == null) {
            // no camcorder profile available, use fixed values for the quality
            switch (quality.profileId) {
                case CamcorderProfile.QUALITY_480P:
                    frameWidth = 720;
                    frameHeight = 480;
                    frameRate = 30;
                    bitrate = 6000000;
                    break;
                case CamcorderProfile.QUALITY_720P:
                    frameWidth = 1280;
                    frameHeight = 720;
                    frameRate = 30;
                    bitrate = 12000000;
                    break;
                case CamcorderProfile.QUALITY_1080P:
                    frameWidth = 1920;
                    frameHeight = 1080;
                    frameRate = 30;
                    bitrate = 17000000;
                    break;
                default:
                    throw new RuntimeException("This will never happen");
            }
        }
        else
        {
            frameWidth = camProfile.videoFrameWidth;
            frameHeight = camProfile.videoFrameHeight;
            frameRate = camProfile.videoFrameRate;
            bitrate = camProfile.videoBitRate;
        }

        MediaCodec encoder = MediaCodec.createEncoderByType(mimeType);
        // The color format must be known before configure, because it goes into the format.
        colorFormat = pickColorFormat(encoder);

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, frameWidth, frameHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // Requests a sync frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /**
     * For N key frames it encodes N - 1 segments, each a key frame plus tweens, then the last key
     * frame. At 30 fps with interval 4 and 5 key frames, that is 4 × (1 + 7) + 1 = 33 frames.
     */
    private void encodeFrames(MediaCodec encoder, MediaMuxer muxer) {
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();

        // One bitmap and canvas are reused for every frame.
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Viewport viewport = new Viewport(appState.getHeightWidthRatio(), canvas);

        long presentationTime = 0;
        // The count comes from the repository but the frames from appState; both must list the
        // same frames or get() goes out of range. A count of 0 makes get(-1) throw.
        int keyFrameCount = GameRepositoryHolder.getInstance().getFrameCount(appState.getId());

        // go through all frames
        for (int i = 0; i < keyFrameCount - 1; i++) {
            Frame lastFrame = appState.getFrames().getAtPosition(i);
            lastFrame.buildStrokeMap();
            Frame nextFrame = appState.getFrames().getAtPosition(i + 1);
            nextFrame.buildStrokeMap();

            // encode key frame first
            presentationTime = encodeFrame(encoder, muxer, inputBuffers, lastFrame, viewport, presentationTime, canvas, bitmap);

            // add a round number of in-between frames
            int inBetweenFrames = frameRate / keyFrameInterval;

            // encode in-between frames
            for (int j = 1; j <= inBetweenFrames; j++) {
                // The fraction is j / (n + 1), so with n = 7 it runs from 0.125 to 0.875 and never
                // repeats a key frame.
                Renderable tween = Frame.tween(lastFrame, nextFrame, (float) 1 / (inBetweenFrames + 1) * j);
                presentationTime = encodeFrame(encoder, muxer, inputBuffers, tween, viewport, presentationTime, canvas, bitmap);
                // Cancellation is checked only here, after each in-between frame; the partial file
                // is deleted.
                if (isCancelled()) {
                    releaseEncoder(encoder, muxer);
                    dialog.outputFile.delete();
                    return;
                }
            }

            // Progress reaches (N - 1) / N of 100 at most: 5 key frames give 20, 40, 60 and 80.
            publishProgress((int) ((float) (i + 1) / (float) keyFrameCount * 100));
        }

        // encode last frame
        Frame lastFrame = appState.getFrames().getAtPosition(keyFrameCount - 1);
        presentationTime = encodeFrame(encoder, muxer, inputBuffers, lastFrame, viewport, presentationTime, canvas, bitmap);

        // Drains queued output with a one-second wait. A format change starts the muxer; any
        // other status that is not a buffer index ends draining and sends end of stream.
        while (true) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int TIMEOUT_USEC = 1000000;
            int encoderStatus = takeOutput(encoder, muxer, bufferInfo, TIMEOUT_USEC);
            if (encoderStatus < 0 && encoderStatus != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // flush encoder
                int index = encoder.dequeueInputBuffer(-1);
                // An empty buffer that carries only the end-of-stream flag.
                encoder.queueInputBuffer(index, 0, 0, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                // Blocks for each remaining output buffer and writes it to the muxer, up to the
                // buffer flagged end of stream.
                int outputIndex;
                do {
                    outputIndex = takeOutput(encoder, muxer, bufferInfo, -1);
                } while (outputIndex < 0 || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

                inputBuffers[index].clear();
                // The encoder is torn down before the muxer; muxer.stop finishes the MP4 file.
                encoder.flush();
                encoder.stop();
                encoder.release();
                muxer.stop();
                muxer.release();
                break;
            }
        }
    }

    private void releaseEncoder(MediaCodec encoder, MediaMuxer muxer) {
        if (encoder != null) encoder.release();
        if (muxer != null) {
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets outputFile before the muxer exists, so cancellation and the finished panel can find the
     * path.
     */
    private MediaMuxer createMuxer() throws IOException {
        dialog.outputFile = createOutputFile();
        return new MediaMuxer(dialog.outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private File createOutputFile() {
        // The file goes under the public Movies directory, named from the sequence name.
        String name = StringUtils.convertToValidFilePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/", appState.getName(), "Animation", ".mp4");
        File file = new File(name);
        file.getParentFile().mkdirs();
        return file;
    }
}
