/*
 * Tests the save-as-video flow of the sequence details screen, with a fake AVC encoder registered
 * before each test. The encoder's process callback counts the frames that carry data. It can throw
 * on a chosen frame or hold the third frame until released, and onConfigured keeps the format it
 * was given. The tests read these fields to check how many frames were fed, at what size and bit
 * rate, and what cancel and failure leave behind. videoDialog opens the dialog, granting storage
 * permission when it is asked for, and createVideo drives one whole encoding; the last two tests
 * call the YUV converter and the file-name helper directly.
 */
package com.mitatix.stickfighter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.Surface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.util.StringUtils;
import com.mitatix.stickfighter.util.YuvConverter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.mitatix.stickfighter.activities.SequenceDetailsTest.makeSequence;
import static com.mitatix.stickfighter.activities.SequenceDetailsTest.openDetails;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveVideoTest extends AppTest {
    /**
     * Format from the encoder's most recent configure call; each new video overwrites it, so
     * assertions read the latest one.
     */
    private MediaFormat configured;
    /**
     * Input buffers with data seen by process; tests reset it to 0 before each encoding so the
     * count is per video.
     */
    private int frames;
    /**
     * Opened when the third frame with data enters process, so the test thread knows encoding is
     * part-way through.
     */
    private CountDownLatch thirdFrame = new CountDownLatch(1);
    /**
     * Starts at count 0 so await returns at once; the cancel case swaps in a count-1 latch to hold
     * the encoder on the third frame.
     */
    private CountDownLatch goOn = new CountDownLatch(0);
    /**
     * Frame number at which process throws; frames is incremented before the compare and starts at
     * 1, so the default 0 never matches.
     */
    private int failAt;

    /** The host's part: an AVC encoder registered with the platform codec list and MediaCodec. */
    @Before
    public void registerEncoder() {
        // AsyncTask work goes to the tasks executor, and the tests then call finishTasks to drive
        // it.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Adds a codec list entry for a video/avc encoder up to 1920x1080 that offers one colour
        // format, YUV 420 semi-planar.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // One YUV 420 frame at 1920x1080 is 2073600 luma bytes plus half that again for chroma,
        // 3110400 in all; this is used for both the input and output buffer size.
        int size = 1920 * 1080 * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(size, size, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Empty input buffers are not counted; with failAt = 5 the fifth buffer holding
                // data throws.
                if (in.hasRemaining() && ++frames == failAt) {
                    throw new IllegalStateException();
                }
                // Only the third data frame waits on goOn, and with the default zero-count latch
                // it passes straight through.
                if (frames == 3 && in.hasRemaining()) {
                    thirdFrame.countDown();
                    try {
                        goOn.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                // Copies the input to the output unchanged, so the muxed file gets non-empty
                // content.
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                configured = format;
            }
        }));
    }

    /** Taps the save-video card; returns the dialog once storage may be written. */
    private static DialogFragment videoDialog(SequenceDetailsActivity details) {
        details.findViewById(R.id.saveAsVideoCardView).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        // The permission path runs only when a request was made and storage is not yet granted.
        // The dialog must be absent before the grant, then the grant and the result callback are
        // fed in by hand; later calls in the same test skip this.
        if (request != null && details.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            assertNull(details.getSupportFragmentManager().findFragmentByTag("CreateVideoDialogTag"));
            shadowOf(details.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Lets the fragment transaction posted by the click or the grant complete before the
        // dialog is looked up by tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("CreateVideoDialogTag");
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static File movie(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
    }

    @Test
    public void createsSharesAndCancelsAVideo() throws Exception {
        // The space and the "!" in the name are dropped from the file name, giving MyFight.mp4
        // below.
        makeSequence("My Fight!", 3);
        SequenceDetailsActivity details = openDetails();
        DialogFragment dialog = videoDialog(details);

        assertEquals("720p", ((Spinner) view(dialog, R.id.videoQualitySpinner)).getSelectedItem().toString());
        assertEquals(3, ((Spinner) view(dialog, R.id.videoQualitySpinner)).getCount());
        assertEquals("2x", ((TextView) view(dialog, R.id.keyFpsValueTextView)).getText().toString());
        tap(view(dialog, R.id.createButton));
        assertEquals(View.VISIBLE, view(dialog, R.id.creatingContainer).getVisibility());
        finishTasks();
        // For three frames the bar is left at 66 rather than 100 when the finished view appears.
        assertEquals(66, ((ProgressBar) view(dialog, R.id.progressBarCreatingVideo)).getProgress());
        assertEquals(View.VISIBLE, view(dialog, R.id.finishedContainer).getVisibility());
        File video = movie("MyFight.mp4");
        assertTrue(video.length() > 0);
        assertEquals(video.getAbsolutePath(), ((TextView) view(dialog, R.id.finishedLabelTextView)).getText().toString());

        tap(view(dialog, R.id.shareButton));
        // The share button starts a chooser; the wrapped intent sends the file's URI as video/mp4.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(view(dialog, R.id.closeButton));

        // cancel while the third frame is being encoded
        ExecutorService encoding = Executors.newSingleThreadExecutor();
        // A real single thread now runs the encoding, so this thread can wait on thirdFrame and
        // tap cancel while the encoder is held.
        ShadowPausedAsyncTask.overrideExecutor(encoding);
        frames = 0;
        // Fresh latches, since the first video already opened thirdFrame; goOn now blocks the
        // third frame.
        goOn = new CountDownLatch(1);
        thirdFrame = new CountDownLatch(1);
        dialog = videoDialog(details);
        view(dialog, R.id.createButton).performClick();
        assertTrue(thirdFrame.await(10, TimeUnit.SECONDS));
        tap(view(dialog, R.id.cancelCreatingButton));
        // The encoder is released only after the cancel tap, so the task resumes with the cancel
        // already requested.
        goOn.countDown();
        encoding.shutdown();
        // Waits for the encoding thread to end before idling the main looper, so whatever it
        // posted back is handled here.
        assertTrue(encoding.awaitTermination(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        // Exactly three frames reached the encoder: nothing was fed after the cancel.
        assertEquals(3, frames);
        // MyFight.mp4 already exists, so a second video would be named MyFight (1).mp4; its
        // absence shows the cancelled file was not kept.
        assertFalse(movie("MyFight (1).mp4").exists());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("CreateVideoDialogTag"));
    }

    /** Creates a video with the quality and speed at these places of their choices. */
    private void createVideo(SequenceDetailsActivity details, int quality, int speed, String label) {
        // quality and speed are item positions in the spinner and the seek bar; label is the speed
        // text that position must show.
        DialogFragment dialog = videoDialog(details);
        ((Spinner) view(dialog, R.id.videoQualitySpinner)).setSelection(quality);
        ((SeekBar) view(dialog, R.id.keyFpsSeekBar)).setProgress(speed);
        assertEquals(label, ((TextView) view(dialog, R.id.keyFpsValueTextView)).getText().toString());
        frames = 0;
        view(dialog, R.id.createButton).performClick();
        finishTasks();
        // Closing dismisses the dialog, so the next videoDialog call gets a new one.
        view(dialog, R.id.closeButton).performClick();
    }

    @Test
    public void framesFollowKeyFramesFpsAndSpeedAtTheFixedSizes() {
        makeSequence("Walk", 3);
        SequenceDetailsActivity details = openDetails();

        // no camera here, so no camcorder profile: 30 fps; 2 key frames each with 30 / interval in-betweens, then the last
        createVideo(details, 0, 0, "0.5x");
        // 2 gaps × (1 key + 30 in-betweens) + the last key = 63 frames.
        assertEquals(2 * (1 + 30) + 1, frames);
        // Quality position 0 configures the encoder at 720x480.
        assertEquals(720, configured.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(480, configured.getInteger(MediaFormat.KEY_HEIGHT));

        createVideo(details, 2, 5, "4x");
        // 30 / 8 is 3 in integer division, so 2 × (1 + 3) + 1 = 9 frames.
        assertEquals(2 * (1 + 30 / 8) + 1, frames);
        assertEquals(1920, configured.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1080, configured.getInteger(MediaFormat.KEY_HEIGHT));
        // Quality position 2 configures 1920x1080 at 17000000 bits per second.
        assertEquals(17000000, configured.getInteger(MediaFormat.KEY_BIT_RATE));
    }

    @Test
    public void aFailedEncodingDeletesTheFileAndShowsTheSettingsAgain() {
        makeSequence("Walk", 3);
        DialogFragment dialog = videoDialog(openDetails());
        // Set after the dialog opens but before create, so this encoding throws on its fifth data
        // frame.
        failAt = 5;
        tap(view(dialog, R.id.createButton));
        finishTasks();
        // After the failure the settings view is shown again and the finished view stays hidden.
        assertEquals(View.VISIBLE, view(dialog, R.id.videoSettingsContainer).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.finishedContainer).getVisibility());
        // The partly written file is removed.
        assertFalse(movie("Walk.mp4").exists());
    }

    @Test
    public void aSemiPlanarEncoderGetsTheSameYCbAndCrAsAPlanarOne() {
        // A 2x2 bitmap has one chroma pair, so each layout is four Y bytes followed by two chroma
        // bytes.
        Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
        frame.eraseColor(0xFF21798C);
        // for 2x2 both are four Y, then Cb, then Cr: 99, 149 and 88 for this background
        assertArrayEquals(new byte[]{99, 99, 99, 99, (byte) 149, 88}, YuvConverter.bitmapToI420(2, 2, frame));
        // The semi-planar output must equal the planar one byte for byte, which fixes the order of
        // the two chroma bytes.
        assertArrayEquals(YuvConverter.bitmapToI420(2, 2, frame), YuvConverter.bitmapToNv21(2, 2, frame));
    }

    @Test
    public void fileNameKeepsLettersDigitsAndDashesAndCountsUpWhenTaken() throws Exception {
        String movies = movie("").getAbsolutePath() + "/";
        // Letters, digits, underscore and dash are kept; the space and "!" are dropped.
        assertEquals(movies + "MyFight_2-b.mp4", StringUtils.convertToValidFilePath(movies, "My Fight_2-b!", "Animation", ".mp4"));
        // A name with nothing left after filtering falls back to the default name passed in,
        // Animation.
        assertEquals(movies + "Animation.mp4", StringUtils.convertToValidFilePath(movies, "?! ", "Animation", ".mp4"));
        // The Movies directory must exist for createNewFile to succeed.
        movie("").mkdirs();
        assertTrue(movie("Fight.mp4").createNewFile());
        // A taken name gets " (1)" inserted before the extension.
        assertEquals(movies + "Fight (1).mp4", StringUtils.convertToValidFilePath(movies, "Fight", "Animation", ".mp4"));
    }
}
