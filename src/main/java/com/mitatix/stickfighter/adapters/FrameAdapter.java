/*
 * Feeds a figure's frames to a RecyclerView in reverse order, so position 0 is the last frame. The
 * shared figure is read by the click listeners and ScrollToEndRunnable. Binding shows a gray
 * placeholder, starts a FrameRenderTask and attaches click and long-click listeners. Copy and
 * delete from the long-click menu update both the repository and the in-memory frame list, then
 * notify the view.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.event.EmptyEvent;
import com.mitatix.stickfighter.util.ViewUtils;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

/**
 * Data adapter for frame list
 */
public class FrameAdapter extends RecyclerView.Adapter {

    /**
     * Shared with FrameClickListener and ScrollToEndRunnable, which read its frame count to
     * convert adapter positions to frame indexes.
     */
    Sequence figure;

    int columns;

    /**
     * One bitmap shared by every holder as the gray image shown until its render task finishes.
     */
    private Bitmap placeholder;

    public FrameAdapter(Sequence figure, int columns, Activity activity) {
        this.figure = figure;
        this.columns = columns;

        placeholder = createPlaceholder(activity);
    }

    /**
     * Requires columns greater than zero and a positive resulting size, since Bitmap.createBitmap
     * rejects zero dimensions.
     */
    private Bitmap createPlaceholder(Activity activity) {
        // Same sizing as the preview fallback. For example, 1080 / 4 = 270 wide, and height = 270
        // × getHeightWidthRatio().
        int cellWidth = ViewUtils.getScreenWidth(activity) / columns;
        int cellHeight = (int) (cellWidth * figure.getHeightWidthRatio());

        // Initialize canvas bitmap
        placeholder = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.RGB_565);

        // Initialize canvas to a background
        Canvas bitmapCanvas = new Canvas(placeholder);
        bitmapCanvas.drawColor(Color.LTGRAY);

        return placeholder;
    }

    public void onEvent(EmptyEvent event) {}

    void deleteFrame(final ThumbnailViewHolder holder) {
        // Do not allow deleting the only frame
        if (figure.getFrames().size() == 1) {
            Snackbar.make(holder.itemView, StickFighterApplication.getAppContext()
                    .getString(R.string.frame_deletion_last), Snackbar.LENGTH_SHORT).show();
        } else {
            int position = holder.getAdapterPosition();
            // Converts the reversed position to a frame index; with 5 frames, position 0 is index
            // 4 and position 4 is index 0.
            int frameIndex = figure.getFrames().size() - position - 1;
            // The frame object is fetched for the repository before it is removed from the
            // in-memory list below.
            GameRepositoryHolder.getInstance()
                    .deleteFrame(figure.getFrames().getAtPosition(frameIndex));
            figure.getFrames().removeAtPosition(frameIndex);
            notifyItemRemoved(position);
            // Rows above the removed one map to different frame indexes once the size shrinks, so
            // they are rebound.
            notifyItemRangeChanged(0, position);
            // Frame numbers in messages are one-based, so index 2 is reported as frame 3.
            Snackbar.make(holder.itemView, StickFighterApplication.getAppContext()
                            .getString(R.string.frame_deleted, frameIndex + 1),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    final void copyFrame(ThumbnailViewHolder holder) {
        int position = holder.getAdapterPosition();
        int frameIndex = figure.getFrames().size() - position - 1;
        // Shifts stored positions of frames from frameIndex + 1 up by one before the duplicate is
        // made, matching the in-memory insert just after the original.
        GameRepositoryHolder.getInstance()
                .incrementFramePositions(figure.getId(), frameIndex + 1);
        Frame frameCopy = GameRepositoryHolder.getInstance()
                .duplicateFrame(figure.getFrames().getAtPosition(frameIndex));
        figure.getFrames().insertAtPosition(frameIndex + 1, frameCopy);
        // With the reversed order the copy lands at the original's position: 5 frames, position 1
        // gives index 3, the copy becomes index 4 of 6, and 6 - 4 - 1 = 1.
        notifyItemInserted(position);

        // Refresh the affected positions once the insertion has been applied
        holder.itemView.post(new ScrollToEndRunnable(this, frameIndex));
        Snackbar.make(holder.itemView,
                StickFighterApplication.getAppContext().getString(R.string.frame_copied, frameIndex + 1),
                Snackbar.LENGTH_SHORT).show();
    }

    public ThumbnailViewHolder createFrameHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_entry_frame, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void bindFrameHolder(ThumbnailViewHolder holder, int position) {
        // This will temporarily be gray while the preview is drawn
        holder.thumbnailView.setImageBitmap(placeholder);

        // Cancel any rendering tasks associated with this view holder
        FrameRenderTask previousTask = (FrameRenderTask) holder.itemView.getTag();
        // The tag holds the task started by the previous bind; if it is still running it is
        // cancelled so it cannot write a stale thumbnail into this holder.
        if (previousTask != null && previousTask.getStatus() == AsyncTask.Status.RUNNING) {
            previousTask.cancel(true);
        }

        // Frames list counts backwards, so flip
        FrameRenderTask task =
                new FrameRenderTask(this, figure, figure.getFrames().size() - position - 1,
                        holder.thumbnailView);
        // Same reversed mapping as deleteFrame: with 5 frames, position 0 renders frame index 4.
        task.execute();

        // Keep a reference so we can cancel if needed
        holder.itemView.setTag(task);
        // Listeners keep the holder rather than a position, so they read getAdapterPosition at
        // event time and stay correct after inserts and removals.
        holder.itemView.setOnClickListener(new FrameClickListener(this, holder));
        holder.itemView.setOnLongClickListener(new FrameLongClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        return figure.getFrames().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        bindFrameHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFrameHolder(viewGroup, i);
    }
}
