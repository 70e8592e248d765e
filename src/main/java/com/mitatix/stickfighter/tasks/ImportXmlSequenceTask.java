package com.mitatix.stickfighter.tasks;

import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.LocalDatabase;
import com.mitatix.stickfighter.events.CancelEventType;
import com.mitatix.stickfighter.events.SequenceImportedEvent;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnimationObject;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports a sequence from a zip archive whose first entry is the XML, creating all rows inside one
 * database transaction.
 */
public class ImportXmlSequenceTask extends CancellableEventBusTask<SequenceImportedEvent>
{
  private Uri mFileUri;
  private LocalDatabase mDataAccess;

  public ImportXmlSequenceTask(Uri fileUri)
  {
    mFileUri = fileUri;
    mDataAccess = DataAccess.getInstance();
  }

  @Override
  protected CancelEventType getCancelEventType()
  {
    return CancelEventType.IMPORT_SEQUENCE;
  }

  @Override
  protected SequenceImportedEvent createResult()
  {
    SequenceImportedEvent event;
    try
    {
      // Every failure type becomes an unsuccessful event with a null sequence and the exception
      // message.
      Sequence sequence = ImportFromFile(mFileUri);
      event = new SequenceImportedEvent(sequence, true, null);
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
      event = new SequenceImportedEvent(null, false, e.getMessage());
    }
    catch (SAXException e)
    {
      e.printStackTrace();
      event = new SequenceImportedEvent(null, false, e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
      event = new SequenceImportedEvent(null, false, e.getMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      event = new SequenceImportedEvent(null, false, e.getMessage());
    }
    return event;
  }

  /**
   *
   * Imports the zipped XML file and returns the new Sequence
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   */
  private Sequence ImportFromFile(Uri fileUri)
    throws IOException, SAXException, ParserConfigurationException {
    // Only the Uri's path is used, so it must name a local file.
    InputStream inputStream = new FileInputStream(fileUri.getPath());
    ZipInputStream zis = new ZipInputStream(inputStream);
    Sequence sequence = null;
    try {
    ZipEntry entry = zis.getNextEntry();
    // An archive with no entries skips the transaction and yields a null sequence.
    if (entry != null) {
      mDataAccess.beginTransaction();
      XmlHandler xmlHandler = new XmlHandler();
      try {
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
       /* Get the XMLReader of the SAXParser we created. */
        XMLReader xr = sp.getXMLReader();
        /* Never load external entities from the imported file */
        xr.setEntityResolver(new EntityResolver()
        {
          @Override
          public InputSource resolveEntity(String publicId, String systemId)
          {
            // An empty source rather than null keeps the parser from opening the systemId itself.
            return new InputSource(new StringReader(""));
          }
        });
        /* Create a new ContentHandler and apply it to the XML-Reader*/
        xr.setContentHandler(xmlHandler);
        // Only the first zip entry is parsed; the zip stream reports end of input at the end of
        // that entry.
        xr.parse(new InputSource(zis));

        // A parse exception or a cancel skips the commit; finishTransaction still runs from the
        // finally block and rolls back.
        if (!isCancelled()) mDataAccess.commitTransaction();
        sequence = xmlHandler.getSequence();
      } finally {
        mDataAccess.finishTransaction();
      }
    }
    } finally {
      zis.close();
    }
    return sequence;
  }

  /**
   * <Sequence Name="-Untitled-" HeightWidthRatio="2.22857118" FrameCount="20">
   <Frame ID="182" Position="0">
   <AO ID="574" TypeId="0" Color="-16777216">
   <AP ID="10878" Flags="7" Index="0" X="0.704292834" Y="0.115625">
   <AC ConnPtId="10886"/>
   <AC ConnPtId="10894"/>
   </AP>
   <AP ID="10886" Flags="7" Index="1" X="0.70437026" Y="0.126850473">
   <AC ConnPtId="10878"/>
   </AP>
   <AP ID="10894" Flags="7" Index="2" X="0.703849423" Y="0.1416202">
   <AC ConnPtId="10878"/>
   </AP>
   </AO>
   <AO ID="575" TypeId="0" Color="-16777216">
   <AP ID="10902" Flags="7" Index="3" X="0.6893335" Y="0.2168687">
   <AC ConnPtId="10910"/>
   </AP>
   <AP ID="10910" Flags="7" Index="4" X="0.699811637" Y="0.217050594">
   <AC ConnPtId="10902"/>
   <AC ConnPtId="11014"/>
   <AC ConnPtId="11126"/>
   </AP>
   <AP ID="10990" Flags="7" Index="8" X="0.7076341" Y="0.39453125">
   <AC ConnPtId="11090"/>
   </AP>
   </AO>
   <AO ID="576" TypeId="0" Color="-16777216">
   </AO>
   </Frame>
   </Sequence>
   */
  private class XmlHandler extends DefaultHandler
  {
    /**
     * Keys are IDs from the file; values are the rows created here, which get new database IDs.
     */
    private HashMap<Long, AnimationObject> OldToNewAnimationObjectsMap = new HashMap<Long, AnimationObject>();
    private HashMap<Long, AnchorPoint> OldToNewAnchorPointsMap = new HashMap<Long, AnchorPoint>();
    // Since we could have a connection with an AnchorPoint that hasn't been added yet,
    // keep track of all the connections we have to make when we get to the end of the XML
    // file, where the base AnchorPointID should match the index in this AnchorPointBases List
    private ArrayList<Integer> AnchorPointBasesForAnchorConnections = new ArrayList<Integer>();
    /**
     * Parallel to the list above: entry i holds the old ID of the point that the i-th new point
     * connects to.
     */
    private ArrayList<Integer> AnchorPointOldIdsForAnchorConnections = new ArrayList<Integer>();
    private Sequence CurrentSequence = null;
    private Frame CurrentFrame = null;
    private AnimationObject CurrentAnimationObject = null;
    private AnchorPoint CurrentAnchorPoint = null;

    public Sequence getSequence()
    {
      return CurrentSequence;
    }

    @Override
    public void startDocument() throws SAXException
    {
    }

    @Override
    public void endDocument() throws SAXException
    {
      // Connections wait until the whole document is read, because an AC can name a point that
      // comes later, as 10878 names 10886 before it appears.
      for (int i = 0; i < AnchorPointBasesForAnchorConnections.size(); ++i)
      {
        int anchorPointId = AnchorPointBasesForAnchorConnections.get(i);
        int oldConnectedAnchorPointId = AnchorPointOldIdsForAnchorConnections.get(i);
        // A ConnPtId with no matching AP in the file gives a null lookup, and the import fails.
        int newConnectedAnchorPointId = OldToNewAnchorPointsMap.get((long) oldConnectedAnchorPointId).ID;
        mDataAccess.createNewAnchorConnection(anchorPointId, newConnectedAnchorPointId);
      }
    }

    public static final String SEQUENCE = "Sequence";
    public static final String NAME = "Name";
    public static final String HEIGHT_WIDTH_RATIO = "HeightWidthRatio";
    public static final String FRAME_COUNT = "FrameCount";
    public static final String BACKGROUND_COLOR = "BackgroundColor";

    public static final String FRAME = "Frame";
    public static final String ID = "ID";
    public static final String POSITION = "Position";

    public static final String ANIMATION_OBJECT = "AO";
    public static final String ANIMATION_OBJECT_TYPE_ID = "TypeId";
    public static final String ARGB_COLOR = "Color";

    public static final String ANCHOR_POINT = "AP";
    public static final String FLAGS = "Flags";
    public static final String INDEX = "Index";
    public static final String X = "X";
    public static final String Y = "Y";

    public static final String ANCHOR_CONNECTION = "AC";
    public static final String CONNECTED_ANCHOR_POINT_ID = "ConnPtId";

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes) throws SAXException
    {
      // Relies on nesting AC in AP in AO in Frame in Sequence; each Current field holds the
      // enclosing element and is null before one is seen.
      if (localName.equals(ANCHOR_CONNECTION))
      {
        int connectedAnchorPointId = Integer.parseInt(attributes.getValue(CONNECTED_ANCHOR_POINT_ID));
        // Stores the new ID of the enclosing point but the old ID of its target, which endDocument
        // maps.
        AnchorPointBasesForAnchorConnections.add(CurrentAnchorPoint.ID);
        AnchorPointOldIdsForAnchorConnections.add(connectedAnchorPointId);
      }
      else if (localName.equals(ANCHOR_POINT))
      {
        long id = Long.parseLong(attributes.getValue(ID));
        short flags = Short.parseShort(attributes.getValue(FLAGS));
        int index = Integer.parseInt(attributes.getValue(INDEX));
        float x = Float.parseFloat(attributes.getValue(X));
        float y = Float.parseFloat(attributes.getValue(Y));
        CurrentAnchorPoint = mDataAccess.createNewAnchorPoint(
          CurrentAnimationObject.ID, CurrentFrame.ID, new PointF(x, y), index, flags);
        OldToNewAnchorPointsMap.put(id, CurrentAnchorPoint);
      }
      else if (localName.equals(ANIMATION_OBJECT))
      {
        long id = Long.parseLong(attributes.getValue(ID));
        int animationObjectTypeId = Integer.parseInt(attributes.getValue(ANIMATION_OBJECT_TYPE_ID));
        int argbColor = Integer.parseInt(attributes.getValue(ARGB_COLOR));

        // One AO ID can recur across frames; the object is created once, in the first frame, and
        // each frame gets its own updateAnimationObjectDetail call with its color.
        CurrentAnimationObject = OldToNewAnimationObjectsMap.get(id);
        if (CurrentAnimationObject == null)
        {
          CurrentAnimationObject = mDataAccess.addAnimationObject(
            CurrentFrame, animationObjectTypeId, argbColor);
          OldToNewAnimationObjectsMap.put(id, CurrentAnimationObject);
        }
        mDataAccess.updateAnimationObjectDetail(CurrentAnimationObject.ID,
          CurrentFrame.ID, argbColor);
      }
      else if (localName.equals(FRAME))
      {
        // Parsed only so a missing or malformed ID fails the import; the new frame gets its ID
        // from the database.
        Long.parseLong(attributes.getValue(ID));
        int position = Integer.parseInt(attributes.getValue(POSITION));

        CurrentFrame = mDataAccess.addFrame(CurrentSequence.getId(), position);

        // Progress is published once per frame.
        publishProgress();
      }
      else if (localName.equals(SEQUENCE))
      {
        String sequenceName = attributes.getValue(NAME);
        float heightWidthRatio = Float.parseFloat(attributes.getValue(HEIGHT_WIDTH_RATIO));
        // Parsed only for validation; frames are created per Frame element, not from this count.
        Integer.parseInt(attributes.getValue(FRAME_COUNT));
        String backgroundColorStr = attributes.getValue(BACKGROUND_COLOR);
        // Files without BackgroundColor get white.
        int backgroundColor = backgroundColorStr == null ? Color.WHITE :
          Integer.parseInt(backgroundColorStr);

        CurrentSequence = mDataAccess.addSequence(sequenceName, heightWidthRatio, backgroundColor);
      }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    {
    }
  }
}
