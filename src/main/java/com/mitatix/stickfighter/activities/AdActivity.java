/*
 * Declares an empty public class with no fields, methods or base type.
 */
package com.mitatix.stickfighter.activities;

public class AdActivity
{

}
