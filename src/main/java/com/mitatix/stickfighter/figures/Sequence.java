/*
 * Describes one animation sequence: its id, name, height-to-width ratio, background colour and a
 * FrameCache keyed to the id. A static field holds the current sequence that the tasks act on.
 * Equality and hashing use only the id.
 */
package com.mitatix.stickfighter.figures;

import com.mitatix.stickfighter.cache.FrameCache;

public class Sequence {
    /**
     * Process-wide current sequence. It is null until setCurrent is called and is read by
     * AddFrameTask.
     */
    private static Sequence current = null;

    private int id;
    private int backgroundColor = -1;
    private String name;

    private float heightWidthRatio;
    /**
     * Created in the constructor from the sequence id.
     */
    private FrameCache frames;

    public Sequence(int id, String name, float heightWidthRatio, int backgroundColor) {
        this.id = id;
        this.name = name;
        this.heightWidthRatio = heightWidthRatio;
        // A stored colour of 0 becomes -1 (white), so colour 0 is never restored through this
        // constructor.
        this.backgroundColor = (backgroundColor == 0) ? -1 : backgroundColor;
        frames = new FrameCache(id);
    }

    public static Sequence getCurrent() {
        return current;
    }

    public static void setCurrent(Sequence c) {
        current = c;
    }

    /**
     * Unlike the constructor, this stores 0 as given.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getHeightWidthRatio() {
        return heightWidthRatio;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Two Sequence objects with the same id are equal, whatever their names or colours.
     */
    public boolean equals(Object object) {
        return object != null && ((object instanceof Sequence) && ((Sequence) object).getId() == getId());
    }

    public int hashCode() {
        return getId();
    }

    public FrameCache getFrames() {
        return frames;
    }

}
