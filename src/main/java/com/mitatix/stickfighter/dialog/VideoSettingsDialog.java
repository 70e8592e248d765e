/*
 * Lets the user pick video output size, frames per second and interpolated frame count with three
 * seek bars, shows the resulting values as labels, and on OK passes them to a
 * VideoSettingsReadyListener. Height follows from the chosen width and the active sequence's
 * HeightWidthRatio, rounded up to an even number. ResetValues and onClick compute the values with
 * the same formulas, so a change to one must be copied to the other.
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.sequences.Sequence;

/**
 * Dialog to set the Video Settings 
 *
 */
public class VideoSettingsDialog extends Dialog implements View.OnClickListener{

	private Button						OkButton;
	private Button						CancelButton;
	private TextView					FramesPerSecondTextView;
	private TextView					InterpolatedFramesCountTextView;
	private TextView					SizeTextView;
	private SeekBar						FramesPerSecondSeekBar;
	private SeekBar						InterpolatedFramesCountSeekBar;
	private SeekBar						SizeSeekBar;

	private final VideoSettingsReadyListener ReadyListener;

	/**
	 * Constructor for the dialog
	 * @param context
	 * @param _listener
	 */
	public VideoSettingsDialog(Context context, VideoSettingsReadyListener _listener) {
		super(context);
		ReadyListener = _listener;
	}
	
	private void ResetValues()
	{
		// Each size step adds 100 pixels to a 200 pixel base, so progress 4 gives a width of 600;
		// with a ratio of 0.5625 the height is 337.5, truncated to 337 and raised to 338 by the
		// odd check.
		int Width = 200 + (SizeSeekBar.getProgress() * 100);
		int Height = (int) ((float) Width * Sequence.ActiveSequence.HeightWidthRatio);
		if(Height % 2 == 1) Height++;
		int FramesPerSecond = GetFramesPerSecond();
		// Progress 0 means one interpolated frame, so the default progress 2 shows 3.
		int InterpolatedFrameCount = 1 + InterpolatedFramesCountSeekBar.getProgress();


		FramesPerSecondTextView.setText(String.valueOf(FramesPerSecond));
		InterpolatedFramesCountTextView.setText(String.valueOf(InterpolatedFrameCount));
		
		StringBuilder sb = new StringBuilder();
		sb.append(Width).append("x").append(Height);
		SizeTextView.setText(sb.toString());
	}

	/** Creates the dialog box and hooks up all controls. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_settings_dialog);
		setTitle("Video settings");

		OkButton = (Button)findViewById(R.id.VideoSettingsOkButton);
		OkButton.setOnClickListener(this);

		CancelButton = (Button)findViewById(R.id.VideoSettingsCancelButton);
		CancelButton.setOnClickListener(this);

		FramesPerSecondTextView = (TextView)findViewById(R.id.VideoSettingsFramesPerSecondTextView);
		InterpolatedFramesCountTextView = (TextView)findViewById(R.id.VideoSettingsInterpolatedFramesCountTextView);
		SizeTextView = (TextView)findViewById(R.id.VideoSettingsSizeTextView);

		// All three listeners call ResetValues, which reads every seek bar and label, so all of
		// them are looked up before any setProgress call below.
		FramesPerSecondSeekBar = (SeekBar)findViewById(R.id.VideoSettingsFramesPerSecondSeekBar);
		FramesPerSecondSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				ResetValues();
			}
		});

		InterpolatedFramesCountSeekBar = (SeekBar)findViewById(R.id.VideoSettingsInterpolatedFramesCountSeekBar);
		InterpolatedFramesCountSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				ResetValues();
			}
		});

		SizeSeekBar = (SeekBar)findViewById(R.id.VideoSettingsSizeSeekBar);
		SizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				ResetValues();
			}
		});

		//Init Values
		FramesPerSecondSeekBar.setProgress(1);
		InterpolatedFramesCountSeekBar.setProgress(2);
		SizeSeekBar.setProgress(4);	
		
		// Refreshes the labels once the defaults are in place, since a setProgress call that
		// leaves the value unchanged fires no listener.
		ResetValues();
	}

	private int GetFramesPerSecond()
	{
		// Maps seek bar steps 0 to 3 to 25, 30, 50 and 60 frames per second; the default step 1
		// gives 30, and any other step returns -1.
		int FramesPerSecond = -1;
		switch(FramesPerSecondSeekBar.getProgress())
		{
		case 0:
			FramesPerSecond = 25;
			break;
		case 1:
			FramesPerSecond = 30;
			break;
		case 2:
			FramesPerSecond = 50;
			break;
		case 3:
			FramesPerSecond = 60;
			break;
		}
		return FramesPerSecond;
	}

	public void onClick(View v) 
	{
		if (v.equals(OkButton)) 
		{
			int Width = 200 + (SizeSeekBar.getProgress() * 100);
			int Height = (int) ((float) Width * Sequence.ActiveSequence.HeightWidthRatio);
			if(Height % 2 == 1) Height++;
			int FramesPerSecond = GetFramesPerSecond();
			int InterpolatedFrameCount = 1 + InterpolatedFramesCountSeekBar.getProgress();
			// Arguments go in the order the interface declares: width, height, interpolated frame
			// count, then frames per second.
			ReadyListener.VideoSettingsReady(Width, Height, InterpolatedFrameCount, FramesPerSecond);
			VideoSettingsDialog.this.dismiss();
		}
		else
		{
			// Cancel closes the dialog without calling the listener, so no settings are passed on.
			VideoSettingsDialog.this.dismiss();
		}
	}

	/**
	 * Basic interface describing what is the ready listener
	 */
	public interface VideoSettingsReadyListener 
	{
		public void VideoSettingsReady(int Width, int Height, int InterpolatedFramesCount, int FramesPerSecond);
	}

}
