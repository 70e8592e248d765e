/*
 * Caches the preview image, title text and delete button of a custom figure row, so binding does
 * not repeat view lookups.
 */
package com.mitatix.stickfighter.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;

public class FigureViewHolder extends RecyclerView.ViewHolder {
    public ImageView previewImage;
    public TextView titleText;
    public View deleteButton;

    public FigureViewHolder(View itemView) {
        super(itemView);
        previewImage = (ImageView) itemView.findViewById(R.id.previewImageView);
        titleText = (TextView) itemView.findViewById(R.id.titleTextView);
        deleteButton = itemView.findViewById(R.id.deleteImageView);
    }
}
