/*
 * Applies a colour and a size change to a group of connected animation objects, such as the parts
 * of one figure. The picker starts at the first object's colour, or black when the list is empty.
 * A size dial moves a percentage in steps of 5. OK recolours every object and then scales every
 * anchor point around the first anchor of type 2. The objects are changed in place, so the caller
 * sees the result through the same list it passed in.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.sequences.AnchorPoint;
import com.mitatix.stickfighter.sequences.AnimationObject;
import com.mitatix.stickfighter.view.ColorPicker;
import com.mitatix.stickfighter.view.DialModel;
import com.mitatix.stickfighter.view.DialView;

import java.util.ArrayList;

public class ModifyFigureDialog extends Dialog {
	
	private ArrayList<AnimationObject> ConnectedAnimationObjects;
	private ColorPicker ColorPicker;
	private int InitialColor;
	/**
	 * This is a percentage of the current size, not of a stored original: 100 leaves the points
	 * unchanged, and it only ever moves through the dial listener.
	 */
	private int SizeAsPercentOfOriginal = 100;
	
	public ModifyFigureDialog(Context context, 
			ArrayList<AnimationObject> connectedAnimationObjects) {
		super(context);
		
		ConnectedAnimationObjects = connectedAnimationObjects;
		
		InitialColor = connectedAnimationObjects.isEmpty() ?
				Color.BLACK :
					connectedAnimationObjects.get(0).GetArgbColor();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_figure_dialog);
		
		ColorPicker = (ColorPicker)findViewById(R.id.ModifyFigureColorPicker);
		
		ColorPicker.SetInitialColor(InitialColor);
		
		Button okButton = (Button)findViewById(R.id.ModifyFigureOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Colour and size are applied together on OK only; Cancel leaves the objects
				// untouched even if the dial was moved.
				AdjustColors();
				AdjustSize();
				dismiss();
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.ModifyFigureCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		DialView dialView = (DialView)findViewById(R.id.ModifyFigureSizeDial);
		dialView.getModel().addListener(new DialModel.Listener() {
			public void onDialPositionChanged(DialModel sender, int nicksChanged) {
				int absoluteNicksChanged = Math.abs(nicksChanged);
				// Moves of more than 3 nicks in one event are ignored, so a fast spin cannot make
				// a large jump.
				if (absoluteNicksChanged <= 3) {
					int nextSizePercent = SizeAsPercentOfOriginal + (nicksChanged * 5);
					// Each nick is worth 5 percent, with a floor of 5: from 100, +2 nicks gives
					// 110, and -3 nicks at 10 gives -5, which is clamped to 5.
					SizeAsPercentOfOriginal = Math.max(5, nextSizePercent);
					EditText nextValueText = (EditText)findViewById(R.id.ModifyFigurePercentSize);
					nextValueText.setText(SizeAsPercentOfOriginal + "%");
				}
			}
		});
		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	private void AdjustColors() {
		int argbColor = ColorPicker.GetCurrentColor();
		
		for (AnimationObject currentObjectUpdate : ConnectedAnimationObjects) {
			currentObjectUpdate.SetArgbColor(argbColor);
		}
	}
	
	private void AdjustSize() {
		// The integer percentage becomes a float factor: 110 becomes 1.1.
		float sizeAsFraction = SizeAsPercentOfOriginal / 100.0f;
		
		AnchorPoint translationPoint = FindTranslationPoint(ConnectedAnimationObjects);
		// Without a type 2 anchor there is no pivot, so the size change is skipped; the colour has
		// already been applied.
		if (translationPoint == null) {
			return;
		}
		
		float translateX = translationPoint.GetX();
		float translateY = translationPoint.GetY();
		
		for (AnimationObject currentObjectUpdate : ConnectedAnimationObjects) {
			for (AnchorPoint currentPointUpdate : currentObjectUpdate.GetAnchorPoints()) {
				float currentPointX = currentPointUpdate.GetX();
				float currentPointY = currentPointUpdate.GetY();
				
				// Each point keeps its direction from the pivot while its distance is scaled: with
				// the pivot at (100,100), a factor of 1.1 and a point at (150,80), the point moves
				// to (155,78). The pivot itself maps to itself.
				float nextX = ((currentPointX - translateX) * sizeAsFraction) + translateX;
				float nextY = ((currentPointY - translateY) * sizeAsFraction) + translateY;
				
				currentPointUpdate.SetPosition(nextX, nextY);
			}
		}
	}
	
	private AnchorPoint FindTranslationPoint(ArrayList<AnimationObject> animationObjects) {
		AnchorPoint translationPoint = null;
		
		// The search walks objects in list order and takes the first type 2 point it finds.
		for (AnimationObject currentObject : ConnectedAnimationObjects) {
			for (AnchorPoint currentPoint : currentObject.GetAnchorPoints()) {
				// Anchor point type 2 is the point the figure is scaled around
				if (currentPoint.GetAnchorPointType() == 2) {
					translationPoint = currentPoint;
					// This break leaves only the inner loop, so the check below is needed to stop
					// the outer loop as well.
					break;
				}
			}
			
			if (translationPoint != null) {
				break;
			}
		}
		
		return translationPoint;
	}
}
