/*
 * Brings the cache entries of Audio61801's playlist into line with the audio service in the
 * background. It clears flags on entries not kept, starts downloads for queued entries when
 * auto-caching is on, and mirrors the service's playback state into entry statuses. The boolean
 * returned by doInBackground tells onPostExecute whether to notify the list adapter.
 */
package com.renvedor.surattalak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask {
	/**
	 * Assigned from outside before execute; doInBackground reads it with no null check.
	 */
	Audio61801 activity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean modified = false;
		
		if((activity.playlist == null) ||
		   (activity.audioCacheService == null))
		{
			return(new Boolean(modified));
		}
		
		boolean keepCache = CachePrefs.isKeepCached(activity);
		boolean preload = CachePrefs.isAutoCacheEnabled(activity);
				
		if(activity.audioService != null) {
			// The current item is taken from the service only when it plays this same playlist;
			// otherwise items are compared against AudioItem.empty().
			boolean itemPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
			AudioItem currentItem = itemPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
			int len = activity.playlist.size();
			
			// Cancellation is tested before each item, so a cancelled pass stops between items and
			// the adapter is not notified.
			for(int k = 0; (k < len) && !isCancelled(); k++) {
				AudioItem item = activity.playlist.getItem(k);
				
				if(item != null) {
					String itemKey = item.getUri();
					boolean sameItem = AudioItem.isSame(item, currentItem);
					
					if(activity.audioCacheService.hasItem(itemKey)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						
						// Keeping a flag needs both keepCache and Audio61801.isItemInUse for this
						// key; otherwise the flag is cleared and the change is recorded.
						if(cacheItem.isFlagged() &&
						   !(keepCache && Audio61801.isItemInUse(activity, itemKey)))
						{
							activity.audioCacheService.setItemFlag(itemKey, false);
							modified = true;
						}
						
						ItemStatus state = cacheItem.getStatus();
						
						// A QUEUED entry is downloaded only with preload on and a cacheable,
						// non-asset item.
						if(preload && (state == ItemStatus.QUEUED)) {
							if(item.isCacheable() && !item.isAsset()) {
								activity.audioCacheService.startDownload(item.getUri(),
																		 false, false);
							}
						}
						else if((state == ItemStatus.PLAYING) || (state == ItemStatus.STREAMING)) {
							if(!itemPlaying || !sameItem) {
								activity.audioCacheService.setItemStatus(itemKey, ItemStatus.STOPPED);
								modified = true;
							}
						}
					}
					
					// For the service's current item, the status is taken from the service:
					// STREAMING is checked before PLAYING, then PAUSED. This happens whether or
					// not the cache had an entry.
					if(itemPlaying && sameItem) {
						if(activity.audioService.isPlaying()) {
							if(activity.audioService.isStreaming()) {
								activity.audioCacheService.setItemStatus(itemKey, ItemStatus.STREAMING);
								modified = true;
							}
							else {
								activity.audioCacheService.setItemStatus(itemKey, ItemStatus.PLAYING);
								modified = true;
							}
						}
						else if(activity.audioService.isPaused()) {
							activity.audioCacheService.setItemStatus(itemKey, ItemStatus.PAUSED);
							modified = true;
						}
					}
				}
			}
		}
		else {
			int len = activity.playlist.size();
			
			for(int k = 0; (k < len) && !isCancelled(); k++) {
				AudioItem item = activity.playlist.getItem(k);
				
				if(item != null) {
					String itemKey = item.getUri();
					
					if(activity.audioCacheService.hasItem(itemKey)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						
						if(cacheItem.isFlagged() &&
						   !(keepCache && Audio61801.isItemInUse(activity, itemKey)))
						{
							activity.audioCacheService.setItemFlag(itemKey, false);
							modified = true;
						}
					}
				}
			}
		}
		
		return(new Boolean(modified));
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		boolean modified = ((Boolean)result).booleanValue();
		
		// Only an uncancelled pass that changed something refreshes the adapter.
		if(!isCancelled()) {
			if(modified) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
