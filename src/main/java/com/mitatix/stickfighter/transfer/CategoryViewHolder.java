/*
 * Holds a category row's view and finds its title text and icon image once, when created, so that
 * each later bind can set them without searching the view tree again.
 */
package com.mitatix.stickfighter.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    /* package */ final CategoryAdapter adapter;

    public TextView titleView;
    public ImageView iconView;

    public CategoryViewHolder(CategoryAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.titleTextView);
        iconView = (ImageView) view.findViewById(R.id.iconImageView);
    }
}
