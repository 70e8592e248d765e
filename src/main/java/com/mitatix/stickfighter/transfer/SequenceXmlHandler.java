/*
 * SAX handler that imports a sequence from XML into an ImportTask's store, acting as each element
 * starts. A Sequence element creates the sequence. A Frame element adds a frame and publishes
 * progress. An AO element finds or creates a figure and sets its color in that frame. An AP
 * element adds a control point to the current figure. An AC element records a connection from the
 * last point. Each element depends on the ones before it in document order, carried in the
 * sequence, frame, figureId and point fields. Connections are only made in endDocument, once every
 * point id is mapped.
 */
package com.mitatix.stickfighter.transfer;

import android.graphics.Color;
import android.graphics.PointF;

import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.IndexedPoint;
import com.mitatix.stickfighter.figures.Sequence;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/* package */ class SequenceXmlHandler extends DefaultHandler {
    /* package */ final ImportTask task;

    /**
     * An AO with the same XML ID in a later frame reuses the figure already stored instead of
     * creating another.
     */
    private HashMap figureIdMap = new HashMap(); // XML ID vs imported ID
    /**
     * endDocument uses this map to turn connection targets into stored ids.
     */
    private HashMap pointIdMap = new HashMap(); // XML ID vs imported ID
    /**
     * Parallel to endPointIds: entry i holds a start point id that is already stored, and entry i
     * of endPointIds holds an XML point id that is not yet resolved.
     */
    private ArrayList startPointIds = new ArrayList();
    private ArrayList endPointIds = new ArrayList();
    private Sequence sequence = null;
    private Frame frame = null;
    private Integer figureId = null;
    private ControlPoint point = null;
    /**
     * Total frames from the Sequence element; it is the divisor for progress.
     */
    private int frameCount;

    /* package */ SequenceXmlHandler(ImportTask task) {
        super();
        this.task = task;
    }

    public Sequence getSequence() {
        return sequence;
    }
            
    @Override
    public void endDocument() {
        // Post-process connections because their destination point ids
        // might not have been encountered until now.
        for (int index = 0; index < startPointIds.size(); index++) {
            int startPointId = ((Integer)startPointIds.get(index)).intValue();
            int endPointId = ((Integer)endPointIds.get(index)).intValue();
            // Targets were recorded as XML IDs, so they are translated here. Start ids were
            // already stored ids.
            int importedtId = ((Integer)pointIdMap.get(endPointId)).intValue();
            task.store.connectPoints(startPointId, importedtId);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {}

    @Override
    public void startDocument() {}

    @Override
    public void startElement(String uri, String localName,
        String qName, Attributes attr) {
        if (localName.equals("Sequence")) {
            String name = attr.getValue("Name");
            float heightWidthRatio = Float.parseFloat(attr.getValue("HeightWidthRatio"));
            frameCount = Integer.parseInt(attr.getValue("FrameCount"));
            String colorString = attr.getValue("BackgroundColor");
            // A missing BackgroundColor falls back to white; a present one is parsed as a decimal
            // int.
            int backgroundColor = colorString == null ? Color.WHITE : Integer.parseInt(colorString);
            sequence = task.store.createSequence(name, heightWidthRatio, backgroundColor);
        }
        else if (localName.equals("Frame")) {
            long id = Long.parseLong(attr.getValue("ID"));
            int position = Integer.parseInt(attr.getValue("Position"));
            frame = task.store.addFrame(sequence.getId(), position);
            int progress;
            // Example: position 3 with a frameCount of 12 gives 3 / 12 * 100 = 25. Float division
            // keeps the fraction, and the cast then truncates it.
            progress = (int) ((float) position / frameCount * 100.0f);
            task.publishProgress(progress);
        }
        else if (localName.equals("AO")) {
            int xmlId = Integer.parseInt(attr.getValue("ID"));
            int typeId = Integer.parseInt(attr.getValue("TypeId"));
            int color = Integer.parseInt(attr.getValue("Color"));
            figureId = (Integer) figureIdMap.get(xmlId);
            if (figureId == null) {
                // create the figure
                Figure figure = task.store.addFigure(frame, typeId, color, new IndexedPoint[0]);
                figureId = figure.id;
                figureIdMap.put(xmlId, figureId);
            }
            // The color is set per frame for both new and reused figures, so each frame keeps its
            // own color.
            task.store.setFigureColor(figureId.intValue(), frame.frameId, color);
        }
        else if (localName.equals("AP")) {
            int xmlId = Integer.parseInt(attr.getValue("ID"));
            short flags = Short.parseShort(attr.getValue("Flags"));
            int index = Integer.parseInt(attr.getValue("Index"));
            float x = Float.parseFloat(attr.getValue("X"));
            float y = Float.parseFloat(attr.getValue("Y"));
            // The point goes to the figure and frame of the latest AO and Frame elements.
            point = task.store.addControlPoint(figureId.intValue(), frame.frameId, new PointF(x, y), index, flags);
            pointIdMap.put(xmlId, point.id);
        }
        else if (localName.equals("AC")) {
            // This is tricky because connections must be created between individual points
            // but a point might not have been created yet.
            // Store this info for later, in endDocument.
            int connPointId = Integer.parseInt(attr.getValue("ConnPtId"));
            // The start is the most recently added AP, so an AC must follow the point it belongs
            // to.
            startPointIds.add(point.id);
            endPointIds.add(connPointId);
        }
    }
}
