/*
 * Edits the colour, opacity and size of a list of animation objects in a full-screen dialog
 * without a title. The constructor takes the first object's colour as the starting colour, and
 * onCreate sets up a colour picker, an opacity seek bar and a size dial. OK applies colour and
 * then size to every object before closing, while Cancel changes nothing. The size is a percentage
 * moved in steps of 5 by the dial, applied by scaling each anchor point's position about the first
 * type 2 anchor found.
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.sequences.AnchorPoint;
import com.mitatix.stickfighter.sequences.AnimationObject;
import com.mitatix.stickfighter.view.ColorPicker;
import com.mitatix.stickfighter.view.DialModel;
import com.mitatix.stickfighter.view.DialView;

import java.util.ArrayList;

public class ModifyFigureDialog extends Dialog 
{
	/**
	 * Starting colour, black when the list is empty.
	 */
	private int InitialColor;
	/**
	 * Percentage used by AdjustSize; 100 leaves positions unchanged, and the dial never takes it
	 * below 5.
	 */
	private int SizeAsPercentOfOriginal = 100;
	private ColorPicker ColorPicker;
	private SeekBar ModifyFigureOpacitySeekBar;
	/**
	 * The caller's list, whose objects are changed directly on OK.
	 */
	private ArrayList<AnimationObject> ConnectedAnimationObjects;

	public ModifyFigureDialog(Context context, ArrayList<AnimationObject> selectedAnimationObjects) 
	{
		super(context);

		ConnectedAnimationObjects = selectedAnimationObjects;
		int initialColor = ConnectedAnimationObjects.isEmpty() ? Color.BLACK : ConnectedAnimationObjects.get(0).GetArgbColor();
		InitialColor = initialColor;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_figure_dialog);

        ColorPicker = (ColorPicker)findViewById(R.id.ModifyFigureColorPicker);
        ColorPicker.SetInitialColor(InitialColor);
        
        ModifyFigureOpacitySeekBar = (SeekBar)findViewById(R.id.ModifyFigureOpacitySeekBar);
        // The opacity bar starts at the alpha of the initial colour, a value from 0 to 255.
        ModifyFigureOpacitySeekBar.setProgress(Color.alpha(InitialColor));
        
        Button okButton = (Button)findViewById(R.id.ModifyFigureOkButton);
    	okButton.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    			// Colour is applied first and then size; neither step depends on the other.
    			AdjustColors();
    			AdjustSize();
    	        dismiss();
    		}
    	});

        Button cancelButton = (Button)findViewById(R.id.ModifyFigureCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    	        dismiss();
    		}
    	});
        
        DialView dial = (DialView)findViewById(R.id.ModifyFigureSizeDial);
        dial.getModel().addListener(new DialModel.Listener() 
        {
            public void onDialPositionChanged(DialModel sender, int nicksChanged)
            {
           		// A jump of more than 3 nicks in one event is ignored. From 100, -2 nicks gives
           		// 90; from 10, -3 nicks gives max(5, -5) = 5.
           		if (Math.abs(nicksChanged) <= 3)
           		{
           			SizeAsPercentOfOriginal = Math.max(5, SizeAsPercentOfOriginal + (nicksChanged * 5));
           			EditText editText = (EditText)findViewById(R.id.ModifyFigurePercentSize);
           			// The text box only mirrors the value; text typed into it is never read back.
           			editText.setText(SizeAsPercentOfOriginal + "%");
           		}
            }
        });   
        
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
	
	private void AdjustColors()
	{
	    int argb = ColorPicker.GetCurrentColor();
	    int r = Color.red(argb);
	    int g = Color.green(argb);
	    int b = Color.blue(argb);
	    
	    // The opacity seek bar gives the alpha of the applied colour
	    int col = Color.argb(ModifyFigureOpacitySeekBar.getProgress(), r, g, b);
	    for (AnimationObject testObject : ConnectedAnimationObjects)
	    {
	    	testObject.SetArgbColor(col);
	    }		
	}
	
	private void AdjustSize()
	{
		// For example, 150 percent gives a factor of 1.5.
		float resizeFactor = (float)SizeAsPercentOfOriginal / 100.0f;

		AnchorPoint anchorPoint = FindTranslationPoint(ConnectedAnimationObjects);
		// With no type 2 anchor, or an empty list, every position stays as it was.
		if (anchorPoint == null)
		{
			return;
		}
		float translateX = anchorPoint.GetX();
		float translateY = anchorPoint.GetY();
	    
	    for (AnimationObject testObject : ConnectedAnimationObjects)
	    {
	    	for (AnchorPoint testAnchor : testObject.GetAnchorPoints())
	    	{
	    		float x = testAnchor.GetX();
	    		float y = testAnchor.GetY();
	    		
	    		// Each point moves along the line from the anchor: with the anchor at (100,100), a
	    		// point at (120,80) and a factor of 1.5, the point lands at (130,70), while the
	    		// anchor itself stays put.
	    		testAnchor.SetPosition(((x - translateX) * resizeFactor) + translateX, ((y - translateY) * resizeFactor) + translateY);
	    	}
	    }
	}
	
	// Finds the first anchor point of type 2, which the figure is scaled around
	private AnchorPoint FindTranslationPoint(ArrayList<AnimationObject> connectedAnimationObjects)
	{
		// Objects are searched in list order and anchors in order within each object, so the first
		// match wins.
		for (AnimationObject testObject : ConnectedAnimationObjects)
	    {
	    	for (AnchorPoint testAnchor : testObject.GetAnchorPoints())
	    	{
	    		if (testAnchor.GetAnchorPointType() == 2)
	    		{
	    			return testAnchor;
	    		}
	    	}
	    }
		return null;
	}

}
