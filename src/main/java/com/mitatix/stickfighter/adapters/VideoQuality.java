package com.mitatix.stickfighter.adapters;

/**
 * A video size the user can pick, named by its CamcorderProfile.QUALITY_* id.
 */
public class VideoQuality {
    public final int profileId;
    public final String label;

    public VideoQuality(int profileId, String label) {
        this.profileId = profileId;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
