/*
 * Lists custom figures in a RecyclerView. Each bound row gets the figure's name, a preview drawn
 * by FigurePreviewTask, an open listener and a delete listener. Delete goes through a confirmation
 * dialog whose positive button calls removeFigure. That posts a SequenceEvent and starts
 * DeleteSequenceTask.
 */
package com.mitatix.stickfighter.adapters;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.event.SequenceEvent;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.tasks.DeleteSequenceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FigureListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list itself, so the caller's changes show up once the adapter is
     * notified.
     */
    private ArrayList figures;
    /**
     * Read by FigurePreviewTask to size previews as screen width divided by columns when the view
     * has no width yet.
     */
    int columns;

    public FigureListAdapter(ArrayList figures, int columns) {
        this.figures = figures;
        this.columns = columns;
    }

    /**
     * Posts a SequenceEvent to the EventBus before DeleteSequenceTask starts. The figures list held
     * here is not changed by this method.
     */
    final void removeFigure(Sequence figure) {
        EventBus.getDefault()
                .post(new SequenceEvent(figure));
        new DeleteSequenceTask(figure).execute();
    }

    void confirmDelete(Sequence figure, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_custom_figure_confirmation)
                .setPositiveButton(R.string.delete, new ConfirmDeleteListener(this, figure))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * There is one view type, so the position argument is not used.
     */
    public FigureViewHolder createFigureHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_entry_custom_figure, parent, false);

        FigureViewHolder holder = new FigureViewHolder(view);
        return holder;
    }

    public void bindFigureHolder(FigureViewHolder holder, int position) {
        Sequence figure = (Sequence) figures.get(position);
        // Listeners are recreated on every bind because holders are recycled; old ones would point
        // at the figure previously shown in this row.
        holder.itemView.setOnClickListener(new OpenFigureClickListener(this, figure));
        holder.titleText.setText(figure.getName());
        // The task tags the image view with itself, so a result arriving after the row was rebound
        // to another figure is dropped.
        new FigurePreviewTask(this, figure, holder.previewImage).execute();

        holder.deleteButton.setOnClickListener(new DeleteFigureClickListener(this, figure));
    }

    @Override
    public int getItemCount() {
        return figures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FigureViewHolder holder = (FigureViewHolder) viewHolder;
        bindFigureHolder(holder, i);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFigureHolder(viewGroup, i);
    }
}
