/*
 * Plays the current sequence on a TextureView with a toolbar, a seek bar and a settings panel.
 * Playback is cut into one-second segments of keyFrameRate key frames. FrameLoaderTask expands
 * each segment into drawable frames, and the two buffers firstFrames and secondFrames hold the
 * current segment and the next one. The listener classes in this package read and change its
 * package-private fields and call its methods. Handlers on the main looper deliver progress and
 * reset messages, while rates and the repeat flag come from shared preferences as indexes into
 * fpsValues and keyFpsValues.
 */
package com.mitatix.stickfighter.fragments;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Renderable;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.util.ViewUtils;

import java.util.ArrayList;

public class SequencePlayerFragment extends Fragment implements TextureView.SurfaceTextureListener {
    View progressBarContainer;
    ProgressBar progressBar;

    View videoToolbar;
    private ImageView playPauseButton;
    private ImageView settingsButton;
    private TextView playedDurationText;
    private TextView totalDurationText;
    private SeekBar playbackDurationSeekBar;

    private Button okButton;
    private Button cancelButton;
    View settingsMenuContainer;
    SeekBar fpsSeekBar;
    TextView fpsValueText;
    SeekBar keyFpsSeekBar;
    TextView keyFpsValueText;
    SwitchCompat repeatSwitch;

    private PlaybackThread playbackThread;
    private volatile Viewport renderer;

    TextureView textureView;

    /**
     * Current segment; segment 2 at 4 key fps starts at key frame 8. It is volatile so writes made
     * on one thread are seen by others.
     */
    volatile int segmentIndex;
    /**
     * Position inside the buffered segment; onSurfaceTextureAvailable clamps it to the buffer's
     * last entry.
     */
    volatile int frameIndex;

    /**
     * Drawn frames per second, one of fpsValues; each segment draws frameRate / keyFrameRate
     * frames, using integer division.
     */
    int frameRate;
    /**
     * Key frames per second, one of keyFpsValues; one second on the seek bar covers this many key
     * frames.
     */
    int keyFrameRate;

    int totalFrames;
    boolean repeat;
    Sequence sequence;
    Frame firstFrame;

    FramePrepareTask frameLoadTask = null;
    volatile boolean playing = false;

    Handler progressHandler;
    Handler stateHandler;
    Handler uiHandler;
    /**
     * These keys store indexes into fpsValues and keyFpsValues, not the rates themselves;
     * SettingsOkListener writes the same key strings.
     */
    private final String prefKeyFps = "PlayerFPS";
    private final String prefKeyKeyFps = "PlayerKeyFPS";
    private final String prefKeyRepeat = "PlayerRepeat";

    final int[] fpsValues = new int[]{24, 36, 48, 60};
    final int[] keyFpsValues = new int[]{1, 2, 3, 4, 6, 8};
    /**
     * Paired with keyFpsValues by index, so 2 key fps is labeled 1x and 8 key fps is labeled 4x.
     */
    final String[] speedLabels = new String[]{"0.5x", "1x", "1.5x", "2x", "3x", "4x"};

    private final int hideDelayMs = 3000;

    /**
     * firstFrames holds the segment being played and secondFrames the next one; FrameLoaderTask
     * locks each list while it refills it.
     */
    ArrayList firstFrames;
    ArrayList secondFrames;

    public SequencePlayerFragment() {
        // frameRate is still 0 here, so both lists start with no reserved capacity.
        firstFrames = new ArrayList(frameRate);
        secondFrames = new ArrayList(frameRate);
    }

    public static SequencePlayerFragment newInstance() {
        return new SequencePlayerFragment();
    }

