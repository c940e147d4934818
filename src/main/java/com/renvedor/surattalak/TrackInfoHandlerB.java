/*
 * Shows a track's tags in dialog 2 of an Audio61802 screen, after closing progress dialog 3. It
 * clears pendingTrackItem and trackInfoTask and resets the scroll to the top.
 */
package com.renvedor.surattalak;

final class TrackInfoHandlerB implements MetadataListener {
	final Audio61802 activity;
	final AudioItem item;
	
	TrackInfoHandlerB(Audio61802 act, AudioItem itm) {
		super();
		activity = act;
		item = itm;
	}
	
	@Override
	public final void onTrackMetadata(TrackMetadata info) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result clears artist, album and year, so no old values remain.
		if(info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		// The description line holds the URI.
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		
		activity.showDialog(2);
	}
}
