/*
 * Edits the viewer's playback preferences: whether to repeat, a frame value stored under the
 * frame-duration key, and the interpolated frame count. On create it reads each stored value,
 * falling back to the defaults in Settings, and maps numbers onto seek bars as value minus one. On
 * OK it converts the bar positions back to progress plus one, commits all three values in a single
 * editor, and then tells the listener, which must re-read the preferences itself because no values
 * are passed. Cancel closes the dialog and leaves the stored values unchanged.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.data.Settings;

public class ViewerSettingsDialog extends Dialog implements android.view.View.OnClickListener 
{
    private final ViewerSettingsReadyListener ReadyListener;
	private TextView FramesPerSecondTextView;
	private TextView InterpolatedFramesCountTextView;
    private Button OkButton;
    private Button CancelButton;

    private SeekBar FramesPerSecondSeekBar;
	private SeekBar InterpolatedFramesCountSeekBar;

	private CheckBox ShouldRepeatCheckBox;
	
	/**
	 * Supplied by the caller, so this dialog reads and writes whichever preferences file the
	 * caller opened.
	 */
	private SharedPreferences Preferences;
	
    public ViewerSettingsDialog(Context context, ViewerSettingsReadyListener listener, 
    		SharedPreferences preferences)
    {
        super(context);
        ReadyListener = listener;
        Preferences = preferences;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_settings_dialog);
        
        OkButton = (Button)findViewById(R.id.ViewerSettingsOkButton);
        OkButton.setOnClickListener(this);
        
        CancelButton = (Button)findViewById(R.id.ViewerSettingsCancelButton);
        CancelButton.setOnClickListener(this);

        FramesPerSecondTextView = (TextView)findViewById(R.id.ViewerSettingsFramesPerSecondTextView);
        InterpolatedFramesCountTextView = (TextView)findViewById(R.id.InterpolatedFramesCountTextView);
        
        ShouldRepeatCheckBox = (CheckBox)findViewById(R.id.ViewerSettingsShouldRepeatCheckBox);
        
        FramesPerSecondSeekBar = (SeekBar)findViewById(R.id.ViewerSettingsFramesPerSecondSeekBar);
        FramesPerSecondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Labels show progress plus one, so they agree with the value that OK will store.
				FramesPerSecondTextView.setText(String.valueOf(progress + 1));
			}
		});
        
        InterpolatedFramesCountSeekBar = (SeekBar)findViewById(R.id.InterpolatedFramesCountSeekBar);
        InterpolatedFramesCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				InterpolatedFramesCountTextView.setText(String.valueOf(progress + 1));
			}
		});
        
        boolean shouldRepeat = Preferences.getBoolean(Settings.SHOULD_REPEAT_KEY, 
        		Settings.SHOULD_REPEAT_DEFAULT);
        int frameDurationInMillis = Preferences.getInt(Settings.FRAME_DURATION_IN_MILLIS_KEY, 
        		Settings.FRAME_DURATION_MILLIS_DEFAULT);
        int interpolatedFramesCount = Preferences.getInt(Settings.INTERPOLATED_FRAMES_COUNT_KEY, 
        		Settings.INTERPOLATED_FRAMES_COUNT_DEFAULT);
        
        ShouldRepeatCheckBox.setChecked(shouldRepeat);
        // A stored 50 puts the bar at progress 49; the bar's maximum comes from the layout and
        // limits which stored values can be shown.
        FramesPerSecondSeekBar.setProgress(frameDurationInMillis - 1);
        InterpolatedFramesCountSeekBar.setProgress(interpolatedFramesCount - 1);
        // Labels are set directly because setProgress fires no change callback when the bar is
        // already at that position.
        FramesPerSecondTextView.setText(String.valueOf(frameDurationInMillis));
        InterpolatedFramesCountTextView.setText(String.valueOf(interpolatedFramesCount));
    }

    public void onClick(View okButton) 
    {
    	if (okButton.equals(OkButton)) {
    		boolean shouldRepeat = ShouldRepeatCheckBox.isChecked();
    		// The reverse of the mapping in onCreate: progress 49 is stored as 50.
    		int frameDurationInMillis = FramesPerSecondSeekBar.getProgress() + 1;
    		int interpolatedFramesCount = InterpolatedFramesCountSeekBar.getProgress() + 1;
    		
    		SharedPreferences.Editor editor = Preferences.edit();
    		editor.putBoolean(Settings.SHOULD_REPEAT_KEY, shouldRepeat);
    		editor.putInt(Settings.FRAME_DURATION_IN_MILLIS_KEY, frameDurationInMillis);
    		editor.putInt(Settings.INTERPOLATED_FRAMES_COUNT_KEY, interpolatedFramesCount);
    		// commit writes the values before returning, so the listener called next reads the new
    		// settings.
    		editor.commit();
    		
			ReadyListener.ViewerSettingsReady();
			
			dismiss();
    	}
    	else {
    		dismiss();
    	}
    }

    public interface ViewerSettingsReadyListener {
    	void ViewerSettingsReady();
    }
}
