package com.mitatix.stickfighter.figures;

/**
 * Fixed catalogue of built-in items with ids 0 to 17. Line, circle and curve are shared between
 * the shapes and building-block categories.
 */
public class ItemTypes {
	public final static ObjectItem stickFigure =
		new ObjectItem(0L, "Stick figure", null);
	public final static ObjectItem sword =
		new ObjectItem(1L, "Sword", null);
	public final static ObjectItem battleAxe =
		new ObjectItem(2L, "Battle axe", null);
	public final static ObjectItem pistol =
		new ObjectItem(3L, "Pistol", null);
	public final static ObjectItem bullet =
		new ObjectItem(4L, "Bullet", null);
	public final static ObjectItem bow =
		new ObjectItem(5L, "Bow", null);
	public final static ObjectItem arrow =
		new ObjectItem(6L, "Arrow", null);
	public final static ObjectItem line =
		new ObjectItem(7L, "Line", null);
	public final static ObjectItem circle =
		new ObjectItem(8L, "Circle", null);
	public final static ObjectItem triangle =
		new ObjectItem(9L, "Triangle", null);
	public final static ObjectItem square =
		new ObjectItem(10L, "Square", null);
	public final static ObjectItem ladder =
		new ObjectItem(11L, "Ladder", null);
	public final static ObjectItem stairs =
		new ObjectItem(12L, "Stairs", null);
	public final static ObjectItem shield =
		new ObjectItem(13L, "Shield", null);
	public final static ObjectItem missile =
		new ObjectItem(14L, "Missile", null);
	public final static ObjectItem bazooka =
		new ObjectItem(15L, "Bazooka", null);
	public final static ObjectItem musicalNote =
		new ObjectItem(16L, "Musical note", null);
	public final static ObjectItem curve =
		new ObjectItem(17L, "Curve", null);
}
