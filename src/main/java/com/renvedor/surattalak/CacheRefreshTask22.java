/*
 * Background pass over the Audio61797 playlist that brings cache entries in line with playback. It
 * clears cache flags no longer held, starts queued downloads when auto-caching is on, and sets
 * each entry's status from the AudioService. Without a bound AudioService it only clears flags.
 * The task returns whether anything changed, and onPostExecute then tells the list adapter to
 * redraw.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22 extends AsyncTask
{

    /**
     * Must be assigned before execute, since doInBackground dereferences it at once.
     */
    Audio61797 audio;

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        if(audio.playlist != null && audio.cacheService != null)
        {
            // Both preferences are read once per run, so a change made during the pass applies
            // only on the next run.
            boolean keepCached = CachePrefs.isKeepCached(audio);
            boolean autoCache = CachePrefs.isAutoCacheEnabled(audio);
            if(audio.audioService != null)
            {
                Playlist playlist = audio.audioService.getPlaylist();
                // When this list is not playing, the empty item is only a placeholder; the
                // samePlaylist checks below decide alone.
                boolean samePlaylist = audio.playlist.matches(playlist);
                AudioItem currentItem;
                int count;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = audio.playlist.size();
                for(int j = 0; j < count; j++)
                {
                    // Cancellation is checked before each item, so a cancelled task stops partway
                    // and leaves later entries untouched.
                    if(isCancelled())
                        break;
                    AudioItem item = audio.playlist.getItem(j);
                    if(item != null)
                    {
                        String uri = item.getUri();
                        boolean sameItem = AudioItem.isSame(item, currentItem);
                        if(audio.cacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(uri);
                            // A flag is cleared unless keep-cached is on and the URI is still in
                            // use; with keepCached false, every flagged entry met is cleared.
                            if(cacheItem.isFlagged() && !(keepCached && Audio61797.isItemInUse(audio, uri)))
                            {
                                audio.cacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                            ItemStatus status = cacheItem.getStatus();
                            // Example: with auto-cache on, a QUEUED, cacheable, non-asset item
                            // starts downloading without setting changed; with auto-cache off, a
                            // QUEUED item falls to the next test, which does nothing for it.
                            if(autoCache && status == ItemStatus.QUEUED)
                            {
                                if(item.isCacheable() && !item.isAsset())
                                {
                                    audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else
                            if((status == ItemStatus.PLAYING || status == ItemStatus.STREAMING) && (!samePlaylist || !sameItem))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this same list is reset to STOPPED.
                                audio.cacheService.setItemStatus(uri, ItemStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is written after the reset step, so its live state
                        // wins; if the service is neither playing nor paused, its status is left
                        // as it was.
                        if(samePlaylist && sameItem)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setItemStatus(uri, ItemStatus.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.cacheService.setItemStatus(uri, ItemStatus.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.cacheService.setItemStatus(uri, ItemStatus.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Without an AudioService only the flag rule runs; statuses and downloads are left
                // alone.
                int count = audio.playlist.size();
                for(int l = 0; l < count; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem item = audio.playlist.getItem(l);
                    if(item != null)
                    {
                        String uri = item.getUri();
                        if(audio.cacheService.hasItem(uri) && audio.cacheService.getItem(uri).isFlagged() && !(keepCached && Audio61797.isItemInUse(audio, uri)))
                        {
                            audio.cacheService.setItemFlag(uri, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        // Returned boxed, because the raw AsyncTask hands onPostExecute an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // Runs on the UI thread; a cancelled or unchanged pass skips the adapter refresh.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
