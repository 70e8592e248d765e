/*
 * Feeds a RecyclerView with one row per object category for SelectFigureDialog. onCreateViewHolder
 * inflates a category row, and onBindViewHolder sets that row's title and attaches a
 * CategoryClickListener, which tells the dialog to show the category's figures.
 */
package com.mitatix.stickfighter.transfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.ObjectCategory;

import java.util.List;

/* package */ class CategoryAdapter extends RecyclerView.Adapter {
    /* package */ final SelectFigureDialog dialog;

    /**
     * Every position reports the same view type, 0, so RecyclerView can recycle any row for any
     * category.
     */
    private final int viewType = 0;
    private List categories;

    public CategoryAdapter(SelectFigureDialog dialog, List categories) {
        this.dialog = dialog;
        this.categories = categories;
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the dialog's activity, so rows can only be created while the
        // dialog is attached.
        LayoutInflater inflater = (LayoutInflater)dialog.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.list_entry_category, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(this, view);
        return categoryViewHolder;
    }

    public void bindCategory(CategoryViewHolder viewHolder, int index) {
        // The list is raw, so every element must be an ObjectCategory or this cast fails at
        // runtime.
        ObjectCategory category = (ObjectCategory) categories.get(index);
        viewHolder.titleView.setText(category.title);
        // A new listener on each bind makes a recycled row act on the category it now shows.
        viewHolder.itemView.setOnClickListener(new CategoryClickListener(this, category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }    

    @Override
    public int getItemViewType(int index) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        bindCategory((CategoryViewHolder) viewHolder, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }
}
