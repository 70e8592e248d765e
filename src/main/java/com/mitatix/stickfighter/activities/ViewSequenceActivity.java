/*
 * Plays the active Sequence as an animation on a full-screen surface, with a fading toolbar of
 * play, seek and progress controls. On resume it builds a SequencePlayerView, reads viewer
 * preferences and runs InterpolateFramesAsyncTask, which expands the base frames into AllFrames by
 * inserting generated in-between frames while a progress dialog shows. Playback runs on a
 * PlayerThread that sleeps once per frame, advances the shared CurrentIndex, draws straight onto
 * the surface and posts Runnables through UiHandler so the seek bar and play button change on the
 * UI thread. The IsPlaying and IsSeeking flags are how the UI thread stops that loop, while taps,
 * buttons and the seek bar move CurrentIndex and redraw through DrawFrame.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mitatix.stickfighter.dialogs.ViewerSettingsDialog;
import com.mitatix.stickfighter.sequences.DrawInformation;
import com.mitatix.stickfighter.sequences.DrawableFrame;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the settings dialog's listener, so saving viewer settings calls
 * ViewerSettingsReady, which rewinds and rebuilds the frames when needed.
 */
public class ViewSequenceActivity extends Activity implements ViewerSettingsDialog.ViewerSettingsReadyListener {

	/**
	 * Read by PlayerThread on every pass of its loop; setting it false from the UI thread ends the
	 * loop after the current sleep.
	 */
	private boolean IsPlaying = false;
	// set while the user drags the seek bar; stops the player thread
	private boolean IsSeeking = false;
	/**
	 * Index into AllFrames of the frame on screen, written both by the UI thread and by
	 * PlayerThread.
	 */
	private int CurrentIndex = 0;

	/**
	 * Built lazily on the first draw and reused for every later frame.
	 */
	private DrawInformation DrawInformation = null;

	/**
	 * Created on the UI thread, so Runnables posted from PlayerThread or the timer thread run
	 * there.
	 */
	private Handler UiHandler = new Handler();
	/**
	 * Runs HideToolbarTask on its own background thread, which is why that task only posts to
	 * UiHandler.
	 */
	private Timer ToolbarTimer = new Timer();
	/**
	 * Used both as the toolbar's fade-out length and as part of the delay before the fade starts.
	 */
	private static final int TOOLBAR_HIDE_TIMEOUT_IN_MILLIS = 2000;

	// Layout and components
	private SequencePlayerView SequencePlayerView;
	private LinearLayout ToolbarLayout;
	private RelativeLayout ParentLayout;

	private ImageButton PlayButton;
	private ImageButton SeekBackButton;
	private ImageButton SeekForwardButton;
	private SeekBar FrameProgressSeekBar;

	// shared preferences
	private int FrameDurationInMillis;
	private boolean ShouldRepeat;

	/**
	 * Null while frames are being interpolated; code that reads it when playing or seeking expects
	 * the rebuild to have finished.
	 */
	private ArrayList<DrawableFrame> AllFrames;

	/**
	 * When the index is back at 0 and repeat is off, as after a non-repeating run ends, the
	 * toolbar is brought back.
	 */
	private void UpdateProgress() {
		FrameProgressSeekBar.setProgress(CurrentIndex);
		if ((CurrentIndex == 0) && (!ShouldRepeat))
			ShowToolbar();
	};

	/**
	 * Posted by PlayerThread, because the seek bar may only be changed on the UI thread.
	 */
	private Runnable ProgressUpdaterHandler = new Runnable() {
		public void run() {
			UpdateProgress();
		}
	};

