/*
 * Same reconciliation pass as for Audio61793, run here against Audio61792's playlist, cacheService
 * and service fields. It clears unneeded cache flags, stops stale PLAYING or STREAMING marks,
 * starts QUEUED downloads under auto-cache, and sets the current track's status from the service's
 * playing, streaming or paused state. The Boolean result is true only when a flag or status was
 * written, and onPostExecute then refreshes the list adapter.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Audio61792 activity;

    CacheRefreshTask2() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;
        // A missing playlist or cache service leaves everything unchanged and returns false.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.cacheService;
            }
        } else {
            boolean globalCache = CachePrefs.isKeepCached(this.activity);
            boolean globalStream = CachePrefs.isAutoCacheEnabled(this.activity);
            // If the service is playing a different playlist, inCurrentPlaylist is false, so the
            // status pass below resets every PLAYING or STREAMING item here to STOPPED.
            if (this.activity.service != null) {
                boolean inCurrentPlaylist = this.activity.playlist.matches(this.activity.service.getPlaylist());
                AudioItem audioItem = inCurrentPlaylist ? this.activity.service.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // The loop stops early once the task is cancelled; items already handled keep
                // their changes.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = this.activity.playlist.getItem(i);
                    if (trackItem != null) {
                        String itemUrl = trackItem.getUri();
                        boolean isCurrentTrackItem = AudioItem.isSame(trackItem, audioItem);
                        if (this.activity.cacheService.hasItem(itemUrl)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(itemUrl);
                            // Example: keep-cached on and the item in use keeps its flag;
                            // keep-cached off always clears a set flag.
                            if (cacheItem.isFlagged() && (!globalCache || !Audio61792.isItemInUse(this.activity, itemUrl))) {
                                this.activity.cacheService.setItemFlag(itemUrl, false);
                                result = true;
                            }
                            ItemStatus cacheState = cacheItem.getStatus();
                            // QUEUED items under auto-cache start a download for cacheable
                            // non-asset tracks. All other cases only check for a stale playing
                            // mark.
                            if (!globalStream || cacheState != ItemStatus.QUEUED) {
                                if ((cacheState == ItemStatus.PLAYING || cacheState == ItemStatus.STREAMING) && (!inCurrentPlaylist || !isCurrentTrackItem)) {
                                    this.activity.cacheService.setItemStatus(itemUrl, ItemStatus.STOPPED);
                                    result = true;
                                }
                            } else if (trackItem.isCacheable() && !trackItem.isAsset()) {
                                // A download does not set result, so it alone causes no adapter
                                // refresh.
                                this.activity.cacheService.startDownload(trackItem.getUri(), false, false);
                            }
                        }
                        // The current track's status is set from the service: STREAMING or PLAYING
                        // while it plays, PAUSED when paused, otherwise unchanged.
                        if (inCurrentPlaylist && isCurrentTrackItem) {
                            if (this.activity.service.isPlaying()) {
                                if (this.activity.service.isStreaming()) {
                                    this.activity.cacheService.setItemStatus(itemUrl, ItemStatus.STREAMING);
                                    result = true;
                                } else {
                                    this.activity.cacheService.setItemStatus(itemUrl, ItemStatus.PLAYING);
                                    result = true;
                                }
                            } else if (this.activity.service.isPaused()) {
                                this.activity.cacheService.setItemStatus(itemUrl, ItemStatus.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only stale flags are cleared.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = this.activity.playlist.getItem(i);
                    if (trackItem != null) {
                        String itemUrl = trackItem.getUri();
                        if (this.activity.cacheService.hasItem(itemUrl) && this.activity.cacheService.getItem(itemUrl).isFlagged() && (!globalCache || !Audio61792.isItemInUse(this.activity, itemUrl))) {
                            this.activity.cacheService.setItemFlag(itemUrl, false);
                            result = true;
                        }
                    }
                }
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified only when the task was not cancelled and something changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
