/*
 * Click handler for one category row: it keeps the category bound to that row and, on click, asks
 * the adapter's SelectFigureDialog to list that category's figures.
 */
package com.mitatix.stickfighter.transfer;

import android.view.View;

import com.mitatix.stickfighter.figures.ObjectCategory;

/* package */ class CategoryClickListener implements View.OnClickListener {
    final CategoryAdapter adapter;
    final ObjectCategory category;

    /* package */ CategoryClickListener(CategoryAdapter adapter, ObjectCategory category) {
        this.category = category;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.dialog.showFigures(category);
    }
}
