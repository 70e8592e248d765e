/*
 * Lets the user choose video export settings with three seek bars: frame rate, interpolated frame
 * count and output size. Each bar change calls ResetValues, which recomputes all three labels from
 * the current bar positions. Height is derived from the width and the active sequence's
 * HeightWidthRatio, then rounded up to an even number. On OK, onClick repeats the same arithmetic
 * and passes width, height, interpolated count and frames per second to the listener. Both places
 * read Sequence.ActiveSequence, so it must be set before the dialog is shown.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.sequences.Sequence;

public class VideoSettingsDialog extends Dialog implements android.view.View.OnClickListener 
{
    private final VideoSettingsReadyListener ReadyListener;
	private TextView FramesPerSecondTextView;
	private TextView InterpolatedFramesCountTextView;
	private TextView SizeTextView;
    private Button OkButton;
    private Button CancelButton;

    private SeekBar FramesPerSecondSeekBar;
	private SeekBar InterpolatedFramesCountSeekBar;
	private SeekBar SizeSeekBar;

    public VideoSettingsDialog(Context context, VideoSettingsReadyListener listener)
    {
        super(context);
        ReadyListener = listener;
    }

    /**
     * This mirrors the calculation in onClick, so a change to the width, height or count rules
     * must be made in both places.
     */
    private void ResetValues() {
    	// Width grows in steps of 100 from 200: progress 4 gives 600.
    	int width = 200 + (SizeSeekBar.getProgress() * 100);
    	int height = (int)(width * Sequence.ActiveSequence.HeightWidthRatio);
    	
    	// An odd height is bumped up by one: width 300 at ratio 0.75 gives 225, which becomes 226.
    	// The cast before this truncates, so 0.75 x 301 would be 225 before the bump.
    	if (height % 2 == 1) {
    		height++;
    	}
    	
    	int framesPerSecond = GetFramesPerSecond();
    	
    	// The count is one more than the bar position, so the smallest selectable value is 1.
    	int interpolatedFramesCount = 1 + InterpolatedFramesCountSeekBar.getProgress();
    	
        FramesPerSecondTextView.setText(String.valueOf(framesPerSecond));
    	
        InterpolatedFramesCountTextView.setText(String.valueOf(interpolatedFramesCount));
        
        StringBuilder displaySize = new StringBuilder();
        
        displaySize.append(width).append("x").append(height);
        
        SizeTextView.setText(displaySize.toString());
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_settings_dialog);
        
        OkButton = (Button)findViewById(R.id.VideoSettingsOkButton);
        OkButton.setOnClickListener(this);
        
        CancelButton = (Button)findViewById(R.id.VideoSettingsCancelButton);
        CancelButton.setOnClickListener(this);

        FramesPerSecondTextView = (TextView)findViewById(R.id.VideoSettingsFramesPerSecondTextView);
        
        InterpolatedFramesCountTextView = (TextView)findViewById(R.id.VideoSettingsInterpolatedFramesCountTextView);
        
        SizeTextView = (TextView)findViewById(R.id.VideoSettingsSizeTextView);
        
        FramesPerSecondSeekBar = (SeekBar)findViewById(R.id.VideoSettingsFramesPerSecondSeekBar);
        FramesPerSecondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			// Any bar change refreshes every label, because the size label depends on nothing but
			// the size bar while the others read their own bars.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				ResetValues();
			}
		});
        
        InterpolatedFramesCountSeekBar = (SeekBar)findViewById(R.id.VideoSettingsInterpolatedFramesCountSeekBar);
        InterpolatedFramesCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				ResetValues();
			}
		});
        
        SizeSeekBar = (SeekBar)findViewById(R.id.VideoSettingsSizeSeekBar);
        SizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				ResetValues();
			}
		});
        
        // Set the default values
        int defaultFramesPerSecondProgress = 1;
        int defaultInterpolatedFramesCount = 3;
        int defaultSizeProgress = 4;
        
        FramesPerSecondSeekBar.setProgress(defaultFramesPerSecondProgress);
        InterpolatedFramesCountSeekBar.setProgress(defaultInterpolatedFramesCount - 1);
        SizeSeekBar.setProgress(defaultSizeProgress);
        
        // setProgress does not call the listener when a bar already sits at the requested value,
        // so this explicit call makes sure the labels are filled in.
        ResetValues();
    }
    
    private int GetFramesPerSecond() {
    	// Any bar position outside 0 to 3 falls through the switch and returns -1.
    	int framesPerSecond = -1;
    	
        // Set a discrete set of valid fps values
        switch (FramesPerSecondSeekBar.getProgress()) {
        case 0:
        	framesPerSecond = 25;
        	break;
        case 1:
        	framesPerSecond = 30;
        	break;
        case 2:
        	framesPerSecond = 50;
        	break;
        case 3:
        	framesPerSecond = 60;
        	break;
        }
        
        return framesPerSecond;
    }

    public void onClick(View okButton) 
    {
    	if (okButton.equals(OkButton)) {
        	// The same derivation as ResetValues, done again at click time so the listener gets
        	// the values matching the bars' final positions.
        	int width = 200 + (SizeSeekBar.getProgress() * 100);
        	int height = (int)(width * Sequence.ActiveSequence.HeightWidthRatio);
        	
        	if (height % 2 == 1) {
        		height++;
        	}
        	
        	int framesPerSecond = GetFramesPerSecond();
        	
        	int interpolatedFramesCount = 1 + InterpolatedFramesCountSeekBar.getProgress();
    		
    		ReadyListener.VideoSettingsReady(width, height, interpolatedFramesCount, framesPerSecond);
    		
			dismiss();
    	}
    	else {
    		dismiss();
    	}
    }

    public interface VideoSettingsReadyListener {
    	void VideoSettingsReady(int width, int height, int interpolatedFramesCount, int framesPerSecond);
    }
}
