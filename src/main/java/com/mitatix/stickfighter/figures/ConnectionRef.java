/*
 * Names another control point by its id and serialises as an empty AC element.
 */
package com.mitatix.stickfighter.figures;

public class ConnectionRef {
	public final int pointId;

	public ConnectionRef(int otherPointId) {
		pointId = otherPointId;
	}
	
	public String toXml() {
		return "<AC ConnPtId=\"" + pointId + "\"/>";
	}
}
