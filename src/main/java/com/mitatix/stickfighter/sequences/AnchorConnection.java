/*
 * Records a one-way link from an anchor point to another anchor point by id. GetXml writes only
 * the target id, because AnchorPoint.GetXml nests each AC element inside its owning AP element.
 */
package com.mitatix.stickfighter.sequences;

import com.mitatix.stickfighter.data.SequenceXmlObject;

public class AnchorConnection implements SequenceXmlObject {

    public long ID;
    public long AnchorPointId;
    public final long ConnectedAnchorPointId;

    public AnchorConnection(long connectedAnchorPointId) {
        this.ConnectedAnchorPointId = connectedAnchorPointId;
    }

    public AnchorConnection(long id, long anchorPointId, long connectedAnchorPointId) {
        this.ID = id;
        this.AnchorPointId = anchorPointId;
        this.ConnectedAnchorPointId = connectedAnchorPointId;
    }

    public String GetXml() {
        return "<AC ConnPtId=\"" + this.ConnectedAnchorPointId + "\"/>";
    }
}
