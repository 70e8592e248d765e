/*
 * Feeds a RecyclerView with the figure templates of one category for SelectFigureDialog. A null
 * array gives no rows. An empty array gives one placeholder row, whose click shows a message.
 * Otherwise each row shows a figure's name, and its click passes that figure to the dialog's
 * chooseFigure.
 */
package com.mitatix.stickfighter.transfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.FigureTemplate;

/* package */ class FigureAdapter extends RecyclerView.Adapter {
    /* package */ final SelectFigureDialog dialog;

    private final int viewType = 0;
    private FigureTemplate[] figures;

    public FigureAdapter(SelectFigureDialog dialog, FigureTemplate[] figures) {
        this.dialog = dialog;
        this.figures = figures;
    }

    public FigureViewHolder createFigureHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the dialog's activity, so rows can only be created while the
        // dialog is attached.
        LayoutInflater inflater = (LayoutInflater)dialog.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_entry_figure, parent, false);
        FigureViewHolder figureViewHolder = new FigureViewHolder(this, view);
        return figureViewHolder;
    }

    public void bindFigure(FigureViewHolder viewHolder, int index) {
        // Only the placeholder gets here. With 0 figures, getItemCount is 1, so index 0 is past
        // the end of the array.
        if (index >= figures.length) {
            viewHolder.titleView.setText(R.string.no_custom_figures_created_yet);
            viewHolder.itemView.setOnClickListener(new EmptyFigureClickListener(this));
        }
        else {
            FigureTemplate figure = figures[index];
            viewHolder.titleView.setText(figure.getName());
            // A new listener on each bind makes a recycled row choose the figure it now shows.
            viewHolder.itemView.setOnClickListener(new FigureClickListener(this, figure));
        }
    }

    /**
     * Example: null gives 0 rows, 0 figures give 1 row, and 3 figures give 3 rows.
     */
    @Override
    public int getItemCount() {
        // Reserve space for an "empty" placeholder if there are no figures
        return figures == null ? 0 : Math.max(1, figures.length);
    }    

    @Override
    public int getItemViewType(int index) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        bindFigure((FigureViewHolder) viewHolder, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFigureHolder(parent, viewType);
    }
}