    /**
     * Takes a segment index, which equals elapsed seconds, so 75 shows 1:15. With updateSeek, the
     * maximum is refreshed before the progress so the value is not clamped to an older maximum.
     */
    void updateProgress(int seconds, boolean updateSeek) {
        int minutes = seconds / 60;
        int sec = seconds % 60;
        String elapsed = String.format("%d:%02d", minutes, sec);

        playedDurationText.setText(elapsed);
        if (updateSeek) {
            playbackDurationSeekBar.setMax((int) Math.ceil((totalFrames - 1.0f) / keyFrameRate));
            playbackDurationSeekBar.setProgress(seconds);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sequence = Sequence.getCurrent();
        // Without a current sequence the activity finishes, and the later lifecycle steps skip
        // their work because sequence stays null.
        if (sequence == null) {
            getActivity().finish();
        } else {
            // The seek bar length, the duration label and the last segment index are all derived
            // from this count.
            totalFrames = GameRepositoryHolder.getInstance().getFrameCount(sequence.getId());
            // Drawn at startup, after a reset with preview, and after changed settings.
            firstFrame = sequence.getFrames().getAtPosition(0);

            progressHandler = new ProgressHandler(this, Looper.getMainLooper());
            stateHandler = new PlayStateHandler(this, Looper.getMainLooper());
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    void drawFrame(Canvas canvas, Renderable frame) {
        // The Viewport is created on the first draw, once textureView exists, and is reused for
        // every later frame.
        if (renderer == null) {
            renderer = new Viewport(sequence.getHeightWidthRatio(), textureView);
        }

        frame.renderLayer(renderer, canvas, false, null, sequence.getBackgroundColor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = null;
        if (sequence != null) {
            Rect visibleDisplayFrame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);

            int vw = ViewUtils.getScreenWidth(getActivity());
            int dh = ViewUtils.getScreenHeight(getActivity());

            // A visible frame narrower or shorter than the screen means a navigation bar takes
            // that edge; the four combinations pick one of four layouts.
            boolean hasNavRight = vw != visibleDisplayFrame.right;
            boolean hasNavBottom = dh != visibleDisplayFrame.bottom;

            int layoutId = R.layout.fragment_sequence_player;
            if (hasNavRight && hasNavBottom) {
                layoutId = R.layout.fragment_sequence_player_both_nav;
            } else if (hasNavRight) {
                layoutId = R.layout.fragment_sequence_player;
            } else if (hasNavBottom) {
                layoutId = R.layout.fragment_sequence_player_tablet;
            } else {
                layoutId = R.layout.fragment_sequence_player_no_nav;
            }

            v = inflater.inflate(layoutId, container, false);

            progressBar = (ProgressBar) v.findViewById(R.id.progressBarLoading);
            progressBarContainer = v.findViewById(R.id.progressBarContainer);
            // While frames load, the overlay absorbs touches so the controls beneath it do not
            // react.
            progressBarContainer.setOnTouchListener(new ConsumeTouchListener(this));

            videoToolbar = v.findViewById(R.id.videoToolbar);
            playPauseButton = (ImageView) v.findViewById(R.id.playPauseButton);
            v.findViewById(R.id.playPauseContainer).setOnClickListener(new PlayClickListener(this));

            settingsButton = (ImageView) v.findViewById(R.id.videoSettingsButton);
            settingsButton.setOnClickListener(new SettingsClickListener(this));

            okButton = (Button) v.findViewById(R.id.okButton);
            okButton.setOnClickListener(new SettingsOkListener(this));
            cancelButton = (Button) v.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new SettingsCancelListener(this));
            playedDurationText = (TextView) v.findViewById(R.id.playedDurationTextView);
            totalDurationText = (TextView) v.findViewById(R.id.totalDurationTextView);
            playbackDurationSeekBar = (SeekBar) v.findViewById(R.id.playbackDurationSeekBar);

            settingsMenuContainer = v.findViewById(R.id.videoSettingsMenuContainer);
            fpsSeekBar = (SeekBar) v.findViewById(R.id.playbackFpsSeekBar);
            fpsValueText = (TextView) v.findViewById(R.id.fpsValueTextView);

            keyFpsSeekBar = (SeekBar) v.findViewById(R.id.keyFpsSeekBar);
            keyFpsValueText = (TextView) v.findViewById(R.id.keyFpsValueTextView);
            repeatSwitch = (SwitchCompat) v.findViewById(R.id.repeatSwitch);

            fpsSeekBar.setOnSeekBarChangeListener(new FpsSeekListener(this));
            keyFpsSeekBar.setOnSeekBarChangeListener(new KeyFpsSeekListener(this));

            // Added at index 0 so the surface sits beneath the inflated controls.
            textureView = new TextureView(getActivity());
            textureView.setSurfaceTextureListener(this);
            textureView.setOpaque(false);
            ((ViewGroup) v).addView(textureView, 0);

            textureView.setOnTouchListener(new ToolbarTouchListener(this));

            // This reads the settings and starts the first two buffer loads; it needs the duration
            // views and the seek bar found above.
            applyPlaybackSettings();

            // Only a fresh start runs FramePrepareTask; after recreation the loading overlay is
            // hidden at once.
            if (savedInstanceState == null) {
                frameLoadTask = new FramePrepareTask(this);
                frameLoadTask.execute(new Void[0]);
            } else {
                progressBarContainer.setVisibility(View.INVISIBLE);
            }

            // Set after applyPlaybackSettings, so that its setProgress call does not reach
            // PlaybackSeekListener.
            playbackDurationSeekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));

            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new SystemUiListener(this));

            // The settings panel opens 300 ms after the view is built, and showSettings also stops
            // playback.
            new Handler().postDelayed(new ShowSettingsTask(this), 300);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sequence != null) {
            sequence.getFrames().resize(50);
        }
        // The task is cancelled only while running and when the activity is finishing, so a
        // configuration change does not cancel it.
        if (frameLoadTask != null && frameLoadTask.getStatus() == AsyncTask.Status.RUNNING &&
                getActivity().isFinishing()) {
            // Still running, so make sure we cancel when destroyed
            frameLoadTask.cancel(false);
        }
        frameLoadTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the playback thread and clears keep-screen-on.
        stopPlayback();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // At the very start this draws the first frame. Otherwise it draws the buffered frame at
        // frameIndex, or the group's last frame when playback paused after drawing it.
        Renderable frm = (segmentIndex == 0 && frameIndex == 0) ?
                firstFrame : (Renderable) (firstFrames.get(Math.min(frameIndex, firstFrames.size() - 1)));

