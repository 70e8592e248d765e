/*
 * Shows saved sequences as rows with their name, a preview of the first frame and a delete
 * control. A tap opens SequenceDetailsActivity for a result with the sequence id under
 * "SequenceId". Delete asks for confirmation, then posts a SequenceEvent and starts a
 * DeleteSequenceTask. Each holder remembers its current preview task. Rebinding cancels that task
 * before starting a new one, so a recycled row shows only the newest sequence's preview. The
 * preview task shows a white placeholder at once and swaps in the drawn first frame when done.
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

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.RequestCode;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.event.SequenceEvent;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.figures.Viewport;
import com.mitatix.stickfighter.tasks.DeleteSequenceTask;
import com.mitatix.stickfighter.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SequenceListAdapter extends RecyclerView.Adapter<SequenceListAdapter.ViewHolder> {
    private ArrayList<Sequence> mSequences;
    private int mSequencesPerRow;
    /**
     * Used to read the screen width when a preview view has not been measured yet.
     */
    private Activity mActivity;

    public SequenceListAdapter(ArrayList<Sequence> sequences, int figuresPerRow, Activity activity) {
        mSequences = sequences;
        // Divides the screen width for unmeasured previews, so it must be non-zero.
        mSequencesPerRow = figuresPerRow;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_entry_sequence, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Sequence customFigure = mSequences.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity baseActivity = (Activity)view.getContext();

                Intent intent = new Intent(baseActivity, SequenceDetailsActivity.class);
                // The details activity reads the id back under this exact key.
                intent.putExtra("SequenceId", customFigure.getId());
                baseActivity.startActivityForResult(intent, RequestCode.EDIT_SEQUENCE);
            }
        });

        // set title
        holder.titleTextView.setText(customFigure.getName());

        // load frame image
        if (holder.previewTask != null) {
            // cancel(false) does not interrupt a drawing in progress, but a cancelled task never
            // reaches onPostExecute, so its result cannot replace the newer preview.
            holder.previewTask.cancel(false);
        }
        // Stored on the holder so the next bind of this row can cancel it.
        holder.previewTask = new LoadFrameImageAsyncTask(customFigure, holder.previewImageView);
        holder.previewTask.execute();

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
                .setMessage(R.string.delete_sequence_confirmation)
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
        // Listeners hear about the deletion before the background deletion task starts.
        EventBus.getDefault().post(new SequenceEvent(sequence));
        new DeleteSequenceTask(sequence).execute();
    }

    @Override
    public int getItemCount() {
        return mSequences.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImageView;
        public TextView titleTextView;
        public View deleteView;
        /**
         * Null until the first bind; afterwards always the latest task started for this row.
         */
        LoadFrameImageAsyncTask previewTask;

        public ViewHolder(View itemView) {
            super(itemView);

            this.previewImageView = (ImageView)itemView.findViewById(R.id.previewImageView);
            this.titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            this.deleteView = itemView.findViewById(R.id.deleteImageView);
        }
    }

    /**
     * The constructor creates the bitmap and shows it as a white placeholder on the UI thread; the
     * background step then draws the preview into a separate bitmap of the same size.
     */
    private class LoadFrameImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private Sequence mSequence;
        private ImageView mImageView;
        /**
         * The white placeholder on screen; the background step uses only its width and height.
         */
        private Bitmap mBitmap;

        public LoadFrameImageAsyncTask(Sequence sequence, ImageView imageView) {
            this.mSequence = sequence;
            this.mImageView = imageView;

            int targetWidth = this.mImageView.getWidth();
            // For example, a width of 400 with a ratio of 0.5 gives a height of 200.
            int targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());

            // fall back to screen width if view has not been measured yet
            if (targetWidth == 0 || targetHeight == 0) {
                // For example, a 1080-pixel screen with 2 sequences per row gives 540.
                targetWidth = ViewUtils.getScreenWidth(mActivity) / mSequencesPerRow;
                targetHeight = (int)(targetWidth * this.mSequence.getHeightWidthRatio());
            }

            // RGB_565 has no alpha channel, which suits a preview filled edge to edge.
            mBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
            Canvas biasCanvas = new Canvas(mBitmap);
            biasCanvas.drawColor(Color.WHITE);

            // The placeholder stays visible until onPostExecute swaps in the drawn bitmap.
            this.mImageView.setImageBitmap(mBitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            int position = 0;
            // Index 0 is the first frame, so every listed sequence must hold at least one frame.
            Frame frame = mSequence.getFrames().getAtPosition(position);
            // Drawing into a separate bitmap leaves the placeholder on screen untouched by the
            // background thread.
            Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.LTGRAY);

            frame.drawFrame(new Viewport(this.mSequence.getHeightWidthRatio(), canvas), canvas, false, null, true, mSequence.getBackgroundColor(), false);

            return bitmap;
        }

        /**
         * No tag check is made here; cancelling the previous task in onBindViewHolder is what
         * keeps a stale preview off a recycled row.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Shows the finished drawing in place of the placeholder.
            this.mImageView.setImageBitmap(bitmap);
        }
    }
}
