/*
 * Opens EditFrameActivity for the tapped frame thumbnail. It first posts a FRAME_DRAW event, then
 * converts the holder's reversed adapter position to a frame index for the intent.
 */
package com.mitatix.stickfighter.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mitatix.stickfighter.activities.EditFrameActivity;
import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.TypedEvent;

import de.greenrobot.event.EventBus;

class FrameClickListener implements View.OnClickListener {
    final FrameAdapter adapter;
    final ThumbnailViewHolder holder;

    FrameClickListener(FrameAdapter adapter, ThumbnailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Opens frame edit mode
     *
     * @param view View that was clicked
     */
    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new TypedEvent(EventType.FRAME_DRAW));

        Intent intent = new Intent(view.getContext(), EditFrameActivity.class);
        // Again, count backwards so flip the edge
        int position = adapter.figure.getFrames().size() - holder.getAdapterPosition() - 1;
        // The frame index travels under the "Position" key with request code 1; the editor and the
        // hosting activity's result handling must use the same key and code.
        intent.putExtra("Position", position);
        ((Activity) view.getContext()).startActivityForResult(intent, 1);
    }
}
