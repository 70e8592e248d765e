package com.mitatix.stickfighter.model;

/**
 * Frame returns a bare element, while Sequence prepends the XML declaration.
 */
public interface SequenceXmlObject {
	/**
	 * Returns an Xml representation of the object, including all local data
	 * @return String containing the Xml for the object
	 */
	public String GetXml();
}
