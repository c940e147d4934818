/*
 * Background pass that brings the cache service's item flags and statuses in line with the
 * Audio61793 playlist and the playback service. It walks each playlist item, clears cache flags
 * that are no longer needed, resets stale PLAYING or STREAMING marks to STOPPED, and starts queued
 * downloads when auto-cache is on. It then marks the current track as STREAMING, PLAYING or
 * PAUSED. It returns a Boolean telling whether any flag or status was written, and onPostExecute
 * uses it to decide whether to refresh the list adapter on the UI thread.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshAsyncTask extends AsyncTask {
    /**
     * The caller must set this before execute; doInBackground uses it without a null check.
     */
    Audio61793 activity;

    CacheRefreshAsyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;
        // With no playlist or no cache service, nothing is written and false is returned.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
        } else {
            // Two preferences steer the loop: keep-cached guards the flag clearing, and auto-cache
            // turns on downloads for QUEUED items.
            boolean globalCache = CachePrefs.isKeepCached(this.activity);
            boolean globalStream = CachePrefs.isAutoCacheEnabled(this.activity);
            if (this.activity.audioService != null) {
                // When the service plays another playlist, audioItem is AudioItem.empty() and
                // inCurrentPlaylist is false, so every PLAYING or STREAMING mark in this list is
                // reset to STOPPED.
                boolean inCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem audioItem = inCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // isCancelled() is checked before each item, so a cancelled task stops between
                // items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = this.activity.playlist.getItem(i);
                    if (trackItem != null) {
                        String itemUrl = trackItem.getUri();
                        boolean isCurrentTrackItem = AudioItem.isSame(trackItem, audioItem);
                        if (this.activity.audioCacheService.hasItem(itemUrl)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(itemUrl);
                            // The flag is cleared when keep-cached is off, or when it is on and
                            // the item is not in use. Example: keep-cached on and the item in use
                            // leaves the flag set.
                            if (cacheItem.isFlagged() && (!globalCache || !Audio61793.isItemInUse(this.activity, itemUrl))) {
                                this.activity.audioCacheService.setItemFlag(itemUrl, false);
                                result = true;
                            }
                            ItemStatus cacheState = cacheItem.getStatus();
                            // With auto-cache on, QUEUED items take the else branch and start a
                            // download if they are cacheable and not an asset. Every other state
                            // goes through the stale-mark check.
                            if (!globalStream || cacheState != ItemStatus.QUEUED) {
                                if ((cacheState == ItemStatus.PLAYING || cacheState == ItemStatus.STREAMING) && (!inCurrentPlaylist || !isCurrentTrackItem)) {
                                    this.activity.audioCacheService.setItemStatus(itemUrl, ItemStatus.STOPPED);
                                    result = true;
                                }
                            } else if (trackItem.isCacheable() && !trackItem.isAsset()) {
                                // startDownload does not set result, so a download on its own does
                                // not trigger an adapter refresh.
                                this.activity.audioCacheService.startDownload(trackItem.getUri(), false, false);
                            }
                        }
                        // Runs whether or not the cache already holds the item. A current track
                        // that is neither playing nor paused keeps its status.
                        if (inCurrentPlaylist && isCurrentTrackItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setItemStatus(itemUrl, ItemStatus.STREAMING);
                                    result = true;
                                } else {
                                    this.activity.audioCacheService.setItemStatus(itemUrl, ItemStatus.PLAYING);
                                    result = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setItemStatus(itemUrl, ItemStatus.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only flag clearing is done; statuses and downloads
                // are left alone.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = this.activity.playlist.getItem(i);
                    if (trackItem != null) {
                        String itemUrl = trackItem.getUri();
                        if (this.activity.audioCacheService.hasItem(itemUrl) && this.activity.audioCacheService.getItem(itemUrl).isFlagged() && (!globalCache || !Audio61793.isItemInUse(this.activity, itemUrl))) {
                            this.activity.audioCacheService.setItemFlag(itemUrl, false);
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
        // A cancelled task, or a pass that wrote nothing, skips notifyDataSetChanged.
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