        // lockCanvas needs a live surface, which is why the first draw waits for this callback.
        Canvas c = textureView.lockCanvas();
        drawFrame(c, frm);
        textureView.unlockCanvasAndPost(c);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Stops playback, rewinds to segment 0 and reloads both buffers. With 5 frames at 4 key fps
     * and repeat on, 4 <= 4 holds, so secondFrames reloads segment 0 to loop; otherwise it takes
     * segment 1. With preview set, firstFrame is also drawn and the progress is reset.
     */
    final void resetPlayback(boolean preview) {
        // Cancels a running toolbar animation before stopPlayback shows the controls again.
        videoToolbar.clearAnimation();

        // Stop playback during reset
        stopPlayback();

        // Reset playback to start
        segmentIndex = 0;
        frameIndex = 0;

        FrameLoaderTask loader = new FrameLoaderTask(this, 0, firstFrames);
        loader.execute();

        if (totalFrames - 1 <= keyFrameRate && repeat) {
            loader = new FrameLoaderTask(this, 0, secondFrames);
            loader.execute();
        } else {
            loader = new FrameLoaderTask(this, keyFrameRate, secondFrames);
            loader.execute();
        }

        if (preview) {
            // Reset to start position
            Canvas c = textureView.lockCanvas();
            drawFrame(c, firstFrame);
            textureView.unlockCanvasAndPost(c);

            updateProgress(segmentIndex, true);
        }
    }

    /**
     * Missing preferences default to index 1 (36 fps) and index 3 (4 key fps), with repeat off;
     * segment and frame positions go back to 0.
     */
    final void applyPlaybackSettings() {
        SharedPreferences prefs = StickFighterApplication.getSharedPrefs();
        int defaultFpsIdx = 1;
        int fpsIndex = prefs.getInt(prefKeyFps, defaultFpsIdx);
        frameRate = fpsValues[fpsIndex];

        int defaultKeyFpsIdx = 3;
        int keyFpsIndex = prefs.getInt(prefKeyKeyFps, defaultKeyFpsIdx);
        keyFrameRate = keyFpsValues[keyFpsIndex];

        repeat = prefs.getBoolean(prefKeyRepeat, false);

        segmentIndex = 0;
        frameIndex = 0;
        updateProgress(segmentIndex, true);

        updateDurationLabels(); // updates the playback seek bar

        // Loads buffers the same way as resetPlayback: segment 0 into firstFrames, and segment 1,
        // or segment 0 again for a one-segment loop, into secondFrames.
        FrameLoaderTask loader = new FrameLoaderTask(this, 0, firstFrames);
        loader.execute();

        if (totalFrames - 1 <= keyFrameRate && repeat) {
            loader = new FrameLoaderTask(this, 0, secondFrames);
            loader.execute();
        } else {
            loader = new FrameLoaderTask(this, keyFrameRate, secondFrames);
            loader.execute();
        }
    }

    /**
     * These flags let the status and navigation bars show while the layout stays full screen
     * behind them, so the content does not jump.
     */
    final void showControls(boolean animate) {
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        showToolbar(animate);
    }

