/*
 * On an Audio61802 screen, turns a failed info read into dialog 2 holding only the item's title
 * and URI. This runs after closing dialog 3 and clearing pendingTrackItem.
 */
package com.renvedor.surattalak;

final class TrackInfoFailedRunnable implements Runnable {
	final Audio61802 activity;
	final AudioItem item;
	
	TrackInfoFailedRunnable(Audio61802 act, AudioItem itm) {
		super();
		activity = act;
		item = itm;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		// Here the task is dropped before the fields are assigned.
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		// The dialog text starts scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
