package com.mitatix.stickfighter.fragments;

import android.os.AsyncTask;

import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.ArrayList;
import java.util.Iterator;

// updates storage for the removed figures off the UI thread
class DeleteFramesTask extends AsyncTask<Void, Void, Void>
{
    final ArrayList<Figure> frames;

    final MoveOrDeleteTool owner;

    DeleteFramesTask(MoveOrDeleteTool moveOrDeleteTool, ArrayList<Figure> arrayList)
    {
        this.owner = moveOrDeleteTool;
        this.frames = arrayList;
    }

    /**
     * Calls deleteControlPoints for each figure between beginTransaction and commitTransaction. The
     * finally block means finishTransaction runs even when a call throws, though the commit is then
     * skipped.
     */
    @Override
    protected Void doInBackground(Void[] arrays)
    {
        GameRepository repository = GameRepositoryHolder.getInstance();
        try {
            repository.beginTransaction();
            Iterator<Figure> iterator = this.frames.iterator();
            while (iterator.hasNext()) {
                repository.deleteControlPoints(this.owner.editor.frame, iterator.next());
            }
            repository.commitTransaction();
            return null;
        } finally {
            repository.finishTransaction();
        }
    }
}