    final void togglePlayback() {
        if (playing) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake while playing and stopPlayback clears it. A new
     * PlaybackThread drawing to textureView is made on every start.
     */
    private void startPlayback() {
        playing = true;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playbackThread = new PlaybackThread(this, textureView);
        playbackThread.start();

        playPauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
        // The elapsed label and seek position are synced to the current segment before the
        // controls hide.
        updateProgress(segmentIndex, true);

        hideControls();
    }

    private void showToolbar(boolean animate) {
        // Animates only from a hidden state; ToolbarShowListener sets VISIBLE once the animation
        // ends.
        if (videoToolbar.getVisibility() != View.VISIBLE) {
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.video_toolbar_show);
                animation.setAnimationListener(new ToolbarShowListener(this));
                videoToolbar.startAnimation(animation);
            } else {
                videoToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideToolbar(boolean animate) {
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.video_toolbar_hide);
            animation.setAnimationListener(new ToolbarHideListener(this));
            // ToolbarHideListener sets INVISIBLE when this animation ends.
            videoToolbar.startAnimation(animation);
        } else {
            videoToolbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can run when nothing is playing, since playbackThread is null-checked. It always shows the
     * controls and drops any pending hide tasks so they cannot hide them again.
     */
    final void stopPlayback() {
        playing = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playbackThread != null) {
            playbackThread.stopPlayback();
            playbackThread = null;
        }

        playPauseButton.setImageResource(R.drawable.ic_action_play_arrow_white48dp);
        showControls(true);

        // remove any pending hide messages
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pending hide tasks are dropped first. HIDE_NAVIGATION and FULLSCREEN then hide both system
     * bars while keeping the stable full-screen layout.
     */
    final void hideControls() {
        uiHandler.removeCallbacksAndMessages(null);
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        hideToolbar(true);
        // Also closes the settings panel if it is showing.
        hideSettings();
    }

    /**
     * Pauses playback and fills the sliders and switch from the saved preferences, so edits that
     * were cancelled are gone the next time the panel opens.
     */
    final void showSettings() {
        stopPlayback();

        // Load settings into settings menu
        SharedPreferences prefs = StickFighterApplication.getSharedPrefs();
        int defaultFpsIdx = 1;
        int fpsIndex = prefs.getInt(prefKeyFps, defaultFpsIdx);

        // Each maximum is set before its progress so a saved index such as 3 is not clamped by an
        // older maximum.
        fpsSeekBar.setMax(fpsValues.length - 1);
        fpsSeekBar.setProgress(fpsIndex);

        int defaultKeyFpsIdx = 3;
        int keyFpsIndex = prefs.getInt(prefKeyKeyFps, defaultKeyFpsIdx);
        keyFpsSeekBar.setMax(keyFpsValues.length - 1);
        keyFpsSeekBar.setProgress(keyFpsIndex);

        boolean repeatEnabled = prefs.getBoolean(prefKeyRepeat, false);
        repeatSwitch.setChecked(repeatEnabled);

        settingsMenuContainer.setVisibility(View.VISIBLE);

        // Grows from zero to full size around the panel's bottom-right corner, with pivots at 1.0
        // relative to itself.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF,
                1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scale.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        settingsMenuContainer.startAnimation(scale);
        // The click listener absorbs clicks inside the panel so they do not reach the views
        // beneath it.
        settingsMenuContainer.setOnClickListener(new EmptyClickListener(this));
    }

    final void hideSettings() {
        // Skips the animation when the panel is already hidden; SettingsHideListener sets
        // INVISIBLE when the shrink ends.
        if (settingsMenuContainer.getVisibility() != View.INVISIBLE) {
            ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF,
                    1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
            scale.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            scale.setAnimationListener(new SettingsHideListener(this));
            settingsMenuContainer.startAnimation(scale);
        }
    }

    private void updateDurationLabels() {
        // The duration in seconds is the segment count: 121 frames at 4 key fps gives ceil(120 /
        // 4) = 30, shown as 0:30, and the seek bar maximum becomes 30.
        int total = (int) Math.ceil((totalFrames - 1.0f) / keyFrameRate);
        int minutes = total / 60;
        int sec = total % 60;
        String duration = String.format("%d:%02d", minutes, sec);

        totalDurationText.setText(duration);

        playbackDurationSeekBar.setMax(total);
    }
}
