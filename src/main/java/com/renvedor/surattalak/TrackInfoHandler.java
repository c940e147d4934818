/*
 * Receives track metadata for an Audio61801 item. It removes dialog 3, clears the loading state,
 * fills the title, artist, album, year and URI into the track-info fields, and shows dialog 2.
 */
package com.renvedor.surattalak;

final class TrackInfoHandler implements MetadataListener {
	final Audio61801 activity;
	final AudioItem item;
	
	TrackInfoHandler(Audio61801 act, AudioItem itm) {
		super();
		activity = act;
		item = itm;
	}
	
	@Override
	public final void onTrackMetadata(TrackMetadata info) {
		activity.removeDialog(3);
		Audio61801.clearTrackInfoLoading(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with the item title and URI and with blank artist,
		// album and year.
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
		activity.trackInfoDescription = item.getUri();
		Audio61801.prepareTrackInfo(activity);
		activity.showingTrackInfo = true;
		Audio61801.refreshTrackInfo(activity);
		
		activity.showDialog(2);
	}
}
