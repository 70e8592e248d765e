package com.mitatix.stickfighter.activities;

import com.mitatix.stickfighter.sequences.SelectableObject;

public class SnapTouchState extends TouchState
{
	// The object that should snap with the selected object.
	public SelectableObject PotentialSnapObject;
}
