/*
 * Stores one connected anchor point id and serializes it as a self-closing AC element whose
 * ConnPtId attribute holds that id.
 */
package com.mitatix.stickfighter.model;

public class AnchorConnection implements SequenceXmlObject {

    public final int ConnectedAnchorPointId;

    public AnchorConnection(int connectedAnchorPointId) {
        ConnectedAnchorPointId = connectedAnchorPointId;
    }

    @Override
    public String GetXml() {
        return "<AC ConnPtId=\"" + ConnectedAnchorPointId + "\"/>";
    }
}
