/*
 * Shows a colour wheel with a saturation/value bar for picking a figure colour, starting from a
 * stored original colour that setOriginalColor may supply before or after the view exists.
 */
package com.mitatix.stickfighter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.mitatix.stickfighter.R;

public class ChangeFigureColorFragment extends Fragment {
	private SVBar mSVBar;
	private ColorPicker mColorPicker;
	/**
	 * Kept so onCreateView can apply a colour set before the view existed.
	 */
	private int mOriginalColor;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_figure_change_color, container, false);
		mColorPicker = (ColorPicker)root.findViewById(R.id.colorPicker);
		mSVBar = (SVBar)root.findViewById(R.id.svBar);

		mColorPicker.addSVBar(mSVBar);
		mColorPicker.setTouchAnywhereOnColorWheelEnabled(true);
		mColorPicker.setOldCenterColor(mOriginalColor);
		mColorPicker.setColor(mOriginalColor);


		return root;
	}

	public void setOriginalColor(int argbColor) {
		mOriginalColor = argbColor;
		// Null until onCreateView runs; in that case onCreateView applies the stored value
		// instead.
		if( mColorPicker != null ) {
			mColorPicker.setOldCenterColor(argbColor);
			mColorPicker.setColor(argbColor);
		}
	}

	/**
	 * Needs onCreateView to have run, since mColorPicker is null before then.
	 */
	public int getCurrentColor() {
		int argbColor = mColorPicker.getColor();
		return argbColor;
	}
}
