/*
 * Declares the fixed catalogue of figure templates, each with a numeric id from 0 to 17 and a
 * display name. Every entry passes null as the third constructor argument. ObjectCategory groups
 * these constants into the categories offered for picking.
 */
package com.mitatix.stickfighter.figures;

public class ItemTypes {
	/**
	 * Ids are unique across this catalogue and run consecutively in declaration order.
	 */
	public final static FigureTemplate stickFigure =
		new FigureTemplate(0L, "Stick figure", null);
	public final static FigureTemplate sword =
		new FigureTemplate(1L, "Sword", null);
	public final static FigureTemplate battleAxe =
		new FigureTemplate(2L, "Battle axe", null);
	public final static FigureTemplate pistol =
		new FigureTemplate(3L, "Pistol", null);
	public final static FigureTemplate bullet =
		new FigureTemplate(4L, "Bullet", null);
	public final static FigureTemplate bow =
		new FigureTemplate(5L, "Bow", null);
	public final static FigureTemplate arrow =
		new FigureTemplate(6L, "Arrow", null);
	/**
	 * Line, circle and curve (ids 7, 8 and 17) also make up ObjectCategory's building-block
	 * category.
	 */
	public final static FigureTemplate line =
		new FigureTemplate(7L, "Line", null);
	public final static FigureTemplate circle =
		new FigureTemplate(8L, "Circle", null);
	public final static FigureTemplate triangle =
		new FigureTemplate(9L, "Triangle", null);
	public final static FigureTemplate square =
		new FigureTemplate(10L, "Square", null);
	public final static FigureTemplate ladder =
		new FigureTemplate(11L, "Ladder", null);
	public final static FigureTemplate stairs =
		new FigureTemplate(12L, "Stairs", null);
	public final static FigureTemplate shield =
		new FigureTemplate(13L, "Shield", null);
	public final static FigureTemplate missile =
		new FigureTemplate(14L, "Missile", null);
	public final static FigureTemplate bazooka =
		new FigureTemplate(15L, "Bazooka", null);
	public final static FigureTemplate musicalNote =
		new FigureTemplate(16L, "Musical note", null);
	public final static FigureTemplate curve =
		new FigureTemplate(17L, "Curve", null);
}
