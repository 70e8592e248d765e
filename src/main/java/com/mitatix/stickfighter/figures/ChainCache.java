/*
 * Holds one control point's chain data, computed lazily: member figures, pivot joints, linked
 * points and rotation order. Each field stays null until it is first computed.
 */
package com.mitatix.stickfighter.figures;

import java.util.ArrayList;

public class ChainCache {
	public ArrayList figures;
	public ControlPoint rootJoint;
	public ArrayList directChildren;
	public ArrayList orderedJoints;
	public ControlPoint endJoint;
	
	final ControlPoint owner;
	
	public ChainCache(ControlPoint owner) {
		this.owner = owner;
		
		figures = null;
		rootJoint = null;
		orderedJoints = null;
		directChildren = null;
		endJoint = null;
	}
}
