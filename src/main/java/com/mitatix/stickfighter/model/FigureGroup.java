/*
 * Names two figure groupings, All and Primitives, with no fields or behaviour.
 */
package com.mitatix.stickfighter.model;

public enum FigureGroup
{
	All,
	Primitives;
}
