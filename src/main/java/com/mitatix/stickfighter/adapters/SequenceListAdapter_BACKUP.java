/*
 * Shows a list of sequences in a RecyclerView, one row per entry of the list passed to the
 * constructor. Each bind sets the title, asks DataAccess for the frame count and starts a
 * FramePreviewAsyncTask that draws frame 0 off the UI thread and fades it in. Tapping a row opens
 * SequenceDetailsActivity for that sequence id. The delete icon opens a confirmation dialog, and
 * confirming posts a SequenceDeleteRequestedEvent and then starts DeleteSequenceTask.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.events.SequenceDeleteRequestedEvent;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.tasks.DeleteSequenceTask;
import com.mitatix.stickfighter.tasks.SaveBackupTask;
import com.mitatix.stickfighter.util.DimensionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SequenceListAdapter_BACKUP extends RecyclerView.Adapter<SequenceListAdapter_BACKUP.ViewHolder>
{
    /**
     * The caller's own list is kept, not a copy, so adapter positions index straight into it and
     * getItemCount follows any later change to it.
     */
    private ArrayList<Sequence> mSequences;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleTextView;
        public TextView frameCountTextView;
        public ImageView previewImageView;
        public View previewImageViewContainer;
        public View deleteView;

        /**
         * Looks up the row's child views once per inflated row, so rebinding a recycled row does
         * not repeat the findViewById calls.
         */
        public ViewHolder(View v)
        {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            frameCountTextView = (TextView) v.findViewById(R.id.frameCountTextView);
            previewImageView = (ImageView) v.findViewById(R.id.previewImageView);
            previewImageViewContainer = v.findViewById(R.id.previewImageViewContainer);
            deleteView = v.findViewById(R.id.deleteImageView);
        }
    }

    /**
     * Renders one frame of a sequence into a bitmap on a background thread, then shows it in a
     * row's image view with a fade-in.
     */
    private class FramePreviewAsyncTask extends AsyncTask<Void,Void,Bitmap>
    {
        private Sequence mSequence;
        private int mPosition;
        private ImageView mTargetImageView;
        private View mTargetImageContainer;

        public FramePreviewAsyncTask(Sequence sequence, int position, View targetImageContainer, ImageView imageView)
        {
            mSequence = sequence;
            mPosition = position;
            mTargetImageContainer = targetImageContainer;
            mTargetImageView = imageView;
            // Tagging the view marks this task as the newest request for it; a task started for an
            // earlier bind of a recycled row then finds a different tag and drops its bitmap.
            mTargetImageView.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            int previewImageWidth = (int)DimensionUtils.convertDpToPixels(64);  // todo: fix this and make it a constant, not fancy  sizing
            // Height follows the sequence's ratio; for example a width of 128 px with a ratio of
            // 0.75 gives 96 px.
            int previewImageHeight = (int)(mSequence.getHeightWidthRatio() * previewImageWidth);
            Bitmap firstFrameImage = getFramePreviewImage(mSequence, mPosition, previewImageWidth, previewImageHeight);
            return firstFrameImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // A different tag means the row was bound again after this task started, so this
            // bitmap belongs to another sequence.
            if (mTargetImageView.getTag() != this)
            {
                return;
            }
            mTargetImageView.setImageBitmap(bitmap);
            // Alpha is set to 0 before the container becomes visible, so the fade starts fully
            // transparent.
            mTargetImageView.setAlpha(0f);
            mTargetImageContainer.setVisibility(View.VISIBLE);
            int animationDuration = mTargetImageView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Passing a null listener clears any listener left on the view's reused animator by an
            // earlier animation.
            mTargetImageView.animate().alpha(1f).setDuration(animationDuration).setListener(null);
        }

        /**
         * Draws into a new RGB_565 bitmap, which has no alpha channel; if there is no frame at
         * frameIndex, the bitmap comes back with nothing drawn on it.
         */
        private Bitmap getFramePreviewImage(Sequence sequence, int frameIndex, int width, int height)
        {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            Frame firstFrame = sequence.getFrames().getAtPosition(frameIndex);
            if (firstFrame != null)
            {
                firstFrame.Draw(new DrawInformation(sequence.getHeightWidthRatio(), canvas), canvas, false, null, true, sequence.getBackgroundColor(), false);
            }

            return bitmap;
        }
    }

    // Constructor
    public SequenceListAdapter_BACKUP(ArrayList<Sequence> sequences)
    {
        mSequences = sequences;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SequenceListAdapter_BACKUP.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_sequence, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        final Sequence sequence = mSequences.get(position);

        // The listener is set again on every bind, so a recycled row opens the sequence it now
        // shows. The cast needs the row's context to be an Activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) v.getContext();
                Intent intent = new Intent(activity, SequenceDetailsActivity.class);
                intent.putExtra("SequenceId", sequence.getId());
                // Request code 99 is passed back to the hosting activity's onActivityResult.
                activity.startActivityForResult(intent, 99);
            }
        });

        holder.titleTextView.setText(sequence.getTitle());

        // This runs synchronously on the UI thread on every bind. The count is passed twice: once
        // to choose the plural form and once as the format argument.
        int frameCount = DataAccess.getInstance().getFrameCountForSequence(sequence.getId());
        holder.frameCountTextView.setText(holder.itemView.getContext().getResources().getQuantityString(R.plurals.frame_count, frameCount, frameCount));

        // keep the preview hidden until the task has rendered it
        holder.previewImageViewContainer.setVisibility(View.INVISIBLE);
        // Position 0 asks for the first frame. The tag is set in the task's constructor, before
        // execute runs.
        new FramePreviewAsyncTask(sequence, 0, holder.previewImageViewContainer, holder.previewImageView).execute();

        // todo: show popup menu on touch?
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built with the clicked view's context.
                showDeleteConfirmation(sequence, v.getContext());
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        return mSequences.size();
    }

    private void copySequence(Sequence sequence)
    {
    }

    private void exportSequence(Sequence sequence)
    {
        new SaveBackupTask(sequence).execute();
    }

    /**
     * The cancel button has a null listener, so it only closes the dialog.
     */
    private void showDeleteConfirmation(final Sequence sequence, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_sequence_confirmation)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // todo: check if deleting current sequence and if so move to a valid sequence/new is that possible?
                        deleteSequence(sequence);
                    }
                }).setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    private void deleteSequence(Sequence sequence)
    {
        // Only the event and the background task act on the deletion; mSequences is not changed
        // here and no notify call is made.
        EventBus.getDefault().post(new SequenceDeleteRequestedEvent(sequence));

        new DeleteSequenceTask(sequence).execute();
    }
}
