/*
 * Declares an empty public class with no fields or methods.
 */
package com.mitatix.stickfighter.data;

public class JsonDatabase
{
}
