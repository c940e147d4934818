/*
 * Walks the activity's playlist in the background and brings the cache service's per-item flags
 * and statuses in line with network state and the playback service, returning whether anything
 * changed. With the playback service bound, queued items start downloading, stale playing or
 * streaming statuses become stopped, and the service's current item takes its live state. Without
 * the service, only flags are cleared. onPostExecute refreshes the list adapter only when
 * something changed and the task was not cancelled.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {

    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio61799 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean refreshNeeded = false;
        if (audio.playlist != null
                && audio.audioCacheService != null) {
            boolean onWifi = NetworkUtils.isWifiConnected(audio);
            boolean networkAvailable = NetworkUtils.isAvailable(audio);
            if (audio.audioService != null) {
                // isLocked is true when the activity's playlist matches the service's playlist;
                // otherwise each item is compared against AudioItem.empty().
                boolean isLocked = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = isLocked
                        ? audio.audioService.getCurrentItem()
                        : AudioItem.empty();
                final int trackCount = audio.playlist.size();
                // isCancelled is checked on every step, so a cancel stops the scan between items.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        boolean current = AudioItem.isSame(item, currentItem);
                        if (audio.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isFlagged()) {
                                // A flagged item keeps its flag only on Wi-Fi while isItemInUse
                                // reports it in use; in every other case the flag is cleared and a
                                // refresh is requested.
                                boolean shouldRemove = onWifi && Audio61799.isItemInUse(audio, itemKey);
                                if (!shouldRemove) {
                                    audio.audioCacheService.setItemFlag(itemKey, false);
                                    refreshNeeded = true;
                                }
                            }
                            ItemStatus cachedItemStatus = cacheItem.getStatus();
                            // A queued item starts downloading only when a network is available
                            // and it is cacheable and not an asset. Otherwise a playing or
                            // streaming status on any item except the locked current one is reset
                            // to stopped.
                            if (networkAvailable && cachedItemStatus == ItemStatus.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cachedItemStatus == ItemStatus.PLAYING || cachedItemStatus == ItemStatus.STREAMING) && !(isLocked && current)) {
                                audio.audioCacheService.setItemStatus(itemKey, ItemStatus.STOPPED);
                                refreshNeeded = true;
                            }
                        }
                        // Runs even when the cache has no entry for the item. When the service is
                        // neither playing nor paused, the status is left as it is.
                        if (isLocked && current) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setItemStatus(itemKey, ItemStatus.STREAMING);
                                    refreshNeeded = true;
                                } else {
                                    audio.audioCacheService.setItemStatus(itemKey, ItemStatus.PLAYING);
                                    refreshNeeded = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setItemStatus(itemKey, ItemStatus.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service, only the flag pass runs.
                final int trackCount = audio.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (audio.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isFlagged()) {
                                boolean shouldRemove = onWifi && Audio61799.isItemInUse(audio, itemKey);
                                if (!shouldRemove) {
                                    audio.audioCacheService.setItemFlag(itemKey, false);
                                    refreshNeeded = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(refreshNeeded);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (isCancelled() || !((Boolean) result).booleanValue()) {
            return;
        }
        BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {}
}
