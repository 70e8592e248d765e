/*
 * Full-screen, untitled dialog that lets the user choose a background colour for the requesting
 * sequence editor. The starting colour is passed in at construction and applied to the picker once
 * the layout is inflated. OK pushes the picker's current colour straight back into the activity,
 * and Cancel closes the dialog without calling the activity.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.mitatix.stickfighter.activities.EditSequenceActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.view.ColorPicker;

public class BackgroundPickerDialog extends Dialog {
	
	private EditSequenceActivity RequestingActivity;
	private ColorPicker ColorPicker;
	private int InitialColor;
	
	public BackgroundPickerDialog(EditSequenceActivity requestingActivity, int initialColor) {
		super(requestingActivity);
		
		RequestingActivity = requestingActivity;
		InitialColor = initialColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_background_dialog);
		
		ColorPicker = (ColorPicker)findViewById(R.id.BackgroundColorPicker);
		
		// This must run after findViewById, because the picker does not exist until setContentView
		// has inflated the layout.
		ColorPicker.SetInitialColor(InitialColor);
		
		Button okButton = (Button)findViewById(R.id.BackgroundPickerOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The colour is read at click time, so the activity gets whatever the user last
				// chose, not the initial colour.
				RequestingActivity.SaveBackgroundColor(ColorPicker.GetCurrentColor());
				dismiss();
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.BackgroundPickerCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The layout is applied after the content is set, which stretches the dialog window to the
		// full screen.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
