/*
 * Shows the frames of one sequence as thumbnails in reverse order: adapter position p maps to
 * frame index size - p - 1. For example, with 5 frames, adapter position 0 shows frame 4 and
 * position 4 shows frame 0. Each thumbnail is rendered by a background task. If the image view has
 * not been measured yet, the task waits for a layout pass. A tap opens EditFrameActivity with the
 * frame index. A long press offers copy and delete, which change both DataAccess and the in-memory
 * frame list before notifying the adapter.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.events.FrameLoadedEvent;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.util.ViewUtil;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.ViewHolder> {
    /**
     * Shared with the caller; copyFrame and deleteFrame change its frame list in place.
     */
    private Sequence mSequence;
    /**
     * Divisor of the screen width for thumbnails whose view width is still 0; must be non-zero.
     */
    private int mFramesPerRow;

    public FrameListAdapter(Sequence sequence, int framesPerRow) {
        mSequence = sequence;
        mFramesPerRow = framesPerRow;
    }

    @Override
    public FrameListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_entry_frame, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A positive width means the holder has been laid out before, as with a recycled row, so
        // its current bitmap can be reused and the task can size from the view.
        if (holder.thumbnailImageView.getWidth() > 0) {
            // clear current image
            BitmapDrawable currentDrawable = (BitmapDrawable) holder.thumbnailImageView.getDrawable();
            if (currentDrawable != null) {
                Bitmap bitmap = currentDrawable.getBitmap();
                // The canvas wraps the bitmap already on screen, so painting it gray hides the old
                // frame while the new one renders. The drawable is null before the first image is
                // set.
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.LTGRAY);
            }

            // cancel any running tasks
            LoadFrameImageAsyncTask previousTask = (LoadFrameImageAsyncTask) holder.itemView.getTag();
            // Only a task that has started running is cancelled; with cancel(true), AsyncTask
            // skips onPostExecute, so its stale bitmap never reaches the reused view.
            if (previousTask != null && previousTask.getStatus() == AsyncTask.Status.RUNNING) {
                previousTask.cancel(true);
            }

            // draw new image
            LoadFrameImageAsyncTask task = new LoadFrameImageAsyncTask(mSequence,
                    mSequence.getFrames().size() - position - 1, holder.thumbnailImageView);
            task.execute();
            // Stored so the next bind of this holder can find and cancel this task.
            holder.itemView.setTag(task);
        } else {
            // load image after view has been measured
            holder.thumbnailImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout callbacks can fire before the view has a size; the listener stays
                    // until the width is positive, then removes itself so exactly one task starts.
                    // This task is not stored in the item view's tag.
                    if (holder.thumbnailImageView.getWidth() > 0) {
                        // The position captured at bind time is used, since the task starts only
                        // after layout.
                        new LoadFrameImageAsyncTask(mSequence, mSequence.getFrames().size() - position - 1, holder.thumbnailImageView).execute();
                        holder.thumbnailImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), EditFrameActivity.class);
                // getAdapterPosition is read at tap time, so the index reflects any inserts or
                // removals since binding.
                intent.putExtra("Position", mSequence.getFrames().size() - holder.getAdapterPosition() - 1);
                ((Activity)view.getContext()).startActivityForResult(intent, 1);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu menu = new PopupMenu(view.getContext(), view, Gravity.RIGHT);
                menu.getMenu().add(Menu.NONE, R.id.copy, Menu.NONE, view.getContext().getString(R.string.copy));
                menu.getMenu().add(Menu.NONE, R.id.delete, Menu.NONE + 1, view.getContext().getString(R.string.delete));
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.copy:
                                copyFrame(holder);
                                break;
                            case R.id.delete:
                                deleteFrame(holder);
                                break;
                        }
                        // Returning true marks the menu selection as handled for both entries.
                        return true;
                    }
                });
                menu.show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSequence.getFrames().size();
    }

    private void deleteFrame(ViewHolder viewHolder) {
        // Deletion is refused when only one frame remains, so a sequence never ends up with zero
        // frames.
        if (mSequence.getFrames().size() == 1) {
            // cannot delete last frame
            Snackbar.make(viewHolder.itemView,
                    StickFighterApplication.getContext().getString(R.string.frame_deletion_last),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            int adapterPosition = viewHolder.getAdapterPosition();
            // For example, with 5 frames and adapter position 1, this is frame index 3.
            int framePosition = mSequence.getFrames().size() - adapterPosition - 1;
            DataAccess.getInstance().deleteFrame(mSequence.getFrames().getAtPosition(framePosition));
            // The stored frame is deleted first, then the in-memory list is updated, so both agree
            // on the remaining frames.
            mSequence.getFrames().removeAtPosition(framePosition);
            notifyItemRemoved(adapterPosition);
            // Rows below the removed one move up one position and keep their frame index. Rows 0
            // to adapterPosition - 1 keep their frames, but those indexes drop by one, so only
            // they are rebound.
            notifyItemRangeChanged(0, adapterPosition);
            // The message shows the frame number counted from 1.
            Snackbar.make(viewHolder.itemView,
                    StickFighterApplication.getContext().getString(R.string.frame_deleted, framePosition + 1),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    private void copyFrame(ViewHolder viewHolder) {
        // insert a copy at the next position
        final int adapterPosition = viewHolder.getAdapterPosition();
        final int framePosition = mSequence.getFrames().size() - adapterPosition - 1;
        // Called with the index just after the source frame, before the copy is created and
        // inserted there.
        DataAccess.getInstance().incrementFramePositions(mSequence.getId(), framePosition + 1);
        Frame frameCopy = DataAccess.getInstance().makeCopyForNextPosition(mSequence.getFrames().getAtPosition(framePosition));
        // For example, with 5 frames and adapter position 1, the source is frame 3, the copy
        // becomes frame 4 and the size becomes 6. The copy then maps to adapter position 6 - 4 - 1
        // = 1, and the source moves to adapter position 2.
        mSequence.getFrames().insertAtPosition(framePosition + 1, frameCopy);
        // The copy takes the source's old adapter position, which matches the mapping in the
        // example above.
        notifyItemInserted(adapterPosition);
        viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the insert notification is handled. With the example
                // above it rebinds 6 - 3 = 3 rows, positions 0 to 2, covering the copy, the source
                // and every row above them, whose frame indexes all changed.
                notifyItemRangeChanged(0, mSequence.getFrames().size() - framePosition);
            }
        });
        Snackbar.make(viewHolder.itemView,
                StickFighterApplication.getContext().getString(R.string.frame_copied, framePosition + 1),
                Snackbar.LENGTH_SHORT).show();
    }

    public void onEvent(FrameLoadedEvent event) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.thumbnailImageView = (ImageView)itemView.findViewById(R.id.thumbnailImageView);
        }
    }

    /**
     * Everything that touches the view or the frame list is read in the constructor on the UI
     * thread; doInBackground works only from the captured values.
     */
    private class LoadFrameImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private Sequence mSequence;
        private int mFramePosition;
        private Frame mFrame;
        private ImageView mImageView;
        private int mViewWidth;
        private Context mContext;

        public LoadFrameImageAsyncTask(Sequence sequence, int framePosition, ImageView imageView) {
            this.mSequence = sequence;
            this.mFramePosition = framePosition;
            // The frame is looked up here on the UI thread, while the index still matches the list.
            this.mFrame = sequence.getFrames().getAtPosition(framePosition);
            this.mImageView = imageView;
            // The width is captured at creation; the fallback below handles the value 0 from an
            // unmeasured view.
            this.mViewWidth = imageView.getWidth();
            // Kept only for the screen-width fallback, which needs an Activity.
            this.mContext = imageView.getContext();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The frame was looked up when the task was created, not when the task runs.
            Frame frame = mFrame;

            int targetWidth = mViewWidth;
            int targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());

            // fall back to screen width if view has not been measured yet
            if (targetWidth == 0 || targetHeight == 0) {
                // For example, a 1080-pixel screen with 4 frames per row gives 270; a ratio of
                // 0.75 then gives a height of 202.
                targetWidth = ViewUtil.getCurrentScreenWidth((Activity)this.mContext) / mFramesPerRow;
                targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());
            }

            // A new bitmap is drawn for each run and replaces the one shown, rather than drawing
            // over the bitmap cleared in onBindViewHolder.
            Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.LTGRAY);

            DrawInformation drawInformation = new DrawInformation(mSequence.getHeightWidthRatio(), canvas);
            frame.Draw(drawInformation, canvas, false, null, true,
                    mSequence.getBackgroundColor(), true);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, so updating the view here is allowed.
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.invalidate();
        }
    }
}
