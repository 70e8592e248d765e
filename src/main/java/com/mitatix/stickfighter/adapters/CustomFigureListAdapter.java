/*
 * Shows a list of custom figures, each as a row with its title, a preview of its first frame and a
 * delete control. Binding a row attaches two click handlers. Tapping the row starts
 * EditCustomFigureActivity for a result, passing the figure's id. Tapping delete asks for
 * confirmation, then posts an event and starts a background deletion. The preview is drawn by a
 * per-row AsyncTask, which tags the image view with itself so that only the most recent task for a
 * recycled view may set the final image.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.activities.EditCustomFigureActivity;
import com.mitatix.stickfighter.activities.RequestCode;
import com.mitatix.stickfighter.events.SequenceDeleteRequestedEvent;
import com.mitatix.stickfighter.model.DrawInformation;
import com.mitatix.stickfighter.model.Frame;
import com.mitatix.stickfighter.model.Sequence;
import com.mitatix.stickfighter.tasks.DeleteSequenceTask;
import com.mitatix.stickfighter.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CustomFigureListAdapter extends RecyclerView.Adapter<CustomFigureListAdapter.ViewHolder>  {
    /**
     * The caller's list itself is stored, not a copy, so item count and binding always read its
     * current contents.
     */
    private ArrayList<Sequence> mCustomFigures;
    /**
     * Used only as the divisor of the screen width when a preview view has not been measured yet,
     * so it must be non-zero.
     */
    private int mFiguresPerRow;

    public CustomFigureListAdapter(ArrayList<Sequence> customFigures, int figuresPerRow) {
        mCustomFigures = customFigures;
        mFiguresPerRow = figuresPerRow;
    }

    @Override
    public CustomFigureListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_entry_custom_figure, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listeners created below capture this row's figure, not
        // whatever the holder is rebound to later.
        final Sequence customFigure = mCustomFigures.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item view must have been inflated with an Activity context, or this cast
                // throws ClassCastException.
                Activity baseActivity = (Activity)view.getContext();

                Intent intent = new Intent(baseActivity, EditCustomFigureActivity.class);
                // The editing activity reads the figure id back under this exact key.
                intent.putExtra("CustomFigureID", customFigure.getId());
                baseActivity.startActivityForResult(intent, RequestCode.EDIT_CUSTOM_FIGURE);
            }
        });

        // set title
        holder.titleTextView.setText(customFigure.getTitle());

        // load frame image
        new LoadFrameImageAsyncTask(customFigure, holder.previewImageView).execute();

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmation(customFigure, view.getContext());
            }
        });
    }

    private void showDeleteConfirmation(final Sequence sequence, Context context) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_custom_figure_confirmation)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSequence(sequence);
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        confirmDialogBuilder.show();
    }

    private void deleteSequence(Sequence sequence) {
        // Listeners are told about the deletion before the background deletion task is started.
        EventBus.getDefault().post(new SequenceDeleteRequestedEvent(sequence));
        new DeleteSequenceTask(sequence).execute();
    }

    @Override
    public int getItemCount() {
        return mCustomFigures.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImageView;
        public TextView titleTextView;
        public View deleteView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.previewImageView = (ImageView)itemView.findViewById(R.id.previewImageView);
            this.titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            this.deleteView = itemView.findViewById(R.id.deleteImageView);
        }
    }

    /**
     * The constructor runs on the UI thread: it sizes the bitmap, fills it white as a placeholder,
     * shows it and tags the view. The background step then draws the first frame into that same
     * bitmap.
     */
    private class LoadFrameImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private Sequence mSequence;
        private ImageView mImageView;
        private Bitmap mBitmap;

        public LoadFrameImageAsyncTask(Sequence sequence, ImageView imageView) {
            this.mSequence = sequence;
            this.mImageView = imageView;

            int targetWidth = this.mImageView.getWidth();
            // For example, a width of 300 with a height/width ratio of 1.5 gives a height of 450.
            int targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());

            // fall back to screen width if view has not been measured yet
            if (targetWidth == 0 || targetHeight == 0) {
                // For example, a 1080-pixel screen with 3 figures per row gives a width of 360.
                targetWidth = ViewUtil.getCurrentScreenWidth((Activity)this.mImageView.getContext())
                        / mFiguresPerRow;
                targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());
            }

            mBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
            Canvas biasCanvas = new Canvas(mBitmap);
            biasCanvas.drawColor(Color.WHITE);

            this.mImageView.setImageBitmap(mBitmap);
            // Marks this task as the view's current owner; a later task for the same recycled view
            // overwrites the tag.
            this.mImageView.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            int position = 0;
            // Position 0 is the first frame, so the sequence must hold at least one frame.
            Frame frame = mSequence.getFrames().getAtPosition(position);
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(Color.LTGRAY);

            DrawInformation drawInformation = new DrawInformation(this.mSequence.getHeightWidthRatio(), canvas);
            frame.Draw(drawInformation, canvas, false, null, true, mSequence.getBackgroundColor(), false);

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the view has been rebound since this task started, its tag points to the newer
            // task, and this result is dropped.
            if (this.mImageView.getTag() == this) {
                this.mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
