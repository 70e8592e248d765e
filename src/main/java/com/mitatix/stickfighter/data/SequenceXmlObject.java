/*
 * Contract for objects that can render themselves as XML text.
 */
package com.mitatix.stickfighter.data;

public interface SequenceXmlObject 
{
	public String GetXml();
}
