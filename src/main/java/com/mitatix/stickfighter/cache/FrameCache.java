package com.mitatix.stickfighter.cache;

import android.support.v4.util.LruCache;

import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import java.util.Map;

/**
 * Keeps recently used frames of one sequence in memory, keyed by position. The frame count is
 * tracked separately from the cached entries.
 */
public class FrameCache
{
    public static final int CACHE_SIZE_DEFAULT = 50;
    public static final int CACHE_SIZE_NORMAL = 50;
    public static final int CACHE_SIZE_REDUCED = 25;
    public static final int CACHE_SIZE_SMALL = 5;

    private int mFrameCount;

    private FrameLruCache mCache;

    private static class FrameLruCache extends LruCache<Integer, Frame>
    {
        final private long mSequenceId;

        public FrameLruCache(long sequenceId)
        {
            super(CACHE_SIZE_DEFAULT);

            mSequenceId = sequenceId;
        }

        // Loads frames missing from the cache from the database
        @Override
        protected Frame create(Integer key)
        {
            Frame frame = GameRepositoryHolder.getInstance().getFrameAtPosition(mSequenceId, key);
            return frame;
        }
    }

    public FrameCache(long sequenceId)
    {
        mCache = new FrameLruCache(sequenceId);
        mFrameCount = GameRepositoryHolder.getInstance().getFrameCount(sequenceId);
    }

    public Frame getAtPosition(int position)
    {
        return mCache.get(position);
    }

    public int size()
    {
        // This is the sequence's frame count, not the number of cached entries.
        return mFrameCount; // todo: what about caching and positions?
    }

    public void resize(int newSize)
    {
        mCache.resize(newSize);
    }

    public void clear()
    {
        mCache.evictAll();
    }

    public void put(Frame newFrame)
    {
        mCache.put(newFrame.getPosition(), newFrame);
        mFrameCount++;
    }

    public void trimMemory()
    {
        // Shrinking below the current entry count evicts the least recently used frames.
        mCache.resize(CACHE_SIZE_REDUCED);
    }

    public void removeAtPosition(int position)
    {
        // todo: can we do it more intelligently given that we know LRU should remove the final positions?
        // would have to account for positions that have already been removed but this might be possible and more efficient than delete and insert

        Map<Integer, Frame> snapshot = mCache.snapshot();
        // The cache is emptied before re-adding so shifted keys cannot collide with stale ones.
        // Keys come from each frame's own position.
        mCache.evictAll();

        for(Map.Entry<Integer, Frame> frameEntry : snapshot.entrySet())
        {
            int framePosition = frameEntry.getValue().getPosition();
            if(framePosition < position)
            {
                mCache.put(framePosition, frameEntry.getValue());
            }
            else if(framePosition > position)
            {
                // For example, removing position 2 drops that frame and moves 3 to 2 and 4 to 3.
                mCache.put(framePosition - 1, frameEntry.getValue());
                frameEntry.getValue().setPosition(framePosition - 1);
            }
        }

        mFrameCount--;
    }

    public void insertAtPosition(int position, Frame frame)
    {
        // todo: can we do it more intelligently given that we know LRU should remove the final positions?
        // would have to account for positions that have already been removed but this might be possible and more efficient than delete and insert

        Map<Integer, Frame> snapshot = mCache.snapshot();
        mCache.evictAll();

        for(Map.Entry<Integer, Frame> frameEntry : snapshot.entrySet())
        {
            int framePosition = frameEntry.getValue().getPosition();
            if(framePosition < position)
            {
                mCache.put(framePosition, frameEntry.getValue());
            }
            else if (framePosition >= position)
            {
                // For example, inserting at 2 moves 2 to 3 and 3 to 4, which frees key 2 for the
                // new frame.
                mCache.put(framePosition + 1, frameEntry.getValue());
                frameEntry.getValue().setPosition(framePosition + 1);
            }
        }

        // It is put last so it becomes the most recently used entry. If the cache is full, this
        // may evict the least recent frame.
        mCache.put(position, frame);
        mFrameCount++;
    }
}
