/*
 * Holds a sequence's name, aspect ratio, background colour and frames, and loads the frames lazily
 * from DataAccess on the first GetFrames call. GetXml serialises the whole sequence by calling
 * each frame's GetXml, and ReleaseResources passes the release on to every frame. Both need the
 * frames to be loaded or set first.
 */
package com.mitatix.stickfighter.sequences;

import android.content.Context;
import android.graphics.Color;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.data.SequenceXmlObject;
import com.mitatix.stickfighter.data.StringUtils;

import java.util.ArrayList;

public class Sequence implements SequenceXmlObject {

	public static final String SEQUENCE_ID_KEY = "SequenceId";	//for intents
	public final float HeightWidthRatio;
	private int BackgroundColor = Color.WHITE;
	/**
	 * A single static slot shared across the app process; nothing in this class sets it.
	 */
	public static Sequence ActiveSequence = null;
	public final String Name;
	public final long ID;	

	private ArrayList<Frame> Frames = null;

	public Sequence(long id, String name, float heightWidthRatio, int backgroundColor) {
		ID = id;
		Name = name;
		HeightWidthRatio = heightWidthRatio;
		// A stored 0 (fully transparent black) is replaced by white, so the colour is never 0
		// right after construction; SetBackgroundColor does not apply this rule.
		BackgroundColor = backgroundColor == 0 ? Color.WHITE : backgroundColor;
	}	
	
	public int GetBackgroundColor() {
		return BackgroundColor;
	}
	
	public void SetBackgroundColor(int backgroundColor) {
		BackgroundColor = backgroundColor;
	}
	
	public ArrayList<Frame> GetFrames(Context requestingContext) {
		if (Frames != null)
			return Frames;
		else {
			DataAccess dataAccess = new DataAccess(requestingContext);
			Frames = dataAccess.GetFramesForSequence(ID);
			dataAccess.close();
			return Frames;
		}
	}			
	
	public void SetFrames(ArrayList<Frame> frames) {
		Frames = frames;
	}
	
	@Override
	public String GetXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		
		// Name is XML-encoded, but the numeric attributes are written as they are; FrameCount is
		// the current size of the list.
		xml.append("<Sequence Name=\"").append(StringUtils.XmlEncode(Name)).append("\" HeightWidthRatio=\"").append(HeightWidthRatio).append("\" FrameCount=\"").append(Frames.size()).append("\" BackgroundColor=\"").append(GetBackgroundColor()).append("\">");
		
		//frames
		for (Frame frame : Frames) {
			xml.append(frame.GetXml());
		}
				
		xml.append("</Sequence>");
		return xml.toString();
	}
	
	public void ReleaseResources() {
		// Each frame releases its own objects before the list is cleared and nulled, so a later
		// GetFrames call reloads from the database.
		for (Frame frame : Frames) {
			frame.ReleaseResources();
		}
		Frames.clear();
		Frames = null;
	}
}