	/**
	 * The pending hide task, kept so that each new show can cancel it before scheduling another.
	 */
	private HideToolbarTask HideTask = null;
	private static final int LOADING_FRAMES_DIALOG = 0;
	private ProgressDialog LoadingFramesDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recreated here so it is bound to the UI thread's looper.
		UiHandler = new Handler();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.view_sequence);
		// components
		ToolbarLayout = (LinearLayout) this.findViewById(R.id.ToolbarLayout);
		ParentLayout = (RelativeLayout) this
				.findViewById(R.id.FrameViewerLayout);
		// A quick tap in place toggles playback; any drag just shows the toolbar.
		ParentLayout.setOnTouchListener(new View.OnTouchListener() {

			private GregorianCalendar DownTime;
			private float DownX;
			private float DownY;
			// Press duration in milliseconds at or above which a release no longer counts as a
			// tap.
			private static final long DOWN_UP_THRESHOLD = 750;

			private void TouchDownEvent(float x, float y) {
				DownX = x;
				DownY = y;
				DownTime = new GregorianCalendar();
			}

			private void TouchUpEvent(float x, float y) {
				// short click, toggle play
				Calendar _upTime = new GregorianCalendar();
				long _millisDifference = _upTime.getTimeInMillis()
						- DownTime.getTimeInMillis();
				// Movement is summed over both axes: moving 4 px in x and 3 px in y gives 7, under
				// 10, so a release after 300 ms toggles playback.
				if ((Math.abs(x - DownX) + Math.abs(y - DownY) < 10)
						&& (_millisDifference < DOWN_UP_THRESHOLD)) {
					// a quick click without moving
					if (!IsPlaying) {
						Play();
						HideToolbar(0);
					} else {
						Pause();
						ShowToolbar();
					}

					SetButtonStates();
				}
			}

			private void TouchMoveEvent(float x, float y) {
				ShowToolbar();
			}

			public boolean onTouch(View v, MotionEvent event) {

				float _x = event.getX();
				float _y = event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					TouchDownEvent(_x, _y);
					break;

				case MotionEvent.ACTION_UP:
					TouchUpEvent(_x, _y);
					break;

				case MotionEvent.ACTION_MOVE:
					TouchMoveEvent(_x, _y);
					break;
				}
				// Consuming the down event keeps the following move and up events coming to this
				// listener.
				return true;
			}
		});
		PlayButton = (ImageButton) this.findViewById(R.id.PlaySequenceButton);
		SeekBackButton = (ImageButton) this.findViewById(R.id.BackButton);
		SeekForwardButton = (ImageButton) this
				.findViewById(R.id.ForwardButton);
		// Loaded once; SetButtonStates swaps the play button between the pause and play images.
		PauseStyleDrawable = getResources().getDrawable(R.drawable.pause_style);
		PlayStyleDrawable = getResources().getDrawable(R.drawable.play_style);
		SeekBackwardStyleDrawable = getResources().getDrawable(
				R.drawable.seekbackward_style);
		SeekForwardStyleDrawable = getResources().getDrawable(
				R.drawable.seekforward_style);
		PlayButton.setImageDrawable(PlayStyleDrawable);
		SeekBackButton.setImageDrawable(SeekBackwardStyleDrawable);
		SeekForwardButton.setImageDrawable(SeekForwardStyleDrawable);
		FrameProgressSeekBar = (SeekBar) this
				.findViewById(R.id.FrameProgressSeekBar);

		// The listener fields are set when the object is built, so they already exist here.
		SetToolbarListeners();
	}

	/**
	 * Scale of the loading dialog's progress bar.
	 */
	private static final int PROGRESS_MAX = 100;
	/**
	 * Count the current AllFrames was built with, compared in RefreshSettingValues to skip
	 * rebuilding.
	 */
	private int InterpolatedFramesCount = 0;

	/**
	 * Rewinds first so the seek bar reads 0 before the new settings and frames are applied.
	 */
	public void ViewerSettingsReady() {
		CurrentIndex = 0;
		UpdateProgress();
		RefreshSettingValues();
	}

	private void RefreshSettingValues() {
		SharedPreferences _prefs = getSharedPreferences("StickFighterPreferences", MODE_PRIVATE);
		ShouldRepeat = _prefs.getBoolean("ShouldRepeat", false);
		// work with millis
		int _frameDurationMillis = _prefs.getInt("FrameDurationInMillis", 50);
		// The stored value is divided into 1000, so the default of 50 gives a sleep of 20 ms per
		// frame in PlayerThread.
		FrameDurationInMillis = (1000 / _frameDurationMillis);
		// number of frames generated between two others
		int _interpolatedFramesCount = _prefs.getInt("InterpolatedFramesCount",
				3);
		// Repeat and speed changes need no rebuild; frames are regenerated only when the count
		// changed or no frames exist.
		if ((_interpolatedFramesCount == InterpolatedFramesCount)
				&& (AllFrames != null))
			return;
		InterpolatedFramesCount = _interpolatedFramesCount;
		// get all new frames
		new InterpolateFramesAsyncTask().execute(Sequence.ActiveSequence
				.GetFrames(this));
	}

	/**
	 * Takes the base frames and returns the expanded list; the Long progress values are never
	 * read, publishing only triggers onProgressUpdate.
	 */
	private class InterpolateFramesAsyncTask extends
			AsyncTask<ArrayList<Frame>, Long, ArrayList<DrawableFrame>> {

		private int FramesLoaded = 0;
		private int TotalFrames;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work; it rewinds, shows frame 0 of the
			// base frames and drops the old list so its memory can be reclaimed.
			CurrentIndex = 0;
			// draw 0
			DrawFrame(Sequence.ActiveSequence.GetFrames(
					ViewSequenceActivity.this).get(0));

			// dealocate frames
			if (AllFrames != null)
				AllFrames.clear();
			AllFrames = null;
			ParentLayout.invalidate();
			// Called directly to build and show the dialog, which also assigns
			// LoadingFramesDialog.
			onCreateDialog(0);
			LoadingFramesDialog.setProgress(0);
			LoadingFramesDialog.setMessage("Interpolating frames.\nPlease wait...");
		}

		@Override
		protected ArrayList<DrawableFrame> doInBackground(ArrayList<Frame>... _basicFrames) {

			// Denominator for the loading percentage; FramesLoaded counts only generated frames,
			// e.g. 10 base frames at 3 gives 27.
			TotalFrames = (_basicFrames[0].size() - 1) * InterpolatedFramesCount;

			ArrayList<DrawableFrame> _interpolatedFrames = Interpolate(
					_basicFrames[0], InterpolatedFramesCount);
			return _interpolatedFrames;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// With 9 of 27 generated frames done this gives 9 / 27 * 100, which truncates to 33.
			int progress = (int) (((double) FramesLoaded) / ((double) TotalFrames) * (double) PROGRESS_MAX);
			if (LoadingFramesDialog != null)
				LoadingFramesDialog.setProgress(progress);

			// redraw the first frame while processing
			DrawFrame(Sequence.ActiveSequence.GetFrames(
					ViewSequenceActivity.this).get(0));
			ParentLayout.invalidate();
		}

		private ArrayList<DrawableFrame> Interpolate(ArrayList<Frame> _baseFrames,
				int framesBetween) {
			try {
				// frames between two
				float _advancementPercentage = 1 / ((float) framesBetween + 1);
				ArrayList<DrawableFrame> _interpolatedFrames = new ArrayList<DrawableFrame>();

				// The maps are built on every base frame before interpolating and released only
				// after the last pair.
				for (Frame _frame : _baseFrames)
					_frame.CreateAnimationObjectMap();

				Long[] _frameGenerated = { (long) 0 };
				Long[] _frameGenerated2 = { (long) 1 };
				publishProgress(_frameGenerated);

				// Each base frame is followed by its generated frames, and the last base frame is
				// added after the loop, so n base frames with k between give n + (n - 1) * k
				// entries, e.g. 10 and 3 give 37.
				for (int i = 0; i < _baseFrames.size() - 1; i++) {
					_interpolatedFrames.add(_baseFrames.get(i));
					for (int j = 0; j < framesBetween; j++) {
						_interpolatedFrames
								.add(Frame.Interpolate2(_baseFrames.get(i),
										_baseFrames.get(i + 1),
										_advancementPercentage * ((float) j + 1),
										ViewSequenceActivity.this));
						FramesLoaded++;
					}
					// Published once per base pair, so the dialog advances in steps of k generated
					// frames.
					publishProgress(_frameGenerated2);
				}

				// add the last frame
				_interpolatedFrames
						.add(_baseFrames.get(_baseFrames.size() - 1));
				
				for (Frame _frame : _baseFrames)
					_frame.ReleaseAnimationObjectMap();
				
				return _interpolatedFrames;
			} catch (OutOfMemoryError ex) {
				// memory limit
				SharedPreferences _prefs = getSharedPreferences("StickFighterPreferences", MODE_PRIVATE);
				// On running out of memory the count is saved as 1 so the next rebuild is smaller,
				// and null tells onPostExecute to give up.
				SharedPreferences.Editor _editor = _prefs.edit();
				_editor.putInt("InterpolatedFramesCount", 1);
				_editor.commit();
				
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<DrawableFrame> _result) {
			// A null result only comes from the out-of-memory path; the activity then closes
			// instead of playing.
			if (_result == null) {
				// gc so that other stuff can run
				System.gc();
				System.runFinalization();
				System.gc();
				SharedPreferences _prefs = getSharedPreferences("StickFighterPreferences", MODE_PRIVATE);
				SharedPreferences.Editor _editor = _prefs.edit();
				_editor.putInt("InterpolatedFramesCount", 1);
				_editor.commit();
				Toast.makeText(
						ViewSequenceActivity.this,
						"Out of memory. Setting generated frame count to 1. Try viewing at a lower generated frame count.",
						Toast.LENGTH_LONG).show();
				if (LoadingFramesDialog != null)
					LoadingFramesDialog.dismiss();
				finish();
				return;
			}
			
			AllFrames = _result;
			// Setting the maximum to the last index makes seek bar progress equal CurrentIndex.
			FrameProgressSeekBar.setMax(AllFrames.size() - 1);
			LoadingFramesDialog.dismiss();
			// redraw
			DrawFrame(Sequence.ActiveSequence.GetFrames(
					ViewSequenceActivity.this).get(0));
			ParentLayout.invalidate();

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Nothing to play without an active sequence.
		if (Sequence.ActiveSequence == null) {
			this.finish();
			return;
		} else if ((AllFrames != null)
				&& (AllFrames.size() > 0)
				&& (SequencePlayerView != null)
				&& (SequencePlayerView.getParent() != null)) {
			// we've gone back from another activity
			// redraw current frame if we have any
			// the onCreate event may not get called then
			DrawFrame(AllFrames.get(CurrentIndex));
		} else {
			// (re)create the player view and reload the frames
			if ((SequencePlayerView != null)
					&& (SequencePlayerView.getParent() != null))
				// detach from parent
				ParentLayout.removeView(SequencePlayerView);

			// Inserted at index 0 so the surface sits below the toolbar in the layout.
			SequencePlayerView = new SequencePlayerView(this);
			ParentLayout.addView(SequencePlayerView, 0);

			// Runs after the new view is attached, so frames drawn while loading have a surface to
			// go to.
			RefreshSettingValues();
			UiHandler = new Handler();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// handle pause event here
		IsPlaying = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Detaching and dropping the view here makes the next onResume take the branch that builds
		// a fresh view.
		if (SequencePlayerView != null) {
			// release resources
			try {
				ParentLayout.removeView(SequencePlayerView);
			} catch (Exception e) {
			}
			SequencePlayerView.ReleaseResources();
			SequencePlayerView = null;
		}
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cleanup
		ButtonSetterHandler = null;
		ProgressUpdaterHandler = null;
		HideToolbarHandler = null;
		DrawInformation = null;
		if (ToolbarTimer != null) {
			// Cancelling the timer stops any pending hide task from running after destruction.
			ToolbarTimer.cancel();
			ToolbarTimer = null;
		}
		UiHandler = null;
		LoadingFramesDialog = null;
		PlayButtonListener = null;
		SeekBackButtonListener = null;
		SeekForwardButtonListener = null;
		FrameProgressSeekBarListener = null;

		PlayButton.setImageDrawable(null);
		SeekBackButton.setImageDrawable(null);
		SeekForwardButton.setImageDrawable(null);

		PauseStyleDrawable = null;
		PlayStyleDrawable = null;
		SeekBackwardStyleDrawable = null;
		SeekForwardStyleDrawable = null;

		if (AllFrames != null)
			AllFrames.clear();
		AllFrames = null;
		// gc all main objects in memory then return
		System.gc();
		System.runFinalization();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// handle screen flip event here
		super.onConfigurationChanged(newConfig);

		// redraw current frame
		if ((AllFrames != null) && (AllFrames.size() > 0))
			DrawFrame(AllFrames.get(CurrentIndex));
	}

	// UI

	private void ShowSettingsDialog() {
		// Playback is paused before the dialog opens so settings apply to a stopped player.
		Pause();
		SetButtonStates();
		ViewerSettingsDialog _dialog = new ViewerSettingsDialog(this, this,
				getSharedPreferences("StickFighterPreferences", MODE_PRIVATE));
		_dialog.show();
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			ShowSettingsDialog();
			break;
		}

		// The key is still passed on, so default handling of the menu key also happens.
		return super.onKeyDown(keycode, event);
	}

	private void SetToolbarListeners() {
		PlayButton.setOnClickListener(PlayButtonListener);
		SeekBackButton.setOnClickListener(SeekBackButtonListener);
		SeekForwardButton.setOnClickListener(SeekForwardButtonListener);
		FrameProgressSeekBar.setOnSeekBarChangeListener(FrameProgressSeekBarListener);
	}

	private Runnable HideToolbarHandler = new Runnable() {
		public void run() {
			// Fades the toolbar out over the same 2000 ms timeout.
			HideToolbar(TOOLBAR_HIDE_TIMEOUT_IN_MILLIS);
		}
	};

	private class HideToolbarTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread, so the hide is handed to the UI thread.
			UiHandler.post(HideToolbarHandler);
		}

	}

	private void ShowToolbar() {

		AlphaAnimation _animation = new AlphaAnimation(0, 1);
		// A zero duration with fill-after shows the toolbar fully at once and keeps it shown.
		_animation.setDuration(0);
		_animation.setFillAfter(true);

		// add if no parent
		if (ToolbarLayout.getParent() == null)
			ParentLayout.addView(ToolbarLayout);

		// Starting a new animation replaces any fade-out still running on the toolbar.
		ToolbarLayout.startAnimation(_animation);
		StartToolbarTimeout();
	}

	private void StartToolbarTimeout() {
		// wait a while and then hide the toolbars
		if (HideTask != null) {
			// Only one hide is pending at a time, so every show restarts the countdown.
			HideTask.cancel();
			ToolbarTimer.purge();
		}

		HideTask = new HideToolbarTask();
		// The delay is 2000 + 3 * 1000 = 5000 ms, after which the fade takes a further 2000 ms.
		ToolbarTimer.schedule(HideTask, TOOLBAR_HIDE_TIMEOUT_IN_MILLIS
				+ (3 * 1000));
	}

	/**
	 * The argument is the fade length; 0 hides at once, as Play does, and the view is removed when
	 * the fade ends so ShowToolbar re-adds it.
	 */
	private void HideToolbar(long hideTimeoutMillis) {
		AlphaAnimation _animation = new AlphaAnimation(1, 0);
		_animation.setDuration(hideTimeoutMillis);
		_animation.setFillAfter(true);
		_animation.setRepeatCount(0);

		_animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				ParentLayout.removeView(ToolbarLayout);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

		});
		ToolbarLayout.startAnimation(_animation);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Only LOADING_FRAMES_DIALOG is built here.
		switch (id) {
		case LOADING_FRAMES_DIALOG:
			LoadingFramesDialog = new ProgressDialog(this);
			LoadingFramesDialog.setCancelable(false);
			LoadingFramesDialog.setIndeterminate(false);
			LoadingFramesDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			LoadingFramesDialog.setMax(PROGRESS_MAX);
			LoadingFramesDialog.setMessage("Loading frames.\nPlease wait...");
			WindowManager.LayoutParams lp = LoadingFramesDialog.getWindow().getAttributes();
			// No dimming, so the first frame drawn behind the dialog stays visible while loading.
			lp.dimAmount = 0.0f;
			LoadingFramesDialog.getWindow().setAttributes(lp);
			break;

		default:
			LoadingFramesDialog = null;
			break;
		}
		LoadingFramesDialog.show();

		return LoadingFramesDialog;
	}

	// LISTENERS

	private View.OnClickListener PlayButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			ShowToolbar();

			// The flag is flipped before dispatch so the button image matches; Play sets it true
			// again and Pause sets it false.
			IsPlaying = !IsPlaying;
			SetButtonStates();

			if (!IsPlaying) {
				Pause();
			} else {
				// not visible when playing
				HideToolbar(0);
				Play();
			}

		}
	};

	// drawables for playbutton
	Drawable PauseStyleDrawable = null;
	Drawable PlayStyleDrawable = null;
	Drawable SeekBackwardStyleDrawable = null;
	Drawable SeekForwardStyleDrawable = null;

	private void SetButtonStates() {
		if (IsPlaying) {
			PlayButton.setImageDrawable(PauseStyleDrawable);
		} else {
			PlayButton.setImageDrawable(PlayStyleDrawable);
		}
	}

	private View.OnClickListener SeekBackButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			ShowToolbar();

			// seek backwards for 10% frames
			float _deltaPercent = 0.1f;
			// The step is 10% of the frame count, at least 1: with 37 frames it is 3, and from
			// index 2 a step back would pass 0, so the index stays put.
			int _stepSize = Math.max(1,
					(int) (AllFrames.size() * _deltaPercent));
			// if seeking back would pass the 0 index, we don't move
			if ((CurrentIndex - _stepSize) < 0)
				_stepSize = 0;
			CurrentIndex -= _stepSize;
			UpdateProgress();

			DrawFrame(AllFrames.get(CurrentIndex));
		}
	};
	private View.OnClickListener SeekForwardButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			ShowToolbar();

			// seek forward for 10% frames
			float _deltaPercent = 0.1f;
			// Same step as seeking back: with 37 frames at index 35, 35 + 3 = 38 is past the end,
			// so the index stays put.
			int _stepSize = Math.max(1,
					(int) (AllFrames.size() * _deltaPercent));
			// if seeking forward would pass the last frame, we don't move
			if ((CurrentIndex + _stepSize) >= AllFrames.size())
				_stepSize = 0;
			CurrentIndex += _stepSize;

			UpdateProgress();

			DrawFrame(AllFrames.get(CurrentIndex));
		}
	};

	private SeekBar.OnSeekBarChangeListener FrameProgressSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Changes made by UpdateProgress through setProgress are not from the user and so
			// never redraw here.
			if (fromUser) { // from user, paused, set updated position
				CurrentIndex = progress;
				DrawFrame(AllFrames.get(CurrentIndex));
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// PlayerThread sees this flag on its next wake, stops, and clears IsPlaying.
			IsSeeking = true;
			ShowToolbar();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			IsSeeking = false;
		}

	};

	private void Play() {
		SequencePlayerView.Play();
	}

	private void Pause() {
		// Currently playing, to pause
		SequencePlayerView.Pause();
	}

	private void DrawFrame(DrawableFrame frame) {
		if (SequencePlayerView != null)
			SequencePlayerView.DrawFrame(frame);
	}

	private class PlayerThread extends Thread {

		private SurfaceHolder SurfaceHolder;

		public PlayerThread(SurfaceHolder surfaceHolder) {
			SurfaceHolder = surfaceHolder;
		}

		@Override
		public void run() {
			while (IsPlaying) {
				try {
					// The sleep comes first, so the first advance happens one frame duration after
					// Play.
					Thread.sleep(FrameDurationInMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// Seeking also clears IsPlaying so the play button reverts; a plain pause just
				// ends the thread.
				if (!IsPlaying || IsSeeking) {
					if (IsSeeking) {
						IsPlaying = false;
						if (UiHandler != null)
							UiHandler.post(ButtonSetterHandler);
					}
					return;
				}
				// CurrentIndex always names the frame on screen; the next index wraps to 0 after
				// the last frame has been shown.
				int _nextIndex = CurrentIndex + 1;
				// Past the last frame the next index wraps to 0; with repeat on, playback simply
				// continues from there.
				if ((AllFrames != null) && (_nextIndex >= AllFrames.size())) {
					_nextIndex = 0;
					// Without repeat the run rewinds to frame 0, draws it and stops, and the
					// progress update at index 0 brings the toolbar back.
					if (!ShouldRepeat) {
						CurrentIndex = _nextIndex;
						DrawFrame(SurfaceHolder,
								AllFrames.get(CurrentIndex));
						IsPlaying = false;
						if (UiHandler != null) {
							UiHandler.post(ButtonSetterHandler);
							UiHandler.post(ProgressUpdaterHandler);
						}
						return;
					}
				}
				CurrentIndex = _nextIndex;
				// Drawn on this thread straight to the surface, then the seek bar is updated on
				// the UI thread.
				DrawFrame(SurfaceHolder, AllFrames.get(CurrentIndex));
				if (UiHandler != null)
					UiHandler.post(ProgressUpdaterHandler);
			}
		}
	}

	private Runnable ButtonSetterHandler = new Runnable() {
		public void run() {
			SetButtonStates();
		}
	};

	// canvas drawers

	private class SequencePlayerView extends SurfaceView implements
			SurfaceHolder.Callback {

		/**
		 * The thread of the current run; Play replaces it and surfaceDestroyed waits on it.
		 */
		private PlayerThread PlayerThread = null;

		public SequencePlayerView(Context context) {
			super(context);
			// Registers itself so surface creation and destruction reach the callbacks below.
			getHolder().addCallback(this);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void ReleaseResources() {
			if (PlayerThread != null)
				PlayerThread = null;
		}

		public void DrawFrame(DrawableFrame frame) {
			ViewSequenceActivity.this.DrawFrame(this.getHolder(),
					frame);
		}

		public void Play() {

			// Interrupting the previous thread ends it inside its sleep through the
			// InterruptedException return.
			if (PlayerThread != null)
				PlayerThread.interrupt();
			IsPlaying = true;
			// spawn a new thread to step through the frames
			PlayerThread = new PlayerThread(getHolder());
			PlayerThread.start();
		}

		public void Pause() {
			IsPlaying = false;
		}

		/**
		 * A fresh surface is blank, so the current frame is drawn again.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			// redraw current frame
			if ((AllFrames != null) && (AllFrames.size() > 0))
				DrawFrame(AllFrames.get(CurrentIndex));
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			boolean _retry = true;

			// join blocks until the loop ends, which happens once IsPlaying is false or seeking
			// starts; the join is retried if this thread is interrupted.
			while ((PlayerThread != null) && (_retry)) {
				try {
					PlayerThread.join();
					_retry = false;
				} catch (InterruptedException ex) {
				}
			}
			PlayerThread = null;
		}
	}

	/**
	 * lockCanvas returns null while the surface cannot be drawn on, in which case nothing is
	 * drawn; the unlock sits in finally so the canvas is posted even if drawing throws.
	 */
	protected void DrawFrame(SurfaceHolder holder, DrawableFrame frame) {
		Canvas _c = null;
		try {
			_c = holder.lockCanvas(null);
			if (_c != null) {
				// Locking on the holder lets only one draw onto the surface at a time from this
				// code.
				synchronized (holder) {
					DrawFrame(_c, frame);
				}
			}
		} finally {
			if (_c != null) {
				holder.unlockCanvasAndPost(_c);
			}
		}
	}

	private void DrawFrame(Canvas canvas, DrawableFrame frame) {
		// The ratio and the view are read on the first draw, so a DrawInformation built there
		// stays in use afterwards.
		if (DrawInformation == null)
			DrawInformation = new DrawInformation(
					Sequence.ActiveSequence.HeightWidthRatio,
					SequencePlayerView);
		// Each frame draws itself with the sequence's background colour.
		frame.Draw(ViewSequenceActivity.this, DrawInformation, canvas, false,
				null, Sequence.ActiveSequence.GetBackgroundColor());
	}
}
