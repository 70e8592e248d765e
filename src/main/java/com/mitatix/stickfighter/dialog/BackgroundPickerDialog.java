/*
 * Lets the user pick a background colour, starting from a colour given by the caller. OK passes
 * the picker's current colour to the requesting FrameListActivity through SaveBackgroundColor and
 * closes, while Cancel only closes. The picker and buttons exist only after onCreate inflates the
 * layout, so they are wired there.
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mitatix.stickfighter.activities.FrameListActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.view.ColorPicker;

public class BackgroundPickerDialog extends Dialog 
{
    /**
     * Receives the chosen colour, so the dialog only works with this activity type.
     */
    private FrameListActivity RequestingActivity;
    private ColorPicker ColorPicker;
    private int InitialColor;

    public interface OnColorChangedListener
    {
    	void colorChanged(int color);
    }

	public BackgroundPickerDialog(FrameListActivity requestingActivity, int initialColor) 
	{
		super(requestingActivity);
		
		RequestingActivity = requestingActivity;
		InitialColor = initialColor;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_background_dialog);
        setTitle("Background color");

        ColorPicker = (ColorPicker)findViewById(R.id.BackgroundColorPicker);
        // The constructor's colour is applied here, once the picker view exists.
        ColorPicker.SetInitialColor(InitialColor);
        
        Button okButton = (Button)findViewById(R.id.BackgroundPickerOkButton);
    	okButton.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    			RequestingActivity.SaveBackgroundColor(ColorPicker.GetCurrentColor());
    	        dismiss();
    		}
    	});

        Button cancelButton = (Button)findViewById(R.id.BackgroundPickerCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    	        dismiss();
    		}
    	});
    }
}
