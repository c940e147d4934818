/*
 * Reconciles each playlist item's cache entry with the playback service in the background, then
 * redraws the list if anything changed. With a playback service present, it clears stale flags and
 * starts queued downloads when auto-caching is on. It also marks items that are no longer current
 * as stopped and writes the current item's playing, streaming or paused status. Without a playback
 * service it only clears flags.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before the task runs, because
     * doInBackground dereferences it at once.
     */
    Audio61791 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true whenever a cache flag or status is written. It becomes the task's result.
        boolean resetItem = false;

        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean keepCache = CachePrefs.isKeepCached(activity);
            boolean autoDownload = CachePrefs.isAutoCacheEnabled(activity);

            if (activity.audioService != null) {
                boolean isSource = activity.playlist.matches(activity.audioService.getPlaylist());

                // When the service holds another playlist, currentItem is AudioItem.empty(), and
                // isSource alone keeps the current-item branches below from firing.
                AudioItem currentItem = isSource ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = activity.playlist.size();

                // Cancellation is checked on every item, so a cancelled task stops early. Null
                // items are skipped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String itemKey = item.getUri();
                    boolean isCurrentItem = AudioItem.isSame(item, currentItem);

                    if (activity.audioCacheService.hasItem(itemKey)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);

                        // A flag is kept only when keepCache is on and the item is still in use.
                        // With keepCache false, every flagged entry is cleared.
                        if (cacheItem.isFlagged() && (!keepCache || !Audio61791.isItemInUse(activity, itemKey))) {
                            activity.audioCacheService.setItemFlag(itemKey, false);
                            resetItem = true;
                        }

                        ItemStatus status = cacheItem.getStatus();

                        // Downloads start only for queued items that are cacheable and not assets.
                        // A queued item handled here never reaches the STOPPED check.
                        if (autoDownload && status == ItemStatus.QUEUED) {
                            if (item.isCacheable() && !item.isAsset())
                                activity.audioCacheService.startDownload(item.getUri(), false, false);
                        } else {
                            // Items no longer being played are marked stopped
                            if (status == ItemStatus.PLAYING || status == ItemStatus.STREAMING) {
                                if (!isSource || !isCurrentItem) {
                                    activity.audioCacheService.setItemStatus(itemKey, ItemStatus.STOPPED);
                                    resetItem = true;
                                }
                            }
                        }
                    }

                    // This runs even when the item has no cache entry. It follows the STOPPED
                    // reset, so it overrides that reset for the current item. A service that is
                    // neither playing nor paused leaves the status as is.
                    if (isSource && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setItemStatus(itemKey, ItemStatus.STREAMING);
                                resetItem = true;
                            } else {
                                activity.audioCacheService.setItemStatus(itemKey, ItemStatus.PLAYING);
                                resetItem = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setItemStatus(itemKey, ItemStatus.PAUSED);
                            resetItem = true;
                        }
                    }
                }
            } else {
                // Without a playback service no status can be judged, so only flags are cleared,
                // using the same keepCache rule.
                int i = 0;
                int count = activity.playlist.size();

                for (i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();

                        if (activity.audioCacheService.hasItem(itemKey) && activity.audioCacheService.getItem(itemKey).isFlagged() && (!keepCache || !Audio61791.isItemInUse(activity, itemKey))) {
                            activity.audioCacheService.setItemFlag(itemKey, false);
                            resetItem = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
        }

        return new Boolean(resetItem);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The adapter is notified only when the task finished without being cancelled and at least
        // one entry changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
