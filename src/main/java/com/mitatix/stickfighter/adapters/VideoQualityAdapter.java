/*
 * Feeds a spinner a fixed list of three video sizes, each a VideoQuality pairing a
 * CamcorderProfile id with its label. getItem returns the VideoQuality itself and getItemId its
 * profile id, while the closed and the open spinner views both fill a TextView with the label
 * through bindEntry.
 */
package com.mitatix.stickfighter.adapters;

import android.media.CamcorderProfile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner entries for the video sizes that VideoEncodeTask knows: 480p, 720p and 1080p.
 */
public class VideoQualityAdapter extends BaseAdapter {
    private final VideoQuality[] qualities = {
            new VideoQuality(CamcorderProfile.QUALITY_480P, "480p"),
            new VideoQuality(CamcorderProfile.QUALITY_720P, "720p"),
            new VideoQuality(CamcorderProfile.QUALITY_1080P, "1080p")
    };

    @Override
    public int getCount() {
        return qualities.length;
    }

    @Override
    public VideoQuality getItem(int position) {
        return qualities[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id is the CamcorderProfile constant itself, so a selected id is already the
        // profile to record with.
        return qualities[position].profileId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindEntry(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindEntry(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Reuses convertView when given, otherwise inflates the platform layout passed in; both
     * platform spinner layouts have a TextView at their root, which the cast relies on.
     */
    private View bindEntry(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(qualities[position].label);
        return view;
    }
}
