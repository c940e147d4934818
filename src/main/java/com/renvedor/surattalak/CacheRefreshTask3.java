package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches cache flags and statuses to what the service plays, and returns
 * whether anything changed.
 */
final class CacheRefreshTask3 extends AsyncTask
{

    Audio61796 audio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Without a playlist or cache service nothing is synced and the result is false.
        if(audio.playlist != null && audio.cacheService != null)
        {
            boolean flag1 = CachePrefs.isKeepCached(audio);
            boolean flag3 = CachePrefs.isAutoCacheEnabled(audio);
            if(audio.audioService != null)
            {
                Playlist playlist = audio.audioService.getPlaylist();
                // When this list is not playing, the empty item is only a placeholder; the flag4
                // checks below decide alone.
                boolean flag4 = audio.playlist.matches(playlist);
                AudioItem audioitem;
                int i;
                if(flag4)
                    audioitem = audio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = audio.playlist.size();
                for(int j = 0; j < i; j++)
                {
                    // Checked per item, so a cancel stops between items and earlier changes stay
                    // applied.
                    if(isCancelled())
                        break;
                    AudioItem audioitem1 = audio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag5 = AudioItem.isSame(audioitem1, audioitem);
                        if(audio.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem = audio.cacheService.getItem(s);
                            // Flags are cleared, except on the current item while keep-cached is
                            // on.
                            if(cacheitem.isFlagged() && !(flag1 && Audio61796.isItemInUse(audio, s)))
                            {
                                audio.cacheService.setItemFlag(s, false);
                                flag = true;
                            }
                            ItemStatus cachestate = cacheitem.getStatus();
                            if(flag3 && cachestate == ItemStatus.QUEUED)
                            {
                                if(audioitem1.isCacheable() && !audioitem1.isAsset())
                                {
                                    // Starting a download does not set the changed flag, so on its
                                    // own it causes no redraw.
                                    audio.cacheService.startDownload(audioitem1.getUri(), false, false);
                                }
                            } else
                            if((cachestate == ItemStatus.PLAYING || cachestate == ItemStatus.STREAMING) && (!flag4 || !flag5))
                            {
                                // Stale PLAYING or STREAMING marks go first, so only the current
                                // item is marked below.
                                audio.cacheService.setItemStatus(s, ItemStatus.STOPPED);
                                flag = true;
                            }
                        }
                        if(flag4 && flag5)
                        {
                            // Neither playing nor paused leaves the status as the cache had it.
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setItemStatus(s, ItemStatus.STREAMING);
                                    flag = true;
                                } else
                                {
                                    audio.cacheService.setItemStatus(s, ItemStatus.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.cacheService.setItemStatus(s, ItemStatus.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else
            {
                // With no audio service only flags are cleared; statuses stay untouched.
                int k = audio.playlist.size();
                for(int l = 0; l < k; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(audio.cacheService.hasItem(s1) && audio.cacheService.getItem(s1).isFlagged() && !(flag1 && Audio61796.isItemInUse(audio, s1)))
                        {
                            audio.cacheService.setItemFlag(s1, false);
                            flag = true;
                        }
                    }
                }

            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Runs on the UI thread; a cancelled pass or one with no changes skips the redraw.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

}
