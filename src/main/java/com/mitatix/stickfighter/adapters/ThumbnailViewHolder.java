package com.mitatix.stickfighter.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mitatix.stickfighter.activities.R;

/**
 * Looks up the frame thumbnail once, so binding does no findViewById calls.
 */
public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnailView;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnailImageView);
    }
}
