/*
 * Shows dialog 2 for an Audio61801 item with only its title and URI, leaving the other track-info
 * text blank.
 */
package com.renvedor.surattalak;

final class TrackInfoFallback implements Runnable {
	final Audio61801 activity;
	final AudioItem item;
	
	TrackInfoFallback(Audio61801 act, AudioItem itm) {
		super();
		activity = act;
		item = itm;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio61801.clearTrackInfoLoading(activity);
		// Here refreshTrackInfo runs before the fields are set, unlike in the metadata handlers.
		Audio61801.refreshTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		Audio61801.prepareTrackInfo(activity);
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
