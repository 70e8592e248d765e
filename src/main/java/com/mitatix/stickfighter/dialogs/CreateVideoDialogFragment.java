/*
 * Renders the active sequence into an H.264 MP4 file in the public Movies directory, while the
 * dialog moves from a settings view to a progress view to a finished view. The create button
 * starts a background task. The task configures a MediaCodec encoder from the chosen quality and
 * opens a MediaMuxer on the output file. It then draws each key frame and the interpolated frames
 * between key frames onto one bitmap, converts that bitmap to YUV and feeds it to the encoder. The
 * fragment and the task share mIsStarted, mIsFinished and mVideoFile, and onCreateView reads them
 * to choose the visible container when the retained fragment rebuilds its view.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.adapters.VideoQualitySpinnerAdapter;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.DrawableFrame;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.util.ImageUtils;
import com.mitatix.stickfighter.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CreateVideoDialogFragment extends DialogFragment {

    /**
     * Kept so cancelAfterStarting can signal the running task; it is null until the create button
     * is pressed.
     */
    private CreateVideoMediaCodecAsyncTask mCreateVideoTask;

    private ProgressBar mProgressBarCreating;
    private Spinner mVideoResolutionSpinner;
    /**
     * Together with mIsFinished this selects which of the three containers is visible, and
     * mIsFinished takes precedence when both are true.
     */
    private boolean mIsStarted;
    private boolean mIsFinished;
    /**
     * Assigned by the task's setUpMediaMuxer just before the muxer is created; share,
     * onPostExecute and onCreateView read it once encoding has finished.
     */
    private File mVideoFile;

    private SeekBar mKeyFpsSeekBar;
    private TextView mKeyFpsTextView;
    /**
     * Key frames per second handed to the next task; it is always an entry of KEY_FPS_OPTIONS,
     * picked by the seek bar index.
     */
    private int mKeyFps;
    private final String PREFS_KEY_KEY_FPS = "PlayerKeyFPS";
    /**
     * Index i here pairs with index i of KEY_FPS_DISPLAY_OPTIONS, and the seek bar maximum is
     * derived from this array's length, so both arrays must keep the same length.
     */
    private final int[] KEY_FPS_OPTIONS = new int[]{1, 2, 3, 4};
    private final String[] KEY_FPS_DISPLAY_OPTIONS = new String[]{
            "0.5x", "1x", "1.5x", "2x"
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With the fragment not cancelable, the back key cannot dismiss it during an encode; only
        // the dialog's own buttons call dismiss.
        setCancelable(false);
        // Retaining the instance keeps the flags, the file and the running task alive across
        // configuration changes, which is why onCreateView restores the container from the flags.
        setRetainInstance(true);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_create_video, container, false);

        mProgressBarCreating = (ProgressBar) root.findViewById(R.id.progressBarCreatingVideo);

        Button cancelInitialButton = (Button) root.findViewById(R.id.cancelInitialButton);
        cancelInitialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWithoutStarting();
            }
        });

        Button createVideoButton = (Button) root.findViewById(R.id.createButton);
        createVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreateVideo();
            }
        });

        Button cancelCreatingButton = (Button) root.findViewById(R.id.cancelCreatingButton);
        cancelCreatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAfterStarting();
            }
        });

        Button shareButton = (Button) root.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        Button closeButton = (Button) root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Restores the container after the view is recreated: finished shows the output path,
        // started shows progress, and otherwise the settings are shown.
        if(mIsFinished){
            root.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
            root.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);

            TextView finishedLabelTextView = (TextView)root.findViewById(R.id.finishedLabelTextView);
            finishedLabelTextView.setText(mVideoFile.getAbsolutePath());
        }
        else if(mIsStarted){
            root.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
            root.findViewById(R.id.creatingContainer).setVisibility(View.VISIBLE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.GONE);
        }
        else{
            root.findViewById(R.id.videoSettingsContainer).setVisibility(View.VISIBLE);
            root.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.GONE);
        }

        // Set video quality selection
        mVideoResolutionSpinner = (Spinner) root.findViewById(R.id.videoQualitySpinner);
        mVideoResolutionSpinner.setAdapter(new VideoQualitySpinnerAdapter());

        // Selects the middle entry and rounds up: with 3 qualities ceil(2 / 2.0) = 1, and with 4
        // qualities ceil(3 / 2.0) = 2.
        int middleValue = (int) Math.ceil(((mVideoResolutionSpinner.getAdapter().getCount() - 1) / 2.0));
        mVideoResolutionSpinner.setSelection(middleValue);

        // Set up key fps controls
        mKeyFpsSeekBar = (SeekBar) root.findViewById(R.id.keyFpsSeekBar);
        mKeyFpsTextView = (TextView) root.findViewById(R.id.keyFpsValueTextView);

        // The stored value is a seek bar index, not an fps, so it must lie in 0..3 or the array
        // lookups below throw; the default index 1 shows "1x" and gives a key fps of 2.
        int keyFpsIndex = StickFighterApplication.getPrefs().getInt(PREFS_KEY_KEY_FPS, 1);
        mKeyFpsSeekBar.setMax(KEY_FPS_OPTIONS.length - 1);
        mKeyFpsSeekBar.setProgress(keyFpsIndex);

        String displayValue = KEY_FPS_DISPLAY_OPTIONS[keyFpsIndex];
        mKeyFpsTextView.setText(displayValue);

        mKeyFps = KEY_FPS_OPTIONS[keyFpsIndex];

        // Each move updates both the label and mKeyFps; the value is read only when the create
        // button starts a task.
        mKeyFpsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String displayValue = KEY_FPS_DISPLAY_OPTIONS[progress];
                mKeyFpsTextView.setText(displayValue);

                mKeyFps = KEY_FPS_OPTIONS[progress];
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return root;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Both settings keep outside taps and the back key from closing the dialog in the middle
        // of an encode.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Remove title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDestroyView() {

        // Keep the retained dialog from being dismissed when its view is destroyed
        Dialog dialog = getDialog();
        if(dialog != null && getRetainInstance()){
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void cancelWithoutStarting(){
        this.dismiss();
    }

    /**
     * Switches to the progress container and starts a new task with the current key fps; the task
     * keeps its own copy of that value, so later seek bar moves do not change a running encode.
     */
    private void startCreateVideo(){
        mIsStarted = true;
        View root = this.getView();
        root.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
        root.findViewById(R.id.creatingContainer).setVisibility(View.VISIBLE);
        root.findViewById(R.id.finishedContainer).setVisibility(View.GONE);

        mCreateVideoTask = new CreateVideoMediaCodecAsyncTask(mKeyFps);
        mCreateVideoTask.execute();
    }

    private void cancelAfterStarting(){
        // cancel(false) does not interrupt the worker thread. Instead, encodeFrames checks
        // isCancelled after each interpolated frame, then releases the encoder and muxer and
        // deletes the partial file.
        if(mCreateVideoTask != null) mCreateVideoTask.cancel(false);
        this.dismiss();
    }

    /**
     * The share button lives in the finished container, so mVideoFile already points to the
     * completed MP4; the chooser lets the user pick the receiving app.
     */
    private void share(){

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mVideoFile));
        shareIntent.putExtra(Intent.EXTRA_TITLE, Sequence.getActiveSequence().getTitle());
        shareIntent.setType("video/mp4");
        startActivity(Intent.createChooser(shareIntent, this.getResources().getText(R.string.share)));
    }

    private void close(){
        this.dismiss();
    }

    /**
     * doInBackground calls setUpMediaCodec, then setUpMediaMuxer, then encodeFrames, and this
     * order is required: the first call fills the size, frame rate and colour format fields, and
     * the other two read them.
     */
    private class CreateVideoMediaCodecAsyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * A negative timeout makes dequeueInputBuffer and dequeueOutputBuffer block until a buffer
         * is available.
         */
        final int WAIT_TIME = -1;
        final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding

        private final Sequence mSequence;
        private final int mKeyFps;

        /**
         * Output size in pixels and frame rate, taken from the chosen quality in setUpMediaCodec.
         */
        private int mWidth;
        private int mHeight;
        private int mFps;
        /**
         * Encoder input layout chosen by pickBestColorFormat; emitFrame branches on it to choose
         * the bitmap conversion.
         */
        private int mColorFormat;

        public CreateVideoMediaCodecAsyncTask(int keyFps) {
            // The sequence is captured once, when the task is constructed from the click handler,
            // so the whole encode reads this one object.
            mSequence = Sequence.getActiveSequence();
            mKeyFps = keyFps;
        }

        @Override
        protected void onProgressUpdate(Integer... indexes) {

            // The value is the percentage computed in encodeFrames after each key frame pair.
            int index = indexes[0];
            CreateVideoDialogFragment.this.mProgressBarCreating.setProgress(index);
        }

        @Override
        protected Void doInBackground(Void... Void) {
            MediaCodec mediaCodec = null;
            MediaMuxer mediaMuxer = null;
            try {
                mediaCodec = setUpMediaCodec();
                mediaMuxer = setUpMediaMuxer();
                encodeFrames(mediaCodec, mediaMuxer);

                // Set only after encodeFrames returns; onPostExecute reads it to choose between
                // the finished view and the settings view.
                mIsFinished = true;
            }catch(Exception ex){
                // On any exception the encoder and muxer are released. The file is deleted only
                // when the muxer exists, because mVideoFile is assigned just before the muxer is
                // constructed.
                ex.printStackTrace();
                android.util.Log.e("Create video", String.valueOf(ex.getMessage()));
                releaseEncoding(mediaCodec, mediaMuxer);
                if(mediaMuxer != null) mVideoFile.delete();
            }

            return null;
        }

        private MediaCodec setUpMediaCodec() throws IOException {
            VideoQualitySpinnerAdapter.VideoQualityProfile videoQualityChoice = (VideoQualitySpinnerAdapter.VideoQualityProfile)mVideoResolutionSpinner.getSelectedItem();
            CamcorderProfile camcorderProfile = CamcorderProfile.get(videoQualityChoice.mQuality);

            int bitRate = 0;
            // When CamcorderProfile.get returns null, the switch supplies a fixed size, 30 fps and
            // a fixed bit rate for 480p, 720p and 1080p, and any other quality throws.
            if(camcorderProfile == null)
            {
                switch(videoQualityChoice.mQuality){
                case CamcorderProfile.QUALITY_480P:
                    mWidth = 720;
                    mHeight = 480;
                    mFps = 30;
                    bitRate = 6000000;
                    break;
                case CamcorderProfile.QUALITY_720P:
                    mWidth = 1280;
                    mHeight = 720;
                    mFps = 30;
                    bitRate = 12000000;
                    break;
                case CamcorderProfile.QUALITY_1080P:
                    mWidth = 1920;
                    mHeight = 1080;
                    mFps = 30;
                    bitRate = 17000000;
                    break;
                default:
                    throw new RuntimeException("This will never happen");
                }
            }
            else {
                mWidth = camcorderProfile.videoFrameWidth;
                mHeight = camcorderProfile.videoFrameHeight;
                mFps = camcorderProfile.videoFrameRate;
                bitRate = camcorderProfile.videoBitRate;
            }

            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            // The colour format comes from the encoder's own capabilities and is chosen before the
            // format is built, because every frame sent later must be converted to match it.
            mColorFormat = pickBestColorFormat(mediaCodec);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            // An interval of 1 second asks for a key frame about every mFps frames, for example
            // every 30 frames at 30 fps.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            // configure must precede start, and after start the input and output buffer arrays
            // fetched in encodeFrames are valid.
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();

            return mediaCodec;
        }

        private MediaMuxer setUpMediaMuxer() throws IOException {
            // The path is chosen first so that doInBackground can delete the same file if a later
            // step fails.
            mVideoFile = getMp4File();
            MediaMuxer mediaMuxer = new MediaMuxer(mVideoFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            return mediaMuxer;
        }

        private void encodeFrames(MediaCodec mediaCodec, MediaMuxer mediaMuxer) throws IOException {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            // One RGB_565 bitmap at the output size is reused for every frame; emitFrame redraws
            // it through the canvas and then converts it.
            Bitmap bMap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bMap);
            DrawInformation drawInformation = new DrawInformation(mSequence.getHeightWidthRatio(), canvas);

            long usElapsed = 0;

            // The count comes from DataAccess, while the frames are read from
            // mSequence.getFrames(), so both sources must agree on the number of frames.
            int totalFrameCount = DataAccess.getInstance().getFrameCountForSequence(mSequence.getId());

            // Each pass emits the start key frame and the frames interpolated toward the next key
            // frame, and the final key frame is emitted after the loop. N key frames therefore
            // give (N - 1) × (1 + mFps / mKeyFps) + 1 video frames, and with a single key frame
            // the loop is skipped and only that frame is written.
            for(int i = 0; i < totalFrameCount - 1; i++) {

                Frame startFrame = mSequence.getFrames().getAtPosition(i);
                // Both frames of the pair build their animation object maps before Interpolate2
                // blends them.
                startFrame.createAnimationObjectMap();

                Frame endFrame = mSequence.getFrames().getAtPosition(i + 1);
                endFrame.createAnimationObjectMap();

                // Draw anchor frame, i.e. the first frame
                usElapsed = emitFrame(mediaCodec, mediaMuxer, inputBuffers, outputBuffers, startFrame, drawInformation, usElapsed, canvas, bMap);

                // Number of interpolated frames drawn between two key frames
                int interpolationEntries = (mFps / mKeyFps);

                // At 30 fps with a key fps of 2, interpolationEntries is 15 and the step is 1/16 =
                // 0.0625. So j = 1..15 gives fractions 0.0625 to 0.9375, never reaching the end
                // frame, which is drawn as the next pass's start frame. Each pair then spans 16
                // frames; integer division makes a key fps of 4 give 7 entries.
                for(int j = 1; j <= interpolationEntries; j++) {
                    float advancementPercentage = (1f / (interpolationEntries + 1));
                    DrawableFrame interpolationFrame = Frame.Interpolate2(startFrame, endFrame, j * advancementPercentage);
                    usElapsed = emitFrame(mediaCodec, mediaMuxer, inputBuffers, outputBuffers, interpolationFrame, drawInformation, usElapsed, canvas, bMap);

                    if(isCancelled()) {
                        // Release the encoder and muxer, then delete file
                        releaseEncoding(mediaCodec, mediaMuxer);
                        mVideoFile.delete();
                        return;
                    }
                }

                // Percentage of key pairs done: with 5 key frames, i = 0 gives (1 / 5) × 100 = 20
                // and the last pass, i = 3, gives 80.
                int progress = (int)(((float)(i + 1) / totalFrameCount) * 100f);
                publishProgress(progress);
            }

            // The final key frame at index N - 1 is never a start frame in the loop, so it is
            // emitted here.
            Frame lastFrame = mSequence.getFrames().getAtPosition(totalFrameCount - 1);

            // Add the last frame to the stream
            usElapsed = emitFrame(mediaCodec, mediaMuxer, inputBuffers, outputBuffers, lastFrame, drawInformation, usElapsed, canvas, bMap);

            // Drain pending output until no buffer is available
            while (true) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Waits up to one second per buffer. A format change starts the muxer; any other
                // negative result ends the drain, including a try-again.
                int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000000);
                if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mediaMuxer.addTrack(mediaCodec.getOutputFormat());
                    mediaMuxer.start();
                    continue;
                }
                if (outputBufferId < 0) {
                    break;
                }

                ByteBuffer outputBuffer = mediaCodec.getOutputBuffers()[outputBufferId];
                // Track index 0 is the only track the muxer receives, added when the output format
                // arrives.
                mediaMuxer.writeSampleData(0, outputBuffer, bufferInfo);
                outputBuffer.clear();
                mediaCodec.releaseOutputBuffer(outputBufferId, false);
            }

            // Signal end of stream
            int inputBufferId = mediaCodec.dequeueInputBuffer(-1);
            // An empty input buffer flagged END_OF_STREAM tells the encoder that no frames follow;
            // its time stamp is one frame step after the last frame emitted.
            mediaCodec.queueInputBuffer(inputBufferId, 0, 0, usElapsed, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Blocks without a timeout for each remaining output buffer and writes it to the
            // muxer, up to the buffer flagged end of stream.
            while (true) {
                // This reuses the end-of-stream input buffer id, and the loop exits only on the
                // output buffer carrying the end-of-stream flag.
                int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, WAIT_TIME);
                if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mediaMuxer.addTrack(mediaCodec.getOutputFormat());
                    mediaMuxer.start();
                    continue;
                }
                // With an unlimited wait, other negative status codes are skipped and the loop
                // waits again.
                if (outputBufferId < 0) {
                    continue;
                }

                ByteBuffer outputBuffer = mediaCodec.getOutputBuffers()[outputBufferId];
                // The end-of-stream buffer may hold no data, so only non-empty buffers are
                // written.
                if (bufferInfo.size > 0) {
                    mediaMuxer.writeSampleData(0, outputBuffer, bufferInfo);
                }
                outputBuffer.clear();
                mediaCodec.releaseOutputBuffer(outputBufferId, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            inputBuffers[inputBufferId].clear();

            mediaCodec.flush();

            // The encoder is stopped and released before the muxer; mediaMuxer.stop is what
            // completes the MP4 file.
            mediaCodec.stop();
            mediaCodec.release();

            mediaMuxer.stop();
            mediaMuxer.release();
        }

        /**
         * Draws the frame into the shared bitmap, converts it to the encoder's layout and queues
         * it with time stamp usElapsed. It then writes whatever output is ready and returns the
         * time stamp for the next frame.
         */
        private long emitFrame(MediaCodec mediaCodec, MediaMuxer mediaMuxer, ByteBuffer[] inputBuffers, ByteBuffer[] outputBuffers, DrawableFrame frame, DrawInformation drawInformation, long usElapsed, Canvas canvas, Bitmap bMap){
            frame.Draw(drawInformation, canvas, false, null, mSequence.getBackgroundColor());
            int inputBufferId = -1;
            byte[] input = null;

            // Blocks until the encoder frees an input buffer.
            inputBufferId = mediaCodec.dequeueInputBuffer(WAIT_TIME); //-1
            // Semi-planar formats from pickBestColorFormat take the getNV21 bytes, and the planar
            // choices take the getI420 bytes.
            if (ImageUtils.isSemiPlanarYUV(mColorFormat)) {
                input = ImageUtils.getNV21(mWidth, mHeight, bMap);
            }
            else {
                input = ImageUtils.getI420(mWidth, mHeight, bMap);
            }

            ByteBuffer inputBuffer;
            int sampleSize = input.length;

            inputBuffer = inputBuffers[inputBufferId];
            inputBuffer.put(input);

            mediaCodec.queueInputBuffer(inputBufferId, 0, sampleSize, usElapsed, 0);
            // The compound assignment adds a float and truncates to long: at 30 fps each step adds
            // 1000000 / 30 ≈ 33333.33, so the stamps run 0, 33333, 66666.
            usElapsed += 1000000f / mFps;

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Takes every output buffer that is ready without waiting, so encoder output can lag
            // behind. The drain loop after the last frame collects the rest.
            int outputBufferId;
            while((outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if(outputBufferId >= 0) {
                    ByteBuffer outputBuffer = mediaCodec.getOutputBuffers()[outputBufferId];
                    // This write uses the same single track 0 as both drain loops in encodeFrames.
                    mediaMuxer.writeSampleData(0, outputBuffer, bufferInfo);
                    outputBuffer.clear();
                    mediaCodec.releaseOutputBuffer(outputBufferId, false);
                }
                else if(outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    mediaMuxer.addTrack(newFormat);
                    mediaMuxer.start();
                }
            }

            inputBuffers[inputBufferId].clear();

            return usElapsed;
        }

        /**
         * Used on the error and cancel paths. Muxer release is wrapped because it can throw
         * IllegalStateException, and catching it here lets the caller go on to delete the file.
         */
        private void releaseEncoding(MediaCodec mediaCodec, MediaMuxer mediaMuxer) {
            if (mediaCodec != null) mediaCodec.release();
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.release();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }

        private File getMp4File(){
            // Output goes under the shared public Movies folder on external storage, not
            // app-private storage.
            File movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            String movieDirPath = movieDir.getAbsolutePath();

            String videoFullFilePath = StringUtils.convertToValidFilePath(movieDirPath + "/", mSequence.getTitle(), "Animation", ".mp4");
            File h264File = new File(videoFullFilePath);
            // mkdirs makes sure the Movies directory exists before the muxer creates the file in
            // it.
            h264File.getParentFile().mkdirs();
            return h264File;
        }

        /**
         * Copies the encoder's supported colour formats into a list and returns the first match in
         * preference order: semi-planar, packed semi-planar, TI packed semi-planar, planar, packed
         * planar.
         */
        private int pickBestColorFormat(MediaCodec mediaCodec) {
            MediaCodecInfo.CodecCapabilities cap = mediaCodec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
            ArrayList<Integer> colorsSupported = new ArrayList<>();

            for (int color : cap.colorFormats){
                colorsSupported.add(color);
            }

            int bestColorFormat =
                    colorsSupported.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar :
                    colorsSupported.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar :
                    (colorsSupported.contains(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) ? MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar :
                    (colorsSupported.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar :
                    (colorsSupported.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar :
                    0)));

            // A zero result means no listed format matched; the exception reaches the catch in
            // doInBackground, so no video is produced.
            if(bestColorFormat == 0) throw new RuntimeException("Could not find a compatible encoder color format");

            return bestColorFormat;
        }

        /**
         * Runs on the UI thread after doInBackground returns. For a cancelled task AsyncTask calls
         * onCancelled instead, so this method does not run in that case.
         */
        @Override
        protected void onPostExecute(Void result){
            View root = CreateVideoDialogFragment.this.getView();
            if(!mIsFinished){
                // Encoding did not complete, so the settings are shown again.
                mIsStarted = false;
                root.findViewById(R.id.videoSettingsContainer).setVisibility(View.VISIBLE);
                root.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
                return;
            }
            root.findViewById(R.id.videoSettingsContainer).setVisibility(View.GONE);
            root.findViewById(R.id.creatingContainer).setVisibility(View.GONE);
            root.findViewById(R.id.finishedContainer).setVisibility(View.VISIBLE);

            // The media scanner is only told about the file when a path was actually assigned.
            if(mVideoFile != null){

                TextView finishedLabelTextView = (TextView)root.findViewById(R.id.finishedLabelTextView);
                finishedLabelTextView.setText(mVideoFile.getAbsolutePath());

                // Allow Android system to index new video file
                MediaScannerConnection.scanFile(CreateVideoDialogFragment.this.getContext(), new String[]{mVideoFile.getPath()}, new String[]{"video/mp4"}, null);
            }
        }
    }
}
