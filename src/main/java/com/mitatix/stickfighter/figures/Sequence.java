package com.mitatix.stickfighter.figures;

import com.mitatix.stickfighter.cache.FrameCache;

public class Sequence {
    /**
     * Process-wide selection. It stays null until setCurrent is called.
     */
    private static Sequence current = null;

    private int id;
    private int selectedIndex = -1;
    private String name;

    private float speed;
    private FrameCache frames;

    public Sequence(int i, String n, float s, int sel) {
        id = i;
        name = n;
        speed = s;
        // A stored selection of 0 becomes -1, so index 0 is never restored through this
        // constructor.
        selectedIndex = (sel == 0) ? -1 : sel;
        frames = new FrameCache(id);
    }

    public static Sequence getCurrent() {
        return current;
    }

    public static void setCurrent(Sequence c) {
        current = c;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Identity is the id alone, matching hashCode.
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
