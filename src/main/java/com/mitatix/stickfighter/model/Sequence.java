package com.mitatix.stickfighter.model;

import android.graphics.Color;

import com.mitatix.stickfighter.collections.FrameCache;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.util.StringUtils;

public class Sequence implements SequenceXmlObject {
    /** The currently active sequence object.  Throughout the app, it is defined that there is only one active
     * sequence.  It can be changed if necessary
     */
    private static Sequence sActiveSequence = null;
    /**
     * Returns the currently active sequence
     */
    public static Sequence getActiveSequence() {
        return sActiveSequence;
    }
    /**
     * Sets the currently active sequence
     */
    public static void setActiveSequence(Sequence value) {
        sActiveSequence = value;
    }

	private long mId;
	/**
	 * ID for this Sequence
	 */
	public long getId(){
		return mId;
	}
	
	private String mTitle;
	/**
	 * Title of this Sequence
	 */
	public String getTitle(){
		return mTitle;
	}
	
	private float mHeightWidthRatio;
	/**
	 * Ratio of height to width for this Sequence
	 */
	public float getHeightWidthRatio(){
		return mHeightWidthRatio;
	}
	
	private FrameCache mFrames;
	/**
	 * List of frames for this Sequence
	 */
	public FrameCache getFrames() {
		return mFrames;
	}

    /**
     * White unless a non-zero colour is given.
     */
    private int mBackgroundColor = Color.WHITE;
    public int getBackgroundColor() { return mBackgroundColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
	
	/**
	 * Creates a new Sequence object
     * @param id ID of this Sequence
     * @param title Title to identify this Sequence
     * @param heightWidthRatio Aspect ratio of this sequence
     * @param backgroundColor Background color of this Sequence
	 */
	public Sequence(long id, String title, float heightWidthRatio, int backgroundColor) {
		mId = id;
		mTitle = title;
		mHeightWidthRatio = heightWidthRatio;
        // Zero is treated as unset and replaced by white, so an all-zero ARGB value cannot be
        // stored.
        mBackgroundColor = backgroundColor == 0 ? Color.WHITE : backgroundColor;
		
		//Initialize frame data
		mFrames = new FrameCache(id);
	}

	/**
	 * Not implemented; always throws
	 */
	public void ResetFramePositions() {
		throw new RuntimeException("NOT IMPLEMENTED");
	}

	/**
	 * Serializes this sequence to an XML string
	 * @return Returns an XML document for this sequence and all of its frames
	 */
	@Override
	public String GetXml() {
		//Build the XML document
		StringBuilder sqlCommand = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		
		//Insert main sequence info
		int frameCount = DataAccess.getInstance().getFrameCountForSequence(mId);
		sqlCommand.append("<Sequence Name=\"");
		// Only the title is escaped; the other attributes are numbers.
		sqlCommand.append(StringUtils.xmlEncode(mTitle));
		sqlCommand.append("\" HeightWidthRatio=\"");
		sqlCommand.append(mHeightWidthRatio);
		sqlCommand.append("\" FrameCount=\"");
		sqlCommand.append(frameCount);
        sqlCommand.append("\" BackgroundColor=\"");
        // Written as a signed decimal ARGB int, so white serializes as -1.
        sqlCommand.append(mBackgroundColor);
        sqlCommand.append("\">");
		
		//Insert frame info for each frame in this sequence
		for (int i = 0; i < frameCount; i++) {
			Frame frame = this.getFrames().getAtPosition(i);
			sqlCommand.append(frame.GetXml());
		}
		
		sqlCommand.append("</Sequence>");
		return sqlCommand.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Sequence) {
			Sequence compareSequence = (Sequence)o;
			// Sequences are equal when their IDs match, regardless of title or frames.
			return compareSequence.getId() == this.getId();
		}
		return false;
	}

    @Override
    public int hashCode() {
        // IDs that differ only above 32 bits share a hash code, which stays consistent with
        // equals.
        return (int)this.getId();
    }
}
